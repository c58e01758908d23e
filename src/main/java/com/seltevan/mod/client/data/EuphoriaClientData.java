package com.seltevan.mod.client.data;

import com.seltevan.mod.config.SelteVanClientConfig;
import com.seltevan.mod.item.EuphoriaResource;

import net.minecraft.client.Minecraft;

/**
 * The local player's Euphoria reading on the client.
 */
public final class EuphoriaClientData {
    /** {@code null} when no reading is held (never synced, or cleared). */
    private static EuphoriaResource.Kind kind;
    private static int value;
    private static int cap;
    private static int readyAt;

    private EuphoriaClientData() {}

    /** Client tick of the last {@link #set}; drives the fade-out countdown below. */
    private static long changedAt = Long.MIN_VALUE;
    private static long clientTick;

    /** Ticks the filled bar holds at full opacity before fading. */
    public static final int HOLD_TICKS = 100;
    /** Ticks spent fading from 1 → 0 once {@link #HOLD_TICKS} elapse. */
    public static final int FADE_TICKS = 20;

    /**
     * Apply one sync snapshot. A non-positive {@code cap} collapses to
     * {@link #clear()}.
     */
    public static void set(int kindOrdinal, int newValue, int newCap, int newReadyAt) {
        // Clearing here, rather than keeping a zero cap, makes kind null, so valid() and alpha()
        // treat it as no reading.
        if (newCap <= 0) {
            clear();
            return;
        }
        kind = EuphoriaResource.Kind.byOrdinalSafe(kindOrdinal);
        value = newValue;
        cap = newCap;
        readyAt = newReadyAt;
        // Restart the hold-and-fade from this sync.
        changedAt = clientTick;
    }

    /** Advance the client clock the fade-out is measured against. */
    public static void tick() {
        clientTick++;
    }

    /** Drop the reading. */
    public static void clear() {
        kind = null;
        readyAt = 0;
        cap = 0;
        value = 0;
        changedAt = Long.MIN_VALUE;
    }

    public static EuphoriaResource.Kind kind() { return kind; }
    public static int value() { return value; }
    public static int cap() { return cap; }
    public static int readyAt() { return readyAt; }

    /** True when the value has reached the ready threshold. */
    public static boolean ready() {
        // A readyAt of 0 or less means there is no ready threshold, so the bar is never ready.
        return readyAt > 0 && value >= readyAt;
    }

    /**
     * Per-frame fade of the bar, partial-tick aware. Full opacity while a
     * fresh sync is held for {@link #HOLD_TICKS}, then a {@link #FADE_TICKS}
     * fade to zero — unless a ready bar is being held via the config, which
     * never fades.
     */
    public static float alpha(float partialTick) {
        if (kind == null || cap <= 0) return 0f;
        if (ready() && holdWhenReady()) return 1f;
        // With HOLD_TICKS 100 and FADE_TICKS 20, 110 ticks after a sync the fade is 10, giving
        // alpha 0.5.
        float elapsed = (clientTick - changedAt) + partialTick;
        // Only the Long.MIN_VALUE start makes this negative, through long overflow before the
        // float conversion.
        if (elapsed < 0) return 0f;            // no sync seen yet this session
        if (elapsed <= HOLD_TICKS) return 1f;  // fresh reading — held visible
        float fade = elapsed - HOLD_TICKS;
        if (fade >= FADE_TICKS) return 0f;     // fully faded
        return 1f - fade / (float) FADE_TICKS; // fading out
    }

    /** Whole-tick variant. */
    public static float alpha() {
        return alpha(0f);
    }

    private static boolean holdWhenReady() {
        return SelteVanClientConfig.EUPHORIA_BAR_HOLD_READY.get();
    }

    /**
     * True iff a reading is present and a local player exists, fade aside.
     * Draw/fade lives on {@link #alpha()}.
     */
    public static boolean valid() {
        return kind != null && Minecraft.m_91087_().f_91074_ != null;
    }
}
