package com.seltevan.mod.client.data;

/**
 * Client copy of the storm countdown: the mode (none, warning, storm), the ticks left in that
 * mode and the storm's elapsed ticks. The server resyncs once a second; in between
 * {@link #clientTick()} runs the clock locally so the HUD counts smoothly. Written by
 * {@code StormCountdownPacket}.
 */
public final class StormCountdownClient {
    private StormCountdownClient() {}

    /**
     * Mode numbers as the packet sends them; any other value counts as neither a warning nor a
     * storm.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_WARNING = 1;
    private static final int MODE_STORM = 2;

    private static volatile int mode = MODE_NONE;
    private static volatile int ticksLeft = 0;
    private static volatile int elapsed = 0;

    public static void accept(int newMode, int ticks, int elapsedTicks) {
        mode = newMode;
        // Negative ticks from the server are stored as 0.
        ticksLeft = Math.max(0, ticks);
        elapsed = Math.max(0, elapsedTicks);
    }

    /** One client tick: the countdown runs down, and a storm's clock runs up. */
    public static void clientTick() {
        if (mode == MODE_NONE) return;
        // The countdown stops at 0 but does not change the mode; only the next accept does.
        if (ticksLeft > 0) ticksLeft--;
        // Elapsed time only runs during a storm; in a warning it is kept but reported as 0.
        if (mode == MODE_STORM) elapsed++;
    }

    /** A warning or a storm is being counted down. */
    public static boolean isCounting() {
        return mode == MODE_WARNING || mode == MODE_STORM;
    }

    public static boolean isWarning() {
        return mode == MODE_WARNING;
    }

    public static boolean isStorm() {
        return mode == MODE_STORM;
    }

    public static int ticksLeft() {
        return ticksLeft;
    }

    /** Ticks since the storm began; 0 outside a storm. */
    public static int elapsedTicks() {
        // Outside a storm, a stale elapsed value is hidden rather than cleared.
        return mode == MODE_STORM ? elapsed : 0;
    }

    /** Forget the state, as when leaving a world. */
    public static void clear() {
        mode = MODE_NONE;
        ticksLeft = 0;
        elapsed = 0;
    }
}
