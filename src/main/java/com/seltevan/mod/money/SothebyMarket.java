package com.seltevan.mod.money;

/** Data and price math for the Sotheby market: the goods, their base prices, a year trend,
 *  a lot of the year, a daily board of specials and the daily purse. */
public final class SothebyMarket {
    private SothebyMarket() {}

    /** Registry ids of the goods, in shelf order. */
    public static final String[] GOODS = {
        "minecraft:glass_bottle",
        "minecraft:sugar",
        "minecraft:spider_eye",
        "minecraft:redstone",
        "minecraft:gunpowder",
        "minecraft:nether_wart",
        "minecraft:glowstone_dust",
        "minecraft:fermented_spider_eye",
        "minecraft:blaze_powder",
        "minecraft:magma_cream",
        "minecraft:glistering_melon_slice",
        "minecraft:golden_carrot",
        "minecraft:pufferfish",
        "minecraft:phantom_membrane",
        "minecraft:rabbit_foot",
        "minecraft:ghast_tear",
        "minecraft:turtle_helmet",
        "minecraft:dragon_breath",
        "seltevan:euphoria"
    };
    /** Base price per good index. */
    private static final int[] BASE = {
        2, 3, 5, 5, 6, 7, 8, 9, 13, 15, 16, 18, 22, 26, 30, 40, 45, 55, 48
    };

    /**
     * Must match GOODS by index; unlike the other catalogs, no static check enforces the lengths.
     */
    private static final String[] LABELS = {
        "Glass Bottle", "Sugar", "Spider Eye", "Redstone", "Gunpowder", "Nether Wart",
        "Glowstone Dust", "Fermented Eye", "Blaze Powder", "Magma Cream", "Glistering Melon", "Golden Carrot", "Pufferfish",
        "Phantom Membrane", "Rabbit's Foot", "Ghast Tear", "Turtle Helmet", "Dragon's Breath", "Euphoria"
    };

    public static final int BOARD_SIZE = 3;
    public static final int BOARD_BONUS_PERCENT = 160;
    public static final int LOT_BONUS_PERCENT = 250;
    private static final int SALT_LOT = 16;
    private static final int SALT_SWING = 1;
    private static final int SALT_BOARD = 2;
    public static final int BASE_PURSE = 900;

    public static int count() {
        return GOODS.length;
    }

    public static String id(int good) {
        return GOODS[good];
    }

    public static String label(int good) {
        return LABELS[good];
    }

    /** Index of a good's registry id, -1 when it isn't one. */
    public static int indexOf(String itemId) {
        for (int i = 0; i < GOODS.length; i++) if (GOODS[i].equals(itemId)) return i;
        return -1;
    }

    /**
     * Same mixer as NewbabelWares; the outputs only stay unchanged between releases if these
     * constants do.
     */
    private static int mix(int a, int b, int c) {
        int h = a * 0x27D4EB2D;
        h ^= (b - 0x61C88647) * 0x85EBCA6B;
        h ^= (c + 0x165667B1) * 0xC2B2AE23;
        h ^= h >>> 15;
        h *= 0x2545F491;
        h ^= h >>> 13;
        return h & 0x7FFFFFFF;
    }

    /** Year trend in percent: 100 at 1900 or earlier, rising linearly to 200 at 1999 and later. */
    public static int yearTrendPercent(int year) {
        // 1900..1999 spans 99 years, so the trend reaches exactly 200 at 1999; e.g. 1950 gives 100
        // + 50*100/99 = 150.
        int span = 99;
        int within = Math.max(0, Math.min(span, year - 1900));
        return 100 + within * 100 / span;
    }

    /** The year's lot - one good per year that gets LOT_BONUS_PERCENT on its price. */
    public static int lotOfTheYear(int year) {
        return mix(year, SALT_LOT, 0) % GOODS.length;
    }

    /** The price of one good at a given year, before the daily board bonus. */
    public static int yearPrice(int year, int good) {
        long price = (long) BASE[good] * yearTrendPercent(year);
        // 65 plus 0..70 gives a swing of 65..135 inclusive.
        int swing = 65 + mix(year, good, SALT_SWING) % 71;       // 65-135%: per-good, per-year variance
        price = price * swing / 100L;
        if (good == lotOfTheYear(year)) {
            price = price * LOT_BONUS_PERCENT / 100L;
        }
        // price holds base × trend% × swing%, so dividing by 100 (rounding up) gives a whole
        // price. Example: base 2, year 1999 (200), swing 100 gives 400 → 4.
        int out = (int) ((price + 99) / 100);              // round up
        return Math.max(1, out);
    }

    /** The day's BOARD_SIZE specials, deterministic from the year and the game day, no repeats. */
    public static int[] board(int year, long day) {
        int[] out = new int[BOARD_SIZE];
        boolean[] taken = new boolean[GOODS.length];
        for (int i = 0; i < BOARD_SIZE; i++) {
            // Salt differs per slot so the three picks are drawn independently before collision
            // resolution.
            int pick = mix((int) (day & 0x7FFFFFFF), year, SALT_BOARD + i) % GOODS.length;
            while (taken[pick]) pick = (pick + 1) % GOODS.length;   // no repeats
            taken[pick] = true;
            out[i] = pick;
        }
        return out;
    }

    /** Is the good one of today's specials? */
    public static boolean onBoard(int year, long day, int good) {
        for (int g : board(year, day)) if (g == good) return true;
        return false;
    }

    /** A good's price today: the year price, raised by BOARD_BONUS_PERCENT (at least +1) when on the board. */
    public static int price(int year, long day, int good) {
        int base = yearPrice(year, good);
        if (!onBoard(year, day, good)) return base;
        // The +1 floor guarantees a board item always prices above its year price, even when 160%
        // rounds down to it.
        return Math.max(base + 1, (int) ((long) base * BOARD_BONUS_PERCENT / 100L));
    }

    /** The day's purse: BASE_PURSE scaled by the year trend and the bond bonus. */
    public static int dailyPurse(int year, int bondBonusPercent) {
        long purse = (long) BASE_PURSE * yearTrendPercent(year) / 100L;
        // Negative bond bonuses are ignored, so the purse never shrinks below the trend value.
        purse = purse * (100 + Math.max(0, bondBonusPercent)) / 100L;
        return (int) Math.min(Integer.MAX_VALUE, purse);
    }

    /** The most units of a good the remaining purse can pay for, capped at what the player has. */
    public static int affordable(int year, long day, int good, int purseLeft, int have) {
        int unit = price(year, day, good);
        // Zero when either the purse or the held count is empty; integer division rounds the unit
        // count down.
        if (unit <= 0 || purseLeft <= 0 || have <= 0) return 0;
        return Math.min(have, purseLeft / unit);
    }
}
