package com.seltevan.mod.client.model;

import com.seltevan.mod.event.NpcGesture;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.util.Mth;

// The gesture poses, each one a patch on top of whatever the
// vanilla walk/attack animation already wrote this frame. Most
// patches read the part's CURRENT value and ease toward the
// target by the envelope weight, so walking and swinging blend
// underneath and a weight of 0 leaves the vanilla frame as it is.
// The shake/nod poses are additive instead: they only act during
// the hold phase and add an oscillation scaled by the envelope.
//
// Sitting also pins the legs so they point forward off a seat
// instead of stepping.
public final class NpcGesturePoses {

    private NpcGesturePoses() {}

    @FunctionalInterface
    public interface Pose {
        /**
         * t is gesture progress in [0, 1], envelope the blend weight in [0, 1], and age the
         * entity's tick age.
         */
        void apply(NpcPlayerModel<?> model, float t, float envelope, float age);
    }

    private static final Map<NpcGesture, Pose> POSES = new EnumMap<>(NpcGesture.class);

    /** Attack envelope boundaries (shared with {@link #envelopeFor}). */
    private static final float ATTACK = 0.18f;
    /**
     * With ATTACK 0.18 and RELEASE 0.24, full weight spans t = 0.18 to 0.76.
     */
    private static final float RELEASE = 0.24f;

    /** How far a seated NPC's core drops (model px), and the hip pin. */
    private static final float SIT_DROP = 10f;
    /**
     * Minus pi/2 pitches the legs straight forward, as if resting on a seat.
     */
    private static final float SIT_LEG_PITCH = (float) (-Math.PI / 2.0);

    /**
     * Smoothstep after clamping to [0, 1]; for example, x = 0.5 gives 0.5 and x = 0.25 gives
     * 0.15625.
     */
    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /** Envelope weight: ramp in, full, ramp out. */
    private static float envelope(float t, float attack, float release) {
        if (t < attack) return smooth(t / attack);
        // For example, with release 0.24, t = 0.88 gives smooth(0.5) = 0.5.
        if (t > 1f - release) return smooth((1f - t) / release);
        return 1f;
    }

    /** Phase across the flat middle section (0 at attack-end, 1 at
     release-start), -1 while outside it. */
    private static float holdPhase(float t, float attack, float release) {
        float lo = attack;
        float hi = 1f - release;
        // Also returns -1 when attack plus release is 1 or more, which avoids dividing by zero or
        // a negative width.
        if (t < lo || t > hi || hi <= lo) return -1f;
        return (t - lo) / (hi - lo);
    }

    /** 0 → 1 easing used when a sit/stand folds in. */
    private static float rampIn(float t) {
        // Folding completes at t = 0.55 and then holds at 1 for the rest of the gesture.
        return smooth(Math.min(1f, t / 0.55f));
    }

    /** Blend parts between standing (k=0) and seated (k=1), then
     drop the whole core. k=0 leaves the walk frame untouched,
     so STAND is just this going from 1 to 0. */
    private static void sit(NpcPlayerModel<?> m, float k) {
        float pitch = SIT_LEG_PITCH;
        // Legs pitched forward — they leave their walk swing.
        m.f_102813_.f_104203_ = Mth.m_14179_(k, m.f_102813_.f_104203_, pitch);
        m.f_102814_.f_104203_ = Mth.m_14179_(k, m.f_102814_.f_104203_, pitch);
        m.f_102813_.f_104204_ = Mth.m_14179_(k, m.f_102813_.f_104204_, 0.18f);
        m.f_102814_.f_104204_ = Mth.m_14179_(k, m.f_102814_.f_104204_, -0.18f);
        m.f_102813_.f_104205_ = Mth.m_14179_(k, m.f_102813_.f_104205_, 0.05f);
        m.f_102814_.f_104205_ = Mth.m_14179_(k, m.f_102814_.f_104205_, -0.05f);
        // The arms settle into the lap.
        m.f_102811_.f_104203_ = Mth.m_14179_(k, m.f_102811_.f_104203_, 0.62f);
        m.f_102812_.f_104203_ = Mth.m_14179_(k, m.f_102812_.f_104203_, 0.62f);
        m.f_102811_.f_104205_ = Mth.m_14179_(k, m.f_102811_.f_104205_, 0.24f);
        m.f_102812_.f_104205_ = Mth.m_14179_(k, m.f_102812_.f_104205_, -0.24f);
        m.f_102810_.f_104203_ = Mth.m_14179_(k, m.f_102810_.f_104203_, -0.12f);
        // The drop scales with k, so half-seated sinks 5 px.
        m.dropBy(SIT_DROP * k);
    }

    static {
        // wave — right arm raised and waggling about the shoulder.
        POSES.put(NpcGesture.WAVE, (m, t, e, age) -> {
            m.f_102811_.f_104205_ = Mth.m_14179_(e, m.f_102811_.f_104205_, 2.05f);
            m.f_102811_.f_104203_ = Mth.m_14179_(e, m.f_102811_.f_104203_, -0.2f);
            float h = holdPhase(t, ATTACK, RELEASE);
            // Five half-waves across the hold phase, added on top of the blended roll.
            if (h >= 0f) m.f_102811_.f_104205_ += Mth.m_14031_(h * (float) Math.PI * 5f) * 0.30f;
            // A touch of head tilt.
            m.f_102808_.f_104205_ = Mth.m_14179_(e, m.f_102808_.f_104205_, 0.10f);
        });

        // cry — the envelope ramps the whole expression in and
        // out; inside it a sobbing breath cycle lifts and drops the
        // shoulders, head and arms. Anchored to absolute age so the
        // rhythm is steady no matter how long the gesture holds.
        POSES.put(NpcGesture.CRY, (m, t, e, age) -> {
            // Uses absolute age rather than t, so the sob rhythm is independent of gesture length.
            float breath = BreathCurve.sob(age);
            // Slow swell of the sob strength, cycling around
            // ~70–100%, so the cry never stalls into a frozen pose.
            float swell = 0.70f + 0.30f * (0.5f + 0.5f * Mth.m_14031_(age * 0.035f));
            float b = breath * swell * e;
            float tremor = Mth.m_14031_(age * 1.7f) * e * 0.011f; // faster quiver inside the wave
            // The shoulders lift with each sob, the body bows.
            m.shrugBy(b * 1.9f);
            m.f_102810_.f_104203_ = Mth.m_14179_(e, m.f_102810_.f_104203_, 0.20f) + b * 0.13f;
            m.f_102810_.f_104205_ = tremor * 1.4f;
            // Head bowed and tilted, trembling; the right hand goes
            // to the face and slowly wipes, the left arm hangs.
            m.f_102808_.f_104203_ = Mth.m_14179_(e, m.f_102808_.f_104203_, 0.58f)
                    + b * 0.17f + tremor;
            m.f_102808_.f_104205_ = Mth.m_14179_(e, m.f_102808_.f_104205_, -0.14f) - tremor * 0.8f;
            m.f_102808_.f_104204_ = Mth.m_14179_(e, m.f_102808_.f_104204_, 0.13f);
            float wipe = 0.5f + 0.5f * Mth.m_14031_(age * 0.115f);
            m.f_102811_.f_104203_ = Mth.m_14179_(e, m.f_102811_.f_104203_,
                    -1.58f - wipe * 0.26f) + b * 0.10f;
            m.f_102811_.f_104205_ = Mth.m_14179_(e, m.f_102811_.f_104205_, -0.44f - wipe * 0.34f);
            m.f_102812_.f_104203_ = Mth.m_14179_(e, m.f_102812_.f_104203_, 0.26f) - b * 0.16f;
            m.f_102812_.f_104205_ = Mth.m_14179_(e, m.f_102812_.f_104205_, -0.11f) + tremor * 2f;
            // Both knees give inward a little.
            m.f_102813_.f_104203_ = Mth.m_14179_(e, m.f_102813_.f_104203_, -0.09f);
            m.f_102814_.f_104203_ = Mth.m_14179_(e, m.f_102814_.f_104203_, 0.07f);
            m.f_102813_.f_104204_ = Mth.m_14179_(e, m.f_102813_.f_104204_, 0.10f);
            m.f_102814_.f_104204_ = Mth.m_14179_(e, m.f_102814_.f_104204_, -0.13f);
        });

        // cheer — both arms punched up, with joyful bounces.
        POSES.put(NpcGesture.CHEER, (m, t, e, age) -> {
            m.f_102811_.f_104205_ = Mth.m_14179_(e, m.f_102811_.f_104205_, 2.68f);
            m.f_102812_.f_104205_ = Mth.m_14179_(e, m.f_102812_.f_104205_, -2.68f);
            m.f_102811_.f_104203_ = Mth.m_14179_(e, m.f_102811_.f_104203_, -0.18f);
            m.f_102812_.f_104203_ = Mth.m_14179_(e, m.f_102812_.f_104203_, -0.18f);
            m.f_102808_.f_104203_ = Mth.m_14179_(e, m.f_102808_.f_104203_, -0.26f);
            float h = holdPhase(t, ATTACK, RELEASE);
            if (h >= 0f) {
                float bounce = Mth.m_14031_(h * (float) Math.PI * 4f);
                m.f_102811_.f_104205_ += bounce * 0.16f;
                m.f_102812_.f_104205_ -= bounce * 0.16f;
                m.f_102810_.f_104203_ -= Math.abs(bounce) * 0.05f; // little hop
            }
        });

        // stretch — full-body pull, arms overhead, chest open.
        POSES.put(NpcGesture.STRETCH, (m, t, e, age) -> {
            // Uses its own 40%/40% ramps rather than the shared envelope, so the stretch peaks
            // only briefly at mid-gesture.
            float s = envelope(t, 0.40f, 0.40f);
            m.f_102811_.f_104203_ = Mth.m_14179_(s, m.f_102811_.f_104203_, -2.72f);
            m.f_102812_.f_104203_ = Mth.m_14179_(s, m.f_102812_.f_104203_, -2.72f);
            m.f_102811_.f_104205_ = Mth.m_14179_(s, m.f_102811_.f_104205_, 0.30f);
            m.f_102812_.f_104205_ = Mth.m_14179_(s, m.f_102812_.f_104205_, -0.30f);
            m.f_102808_.f_104203_ = Mth.m_14179_(s, m.f_102808_.f_104203_, -0.42f);
            m.f_102810_.f_104203_ = Mth.m_14179_(s, m.f_102810_.f_104203_, -0.16f);
            m.f_102810_.f_104204_ = Mth.m_14179_(s, m.f_102810_.f_104204_, 0.10f);
            // Additive, unlike the blended parts above.
            m.f_102808_.f_104204_ -= s * 0.10f;
        });

        // sit / stand — eased fold in and out.
        POSES.put(NpcGesture.SIT, (m, t, e, age) -> sit(m, rampIn(t)));
        POSES.put(NpcGesture.STAND, (m, t, e, age) -> sit(m, 1f - rampIn(t)));

        // nod — additive head pitch oscillation.
        POSES.put(NpcGesture.NOD, (m, t, e, age) -> {
            float h = holdPhase(t, 0.12f, 0.18f);
            if (h < 0f) return; // outside the hold phase
            float n = Mth.m_14031_(h * (float) Math.PI * 4f);
            // Biased to [0, 1] so the head only nods down from the current pitch and never tips
            // back.
            m.f_102808_.f_104203_ += (n * 0.5f + 0.5f) * e * 0.42f;
        });

        // shake — additive head yaw oscillation. The body turns
        // slightly with it.
        POSES.put(NpcGesture.SHAKE, (m, t, e, age) -> {
            float h = holdPhase(t, 0.12f, 0.18f);
            if (h < 0f) return;
            // Head and body share the same phase, so the body turns in step with the head.
            m.f_102808_.f_104204_ += Mth.m_14031_(h * (float) Math.PI * 5f) * e * 0.46f;
            m.f_102810_.f_104204_ += Mth.m_14031_(h * (float) Math.PI * 5f) * e * 0.06f;
        });

        // facepalm — right hand to the face, head bowed.
        POSES.put(NpcGesture.FACEPALM, (m, t, e, age) -> {
            m.f_102811_.f_104203_ = Mth.m_14179_(e, m.f_102811_.f_104203_, -1.90f);
            m.f_102811_.f_104205_ = Mth.m_14179_(e, m.f_102811_.f_104205_, -0.30f);
            m.f_102808_.f_104203_ = Mth.m_14179_(e, m.f_102808_.f_104203_, 0.46f);
            m.f_102810_.f_104203_ = Mth.m_14179_(e, m.f_102810_.f_104203_, 0.12f);
            m.f_102812_.f_104203_ = Mth.m_14179_(e, m.f_102812_.f_104203_, 0.20f);
        });

        // point — right arm extended forward, head and body turn with it.
        POSES.put(NpcGesture.POINT, (m, t, e, age) -> {
            m.f_102811_.f_104203_ = Mth.m_14179_(e, m.f_102811_.f_104203_, -1.50f);
            m.f_102811_.f_104205_ = Mth.m_14179_(e, m.f_102811_.f_104205_, 0.05f);
            m.f_102808_.f_104204_ = Mth.m_14179_(e, m.f_102808_.f_104204_, -0.16f);
            m.f_102810_.f_104204_ = Mth.m_14179_(e, m.f_102810_.f_104204_, -0.10f);
        });

        // Every gesture must have a pose.
        for (NpcGesture g : NpcGesture.values()) {
            if (!POSES.containsKey(g)) {
                throw new IllegalStateException("NpcGesturePoses has no pose for " + g);
            }
        }
    }

    /** The pose for a gesture, or null when none is registered. */
    public static Pose of(NpcGesture gesture) {
        // A null gesture gives null rather than throwing.
        return gesture == null ? null : POSES.get(gesture);
    }

    /** Envelope weight at progress t, using the shared attack and
     release shares. */
    public static float envelopeFor(float t) {
        return envelope(t, ATTACK, RELEASE);
    }
}
