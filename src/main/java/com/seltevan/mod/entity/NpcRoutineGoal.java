/*
 * Plays a short idle beat for the island NPCs. When the NPC has no path in progress and a rare
 * roll passes, it stops and tilts its gaze slightly down ahead of itself for 60 to 139 ticks. It
 * may also emote or sit. On the server it emits light particles and, now and then, a soft sound,
 * both chosen by NPC class. Every start and continuation checks the talk pause, stored as a future
 * game time in persistent data, and the IslandFollower follow target. ticksLeft is set in start
 * and counted down in tick.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.event.NpcEmote;
import com.seltevan.mod.event.NpcGestures;

import java.util.EnumSet;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.joml.Vector3f;

/**
 * Ambient idle routine for the NPCs: an occasional emote or sit, plus gentle
 * per-character particles. Runs only while the NPC is idle, not talking and not
 * following a player.
 */
public class NpcRoutineGoal extends Goal {

    /**
     * Packed 0xRRGGBB colours used only for MatildaEntity's dust; each burst picks one at random.
     */
    private static final int[] PALETTE = {14700634, 15751884, 5949680, 7331936, 15774794, 12607728};

    private final PathfinderMob mob;
    /**
     * Ticks left in the current run. Stop zeroes it so the run cannot continue.
     */
    private int ticksLeft;

    public NpcRoutineGoal(PathfinderMob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private boolean busyTalking() {
        // The key holds the game time until which the NPC is talking. A missing key reads as 0,
        // which never exceeds the clock, so it means no pause.
        return mob.getPersistentData().m_128454_("seltevan.talkPause") > mob.m_9236_().m_46467_();
    }

    private boolean following() {
        // An NPC that does not implement IslandFollower always counts as not following.
        return mob instanceof IslandFollower f && f.getFollowPlayer() != null;
    }

    @Override
    public boolean m_8036_() {
        if (busyTalking() || following()) return false;
        // only while idle (between wander strolls), and rarely
        return mob.m_21573_().m_26571_() && mob.m_217043_().m_188501_() < 0.0025F;
    }

    @Override
    public boolean m_8045_() {
        // The run ends when the countdown hits 0, or at once if talking or following begins.
        return ticksLeft > 0 && !busyTalking() && !following();
    }

    private static final int SIT_ONE_IN = 8;   // 1-in-N chance to sit when the routine starts

    @Override
    public void m_8056_() {
        // nextInt(80) yields 0 to 79, so a run lasts 60 to 139 ticks.
        ticksLeft = 60 + mob.m_217043_().m_188503_(80);
        // Halting navigation keeps the NPC in place for the beat.
        mob.m_21573_().m_26573_();
        // usually a character emote; occasionally they also sit
        maybeEmote();
        // nextInt(8) == 0 gives a 1-in-8 chance to sit for 200 to 599 ticks. NpcGestures handles
        // the sit, separately from ticksLeft.
        if (mob.m_217043_().m_188503_(SIT_ONE_IN) == 0) {
            NpcGestures.sitFor(mob, 200 + mob.m_217043_().m_188503_(400));
        }
    }

    /** Pick a contextual beat and play their character clip. */
    private void maybeEmote() {
        // Nothing happens unless NpcEmote reports ready. After that, a roll above 0.6 skips, so
        // about 60% of ready starts play an emote.
        if (!NpcEmote.ready(mob) || mob.m_217043_().m_188501_() > 0.6F) return;
        NpcEmote.Mood mood = NpcEmote.Mood.IDLE;
        // Thunder outranks a nearby companion when the mood is chosen.
        if (mob.m_9236_().m_46470_()) mood = NpcEmote.Mood.STORM;
        else if (hasCompanionNearby())  mood = NpcEmote.Mood.COMPANION;      // shared moment
        NpcEmote.trigger(mob, mood);
    }

    /** Another emoting NPC within 6 blocks, for the companion-reaction beats. */
    private boolean hasCompanionNearby() {
        for (Mob m : mob.m_9236_().m_6443_(Mob.class,
                mob.m_20191_().m_82400_(6.0), x -> x != mob)) {
            // The search box is the NPC's own box grown by 6 on each side, excluding itself. Only
            // mobs that NpcEmote gives an id count as companions.
            if (NpcEmote.idOf(m) != null) return true;
        }
        return false;
    }

    @Override
    public void m_8041_() {
        ticksLeft = 0;
    }

    @Override
    public void m_8037_() {
        ticksLeft--;
        // Targets a point offset by the horizontal parts of the look vector and 0.6 below eye
        // height, keeping the head facing forward and slightly down.
        mob.m_21563_().m_24946_(mob.m_20185_() + mob.m_20154_().f_82479_,
                mob.m_20188_() - 0.6, mob.m_20189_() + mob.m_20154_().f_82481_);

        // Particles and sound need a server level. Elsewhere the tick ends after the countdown and
        // the look.
        if (!(mob.m_9236_() instanceof ServerLevel sl)) return;

        // Gentle ambient particles, per character:
        if (mob.f_19797_ % 6 != 0) return;
        RandomSource r = mob.m_217043_();
        // Particles appear 1.1 above the feet by default; the DruvisEntity branch lowers this to
        // 0.4.
        double cx = mob.m_20185_(), cy = mob.m_20186_() + 1.1, cz = mob.m_20189_();
        ParticleOptions p;
        if (mob instanceof MatildaEntity) {
            // Channels are unpacked by shift and mask, then scaled to 0..1. For example, 0xFF8000
            // gives red 1.0, green 128/255 ≈ 0.50 and blue 0.0.
            int c = PALETTE[r.m_188503_(PALETTE.length)];
            p = new DustParticleOptions(new Vector3f(
                    ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 1.0f);
        } else if (mob instanceof DruvisEntity) {
            p = ParticleTypes.f_123748_; cy = mob.m_20186_() + 0.4;
        } else if (mob instanceof SonettoEntity) {
            p = ParticleTypes.f_123758_;
        } else if (mob instanceof RegulusEntity) {
            p = ParticleTypes.f_123810_;
        } else {
            // Any other NPC class falls back to this particle.
            p = ParticleTypes.f_123809_;
        }
        // Four particles spread 0.3 on each axis. The last argument is speed: 1.0 for the
        // SonettoEntity particle and 0.02 for all others.
        sl.m_8767_(p, cx, cy, cz, 4, 0.3, 0.3, 0.3,
                p == ParticleTypes.f_123758_ ? 1.0 : 0.02);
        // Since 24 is a multiple of 6, this runs only on ticks that passed the particle check.
        // With the 50% roll, the sound plays about once per 48 routine ticks, at volume 0.25 and
        // pitch 0.9 to 1.3.
        if (mob.f_19797_ % 24 == 0 && r.m_188501_() < 0.5F) {
            sl.m_5594_(null, mob.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.NEUTRAL, 0.25F, 0.9F + r.m_188501_() * 0.4F);
        }
    }
}
