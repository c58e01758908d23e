package com.seltevan.mod.client.data;

/**
 * The player's island state as two bitmasks: which islands are present
 * ({@link #presentMask}) and which are switched off ({@link #offMask}).
 * An island is active iff present and not off.
 */
public final class IslandPresenceClientData {
    private IslandPresenceClientData() {}

    private static int presentMask = 0;
    private static int offMask = 0;

    /** Apply one sync snapshot. */
    public static void accept(int present, int off) {
        presentMask = present;
        offMask = off;
    }

    /** True iff the island at {@code index} is present. */
    public static boolean present(int index) {
        // Only indices 0 to 31 fit in an int mask; a negative index is always false.
        return index >= 0 && (presentMask & (1 << index)) != 0;
    }

    /** True iff the island at {@code index} isn't switched off. */
    public static boolean enabled(int index) {
        // A negative index counts as not enabled, so active() stays false for it.
        return index >= 0 && (offMask & (1 << index)) == 0;
    }

    /** True iff the island is present and enabled. */
    public static boolean active(int index) {
        return present(index) && enabled(index);
    }

    /** Number of present islands. */
    public static int presentCount() {
        // Counts present islands whether or not they are switched off.
        return Integer.bitCount(presentMask);
    }
}
