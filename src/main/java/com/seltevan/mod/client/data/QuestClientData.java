package com.seltevan.mod.client.data;

import com.seltevan.mod.client.screen.QuestLedgerScreen;
import com.seltevan.mod.network.QuestSyncPacket;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client copy of the quest ledger: the rows in the server's order and the Storm Fragments the
 * player carries. Written by {@code QuestSyncPacket}.
 */
public final class QuestClientData {
    private QuestClientData() {}

    private static volatile List<QuestSyncPacket.Row> rows = Collections.emptyList();
    private static volatile int fragments = 0;

    public static void accept(List<QuestSyncPacket.Row> incoming, int fragmentCount) {
        // The incoming list is copied; a null list clears the ledger.
        rows = incoming == null ? Collections.emptyList() : List.copyOf(incoming);
        fragments = fragmentCount;
        // The rows arrive when Vertin's OPEN button asks for them, and again after a claim: the
        // first opens the ledger, the second re-clamps the one already open.
        Minecraft mc = Minecraft.m_91087_();
        // Every sync either refreshes an open ledger or opens a new one. A sync that arrives while
        // another screen is up replaces that screen.
        if (mc.f_91080_ instanceof QuestLedgerScreen ledger) ledger.refresh();
        else mc.m_91152_(new QuestLedgerScreen());
    }

    /** The rows of the last sync; empty before the first one. */
    public static List<QuestSyncPacket.Row> rows() {
        return rows;
    }

    public static int fragments() {
        return fragments;
    }
}
