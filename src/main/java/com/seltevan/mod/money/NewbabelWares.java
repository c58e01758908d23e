package com.seltevan.mod.money;

/** Newbabel Wares: a pool of goods, a shelf of SHELF goods chosen per year, a day's buy price
 *  jittered within 80-125% of base, and per-good daily buy allowances. Pure data and math. */
public final class NewbabelWares {
    private NewbabelWares() {}

    /** Every sellable good, in catalog order. */
    public static final String[] POOL = {
        "minecraft:diamond", "minecraft:emerald", "minecraft:gold_ingot",
        "minecraft:iron_ingot", "minecraft:ender_pearl", "minecraft:blaze_rod",
        "minecraft:name_tag", "minecraft:saddle", "minecraft:experience_bottle",
        "minecraft:golden_apple", "minecraft:nautilus_shell", "minecraft:slime_ball",
        "minecraft:honey_bottle", "minecraft:amethyst_shard", "minecraft:lead",
        "minecraft:book", "seltevan:arcanist_shard", "seltevan:arcanist_powder",
        "seltevan:storm_fragment", "seltevan:black_substance",
        "seltevan:rough_silver_ingot", "seltevan:magnesia_crystal",
        "seltevan:trembling_tooth", "seltevan:liquefied_terror"
    };

    /** Base price per pool index. */
    private static final int[] BASE = {
        450, 180, 70, 30, 140, 160, 600, 700, 90, 900, 800, 40,
        60, 50, 220, 45, 350, 120, 260, 300, 200, 240, 220, 280
    };

    /** Per-good daily buy cap (separate from the shelf size). */
    private static final int[] ALLOWANCE = {
        4, 6, 8, 12, 6, 5, 2, 1, 8, 2, 2, 10,
        6, 10, 3, 8, 3, 6, 4, 3, 4, 3, 3, 3
    };

    public static final int SHELF = 8;

    /** Day price band, in percent of base. */
    public static final int PRICE_MIN_PERCENT = 80;
    public static final int PRICE_MAX_PERCENT = 125;

    static {
        // BASE and ALLOWANCE are read by pool index, so all three lengths must agree or prices and
        // caps land on the wrong good.
        if (BASE.length != POOL.length || ALLOWANCE.length != POOL.length) {
            throw new IllegalStateException("NewbabelWares: " + POOL.length + " goods, " + BASE.length + " prices, "
                + ALLOWANCE.length + " allowances");
        }
        // shelf() copies the first SHELF entries of a pool-sized array, which would throw if SHELF
        // exceeded the pool.
        if (SHELF > POOL.length) {
            throw new IllegalStateException("NewbabelWares: a shelf of " + SHELF + " from a pool of " + POOL.length);
        }
    }

    public static int count() {
        return POOL.length;
    }

    public static int base(int good) {
        return BASE[good];
    }

    /** Small integer mixer - only needs determinism, not quality. */
    static int mix(int a, int b, int c) {
        // Int multiplication wraps silently; the result depends only on the three inputs, which is
        // all shelf() and pricePercent() need.
        int h = a * 0x27D4EB2D;
        h ^= (b - 0x61C88647) * 0x85EBCA6B;   // golden-ratio constants, classic hash style
        h ^= (c + 0x165667B1) * 0xC2B2AE23;
        h ^= h >>> 15;
        h *= 0x2545F491;
        h ^= h >>> 13;
        // Clearing the sign bit keeps the result non-negative, so the callers' % never yields a
        // negative index or percent.
        return h & 0x7FFFFFFF;
    }

    /** The SHELF goods on display in `year`, in display order - a Fisher-Yates shuffle of the
     *  pool keyed by the year, first SHELF. Pure: same year = same shelf. */
    public static int[] shelf(int year) {
        int[] order = new int[POOL.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        for (int i = order.length - 1; i > 0; i--) {
            // Salt 24301 separates the shelf stream from the price stream, which uses good + 1000
            // as its third input. j is in 0..i, as Fisher-Yates needs.
            int j = mix(year, 24301, i) % (i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        int[] out = new int[SHELF];
        System.arraycopy(order, 0, out, 0, SHELF);
        return out;
    }

    /**
     * Rebuilds the whole shelf on every call.
     */
    public static boolean onShelf(int year, int good) {
        for (int g : shelf(year)) if (g == good) return true;
        return false;
    }

    /** The day's price multiplier (percent) for a good - jittered off base by mix() so it varies
     *  per-good AND per-day, always inside the 80-125% band. */
    public static int pricePercent(int year, long day, int good) {
        // The +1 makes 125 reachable: span is 46, so the result runs 80..125 inclusive.
        int span = PRICE_MAX_PERCENT - PRICE_MIN_PERCENT + 1;
        // Casting day to int wraps very large days, which stays deterministic.
        return PRICE_MIN_PERCENT + mix(year, (int) day, good + 1000) % span;
    }

    /** The day's buy price for one good, minimum 1. */
    public static int price(int year, long day, int good) {
        // Computed in long and rounded down, e.g. base 450 at 80% gives 360, base 30 at 81% gives
        // 24. The floor of 1 only matters if a base is ever tiny.
        long p = (long) BASE[good] * pricePercent(year, day, good) / 100L;
        return (int) Math.max(1L, p);
    }

    /** +1 if today's price is above yesterday's, -1 if below, 0 if flat - the UI arrow. */
    public static int trend(int year, long day, int good) {
        int today = price(year, day, good);
        // Day 0 compares against day -1, which still gives a defined price.
        int yesterday = price(year, day - 1L, good);
        return Integer.compare(today, yesterday);
    }

    public static int allowance(int good) {
        return ALLOWANCE[good];
    }

    /** Units of a good still buyable today. Negative bought counts clamp to 0. */
    public static int remaining(int good, int bought) {
        // A bought count above the allowance also yields 0, never a negative remainder.
        return Math.max(0, ALLOWANCE[good] - Math.max(0, bought));
    }

}
