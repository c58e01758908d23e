package com.seltevan.mod.critter;

import com.seltevan.mod.config.SelteVanCommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Per-critter levelling: every level scales the stats a critter rolled at birth by a flat
 * percentage per level above 1.
 *
 * <pre>
 *   effective_stat  =  rolledAtBirth  ×  ( 1 + perLevel × (level − 1) )
 * </pre>
 *
 * A level-1 critter reads exactly its unleveled value (the multiplier is 1). Level is capped at
 * {@value #MAX}.
 */
public final class CritterLevel {

    private CritterLevel() {}

    /** Lowest and highest level a critter can hold. */
    public static final int MIN = 1;
    /**
     * Level is capped here; xpToNext returns 0 at this level and clamp keeps stored values within
     * range.
     */
    public static final int MAX = 10;

    /** Flat fraction gained per level above 1. */
    public static final double HEALTH_PER_LEVEL = 0.12D; // +12% per level → ~2.1× at 10
    /**
     * At level 10 the multiplier is 1 + 0.06 × 9 = 1.54.
     */
    public static final double ARMOUR_PER_LEVEL = 0.06D; // +6% per level → ~1.5× at 10
    public static final double ATTACK_PER_LEVEL = 0.09D; // +9% per level → ~1.8× at 10
    public static final double SPEED_PER_LEVEL = 0.02D; // +2% per level → ~1.18× at 10

    /** Digest-XP awarded per can, per dust and per kill. */
    public static final int XP_CAN = 12;
    public static final int XP_DUST = 4;
    public static final int XP_KILL = 3;

    /** Digest-XP needed to climb from {@code level} to {@code level + 1}. Grows with the square of
     *  the level, scaled by the configured base. {@code 0} at the cap. */
    public static int xpToNext(int level) {
        if (level >= MAX)
            return 0;
        int base = readInt(SelteVanCommonConfig.CRITTER_XP_BASE, 40);
        // With the fallback base of 40: level 1→2 needs 40, 2→3 needs 160, and 9→10 needs 3240.
        return base * level * level;
    }

    /**
     * Total digest-XP a critter must have to <em>stand at</em> {@code level} — the sum of every step up
     * to it. Level 1 stands at 0.
     */
    public static int xpTotalTo(int level) {
        int sum = 0;
        // The cap keeps the sum finite; xpTotalTo(10) with base 40 adds levels 1–9 to 40 × 285 =
        // 11400.
        for (int l = MIN; l < Math.min(level, MAX); l++)
            sum += xpToNext(l);
        return sum;
    }

    /** Clamp a level into {@link #MIN}..{@link #MAX} (safe against a stray NBT value). */
    public static int clamp(int level) {
        return Math.max(MIN, Math.min(MAX, level));
    }

    /** The multiplier at {@code level}: {@code 1 + perLevel × (level − 1)}. Level 1 → ×1 (unchanged). */
    public static double scale(double perLevel, int level) {
        // Level is clamped first, so a stray 0 or 99 scales as 1 or 10.
        return 1.0D + perLevel * (clamp(level) - 1);
    }

    /** Scale a full set of rolled stats by {@code level}, rounding the discrete health/armour/attack.
     *  Applies the identical formula {@link #unapply} reverses — the two must stay symmetric. */
    public static CritterStats.Rolled apply(CritterStats.Rolled born, int level) {
        // Rounding makes unapply inexact: health 7 at level 2 (×1.12) rounds to 8, and 8 / 1.12
        // gives about 7.14 rather than 7.
        return new CritterStats.Rolled(
                Math.round(born.health() * scale(HEALTH_PER_LEVEL, level)),
                Math.round(born.armour() * scale(ARMOUR_PER_LEVEL, level)),
                Math.round(born.attack() * scale(ATTACK_PER_LEVEL, level)),
                born.speed() * scale(SPEED_PER_LEVEL, level));
    }

    /**
     * Reverse {@link #apply}: strip {@code level}'s multiplier to recover the critter's own
     * (unleveled) rolled stats from its {@linkplain #apply effective} ones, so a new level scales
     * the <em>base</em> rather than compounding on the already-scaled value.
     */
    public static CritterStats.Rolled unapply(CritterStats.Rolled effective, int level) {
        // Speed divides back exactly, but the rounded stats only come back close to the value they
        // were rolled at.
        return new CritterStats.Rolled(
                effective.health() / scale(HEALTH_PER_LEVEL, level),
                effective.armour() / scale(ARMOUR_PER_LEVEL, level),
                effective.attack() / scale(ATTACK_PER_LEVEL, level),
                effective.speed() / scale(SPEED_PER_LEVEL, level));
    }

    /** Reads a config value, falling back while the config is not loaded yet. */
    private static int readInt(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }
}
