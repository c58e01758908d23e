package com.seltevan.mod.client.newbabel;

import com.seltevan.mod.network.NewbabelSyncPacket;

import javax.annotation.Nullable;

/**
 * Client copy of the last Newbabel shop snapshot. The screen clears it when it opens, so a stale
 * snapshot is never painted before the first sync. Written by {@code NewbabelSyncPacket}.
 */
public final class NewbabelClientData {
    private NewbabelClientData() {}

    /**
     * Null until the first packet arrives, and again whenever the screen clears it.
     */
    @Nullable
    public static volatile NewbabelSyncPacket last;

    public static void accept(NewbabelSyncPacket packet) {
        last = packet;
    }
}
