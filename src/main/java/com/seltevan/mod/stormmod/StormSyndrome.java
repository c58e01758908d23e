package com.seltevan.mod.stormmod;

import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.effect.ModEffects;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.StormSyndromePacket;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Storm in the body.
 *
 * While a player stands unsheltered in the overworld during an active Storm,
 * a meter fills; Arcanist Armor slows it. Past half the limit the syndrome
 * reaches stage II. With storm damage enabled, the meter also wears down max
 * health and a full meter kills; otherwise it stops just short of the limit.
 * Leaving the Storm clears it at once.
 *
 * The counter lives in the player's persistent data.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StormSyndrome {

    private StormSyndrome() {}

    private static final String TICKS = "seltevan.stormSyndrome";
    private static final String CARRY = "seltevan.stormSyndromeCarry";

    /** Fixed id of the max-health modifier, so it can be found and replaced. */
    private static final UUID MAX_HEALTH_ID = UUID.fromString("5e7b0c2a-3f41-4d8e-9a6b-1c2d3e4f5a60");

    /** Damage type dealt when the meter runs full. */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("seltevan", "storm_syndrome"));

    public static int limitTicks() { return SelteVanCommonConfig.STORM_SYNDROME_SECONDS.get() * 20; }

    /** 0 = clean, 1 = bitten, 2 = festering. Stage 2 begins at {@code limit / 2}. */
    public static int stage(int ticks, int limit) {
        if (ticks <= 0) return 0;
        return ticks < limit / 2 ? 1 : 2;
    }

    public static int ticks(ServerPlayer player) {
        return player.getPersistentData().m_128451_(TICKS);
    }

    /** Adds exposure from outside; never fills the meter to the limit. */
    public static void strike(ServerPlayer player, int seconds) {
        int limit = limitTicks();
        int now = ticks(player);
        // The meter is at least 1 before the strike is added and is capped at limit - 1, so a
        // strike alone never kills; for example 10 seconds adds 200 ticks.
        player.getPersistentData().m_128405_(TICKS, Math.min(limit - 1, Math.max(now, 1) + seconds * 20));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        ServerLevel overworld = player.f_8924_.m_129783_();

        boolean exposed = player.m_6084_()
                && !player.m_7500_() && !player.m_5833_()
                && Level.f_46428_.equals(player.m_9236_().m_46472_())
                && StormMod.StormWeatherHandler.isStormActive(overworld)
                && !StormMod.StormWeatherHandler.isSheltered(player);

        CompoundTag data = player.getPersistentData();
        int ticks = data.m_128451_(TICKS);
        if (!exposed) {
            // Out of the Storm the syndrome is gone at once.
            if (ticks > 0 || data.m_128441_(CARRY)) cure(player);
            return;
        }

        // Exposure accrues in real time; each Arcanist armour piece slows it,
        // by at most 80% in total.
        float slow = Math.min(0.8f, StormMod.StormWeatherHandler.countArcanistArmorPieces(player)
                * SelteVanCommonConfig.STORM_ARMOR_REDUCTION.get().floatValue());
        // Fractional progress carries between ticks; with 30% slow, 0.7 is added each tick, so the
        // meter advances 7 ticks in every 10.
        float carry = data.m_128457_(CARRY) + (1.0f - slow);
        int step = (int) carry;
        data.m_128350_(CARRY, carry - step);

        int limit = limitTicks();
        boolean lethal = overworld.m_46469_().m_46207_(ModGameRules.STORM_DAMAGE);
        int before = ticks;
        // The meter never drops to 0 while exposed, so stage 1 holds from the first exposed tick
        // even when the step rounds to 0.
        ticks = Math.max(1, ticks + step);
        if (!lethal) ticks = Math.min(ticks, limit - 1); // without storm damage the meter never kills
        data.m_128405_(TICKS, ticks);

        int stage = stage(ticks, limit);
        // The stage II message takes precedence; the first-exposure message shows only when the
        // stage did not jump straight to 2.
        if (stage != stage(before, limit) && stage == 2) {
            player.m_5661_(Component.m_237113_("You can no longer tell what is real.")
                    .m_130940_(ChatFormatting.DARK_RED), true);
        } else if (before == 0) {
            player.m_5661_(Component.m_237113_("The Storm is in you. Find shelter.")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
        }

        // Max health is only worn down when storm damage is on.
        wearDown(player, lethal ? healthLoss(ticks, limit) : 0f);

        // Keep the effect in step with the meter, with a margin so it cannot
        // run out between refreshes, and sync the meter to the client.
        if (player.f_19797_ % 20 == 0 || before == 0 || stage != stage(before, limit)) {
            // Lasts 60 ticks and is refreshed every 20, leaving a margin; the amplifier is stage -
            // 1.
            player.m_7292_(new MobEffectInstance(ModEffects.STORM_SYNDROME.get(), 60, stage - 1, false, false, false));
        }
        if (player.f_19797_ % 10 == 0 || before == 0 || stage != stage(before, limit)) {
            ModNetwork.sendToPlayer(player, new StormSyndromePacket(ticks, limit, lethal));
        }

        // With storm damage off the meter is capped at limit - 1, so this kill is only reachable
        // when lethal.
        if (lethal && ticks >= limit) {
            player.m_6469_(new DamageSource(overworld.m_9598_()
                    .m_175515_(Registries.f_268580_).m_246971_(DAMAGE)), Float.MAX_VALUE);
        }
    }

    /** A quarter of the maximum loss at half the limit, the full loss at the limit. */
    private static float healthLoss(int ticks, int limit) {
        float maxLoss = SelteVanCommonConfig.STORM_SYNDROME_MAX_HEALTH_LOSS.get().floatValue();
        // For example with maxLoss 0.5: 25% of the way loses 0.0625, halfway 0.125, full 0.5.
        float progress = Math.min(1, (float) ticks / limit);
        if (progress < 0.5f) return maxLoss * 0.25f * (progress / 0.5f);
        return maxLoss * (0.25f + 0.75f * ((progress - 0.5f) / 0.5f));
    }

    /** Take the given fraction of max health, always leaving at least one heart. */
    private static void wearDown(ServerPlayer player, float fraction) {
        var attr = player.m_21051_(Attributes.f_22276_);
        if (attr == null) return;

        var current = attr.m_22111_(MAX_HEALTH_ID);
        // Base for the loss excludes this modifier's own amount, so repeated calls do not
        // compound.
        double without = attr.m_22135_() - (current == null ? 0 : current.m_22218_());
        // The loss is rounded down and never leaves less than 2 health, which is one heart.
        double take = Math.min(Math.floor(without * fraction), Math.max(0, without - 2));
        // Skips rebuilding the modifier when its amount is unchanged.
        if (current != null && current.m_22218_() == -take) return;

        if (current != null) attr.m_22120_(MAX_HEALTH_ID);
        if (take > 0) attr.m_22125_(new AttributeModifier(MAX_HEALTH_ID, "Storm Syndrome", -take,
                AttributeModifier.Operation.ADDITION));
        // Current health is clamped to the lowered maximum.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
    }

    /** Clears the meter, the health loss and the effect. */
    public static void cure(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        boolean was = data.m_128451_(TICKS) > 0;
        data.m_128473_(TICKS);
        data.m_128473_(CARRY);

        AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
        if (attr != null && attr.m_22111_(MAX_HEALTH_ID) != null) attr.m_22120_(MAX_HEALTH_ID);
        player.m_21195_(ModEffects.STORM_SYNDROME.get());
        // The client is always told the meter is empty, even if it already was.
        ModNetwork.sendToPlayer(player, new StormSyndromePacket(0, limitTicks(), true));

        if (was && player.m_6084_()) {
            player.m_5661_(Component.m_237113_("The Storm lets go of you.").m_130940_(ChatFormatting.GRAY), true);
        }
    }
}
