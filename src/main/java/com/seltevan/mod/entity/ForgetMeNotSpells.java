/*
 * Static routines with no state, each taking the boss and a target. Veil, repel and blight ignore
 * the target: they gather everyone around the boss through victims(), act on each one, then draw
 * particle circles with ring(). Rot and unravel act on the target alone and return early for any
 * entity that Manus.is accepts. Every routine casts the boss's level to ServerLevel, so calling
 * one on a client level throws ClassCastException.
 */
package com.seltevan.mod.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The boss's spells, all run server-side.
 *
 * <ul>
 *   <li>{@link #veil}: effects on everyone around the boss, and one
 *       beneficial effect stripped from each.</li>
 *   <li>{@link #rot}: effects and direct damage on the target.</li>
 *   <li>{@link #unravel}: effects on the target and a pull towards the
 *       boss.</li>
 *   <li>{@link #repel}: knocks everyone around the boss away from it.</li>
 *   <li>{@link #blight}: effects on everyone in a wide ring.</li>
 * </ul>
 */
public final class ForgetMeNotSpells {

    /**
     * Cooldowns are public and not read in this class, so whoever schedules the spells uses them;
     * the effect durations below are written as 20 * seconds.
     */
    public static final int VEIL_COOLDOWN = 360;
    public static final int ROT_COOLDOWN = 280;
    public static final int UNRAVEL_COOLDOWN = 440;
    public static final int REPEL_COOLDOWN = 220;
    public static final int BLIGHT_COOLDOWN = 320;

    /**
     * Each radius is the sphere radius used in victims(); that area is also clipped vertically to
     * half the radius.
     */
    public static final double VEIL_RADIUS = 6.0;
    public static final double REPEL_RADIUS = 7.0;
    public static final double BLIGHT_RADIUS = 10.0;

    private ForgetMeNotSpells() {
    }

    /** Afflicts everyone near the boss and strips one beneficial effect each. */
    public static void veil(ForgetMeNotEntity boss, LivingEntity target) {
        ServerLevel level = (ServerLevel) boss.m_9236_();

        // The effects are applied before stripOneBuff, so only a beneficial effect the victim
        // already had can be removed here.
        for (LivingEntity victim : victims(boss, boss.m_20182_(), VEIL_RADIUS)) {
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 20 * 8), boss);
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19604_, 20 * 12), boss);
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19599_, 20 * 15, 1), boss);
            stripOneBuff(victim);
        }

        ring(level, boss.m_20182_(), VEIL_RADIUS, ParticleTypes.f_123765_);
        level.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(),
                SoundEvents.f_12053_, SoundSource.HOSTILE, 1.2f, 0.7f);
    }

    /** Afflicts and damages the target. */
    public static void rot(ForgetMeNotEntity boss, LivingEntity target) {
        // Returning here skips the effects, the damage, the particles and the sound.
        if (Manus.is(target)) {
            return;
        }

        target.m_147207_(new MobEffectInstance(MobEffects.f_19615_, 20 * 8, 1), boss);
        target.m_147207_(new MobEffectInstance(MobEffects.f_19612_, 20 * 15), boss);
        // Flat damage of 4.0, with the boss passed as both arguments to the damage-source call.
        target.m_6469_(boss.m_269291_().m_269104_(boss, boss), 4.0f);

        ServerLevel level = (ServerLevel) boss.m_9236_();
        level.m_8767_(ParticleTypes.f_235898_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
                20, 0.3, 0.6, 0.3, 0.02);
        level.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(),
                SoundEvents.f_11862_, SoundSource.HOSTILE, 1.0f, 0.6f);
    }

    /** Afflicts the target and pulls it towards the boss. */
    public static void unravel(ForgetMeNotEntity boss, LivingEntity target) {
        if (Manus.is(target)) {
            return;
        }

        target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 20 * 6, 2), boss);
        target.m_147207_(new MobEffectInstance(MobEffects.f_216964_, 20 * 8), boss);

        Vec3 pull = boss.m_20182_().m_82546_(target.m_20182_());
        double distance = pull.m_82553_();
        // Within 1.5 blocks the target is not pulled, but the effects above are still applied.
        if (distance > 1.5) {
            // Strength grows by 0.25 per block beyond 1.5 and is capped at 0.9: at a distance of
            // 3.5 it is 0.5, and at 6 it would be 1.125, so it is capped.
            Vec3 step = pull.m_82541_().m_82490_(Math.min(0.9, (distance - 1.5) * 0.25));
            // The pull is added to the current motion, and the vertical part is always a fixed
            // 0.15 lift, whatever the height difference.
            target.m_20256_(target.m_20184_().m_82520_(step.f_82479_, 0.15, step.f_82481_));
            target.f_19864_ = true;
        }

        ServerLevel level = (ServerLevel) boss.m_9236_();
        level.m_8767_(ParticleTypes.f_123789_, target.m_20185_(), target.m_20227_(0.5), target.m_20189_(),
                24, 0.2, 0.5, 0.2, 0.08);
        level.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(),
                SoundEvents.f_12052_, SoundSource.HOSTILE, 1.0f, 0.8f);
    }

    /** Knocks everyone near the boss away from it and slows them. */
    public static void repel(ForgetMeNotEntity boss, LivingEntity target) {
        ServerLevel level = (ServerLevel) boss.m_9236_();

        for (LivingEntity victim : victims(boss, boss.m_20182_(), REPEL_RADIUS)) {
            Vec3 away = victim.m_20182_().m_82546_(boss.m_20182_());
            // A victim standing almost exactly on the boss gives a near-zero vector that cannot be
            // normalised, so a fixed +x direction is used instead.
            if (away.m_82556_() < 1.0E-4) {
                away = new Vec3(1, 0, 0);
            }
            away = away.m_82541_();
            // Passes the negated unit vector with a strength of 1.6.
            victim.m_147240_(1.6, -away.f_82479_, -away.f_82481_);
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 20 * 3, 1), boss);
        }

        ring(level, boss.m_20182_(), REPEL_RADIUS, ParticleTypes.f_123813_);
        level.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(),
                SoundEvents.f_12049_, SoundSource.HOSTILE, 1.4f, 0.5f);
    }

    /** Afflicts everyone within the blight radius. */
    public static void blight(ForgetMeNotEntity boss, LivingEntity target) {
        ServerLevel level = (ServerLevel) boss.m_9236_();

        for (LivingEntity victim : victims(boss, boss.m_20182_(), BLIGHT_RADIUS)) {
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19615_, 20 * 6, 1), boss);
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19599_, 20 * 12, 2), boss);
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19604_, 20 * 9), boss);
        }

        // Two circles, at the full radius of 10 and at 6, share one particle type.
        ring(level, boss.m_20182_(), BLIGHT_RADIUS, ParticleTypes.f_235898_);
        ring(level, boss.m_20182_(), BLIGHT_RADIUS * 0.6, ParticleTypes.f_235898_);
        level.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(),
                SoundEvents.f_215740_, SoundSource.HOSTILE, 1.4f, 0.6f);
    }

    /**
     * Removes the first beneficial effect met in the iteration order of the active effects, not a
     * ranked one; with none, nothing changes.
     */
    private static void stripOneBuff(LivingEntity victim) {
        MobEffectInstance worst = null;
        for (MobEffectInstance active : victim.m_21220_()) {
            if (active.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) {
                worst = active;
                break;
            }
        }
        if (worst != null) {
            victim.m_21195_(worst.m_19544_());
        }
    }

    /**
     * Excludes the boss, anything Manus.is accepts, and anything failing the m_6084_ check. The
     * boxed search is followed by an exact distance test, so radius 6 gives a box ±3 high and a
     * 6-block sphere, keeping only the sphere's central band.
     */
    private static List<LivingEntity> victims(ForgetMeNotEntity boss, Vec3 centre, double radius) {
        AABB box = new AABB(
                centre.f_82479_ - radius, centre.f_82480_ - radius / 2, centre.f_82481_ - radius,
                centre.f_82479_ + radius, centre.f_82480_ + radius / 2, centre.f_82481_ + radius);
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity candidate : boss.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (candidate != boss && !Manus.is(candidate) && candidate.m_6084_()
                    && candidate.m_20238_(centre) <= radius * radius) {
                out.add(candidate);
            }
        }
        return out;
    }

    private static void ring(ServerLevel level, Vec3 centre, double radius,
                             ParticleOptions particle) {
        // 48 points gives 7.5 degrees between particles.
        int points = 48;
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2 / points) * i;
            // Each point spawns one particle 0.2 above the centre's height, so the circle is flat
            // at the boss's level.
            level.m_8767_(particle,
                    centre.f_82479_ + Math.cos(angle) * radius, centre.f_82480_ + 0.2,
                    centre.f_82481_ + Math.sin(angle) * radius,
                    1, 0.0, 0.05, 0.0, 0.01);
        }
    }
}
