package com.seltevan.mod.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Centred depth odometer shown at the end of a depth flyover. The counter
 * reels from the start depth to the end depth with an easing that moves fast
 * at first and brakes near the end. Each newly shown number plays a click
 * whose pitch rises as the reel progresses. After the reel finishes the
 * readout holds for a beat and then fades.
 */
public final class DepthReelOverlay {

    /** Reel length clamps — short drops stay snappy, big skips cap out. */
    private static final long MIN_MS = 1000L;
    /**
     * A 900 ms base plus 60 ms per metre hits the 2400 ms cap at 25 metres; a 5 metre drop gets
     * 900 + 300 = 1200 ms.
     */
    private static final long MAX_MS = 2400L;
    /** Base reel time plus a little more per metre travelled. */
    private static final long BASE_MS = 900L;
    private static final long MS_PER_STEP = 60L;
    /** How long the final number holds before fading. */
    private static final long HOLD_MS = 900L;
    private static final long FADE_MS = 500L;

    private static int from;
    private static int to;
    private static int lastDrawn;
    private static long startNanos;
    private static long durationMs;
    private static boolean running;

    private DepthReelOverlay() {}

    /** Start (or restart) the reel for a flyover from {@code fromDepth} to {@code toDepth}. */
    public static void start(int fromDepth, int toDepth) {
        // Only the start depth is floored at zero; the end depth is kept as given, so a reel can
        // run below zero.
        from = Math.max(0, fromDepth);
        to = toDepth;
        int steps = Math.abs(to - from);
        // With zero steps the result is 900 ms, which the floor lifts to 1000 ms, so durationMs is
        // never zero and the division by it in OVERLAY is well defined.
        durationMs = Math.max(MIN_MS, Math.min(MAX_MS, BASE_MS + steps * MS_PER_STEP));
        startNanos = System.nanoTime();
        // Seeding lastDrawn with the start value means the first frame plays no click; clicks
        // begin at the first change.
        lastDrawn = from;
        running = true;
    }

    /** Cancel the reel. */
    public static void stop() {
        running = false;
    }

    /**
     * The displayed depth at normalised progress {@code t} (0→1). Cubic
     * ease-out: covers most of the distance early, then brakes as it
     * reaches the landing depth.
     */
    static int depthAt(double t) {
        if (t >= 1.0) {
            return to;
        }
        // At t = 0.5 the eased value is 1 - 0.125 = 0.875, so a 40 metre reel already shows 35
        // metres walked halfway through.
        double eased = 1.0 - Math.pow(1.0 - Mth.m_14008_(t, 0.0, 1.0), 3.0);
        // Flooring keeps every frame before the end short of the target, so the exact end depth
        // only appears through the t >= 1 branch.
        int walked = (int) Math.floor(eased * Math.abs(to - from));
        return from + (to > from ? walked : -walked);
    }

    public static final IGuiOverlay OVERLAY = (gui, g, partialTick, screenW, screenH) -> {
        if (!running) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // A missing player or a hidden HUD ends the reel outright rather than pausing it, so it
        // does not come back when the HUD returns.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            running = false;
            return;
        }

        long elapsed = (System.nanoTime() - startNanos) / 1_000_000L;
        // The overlay stays active for the reel, the hold and the fade in total; a 1200 ms reel
        // ends after 2600 ms.
        if (elapsed > durationMs + HOLD_MS + FADE_MS) {
            running = false;
            return;
        }

        // t keeps rising past 1 during the hold and fade; depthAt then returns the end depth, and
        // the pitch expression is clamped to 2.0.
        double t = (double) elapsed / durationMs;
        int shown = depthAt(t);

        // Click each time the counter shows a new number; pitch rises with progress.
        if (shown != lastDrawn) {
            lastDrawn = shown;
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    SoundEvents.f_12490_.m_203334_(),
                    Mth.m_14036_(0.8f + (float) t * 0.5f, 0.5f, 2.0f),
                    0.20f));
        }

        // After the reel ends, hold, then fade.
        long fadeIn = elapsed - durationMs - HOLD_MS;
        // Alpha stops at 4 instead of 0, so the readout stays faintly visible until the elapsed
        // check above ends the overlay.
        int alpha = fadeIn <= 0 ? 255 : Math.max(4, (int) (255 * (1.0 - (double) fadeIn / FADE_MS)));

        int white = (alpha << 24) | 0xFFFFFF;
        // Two thirds of the alpha gives 170 at full opacity; it has the same floor of 4 as the
        // readout.
        int dim = (Math.max(4, alpha * 2 / 3) << 24) | 0xB8D8E0;

        // Name above, big readout below — mid-screen.
        g.m_280137_(mc.f_91062_, "E U P H O T I C", screenW / 2, screenH / 2 - 44, dim);

        g.m_280168_().m_85836_();
        // The translate happens before the scale, so the centre stays put; the text is drawn at y
        // -4, which is -16 screen pixels once scaled by 4.
        g.m_280168_().m_85837_(screenW / 2.0, screenH / 2.0 - 20.0, 0);
        g.m_280168_().m_85841_(4.0f, 4.0f, 1.0f);
        g.m_280137_(mc.f_91062_, shown + "m", 0, -4, white);
        g.m_280168_().m_85849_();
    };
}
