package com.seltevan.mod.arcanist;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The server-side passive of each plain aura, applied every tick according to
 * the aura's {@link AuraColor.Special}: short status effects kept refreshed,
 * food, freezing and fire handling, and Ivory's knockback and fall immunity.
 */
public final class PlainAuraPassives {

    private PlainAuraPassives() {}

    /** Duration in ticks of the refreshed effects; reapplied they read as constant. */
    private static final int REFRESH = 40;

    /** Fixed UUID for the Ivory aura's knockback-immunity modifier. */
    private static final UUID IVORY_KB_UUID =
            UUID.fromString("c4d9f207-3b1e-4a58-9f6d-51a0b7c2e8d3");

    public static void tick(ServerPlayer p, AuraColor c) {
        switch (c.special) {
            case AQUA -> {
                // Water passives, kept refreshed.
                effect(p, MobEffects.f_19608_);
                effect(p, MobEffects.f_19593_);
            }
            case EMERALD -> {
                // Keep the food bar full and saturation topped up.
                if (p.m_36324_().m_38702_() < 20) p.m_36324_().m_38705_(20);
                p.m_36324_().m_38717_(5.0F);
            }
            case FROST -> {
                // Freeze water underfoot and never build up freezing.
                freezeUnderfoot(p);
                // Clears frozen ticks every tick, so powder snow freezing never builds up.
                p.m_146917_(0);
            }
            case IVORY -> {
                // Cannot be knocked back: a +1.0 knockback-resistance modifier.
                knockbackImmunity(p, true);
            }
            case EMBER -> {
                // Never burns and never freezes.
                p.m_20095_();
                p.m_146917_(0);
            }
            default -> { /* no plain passive */ }
        }
    }

    /**
     * Removes the Ivory knockback-resistance modifier so the player is no
     * longer immune after the aura fades.
     */
    public static void clear(ServerPlayer p) {
        knockbackImmunity(p, false);
    }

    /** Does this player's plain aura negate fall damage (Ivory)? */
    public static boolean negatesFall(ServerPlayer p) {
        return ArcanistData.isAuraActive(p)
                && ArcanistData.getAuraColor(p).special == AuraColor.Special.IVORY;
    }

    private static void effect(ServerPlayer p, MobEffect mobEffect) {
        // Ambient with no particles or icon; the 40-tick duration is reapplied each tick, so it
        // never runs out while the aura holds.
        p.m_7292_(new MobEffectInstance(mobEffect, REFRESH, 0, true, false, false));
    }

    /**
     * Add or remove the Ivory modifier on the player's knockback-resistance
     * attribute. Uses a fixed UUID so adding it twice never doubles it, and
     * removing it when already absent is a no-op.
     */
    private static void knockbackImmunity(ServerPlayer p, boolean on) {
        AttributeInstance inst = p.m_21051_(Attributes.f_22278_);
        if (inst == null) return;
        if (on) {
            // The check by id keeps the modifier from being added twice, which would otherwise
            // throw or stack.
            if (inst.m_22111_(IVORY_KB_UUID) == null) {
                inst.m_22118_(new AttributeModifier(IVORY_KB_UUID,
                        "Ivory aura knockback immunity", 1.0,
                        AttributeModifier.Operation.ADDITION));
            }
        } else {
            // Runs for every player on clear, so it must stay harmless when the modifier was never
            // added.
            inst.m_22120_(IVORY_KB_UUID);
        }
    }

    /**
     * Turn a water source block under a frost mage into frosted ice, like
     * Frost Walker.
     */
    private static void freezeUnderfoot(ServerPlayer p) {
        // Skip while rising through the air.
        if (!p.m_20096_() && p.m_20184_().f_82480_ > 0) return;
        Level level = p.m_9236_();
        BlockPos below = p.m_20183_().m_7495_();
        BlockState state = level.m_8055_(below);
        // Only full source blocks freeze; flowing water is left alone.
        if (!state.m_60713_(Blocks.f_49990_)) return;
        if (!state.m_60819_().m_76170_()) return;
        // Frosted ice melts back into water, so this bridge is temporary, as with Frost Walker.
        level.m_46597_(below, Blocks.f_50449_.m_49966_());
        // Schedule the frosted ice's melt tick, 60–99 ticks from now.
        level.m_186460_(below, Blocks.f_50449_, 60 + p.m_217043_().m_188503_(40));
    }
}
