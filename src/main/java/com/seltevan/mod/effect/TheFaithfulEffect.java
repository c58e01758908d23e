package com.seltevan.mod.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The Faithful — bestowed after 3 minutes of wearing The Dragon mask.
 *
 * Three hidden effects are refreshed every tick as a constant reminder.
 * The real curse: when HP drops below 75%, the player dies instantly.
 */
public class TheFaithfulEffect extends MobEffect {

    /**
     * Resolved at use time through the level's registry access, so the damage type must exist in
     * the data registry under this id.
     */
    public static final ResourceKey<DamageType> THE_FAITHFUL_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_,
                    new ResourceLocation("seltevan", "the_faithful"));

    public TheFaithfulEffect() {
        super(MobEffectCategory.HARMFUL, 0x1A0A2E);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Creative/spectator players skip the death check
        if (entity instanceof ServerPlayer player && !player.m_7500_() && !player.m_5833_()) {
            // Compared against max health, so the cutoff moves with health boosts, e.g. 20 max
            // gives a 15 threshold.
            float maxHealth = player.m_21233_();
            float currentHealth = player.m_21223_();

            // Below 75% HP: instant kill
            if (currentHealth < maxHealth * 0.75f) {
                // The holder is looked up from the current level's registries each time; a missing
                // entry would fail here rather than at startup.
                DamageSource source = new DamageSource(
                        player.m_9236_().m_9598_()
                                .m_175515_(Registries.f_268580_)
                                .m_246971_(THE_FAITHFUL_DAMAGE)
                );
                // Float.MAX_VALUE overwhelms armor and absorption; returning skips reapplying the
                // hidden effects on the killing tick.
                player.m_6469_(source, Float.MAX_VALUE);
                return;
            }
        }

        // Curse: hidden effects refreshed while The Faithful lasts
        if (entity instanceof Player) {
            // Duration 80 ticks stays well above the one-tick refresh, so the effects never lapse
            // while this one lasts.
            apply(entity, MobEffects.f_216964_, 80,  1);
            apply(entity, MobEffects.f_19597_,  80,  0);
            apply(entity, MobEffects.f_19613_, 80,  0);
        }
    }

    /**
     * Ambient with no particles or icon, so the curse stays hidden from the HUD.
     */
    private static void apply(LivingEntity entity, MobEffect effect, int duration, int amp) {
        entity.m_7292_(new MobEffectInstance(effect, duration, amp, true, false, false));
    }

    /**
     * Returning true makes the tick run every game tick, which the instant health check relies on.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) { return true; }

    /**
     * Not instantaneous, so it persists as a duration effect instead of firing once.
     */
    @Override
    public boolean m_19486_() { return false; }
}
