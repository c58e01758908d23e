package com.seltevan.mod.broom;

/**
 * Broom flight tuning.
 *
 * <p>The model is a stylised Mach-number piecewise curve on {@code mach = speed/40}
 * with three components — drag (proportional to v²), thrust (per-level linear
 * add), and the {@code (0.45+0.55·turn)} alignment multiplier.
 *
 * <p>Velocities come in as blocks/tick and are converted to blocks/second for the
 * Mach math. Unpowered gravity is {@code -0.05/tick}; while powered only a
 * tenth of it applies.
 */
public final class BroomFlightModel {

    /** Speed of sound in blocks/second. */
    public static final double SPEED_OF_SOUND = 40.0;

    /** Ticks/second on the server tick clock. */
    private static final double TPS = 20.0;

    /** Per-tick thrust at level 0 (horizontal), in blocks/tick². */
    private static final double THRUST_BASE = 0.05;
    /** Additional per-tick thrust per level, in blocks/tick². */
    private static final double THRUST_PER_LEVEL = 0.012;

    /** Drag-coefficient multiplier on the curve. */
    private static final double DRAG_SCALE = 0.32;

    /**
     * Maximum alignment angle in degrees, scaled by Mach via {@link #alignRadians}.
     */
    private static final double ALIGN_DEGREES = 12.0;

    /** Fraction of flight gravity that still applies while powered. */
    public static final double POWERED_GRAVITY = 0.1;
    /** Unpowered gravity, in blocks/tick². */
    public static final double FLIGHT_GRAVITY = -0.05;

    private BroomFlightModel() {}

    /**
     * Per-frame slerp alignment angle in radians, using the
     * {@code (0.45 + 0.55·turn)} shape; the piecewise curve attenuates turning
     * at supersonic speed.
     */
    public static double alignRadians(double blocksPerTick) {
        double m = machFromTickSpeed(blocksPerTick);
        // At rest the turn factor is 1, giving the full 12 degrees; at Mach 1 it is 0.45, giving
        // 0.45+0.55·0.45 ≈ 0.70, about 8.4 degrees.
        double scale = 0.45 + 0.55 * turn(m);
        return Math.toRadians(ALIGN_DEGREES * scale);
    }

    /**
     * Per-tick horizontal thrust at the given integer speed level.
     * Linear in level.
     */
    public static double ratedThrust(int speedLevel) {
        // Level 0 gives 0.05, level 5 gives 0.05 + 0.06 = 0.11 blocks/tick²; out-of-range levels
        // are clamped first.
        return THRUST_BASE + THRUST_PER_LEVEL * BroomStats.clampLevel(speedLevel);
    }

    /**
     * Per-tick horizontal drag, computed from current blocks/tick velocity.
     * Returns a positive force in blocks/tick².
     */
    public static double dragForce(double blocksPerTick) {
        double m = machFromTickSpeed(blocksPerTick);
        // Quadratic in speed times the Mach curve; at 1 block/tick (Mach 0.5) drag ≈ 0.32·0.0275 ≈
        // 0.0088 blocks/tick².
        return DRAG_SCALE * drag(m) * blocksPerTick * blocksPerTick;
    }

    /** Return the gravity acceleration in blocks/tick². */
    public static double gravity(boolean powered) {
        // Powered flight applies -0.005 blocks/tick², a tenth of the unpowered -0.05.
        return powered ? FLIGHT_GRAVITY * POWERED_GRAVITY : FLIGHT_GRAVITY;
    }

    // ---- Piecewise linear curve: drag, thrust, turn vs. Mach (mach,value) ----

    private static final double[] MACH   = {0.0, 0.4, 0.6, 0.8, 0.95, 1.0, 1.2, 1.5, 1.8, 2.0};
    /**
     * Drag peaks near Mach 0.95 and dips slightly after Mach 1, a stylised transonic hump.
     */
    private static final double[] DRAG   = {0.025, 0.025, 0.030, 0.052, 0.082, 0.078, 0.062, 0.055, 0.054, 0.056};
    private static final double[] THRUST = {1.00, 1.02, 1.06, 1.14, 1.20, 1.18, 1.05, 0.88, 0.72, 0.60};
    private static final double[] TURN   = {1.00, 1.00, 0.92, 0.75, 0.55, 0.45, 0.32, 0.22, 0.16, 0.12};

    static {
        // lerp indexes every table by MACH positions, so mismatched lengths would read wrong
        // values or overrun; failing at class load catches it early.
        if (DRAG.length != MACH.length || THRUST.length != MACH.length || TURN.length != MACH.length) {
            throw new IllegalStateException(
                "BroomFlightModel tables must all be " + MACH.length + " entries to match MACH");
        }
    }

    /** Convert blocks/second to Mach, using the fixed speed of sound. */
    public static double mach(double blocksPerSecond) {
        // Absolute value makes direction irrelevant; negative speeds give the same Mach.
        return Math.abs(blocksPerSecond) / SPEED_OF_SOUND;
    }

    /** Convert blocks/tick (server velocity) into Mach via {@link #mach}. */
    public static double machFromTickSpeed(double blocksPerTick) {
        // 2 blocks/tick is 40 blocks/s, exactly Mach 1.
        return mach(blocksPerTick * TPS);
    }

    /** Drag-coefficient multiplier for the given Mach. Piecewise linear, clamped at the ends. */
    public static double drag(double mach) {
        return lerp(MACH, DRAG, mach);
    }

    /** Thrust multiplier for the given Mach. */
    public static double thrust(double mach) {
        return lerp(MACH, THRUST, mach);
    }

    /** Turn-rate scale for the given Mach, in [0, 1]. */
    public static double turn(double mach) {
        return lerp(MACH, TURN, mach);
    }

    private static double lerp(double[] x, double[] f, double t) {
        // Below the first point and past the last, values are held flat rather than extrapolated.
        if (t <= x[0]) return f[0];
        for (int i = 1; i < x.length; i++) {
            if (t <= x[i]) {
                double span = x[i] - x[i - 1];
                // MACH must be strictly increasing, otherwise span could be zero or negative.
                // Example: Mach 0.5 on DRAG gives 0.025 + 0.1·0.005/0.2 = 0.0275.
                return f[i - 1] + (t - x[i - 1]) * (f[i] - f[i - 1]) / span;
            }
        }
        return f[f.length - 1];
    }
}
