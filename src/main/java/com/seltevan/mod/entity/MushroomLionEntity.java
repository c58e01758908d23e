/*
 * Runs the Mushroom Lion's periodic roar on top of the CarbunclewEntity behaviour. m_8107_ counts
 * a cooldown down on each call. Once the count is spent and a live target is within roarRadius()
 * while isStaying() is false, it runs roar. roar resets the cooldown, plays the animation, sounds
 * and particles, shoves and weakens foes, gives allies Regeneration, then calls afterRoar. The
 * protected radius, cooldown, amplifier and afterRoar hooks let a subclass change the roar without
 * touching this flow.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.critter.CritterAbilities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.core.animation.AnimationController;

/**
 * Mushroom Lion critter. When a live target is within roar range it roars:
 * nearby foes are knocked back and weakened, nearby allies get Regeneration,
 * then the roar goes on cooldown.
 */
public class MushroomLionEntity extends CarbunclewEntity {

    public static final double ROAR_RADIUS = 4.5;
    public static final double HEAL_RADIUS = 6.0;
    public static final int ROAR_COOLDOWN = 240;

    /**
     * Starts at 60, not the full cooldown, so a new lion can roar on its 61st m_8107_ call at the
     * earliest. The call that reaches 0 still returns.
     */
    private int roarCooldown = 60;

    public MushroomLionEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override protected double attackImpactSeconds() { return 0.3; }
    @Override protected double attackClipSeconds() { return 0.6; }
    @Override public String speciesId() { return "mushroom_lion"; }
    private static final double[] BIAS = {1.25, 1.0, 1.00, 0.95};
    @Override protected double[] speciesBias() { return BIAS; }

    @Override
    protected void registerSpeciesTriggers(AnimationController<CarbunclewEntity> main) {
        main.triggerableAnim("ability", clip("roar", false));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The cast to ServerLevel in roar relies on m_5776_ being false here.
        if (m_9236_().m_5776_()) return;
        if (roarCooldown > 0) { roarCooldown--; return; }
        LivingEntity target = m_5448_();
        // The distance test compares against the squared radius: 4.5 * 4.5 = 20.25 here, or 36 for
        // a radius of 6.
        if (target == null || !target.m_6084_() || isStaying() || m_20280_(target) > roarRadius() * roarRadius()) return;
        roar((ServerLevel) m_9236_());
    }

    /** Override points for stronger variants. */
    protected double roarRadius() { return ROAR_RADIUS; }
    protected double healRadius() { return HEAL_RADIUS; }
    protected int roarCooldownTicks() { return ROAR_COOLDOWN; }
    protected int regenAmplifier() { return 0; }
    protected void afterRoar(ServerLevel level) {}

    private void roar(ServerLevel level) {
        // The cooldown is re-armed before any effect is applied; at 20 ticks a second, 240 ticks
        // is 12 seconds between roars.
        roarCooldown = roarCooldownTicks();
        triggerAnim("main", "ability");
        m_5496_(SoundEvents.f_12363_, 0.7f, 1.7f);
        level.m_5594_(null, m_20183_(), SoundEvents.f_144073_, SoundSource.NEUTRAL, 1.0f, 0.8f);
        level.m_8767_(ParticleTypes.f_175833_,
                m_20185_(), m_20186_() + 0.6, m_20189_(), 60,
                roarRadius() * 0.45, 0.6, roarRadius() * 0.45, 0.02);

        for (LivingEntity foe : CritterAbilities.foesNear(this, roarRadius())) {
            foe.m_147240_(0.8, m_20185_() - foe.m_20185_(), m_20189_() - foe.m_20189_());
            foe.f_19864_ = true;
            // 100 ticks is 5 seconds of Weakness.
            foe.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 100, 0), this); // Weakness I
            level.m_8767_(ParticleTypes.f_175832_,
                    foe.m_20185_(), foe.m_20186_() + foe.m_20206_(), foe.m_20189_(), 8, 0.3, 0.2, 0.3, 0);
        }
        // Allies are searched separately, out to healRadius() (6 here), which is wider than the
        // 4.5 reach of the knockback and Weakness. Each ally gets 80 ticks (4 seconds) of
        // Regeneration.
        for (LivingEntity ally : CritterAbilities.alliesNear(this, healRadius())) {
            ally.m_147207_(new MobEffectInstance(MobEffects.f_19605_, 80, regenAmplifier()), this);  // Regen I / II
            level.m_8767_(ParticleTypes.f_123748_,
                    ally.m_20185_(), ally.m_20186_() + ally.m_20206_() * 0.7, ally.m_20189_(), 6, 0.3, 0.3, 0.3, 0);
        }
        afterRoar(level);
    }
}
