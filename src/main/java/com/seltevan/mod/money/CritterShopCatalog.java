/*
 * Holds the critter shop's item ids and prices as two arrays matched by index, with a length check
 * that runs at class load.
 */
package com.seltevan.mod.money;

/** The critter shop's wares and their prices (parallel arrays). */
public final class CritterShopCatalog {
    private CritterShopCatalog() {}

    public static final String[] ITEMS = {
        "seltevan:critter_can", "seltevan:critters_dusts", "seltevan:critter_vitamin",
        "seltevan:critter_whistle", "seltevan:tag_capsule", "seltevan:crimson_tag",
        "seltevan:serrated_tag", "seltevan:iron_tag", "seltevan:tonic_tag",
        "seltevan:critter_crate", "seltevan:pack_leader_charm", "seltevan:critter_radar"
    };
    /**
     * PRICES[i] is the price of ITEMS[i]; for example, index 9, critter_crate, costs 4000.
     */
    public static final int[] PRICES = {
        120, 60, 900, 1500, 1600, 2200, 2200, 2200, 2200, 4000, 6500, 2600
    };

    static {
        if (PRICES.length != ITEMS.length) {
            // Thrown during class initialization, so the first use of the class fails instead of
            // reading mismatched prices.
            throw new IllegalStateException("CritterShopCatalog: "
                + ITEMS.length + " items, " + PRICES.length + " prices");
        }
    }

    public static int count() {
        return ITEMS.length;
    }
}
