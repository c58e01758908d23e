package com.seltevan.mod.client.data;

/**
 * Client mirror of the player's selected bond passives: one bit per passive index, and how many
 * may be selected at once. Written by {@code PassiveSyncPacket}.
 */
public final class PassiveClientData {
    private PassiveClientData() {}

    /** Bit {@code i} set means passive {@code i} is selected. */
    public static volatile int mask = 0;
    /** How many passives may be selected at the player's level. */
    public static volatile int slots = 0;

    /** Replaces the stored mask and slot count with the server's. */
    public static void set(int newMask, int newSlots) {
        mask = newMask;
        // A negative slot count from the server is stored as 0.
        slots = Math.max(0, newSlots);
    }

    public static boolean isSelected(int i) {
        // Indices outside 0..31 are refused, since a shift by 32 wraps back to bit 0.
        return i >= 0 && i < 32 && (mask & (1 << i)) != 0;
    }

    public static int selectedCount() {
        // Counts set bits only; whether that exceeds slots is not checked here.
        return Integer.bitCount(mask);
    }
}
