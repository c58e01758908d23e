package com.seltevan.mod.item;

import com.seltevan.mod.config.SelteVanCommonConfig;

import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Shared values and equipment checks for the Vertin Set
 * (Hat + Suit + Leggings + Boots).
 */
public final class VertinOutfit {

    private VertinOutfit() {}

    // ── Defaults (used if the config isn't loaded yet) ──

    /** Default ally aura radius (blocks). */
    public static final double ALLY_RANGE = 17.0;

    /** Default ally aura radius (blocks) while the Suit is worn. */
    public static final double ALLY_RANGE_SET = 24.0;

    /** Self spell-damage bonus, as a multiplier add (0.18 = +18%). */
    public static final double SELF_SPELL_POWER = 0.18;

    /** Spell-damage bonus granted to allies in range of the Hat. */
    public static final double ALLY_SPELL_POWER = 0.22;

    /** Bonus to max mana from the full Vertin set. */
    public static final double SET_MAX_MANA = 120.0;
    /**
     * Fixed UUID so the set mana modifier can be found and removed again instead of stacking.
     */
    public static final java.util.UUID SET_MANA_UUID =
            java.util.UUID.fromString("4c1a7e02-9d63-4f8b-b5a7-2e6d0c9f1b34");

    // ── Config accessors (fall back to defaults if the config isn't loaded) ──

    private static double cfg(ForgeConfigSpec.DoubleValue v, double fallback) {
        // Reading a ForgeConfigSpec value before the config loads throws IllegalStateException;
        // callers then get the default.
        try { return v.get(); } catch (IllegalStateException notLoadedYet) { return fallback; }
    }

    public static double allyRange()       { return cfg(SelteVanCommonConfig.OUTFIT_ALLY_RANGE,       ALLY_RANGE);      }
    public static double allyRangeSet()    { return cfg(SelteVanCommonConfig.OUTFIT_ALLY_RANGE_SET,   ALLY_RANGE_SET);  }
    public static double selfSpellPower()  { return cfg(SelteVanCommonConfig.OUTFIT_SELF_SPELL_POWER, SELF_SPELL_POWER); }
    public static double allySpellPower()  { return cfg(SelteVanCommonConfig.OUTFIT_ALLY_SPELL_POWER, ALLY_SPELL_POWER); }
    public static double setMaxMana()      { return cfg(SelteVanCommonConfig.OUTFIT_SET_MAX_MANA,      SET_MAX_MANA);    }

    // ── Equipment checks ───────────────────────────────────────────────────────

    public static boolean wearingHat(LivingEntity entity) {
        // Matches the item only, ignoring NBT and damage.
        return entity.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.VERTIN_HAT.get());
    }

    public static boolean wearingSuit(LivingEntity entity) {
        return entity.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.VERTIN_SUIT.get());
    }

    public static boolean fullSet(LivingEntity entity) {
        // All four slots must hold the exact Vertin items; the checks stop at the first miss.
        return entity.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.VERTIN_HAT.get())
                && entity.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.VERTIN_SUIT.get())
                && entity.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.VERTIN_LEGGINGS.get())
                && entity.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.VERTIN_BOOTS.get());
    }

    /**
     * Squared ally aura radius for a wearer: the wider set radius while the
     * Suit is worn, otherwise the base radius.
     */
    public static double allyRangeSq(LivingEntity wearer) {
        double r = (wearingSuit(wearer)) ? allyRangeSet() : allyRange();
        // Squared so callers can compare against squared distances without a square root; 24 gives
        // 576.
        return r * r;
    }
}
