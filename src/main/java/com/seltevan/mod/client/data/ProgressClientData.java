package com.seltevan.mod.client.data;

/**
 * Client mirror of the Tome's discovery progress: relics (items) and sightings (mobs) found out
 * of their totals. Written by {@code ProgressSyncPacket}.
 */
public final class ProgressClientData {
    private ProgressClientData() {}

    public static volatile int itemsFound = 0;
    public static volatile int itemsTotal = 0;
    public static volatile int mobsFound = 0;
    public static volatile int mobsTotal = 0;

    public static void set(int items, int itemsOf, int mobs, int mobsOf) {
        itemsFound = items;
        itemsTotal = itemsOf;
        mobsFound = mobs;
        mobsTotal = mobsOf;
    }

    /** (items + mobs found) / (items + mobs total), as the server's ProgressData reckons it. */
    public static float fraction() {
        // Example: 3 of 10 items and 2 of 10 mobs gives 5 / 20 = 0.25.
        int total = itemsTotal + mobsTotal;
        // An empty total counts as complete, matching the server side.
        if (total <= 0) return 1f;
        // Capped at 1, so found counts above their totals never overfill the bar.
        return Math.min(1f, (itemsFound + mobsFound) / (float) total);
    }
}
