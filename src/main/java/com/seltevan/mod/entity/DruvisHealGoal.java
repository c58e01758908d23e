package com.seltevan.mod.entity;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Druvis seeks the nearest wounded player within {@link #SEEK_RANGE}
 * and heals them — restoring health and granting Regeneration II.
 *
 * <p>The heal is cast <b>only while the patient stands still and looks at
 * him</b> (see {@link #eligible(Player)}). Spectators and creative players
 * are never healed.
 */
public class DruvisHealGoal extends Goal {

    private static final double SEEK_RANGE = 14.0;
    /**
     * Compared squared against distance: 3 blocks is 9.
     */
    private static final double HEAL_RANGE = 3.0;
    /** Cosine the patient's gaze must have on Druvis's chest to bless them —
     *  ~26° cone. */
    private static final double LOOK_DOT = 0.9;
    /**
     * Counted down only in m_8036_, one per check, so it lasts about 200 checks.
     */
    private static final int COOLDOWN    = 200; // 10 seconds between heals

    private final DruvisEntity druvis;
    private Player target;
    private int cooldown  = 0;
    private int castTimer = -1;

    public DruvisHealGoal(DruvisEntity druvis) {
        this.druvis = druvis;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /** A player may be healed only while alive, not spectating or in creative,
     *  wounded, standing still-ish and looking at Druvis. */
    private boolean eligible(Player p) {
        // The null check covers an empty search with no nearby player.
        if (p == null || !p.m_6084_() || p.m_5833_() || p.m_7500_()) return false;
        if (p.m_21223_() >= p.m_21233_()) return false; // only the wounded
        // Horizontal speed squared; 0.01 is a horizontal speed of 0.1 per tick.
        if (p.m_20184_().m_165925_() > 0.01) return false; // walking = off the clock
        Vec3 toDruvis = druvis.m_20182_().m_82520_(0, 0.8, 0) // his chest, not his toes
                .m_82546_(p.m_146892_()).m_82541_();
        return p.m_20154_().m_82526_(toDruvis) > LOOK_DOT;
    }

    @Override
    public boolean m_8036_() {
        // Each check spends one tick of the cooldown, even when no one needs healing.
        if (cooldown > 0) { cooldown--; return false; }
        // Only the single nearest player is tried; if that player isn't eligible, a farther
        // wounded one is skipped.
        Player nearest = druvis.m_9236_().m_45930_(druvis, SEEK_RANGE);
        if (eligible(nearest)) { target = nearest; return true; }
        return false;
    }

    @Override
    public boolean m_8045_() {
        // Re-check every tick: the cast only continues while the patient
        // stays eligible.
        return target != null && eligible(target);
    }

    @Override
    public void m_8056_() {
        castTimer = -1; // not casting until he reaches the wounded player
    }

    @Override
    public void m_8037_() {
        if (target == null) return;
        druvis.m_21563_().m_24960_(target, 30.0f, 30.0f);
        if (druvis.m_20280_(target) > HEAL_RANGE * HEAL_RANGE) {
            druvis.m_21573_().m_5624_(target, 1.0);
            // Moving out of range restarts the cast, so the 30-tick draw must run fully within
            // range.
            castTimer = -1;
            return;
        }
        druvis.m_21573_().m_26573_();
        // 30 ticks: the countdown ends with the cast after 30 in-range ticks.
        if (castTimer < 0) castTimer = 30; // 1.5 second draw
        // Wind-up particles on the patient.
        if (druvis.m_9236_() instanceof ServerLevel s && druvis.f_19797_ % 3 == 0) {
            s.m_8767_(ParticleTypes.f_123750_, target.m_20185_(), target.m_20186_() + 1.0,
                    target.m_20189_(), 1, 0.3, 0.3, 0.3, 0.0);
        }
        // The cooldown starts only after a finished cast; an interrupted cast sets no cooldown.
        if (--castTimer <= 0) {
            castHeal();
            cooldown = COOLDOWN;
            // Clearing the target makes m_8045_ fail, which ends the goal next tick.
            target = null;
        }
    }

    private void castHeal() {
        if (!(druvis.m_9236_() instanceof ServerLevel s) || target == null) return;
        // Amplifier 1 is level II; 100 ticks is 5 seconds.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1)); // Regeneration II, 5s
        target.m_5634_(4.0f); // 2 hearts instantly
        s.m_8767_(ParticleTypes.f_123748_, target.m_20185_(), target.m_20186_() + 1.0,
                target.m_20189_(), 14, 0.4, 0.6, 0.4, 0.0);
        s.m_5594_(null, druvis.m_20183_(), SoundEvents.f_144243_,
                SoundSource.NEUTRAL, 0.8f, 1.4f);
    }

    @Override
    public void m_8041_() {
        target = null;
        castTimer = -1;
        // Stops any path still heading to the patient.
        druvis.m_21573_().m_26573_();
    }
}
