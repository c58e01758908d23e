package com.seltevan.mod.entity;

import com.seltevan.mod.critter.CritterArtifacts;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * The Steampunk Owl: a critter that glides instead of falling, takes no fall damage,
 * and fires a ranged bolt at its target when it is within range and in sight.
 */
public class SteampunkOwlEntity extends CarbunclewEntity {

    // Bolt range limits, in blocks.
    public static final double BOLT_MIN = 2.5;
    /**
     * Squared bounds 6.25 and 144 are compared against the squared distance, so no square root is
     * taken per tick.
     */
    public static final double BOLT_MAX = 12.0;
    /** Ticks between bolts. */
    public static final int BOLT_COOLDOWN = 50;

    // Fraction of the attack damage attribute a bolt deals.
    public static final float BOLT_DAMAGE = 0.6f;

    /**
     * Starts below BOLT_COOLDOWN, so the first bolt can come after 40 ticks rather than 50.
     */
    private int boltCooldown = 40;

    public SteampunkOwlEntity(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

    @Override protected double attackImpactSeconds() { return 0.25; }
    @Override protected double attackClipSeconds() { return 0.5; }

    @Override public String speciesId() { return "steampunk_owl"; }

    private static final double[] BIAS = {0.85, 1.0, 1.15, 1.05};
    @Override protected double[] speciesBias() { return BIAS; }

    @Override
    protected void registerSpeciesTriggers(AnimationController<CarbunclewEntity> main) {
        // Triggered when a bolt is fired.
        main.triggerableAnim("ability", clip("bolt", false));
    }

    // Falling through the air plays the flight clip, unless it is a tamed owl told to stay.
    @Override
    protected PlayState pose(AnimationState<CarbunclewEntity> state) {
        // Any of ground contact, water or the vehicle check falls through to the base pose; the
        // -0.05 cutoff keeps tiny downward drift from switching clips.
        if (!this.m_20096_() && !this.m_20069_() && !this.m_20159_()
                && this.m_20184_().f_82480_ < -0.05
                && !(this.isTamed() && this.isStaying())) {
            state.setControllerSpeed(animSpeed());
            return state.setAndContinue(clip("fly", true));
        }
        return super.pose(state);
    }

    // Never takes fall damage.
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Glide: damp the descent while airborne and out of water.
        Vec3 mv = this.m_20184_();
        // Each tick scales a descent faster than 0.08 by 0.6, e.g. -0.5 becomes -0.3; horizontal
        // speed is untouched, and this runs on both sides.
        if (!this.m_20096_() && !this.m_20069_() && mv.f_82480_ < -0.08) this.m_20334_(mv.f_82479_, mv.f_82480_ * 0.6, mv.f_82481_);
        // The client stops after the glide, so the cooldown and bolt only advance on the server.
        if (this.m_9236_().m_5776_()) return;
        // Server side from here on.
        if (boltCooldown > 0) { boltCooldown--; return; }

        LivingEntity t = this.m_5448_();
        // A staying owl holds fire but its cooldown still counts down to zero and waits there.
        if (t == null || !t.m_6084_() || this.isStaying()) return;
        double d2 = this.m_20280_(t);
        // Fires only between 2.5 and 12 blocks and with line of sight; otherwise the cooldown
        // stays at zero and the check repeats next tick.
        if (d2 < BOLT_MIN * BOLT_MIN || d2 > BOLT_MAX * BOLT_MAX || !this.m_142582_(t)) return;
        // The cast is only reached server side, where the level is a ServerLevel.
        this.bolt((ServerLevel) this.m_9236_(), t);
    }

    private void bolt(ServerLevel level, LivingEntity t) {
        // The cooldown is set before anything else, so even a bolt whose hurt call fails costs the
        // full 50 ticks.
        boltCooldown = BOLT_COOLDOWN;
        triggerAnim("main", "ability");
        this.m_21563_().m_148051_(t);

        // Particle trail from the eyes to the target, then a burst at the impact point.
        Vec3 from = this.m_146892_();
        // Aims at 60% of the target's height rather than its feet.
        Vec3 to = t.m_20182_().m_82520_(0.0, t.m_20206_() * 0.6, 0.0);
        Vec3 d = to.m_82546_(from);
        // One particle every 0.35 blocks, at least one; a 7-block path gives 20 particles, the
        // last at the target point.
        int steps = Math.max(1, (int) (d.m_82553_() / 0.35));
        for (int s = 1; s <= steps; s++) {
            Vec3 p = from.m_82549_(d.m_82490_((double) s / steps));
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123797_, to.f_82479_, to.f_82480_, to.f_82481_, 10, 0.2, 0.2, 0.2, 0.2);
        this.m_5496_(SoundEvents.f_11847_, 0.8f, 1.6f);
        level.m_5594_(null, t.m_20183_(), SoundEvents.f_11744_, SoundSource.NEUTRAL, 0.9f, 1.4f);

        // Health is read before the hit so lifesteal gets the actual damage dealt, clamped at
        // zero.
        float before = t.m_21223_();
        // Scaled by BOLT_DAMAGE; with attack damage 5 a bolt deals
        // 3.
        float dmg = (float) this.m_21133_(Attributes.f_22281_) * BOLT_DAMAGE;
        if (t.m_6469_(this.m_269291_().m_269333_(this), dmg)) {
            // Only a landed hit applies the effect and the artifact hooks.
            t.m_147207_(new MobEffectInstance(MobEffects.f_19619_, 100, 0), this);
            CritterArtifacts.lifesteal(this, Math.max(0f, before - t.m_21223_()));
            CritterArtifacts.onHit(this, t);
        }
    }
}
