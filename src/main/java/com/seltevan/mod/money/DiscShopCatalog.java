package com.seltevan.mod.money;

/** The disc shop's wares - every music_disc_* item of the soundtrack mod, with prices and titles. */
public final class DiscShopCatalog {
    /** The soundtrack mod's id - music_disc_* items live here. */
    public static final String SOUNDTRACK_MOD = "seltevan_soundtrack";

    private DiscShopCatalog() {}

    /** Disc names in shop order; the item path is music_disc_<name> in the soundtrack mod. */
    public static final String[] DISCS = {
        "aura", "ivory", "void", "gilded", "prism", "crimson",
        "forget_me_not", "emerald", "frost", "ember", "verdant", "silver", "obsidian",
        "sepia", "amber", "azure", "ink", "rewind", "requiem", "ego",
        "menu", "daytime", "night_time", "rain", "cave", "winter_biome",
        "island_day", "island_dusk", "island_night", "night_time_2"
    };

    /**
     * PRICES[i] and TITLES[i] belong to DISCS[i]; reordering one array means reordering all three.
     */
    public static final int[] PRICES = {
        600, 600, 600, 600, 600, 600,
        1200, 450, 450, 450, 450, 450, 450,
        450, 450, 450, 450, 450, 450, 450,
        800, 350, 350, 350, 350, 350, 500, 500, 500, 350
    };

    /** Display titles per disc. Order must match DISCS. */
    public static final String[] TITLES = {
        "Aura Mode", "Ivory Aura", "Void Aura", "Gilded Aura", "Prism Aura", "Crimson Aura",
        "Forget Me Not", "Emerald Aura", "Frost Aura", "Ember Aura", "Verdant Aura", "Silver Aura", "Obsidian Aura",
        "Sepia Aura", "Amber Aura", "Azure Aura", "Ink Aura", "Rewind Aura", "Requiem Aura", "Ego Aura",
        "Main Menu", "Overworld - Day", "Overworld - Night", "Overworld - Rain", "Overworld - Caves", "Overworld - Winter",
        "The Island - Day", "The Island - Dusk", "The Island - Night", "Overworld - Night II"
    };

    static {   // the three arrays are parallel - a mismatch is an authoring bug, fail loudly
        if (PRICES.length != DISCS.length || TITLES.length != DISCS.length) {
            throw new IllegalStateException("DiscShopCatalog: " + DISCS.length + " discs, "
                + PRICES.length + " prices, " + TITLES.length + " titles");
        }
    }

    public static int count() {
        return DISCS.length;
    }

    /** Full resource location of disc i. */
    public static String id(int i) {
        // No bounds check; i must be in 0..count()-1 or the array access throws. Example: i = 0
        // gives "seltevan_soundtrack:music_disc_aura".
        return SOUNDTRACK_MOD + ":music_disc_" + DISCS[i];
    }
}
