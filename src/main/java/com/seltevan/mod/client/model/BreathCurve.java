package com.seltevan.mod.client.model;

/**
 * The larva's breath curve: a short eased rise to a peak, then a smooth fall back to rest with a
 * faint damped shudder.
 */
public final class BreathCurve {
    private BreathCurve() {}

    /** Length of one full cycle. */
    public static final float PERIOD = 32.0F;

    /** Fraction of the period spent easing up to the peak; the rest is the fall. */
    public static final float CATCH = 0.19F;

    /** Hermite ease — {@code x<=0 → 0}, {@code x>=1 → 1}. */
    public static float smooth(float x) {
        if (x < 0.0F) x = 0.0F;
        if (x > 1.0F) x = 1.0F;
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * The curve value at {@code age}: 0 = rest, 1 = peak, back to 0 by the end of the period. The
     * first CATCH of the period eases up to the peak; the rest is one smooth fall back to rest, with
     * a faint damped shudder, clamped to [0, 1].
     */
    public static float sob(float age) {
        // Java % keeps the sign of 'age', so a negative age is wrapped into [0, 1) on the next
        // line.
        float p = (age % PERIOD) / PERIOD;
        if (p < 0.0F) p += 1.0F;
        // Example: age 3 gives p = 0.09375, about halfway through CATCH, so smooth(0.49) is close
        // to 0.5.
        if (p < CATCH) return smooth(p / CATCH);
        float k = (p - CATCH) / (1.0F - CATCH);
        float fall = 1.0F - smooth(k);                                   // ease back to rest
        // The (1 - k) factor makes the tremble fade to zero at the end of the cycle, so the curve
        // meets the next rise at 0.
        float shudder = 0.10F * (float) Math.sin(k * Math.PI * 3.0) * (1.0F - k); // damped tremble
        float v = fall + shudder;
        if (v < 0.0F) v = 0.0F;
        if (v > 1.0F) v = 1.0F;
        return v;
    }
}
