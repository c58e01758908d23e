package com.seltevan.mod.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * The world blacks out and a counter rolls from {@code from} to {@code to}.
 *
 * <p>Driven by wall-clock time in {@code render}. Hard-capped at {@link #HARD_TIMEOUT_MS}
 * so the reel closes itself even if it never plays out, and can never trap the player.
 */
public class YearReelScreen extends Screen {
    /** Animation duration scales with the jump. */
    public static final long MIN_MS = 1600L;
    public static final long MAX_MS = 4000L;
    public static final long MS_PER_STEP = 30L;
    public static final long HARD_TIMEOUT_MS = 8000L;

    private final int from;
    private final int to;
    private final int steps;
    private final long durationMs;
    private final long startNanos;
    private int lastDrawn;
    private boolean landed;

    public YearReelScreen(int from, int to) {
        super(Component.m_237113_("\u00A7d" + from + " \u2192 " + to));
        this.from = from;
        this.to = to;
        this.steps = Math.abs(to - from);
        // Duration is 1600 ms plus 30 ms per year, clamped to 1600–4000. A 50-year jump gives 3100
        // ms, and jumps of 80 years or more hit the 4000 cap.
        this.durationMs = Math.max(MIN_MS, Math.min(MAX_MS, MIN_MS + steps * MS_PER_STEP));
        this.startNanos = System.nanoTime();
        this.lastDrawn = from;
    }

    // Pauses the game, ignores ESC and swallows every key press while the reel runs.
    @Override public boolean m_7043_() { return true; }
    @Override public boolean m_6913_() { return false; }
    @Override public boolean m_7933_(int key, int scan, int mods) { return true; }

    /** Year shown at t in [0,1], using a cubic ease-out over the steps. */
    public int yearAt(double t) {
        if (t >= 1.0) return to;
        double eased = 1.0 - Math.pow(1.0 - Mth.m_14008_(t, 0.0, 1.0), 3.0);
        // Flooring keeps the counter short of the target until eased * steps reaches steps. A
        // zero-step reel always shows from, which equals to.
        int walked = (int) Math.floor(eased * steps);
        if (walked >= steps) return to;
        return from + (to > from ? walked : -walked);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // nanoTime is monotonic, so system clock changes cannot stretch or cut the reel.
        long elapsedMs = (System.nanoTime() - startNanos) / 1_000_000L;
        // 8000 ms is longer than the longest normal path (4000 ms plus the 1200 ms hold), so this
        // fires only when that path never completes.
        if (elapsedMs >= HARD_TIMEOUT_MS) { // safety — must never trap the player
            m_7379_();
            return;
        }

        double t = (double) elapsedMs / (double) durationMs;
        int shown = yearAt(t);

        // rolling tick — pitch rises so it reads as climbing, not looping
        if (shown != lastDrawn) {
            lastDrawn = shown;
            // Pitch grows with t, and click clamps it to the range 0.5–2.0.
            click(0.9f + (float) t * 0.5f);
        }
        if (!landed && t >= 1.0) {
            landed = true;
            click(0.6f); // the thud the number lands on
            // This is cleared on landing, so the HUD counter returns while the settled reading is
            // still on screen.
            YearClientData.reelRunning = false;
        }

        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0000000);

        String label = "\u00A78T H E   S T O R M   H A S   P A S S E D";
        g.m_280137_(f_96547_, label, f_96543_ / 2, f_96544_ / 2 - 40, 0xFFFFFF);

        // the year — big, centered, switching color once it lands
        String txt = String.valueOf(shown);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(f_96543_ / 2.0, f_96544_ / 2.0, 0.0);
        g.m_280168_().m_85841_(4f, 4f, 1f);
        g.m_280137_(f_96547_, txt, 0, -4, landed ? 0xFFF4ECD8 : 0xFFB08CC8);
        g.m_280168_().m_85849_();

        if (landed) {
            // settled reading under the number, then release
            long since = elapsedMs - durationMs;
            g.m_280137_(f_96547_, "\u00A77" + from + "  \u2192  \u00A7f" + to,
                    f_96543_ / 2, f_96544_ / 2 + 30, 0xFFFFFF);
            if (since > 1200) m_7379_(); // a beat to sit with the number, then go
        }
    }

    private void click(float pitch) {
        // Without the client reference no sound can play, so the tick is skipped rather than
        // failing.
        if (f_96541_ == null) return;
        f_96541_.m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(
                        SoundEvents.f_12490_.m_203334_(),
                        Mth.m_14036_(pitch, 0.5f, 2.0f), 0.35f));
    }

    @Override
    public void m_7379_() {
        // The flag is cleared here too, so every exit, including the timeout, brings the HUD
        // counter back.
        YearClientData.reelRunning = false;
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    @Override
    protected void m_7856_() {
        YearClientData.reelRunning = true;
    }
}
