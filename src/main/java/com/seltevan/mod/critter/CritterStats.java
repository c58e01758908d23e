/*
 * Rolls base health, armour, attack and speed for a critter from configured min/max ranges,
 * applies them as attribute base values, reads them back, and scores them as a 0..1 quality. Every
 * bound is read through `read` or `readD`, which fall back to a built-in default while the config
 * is not loaded, so rolling and scoring use the same ranges. Health, armour and attack come from
 * inclusive integer ranges, while speed is drawn from a continuous range.
 */
package com.seltevan.mod.critter;

import com.seltevan.mod.config.SelteVanCommonConfig;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Rolled base stats for critters, and a 0..1 quality score of those stats
 * relative to the configured ranges.
 */
public final class CritterStats {

    private CritterStats() {
    }

    /** A critter's base stats. */
    public record Rolled(double health, double armour, double attack, double speed) {
    }

    public static Rolled roll(RandomSource random) {
        // With the defaults 10 and 30, health is a whole number from 10 to 30 inclusive.
        double hp = range(random, read(SelteVanCommonConfig.CRITTER_HP_MIN, 10),
                read(SelteVanCommonConfig.CRITTER_HP_MAX, 30));
        double df = range(random, read(SelteVanCommonConfig.CRITTER_DEF_MIN, 5),
                read(SelteVanCommonConfig.CRITTER_DEF_MAX, 10));
        double atk = range(random, read(SelteVanCommonConfig.CRITTER_ATK_MIN, 5),
                read(SelteVanCommonConfig.CRITTER_ATK_MAX, 20));
        double speed = rangeD(random, readD(SelteVanCommonConfig.CRITTER_SPEED_MIN, 0.2),
                readD(SelteVanCommonConfig.CRITTER_SPEED_MAX, 0.3));
        // Health, armour and attack are whole numbers; speed stays fractional.
        return new Rolled(Math.round(hp), Math.round(df), Math.round(atk), speed);
    }

    /** Sets the attribute base values and fills health up to the new maximum. */
    public static void apply(LivingEntity entity, Rolled stats) {
        set(entity, Attributes.f_22276_, stats.health());
        set(entity, Attributes.f_22284_, stats.armour());
        set(entity, Attributes.f_22281_, stats.attack());
        set(entity, Attributes.f_22279_, stats.speed());
        // Runs after the max-health base is set, so current health fills to the new maximum.
        entity.m_21153_((float) stats.health());
    }

    /** Reads the current attribute values back off the entity. */
    public static Rolled of(LivingEntity entity) {
        return new Rolled(
                entity.m_21133_(Attributes.f_22276_),
                entity.m_21133_(Attributes.f_22284_),
                entity.m_21133_(Attributes.f_22281_),
                entity.m_21133_(Attributes.f_22279_));
    }

    /**
     * Average position of each stat between its configured floor and cap, as
     * 0..1. A zero-width range reads as full rather than dividing by it.
     */
    public static double quality(Rolled stats) {
        double h = span(stats.health(), read(SelteVanCommonConfig.CRITTER_HP_MIN, 10),
                read(SelteVanCommonConfig.CRITTER_HP_MAX, 30));
        double d = span(stats.armour(), read(SelteVanCommonConfig.CRITTER_DEF_MIN, 5),
                read(SelteVanCommonConfig.CRITTER_DEF_MAX, 10));
        double a = span(stats.attack(), read(SelteVanCommonConfig.CRITTER_ATK_MIN, 5),
                read(SelteVanCommonConfig.CRITTER_ATK_MAX, 20));
        double s = span(stats.speed(), readD(SelteVanCommonConfig.CRITTER_SPEED_MIN, 0.2),
                readD(SelteVanCommonConfig.CRITTER_SPEED_MAX, 0.3));
        // Example with default ranges: health 20 gives 0.5, armour 10 gives 1.0, attack 5 gives
        // 0.0 and speed 0.25 gives 0.5, so the average is 0.5.
        return (h + d + a + s) / 4.0;
    }

    private static double span(double v, double lo, double hi) {
        if (hi <= lo) {
            return 1.0;
        }
        // Out-of-range values are clamped, so health 35 against a cap of 30 scores 1.0 and never
        // more.
        return Math.max(0.0, Math.min(1.0, (v - lo) / (hi - lo)));
    }

    private static void set(LivingEntity entity, Attribute a, double value) {
        AttributeInstance inst = entity.m_21051_(a);
        // An entity without this attribute is left unchanged, with no error.
        if (inst != null) {
            inst.m_22100_(value);
        }
    }

    private static double range(RandomSource random, int a, int b) {
        int lo = Math.min(a, b);
        int hi = Math.max(a, b);
        // `nextInt(hi - lo + 1)` makes the upper bound inclusive: for 5..20 it draws 0..15, giving
        // 5..20. Swapped config bounds still work because of min/max.
        return lo == hi ? lo : lo + random.m_188503_(hi - lo + 1);
    }

    private static double rangeD(RandomSource random, double a, double b) {
        double lo = Math.min(a, b);
        double hi = Math.max(a, b);
        // `nextDouble` lies in [0, 1), so the result lies in [lo, hi). Equal bounds give exactly
        // lo.
        return lo + random.m_188500_() * (hi - lo);
    }

    private static int read(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            // The fallback is returned while the config is not loaded yet, when `get` throws
            // IllegalStateException.
            return fallback;
        }
    }

    private static double readD(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }
}
