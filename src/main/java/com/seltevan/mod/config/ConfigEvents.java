/*
 * Copies the mod's common-config values into static fields of ArcanistData and SpecialAuraPassives
 * whenever Forge loads or reloads a config. Both event handlers go through one sync step, so a
 * file edit while the game runs reaches those fields without a restart. Until the first load
 * event, the fields keep whatever values they start with.
 */
package com.seltevan.mod.config;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.SpecialAuraPassives;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Config load events are posted on the mod event bus, not the game bus, so the subscriber must be
 * registered there.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ConfigEvents {

    /**
     * Holds only static handlers and is never instantiated.
     */
    private ConfigEvents() {}

    /** Fired when the config is first loaded. */
    @SubscribeEvent
    public static void onLoad(ModConfigEvent.Loading event) {
        sync(event);
    }

    /** Fired when the file is re-read while the game is running; the same refresh. */
    @SubscribeEvent
    public static void onReload(ModConfigEvent.Reloading event) {
        sync(event);
    }

    /**
     * Each field is overwritten on every call, so no stale value outlives a reload.
     */
    private static void sync(ModConfigEvent event) {
        // Only the common config carries these values; ignore any other.
        if (event.getConfig().getSpec() != SelteVanCommonConfig.SPEC) return;

        // Each field is plainly assigned, so code that reads a field once and caches it will not
        // see later reloads.
        ArcanistData.MAX_LEVEL             = SelteVanCommonConfig.ARC_MAX_LEVEL.get();
        ArcanistData.EXP_PER_LEVEL         = SelteVanCommonConfig.ARC_EXP_PER_LEVEL.get();
        // These config values are read as numbers and narrowed with floatValue to fit the float
        // fields, so any precision beyond a float is lost.
        ArcanistData.SPELL_POWER_PER_LEVEL = SelteVanCommonConfig.ARC_SPELL_POWER_PER_LEVEL.get().floatValue();
        ArcanistData.SPELL_POWER_CAP       = SelteVanCommonConfig.ARC_SPELL_POWER_CAP.get().floatValue();
        ArcanistData.MANA_REGEN_PER_LEVEL  = SelteVanCommonConfig.ARC_MANA_REGEN_PER_LEVEL.get().floatValue();
        ArcanistData.MANA_REGEN_CAP        = SelteVanCommonConfig.ARC_MANA_REGEN_CAP.get().floatValue();

        ArcanistData.AURA_UNLOCK_LEVEL          = SelteVanCommonConfig.AURA_UNLOCK_LEVEL.get();
        // The three duration tiers map in order: the L50 value feeds AURA_DURATION, L75 feeds
        // AURA_DURATION_EXTENDED, and L100 feeds AURA_DURATION_MAX.
        ArcanistData.AURA_DURATION              = SelteVanCommonConfig.AURA_DURATION_L50.get();
        ArcanistData.AURA_DURATION_EXTENDED     = SelteVanCommonConfig.AURA_DURATION_L75.get();
        ArcanistData.AURA_DURATION_MAX          = SelteVanCommonConfig.AURA_DURATION_L100.get();
        ArcanistData.AURA_COOLDOWN_BASE         = SelteVanCommonConfig.AURA_COOLDOWN_BASE.get();
        ArcanistData.AURA_COOLDOWN_REDUCT_CAP   = SelteVanCommonConfig.AURA_COOLDOWN_REDUCT_CAP.get();
        ArcanistData.VERTIN_COOLDOWN_REDUCT     = SelteVanCommonConfig.AURA_VERTIN_REDUCT.get();
        ArcanistData.DRUVIS_COOLDOWN_REDUCT     = SelteVanCommonConfig.AURA_DRUVIS_REDUCT.get();
        ArcanistData.AURA_SPEED_BONUS           = SelteVanCommonConfig.AURA_SPEED_BONUS.get().floatValue();
        ArcanistData.AURA_HEAL_MULT             = SelteVanCommonConfig.AURA_HEAL_MULT.get();
        ArcanistData.VERDANT_RANGE              = SelteVanCommonConfig.AURA_VERDANT_RANGE.get();
        ArcanistData.SPECIAL_ROLL_CHANCE        = SelteVanCommonConfig.AURA_SPECIAL_ROLL_CHANCE.get();
        ArcanistData.MATILDA_ROLL_BONUS         = SelteVanCommonConfig.AURA_MATILDA_ROLL_BONUS.get();
        ArcanistData.AURA_SPELL_POWER_RAMP_MAX  = SelteVanCommonConfig.AURA_SPELL_POWER_RAMP_MAX.get();

        ArcanistData.EGO_LEVEL_REQUIRED = SelteVanCommonConfig.EGO_LEVEL_REQUIRED.get();

        // These two tick counts go to SpecialAuraPassives rather than ArcanistData, but they are
        // refreshed by the same sync.
        SpecialAuraPassives.REQUIEM_BLEED_TICKS = SelteVanCommonConfig.REQUIEM_BLEED_TICKS.get();
        SpecialAuraPassives.INK_FORGET_TICKS    = SelteVanCommonConfig.INK_FORGET_TICKS.get();
    }
}
