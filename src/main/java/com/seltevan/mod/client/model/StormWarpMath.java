package com.seltevan.mod.client.model;

// The math behind {@link StormWarp}, kept free of Minecraft
// types. Every offset is a fixed per-seed value plus a slow sine
// with a per-seed phase; all channels share one period, so the
// whole pose recurs every PERIOD ticks.
public final class StormWarpMath {

    private StormWarpMath() {}

    /** The warp's full offset vector for one frame (radians /
     model px, scaled). */
    public record Warp(
            // head
            float headRoll, float headYaw, float headPitch,
            // body (lean + vertical drift, down = positive)
            float bodyRoll, float bodyPitch, float bodyDrop,
            // arms: roll, then vertical drift
            float rightArmRoll, float leftArmRoll,
            float rightArmDrop, float leftArmDrop,
            // legs roll
            float rightLegRoll, float leftLegRoll) {}

    public static final float DEFAULT_AMOUNT = 1f;

    /** One full cycle of every motion, in ticks. */
    public static final float PERIOD = 71f;

    /** Weight of the fixed per-seed part; the wave gets the rest. */
    private static final float STATIC_SHARE = 0.72f;

    /** Max offsets at full amount, radians / model px. */
    public static final float MAX_HEAD_ROLL = 0.34f;
    public static final float MAX_HEAD_YAW = 0.20f;
    public static final float MAX_HEAD_PITCH = 0.13f;
    public static final float MAX_BODY_ROLL = 0.13f;
    public static final float MAX_BODY_PITCH = 0.10f;
    /** ~17.2 deg. */
    public static final float MAX_ARM_ROLL = 0.30f;
    public static final float MAX_LEG_ROLL = 0.09f;
    public static final float MAX_ARM_DROP = 1.30f;
    public static final float MAX_BODY_DROP = 0.75f;

    /** The largest per-part amplitude in this class, scaled by
     the clamped amount. */
    public static float budget(float amount) {
        // Amount is clamped to [0, 1].
        float a = amount < 0f ? 0f : (amount > 1f ? 1f : amount);
        float biggest = MAX_HEAD_ROLL;
        for (float m : new float[]{
                MAX_HEAD_YAW, MAX_HEAD_PITCH, MAX_BODY_ROLL, MAX_BODY_PITCH,
                MAX_ARM_ROLL, MAX_LEG_ROLL, MAX_ARM_DROP, MAX_BODY_DROP}) {
            if (m > biggest) {
                biggest = m;
            }
        }
        // With amount 1 this is MAX_ARM_DROP, 1.30.
        return biggest * a;
    }

    /** Pure integer-hash noise in [-1, 1), stable across runs. */
    static float noise(int seed, int channel) {
        int h = seed * 0x9E3779B9 + channel * 0x85EBCA6B;
        h ^= h >>> 15;
        h *= 0x2545F491;
        h ^= h >>> 13;
        h *= 0x27D4EB2D;
        h ^= h >>> 16;
        // Uses the low 16 bits: 0 maps to -1 and 65535 maps to just under 1.
        return ((h & 0xFFFF) / 32768f) - 1f;
    }

    /** A slow sine over PERIOD whose phase comes from a separate
     noise slot (channel + 512). */
    private static float wave(int seed, int channel, float age) {
        // The phase falls in [-pi, pi), so seeds start their waves at different points.
        float phase = noise(seed, channel + 512) * (float) Math.PI;
        return (float) Math.sin(age / PERIOD * 2f * Math.PI + phase);
    }

    /** One channel: the fixed per-seed value weighted by
     STATIC_SHARE plus the wave, scaled to the channel's max at
     the amount. */
    private static float mix(int seed, int channel, float age, float max, float amount) {
        float fixed = noise(seed, channel);
        float moving = wave(seed, channel, age);
        // The result lies within ±max·amount, since both noise and the sine stay within [-1, 1].
        return max * amount * (STATIC_SHARE * fixed + (1f - STATIC_SHARE) * moving);
    }

    /** The full frame offset. Channel ids: 1 head roll · 2 head
     yaw · 3 head pitch · 4 body roll · 5 body pitch · 6 body
     drop · 7/8 arm rolls · 9/10 arm drops · 11/12 leg rolls;
     wave phases live at channel+512. */
    public static Warp of(int seed, float age, float amount) {
        float a = amount < 0f ? 0f : (amount > 1f ? 1f : amount);
        return new Warp(
                mix(seed, 1, age, MAX_HEAD_ROLL, a),
                mix(seed, 2, age, MAX_HEAD_YAW, a),
                mix(seed, 3, age, MAX_HEAD_PITCH, a),
                mix(seed, 4, age, MAX_BODY_ROLL, a),
                mix(seed, 5, age, MAX_BODY_PITCH, a),
                mix(seed, 6, age, MAX_BODY_DROP, a),
                mix(seed, 7, age, MAX_ARM_ROLL, a),
                mix(seed, 8, age, MAX_ARM_ROLL, a),
                mix(seed, 9, age, MAX_ARM_DROP, a),
                mix(seed, 10, age, MAX_ARM_DROP, a),
                mix(seed, 11, age, MAX_LEG_ROLL, a),
                mix(seed, 12, age, MAX_LEG_ROLL, a));
    }
}
