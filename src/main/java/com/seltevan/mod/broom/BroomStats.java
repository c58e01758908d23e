package com.seltevan.mod.broom;

/**
 * The broomstick's five upgrade tracks, and the single table every number on
 * them comes from.
 *
 * <p>Levels 0–5 (0 = bare stick, 5 = fully kitted).
 */
public final class BroomStats {

    public static final int MAX_LEVEL = 5;

    /** Fuel capacity of a full tank. */
    public static final int MAX_FUEL = 3200;

    /** Furnace burn time is divided by this to give fuel. */
    public static final int FUEL_PER_BURN_DIVISOR = 20;

    /** The ceiling on a single broomstick's cargo slots. */
    public static final int MAX_SLOTS = 54;

    private BroomStats() {}

    /** Fuel gained from an item with the given furnace burn time; at least 1. */
    public static int fuelFromBurnTime(int burnTime) {
        // Any burnable item yields at least 1 fuel; a 1600 burn time gives 80.
        return Math.max(1, burnTime / FUEL_PER_BURN_DIVISOR);
    }

    /** Fuel as a percentage of a full tank, clamped to 0–100. */
    public static int fuelPercent(int fuel) {
        // Rounded, not truncated: 16 fuel is 0.5%, which rounds to 1.
        return Math.max(0, Math.min(100, (int) Math.round(fuel * 100.0 / MAX_FUEL)));
    }

    public enum Track {
        SPEED, DURABILITY, HANDLING, FUEL_EFFICIENCY, STORAGE;

        /**
         * DISPLAY and BLURB are indexed by ordinal, so their order must follow the enum
         * declaration order.
         */
        public String display() { return DISPLAY[ordinal()]; }
        public String blurb()   { return BLURB[ordinal()]; }
        public String valueAt(int level) { return format(this, level); }
    }

    private static final String[] DISPLAY = {
            "Speed", "Durability", "Handling", "Fuel Efficiency", "Storage"
    };

    private static final String[] BLURB = {
            "How fast she'll go flat out",
            "How much of a landing she'll forgive",
            "How sharply she'll come round",
            "How little she drinks doing it",
            "How much you can take with you"
    };

    // ---- The table. One place, every track side by side ----

    private static final double[] SPEED            = {12, 14, 16, 18, 20, 22};
    private static final double[] DURABILITY       = {20, 30, 40, 55, 70, 90};
    private static final double[] HANDLING         = {4.0, 4.8, 5.6, 6.4, 7.2, 8.0};
    private static final double[] FUEL_EFFICIENCY  = {1.0, 0.9, 0.8, 0.7, 0.6, 0.5};
    private static final double[] STORAGE          = {9, 18, 27, 36, 45, 54};

    /**
     * TABLE rows are indexed by Track ordinal; reordering either the enum or this array changes
     * which values a track reads.
     */
    private static final double[][] TABLE = {SPEED, DURABILITY, HANDLING, FUEL_EFFICIENCY, STORAGE};

    // Cost, per step. Index 0 is unused; levels cost their jump *to get there*.
    private static final int[] COIN  = {0, 320, 495, 670, 845, 1_020};
    /**
     * Totals from 0 to 5: 27 ingots and 3350 coins.
     */
    private static final int[] INGOT = {0,   2,   3,   5,   7,  10};

    public static int clampLevel(int level) {
        return Math.max(0, Math.min(MAX_LEVEL, level));
    }

    public static double value(Track track, int level) {
        return TABLE[track.ordinal()][clampLevel(level)];
    }

    public static int slots(int storageLevel) {
        // Level 5 storage gives 54, equal to MAX_SLOTS; the min keeps slots from exceeding what
        // cargo reads allow.
        return Math.min(MAX_SLOTS, (int) value(Track.STORAGE, storageLevel));
    }

    /**
     * Cost is for moving from the given level to the next; level 0 to 1 costs 320 coins and 2
     * ingots, and maxed levels cost 0.
     */
    public static int coinCost(int level)  { return level >= MAX_LEVEL ? 0 : COIN[clampLevel(level) + 1]; }
    public static int ingotCost(int level) { return level >= MAX_LEVEL ? 0 : INGOT[clampLevel(level) + 1]; }

    /** Ingots needed to take one track from level 0 to the maximum level. */
    public static int totalIngots() {
        int t = 0;
        for (int i = 1; i <= MAX_LEVEL; i++) t += INGOT[i];
        return t;
    }

    private static String format(Track track, int level) {
        double v = value(track, level);
        if (track == Track.SPEED)            return String.format("%.1f blocks/s", v);
        if (track == Track.HANDLING)         return String.format("%.1fdeg/tick", v);
        if (track == Track.FUEL_EFFICIENCY)  return String.format("%d%% burn", Math.round(v * 100));
        if (track == Track.STORAGE)          return (int) v + " slots";
        // Durability falls through here and is shown as a bare whole number.
        return String.format("%.0f", v);
    }
}
