package com.seltevan.mod.client.data;

import com.seltevan.mod.network.QuestSyncPacket;

import java.util.Collections;
import java.util.List;

/**
 * Client copy of the quest ledger: the rows in the server's order and the Storm Fragments the
 * player carries. Written by {@code QuestSyncPacket}.
 */
public final class QuestClientData {
    private QuestClientData() {}

    private static volatile List<QuestSyncPacket.Row> rows = Collections.emptyList();
    private static volatile int fragments = 0;

    public static void accept(List<QuestSyncPacket.Row> incoming, int fragmentCount) {
        rows = incoming == null ? Collections.emptyList() : List.copyOf(incoming);
        fragments = fragmentCount;
    }

    /** The rows of the last sync; empty before the first one. */
    public static List<QuestSyncPacket.Row> rows() {
        return rows;
    }

    public static int fragments() {
        return fragments;
    }
}
