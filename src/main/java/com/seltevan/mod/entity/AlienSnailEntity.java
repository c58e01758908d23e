package com.seltevan.mod.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Alien Snail — a slow tank. Below 40% HP it withdraws into its shell for a few seconds: it stays
 * rooted, takes reduced damage and heals over time, then can't shell again until a cooldown ends.
 * Its bite slows the target.
 */
public class AlienSnailEntity extends CarbunclewEntity {

    /**
     * Synced so clients see the shell state; pose() and playsHurtClip() read it for the shell clip
     * and to skip the hurt clip.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHELLED =
            SynchedEntityData.m_135353_(AlienSnailEntity.class, EntityDataSerializers.f_135035_);

    // Seconds into the attack clip when the bite lands.
    @Override protected double attackImpactSeconds() { return 0.32; }
    // Bite clip length in seconds.
    @Override protected double attackClipSeconds() { return 0.6; }
    @Override public String speciesId() { return "alien_snail"; }
    private static final double[] BIAS = {1.1, 1.5, 1.0, 0.7};
    @Override protected double[] speciesBias() { return BIAS; }
    /**
     * No hurt clip while shelled, so the shell pose isn't interrupted by every hit.
     */
    @Override protected boolean playsHurtClip() { return !isShelled(); }

    /** Fraction of max HP below which the snail withdraws into its shell. */
    public static final float SHELL_AT = 0.4F;
    /** Incoming damage multiplier while shelled. */
    public static final float SHELL_DAMAGE_TAKEN = 0.3F;
    /** Shell duration (ticks). */
    public static final int SHELL_TICKS = 100;
    /** Cooldown before it can shell again (ticks). */
    public static final int SHELL_COOLDOWN = 400;

    private int shellTicks;
    private int shellCooldown;

    public AlienSnailEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SHELLED, false);
    }

    public boolean isShelled() { return this.f_19804_.m_135370_(DATA_SHELLED); }

    /* ---------------------------------------------------------------- hurt clip + shell hold */

    @Override
    protected PlayState pose(AnimationState<CarbunclewEntity> state) {
        if (isShelled() && !m_21224_()) return state.setAndContinue(clip("shell", true));
        return super.pose(state);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only the server scales damage, and only for sources outside the bypass tag checked here;
        // those hit at full strength even while shelled.
        if (!this.m_9236_().m_5776_() && isShelled() && !source.m_269533_(DamageTypeTags.f_268738_)) {
            amount *= SHELL_DAMAGE_TAKEN;
            m_5496_(SoundEvents.f_12415_, 0.8F, 1.2F);
        }
        boolean hurt = super.m_6469_(source, amount);
        // Checked after the hit lands, on the reduced amount, so a blow that drops HP under 40%
        // shells right away, e.g. 120 max HP shells below 48.
        if (hurt && !this.m_9236_().m_5776_() && m_6084_() && !isShelled()
                && shellCooldown == 0 && m_21223_() < m_21233_() * SHELL_AT) {
            withdraw();
        }
        return hurt;
    }

    private void withdraw() {
        // Shell timing runs only on the server; the synced flag carries the state to clients.
        shellTicks = SHELL_TICKS;
        this.f_19804_.m_135381_(DATA_SHELLED, true);
        // Stops a hurt clip already playing so the shell pose shows at once.
        stopTriggeredAnimation("main", "hurt");
        this.m_21573_().m_26573_();
        m_5496_(SoundEvents.f_12412_, 1.0F, 1.2F);
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175827_, m_20185_(), m_20186_() + 0.5, m_20189_(), 16, 0.4, 0.4, 0.4, 0.02);
    }

    /* ----------------------------------------------------------------------------- shell tick */

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().m_5776_()) return;
        // The cooldown counts down even while not shelled, so it clears 400 ticks after the shell
        // ends.
        if (shellCooldown > 0) shellCooldown--;
        if (shellTicks <= 0) return;
        shellTicks--;
        // Navigation is cleared every shelled tick, not only once, so no goal can start a new path
        // mid-shell.
        this.m_21573_().m_26573_(); // rooted to the spot while shelled
        // Heals when the remaining count is a multiple of 10, so a 100-tick shell heals 10 times,
        // the last at zero.
        if (shellTicks % 10 == 0) {
            // Scales with max HP but never below 1, e.g. 20 max HP gives 0.8, raised to 1.
            m_5634_(Math.max(1.0F, m_21233_() * 0.04F)); // 4% of max HP every half second
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175827_, m_20185_(), m_20186_() + 0.7, m_20189_(), 3, 0.3, 0.3, 0.3, 0.0);
        }
        // The cooldown starts only when the shell ends, so it can't shell again for 400 ticks
        // after leaving it.
        if (shellTicks == 0) {
            this.f_19804_.m_135381_(DATA_SHELLED, false);
            shellCooldown = SHELL_COOLDOWN;
            m_5496_(SoundEvents.f_12416_, 1.0F, 1.2F);
        }
    }

    /** A shelled snail cannot move. */
    @Override
    protected boolean m_6107_() {
        return super.m_6107_() || isShelled();
    }

    @Override
    public boolean m_7327_(Entity target) {
        // No bite while shelled.
        if (isShelled()) return false;
        boolean hit = super.m_7327_(target);
        if (hit && !this.m_9236_().m_5776_() && target instanceof LivingEntity living) {
            // Slowness amplifier 1 (level II) for 60 ticks.
            living.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 1), this); // slowing bite
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123753_,
                    living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.5, living.m_20189_(),
                    8, 0.3, 0.3, 0.3, 0.05);
        }
        return hit;
    }
}
