package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.data.YearClientData;
import com.seltevan.mod.client.ui.NixieTubes;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * Full-screen year reel: nixie tubes count from one year to another with an
 * ease-out pace and a click per change, land on the target year, then the
 * screen closes itself. It also closes after a hard timeout.
 */
public class YearReelScreen extends Screen {

    // Reel duration bounds and the time per year walked, in ms of real time.
    public static final long MIN_MS = 1_600, MAX_MS = 4_000;
    public static final long MS_PER_STEP = 30;
    /** Elapsed time after which the screen closes regardless of the reel. */
    public static final long HARD_TIMEOUT_MS = 8_000;

    private final int from, to, steps;
    private final long durationMs;
    private final long startNanos;
    private int lastDrawn;
    private boolean landed;
    private long landedAt;
    private String tubes = "";
    private long[] changed = new long[0];

    public YearReelScreen(int from, int to) {
        super(Component.m_237113_("§d" + from + " → " + to));
        this.from = from;
        this.to = to;
        this.steps = Math.abs(to - from);
        // The duration grows 30 ms per year walked, clamped to 1.6–4 s. For example, 40 years
        // gives 1600 + 1200 = 2800 ms.
        this.durationMs = Math.max(MIN_MS, Math.min(MAX_MS, MIN_MS + steps * MS_PER_STEP));
        this.startNanos = System.nanoTime();
        this.lastDrawn = from;
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    @Override
    public boolean m_6913_() {
        // Escape cannot close the reel.
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Every key press is consumed so nothing reaches the game while the reel plays.
        return true; // swallow — the reel plays through
    }

    // ---------------------------------------------------------------------
    //  Reel math: ease-out (fast → slow).
    // ---------------------------------------------------------------------

    /** The register reading at progress t ∈ [0,1] — ease-out cubic, exact landing. */
    public int yearAt(double t) {
        if (t >= 1.0) return to;
        // Ease-out cubic: 1-(1-t)^3. At t=0.5 it is 0.875, so most of the years pass in the first
        // half.
        double eased = 1.0 - Math.pow(1.0 - Mth.m_14008_(t, 0.0, 1.0), 3);
        int walked = (int) Math.floor(eased * steps);
        // Guards against rounding so the register lands exactly on the target year.
        if (walked >= steps) return to;
        // Walks downward when the target year is earlier.
        return from + (to > from ? walked : -walked);
    }

    // ---------------------------------------------------------------------
    //  Render
    // ---------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        long elapsedMs = (System.nanoTime() - startNanos) / 1_000_000L;
        // Safety net: never leave the reel open past the hard timeout.
        if (elapsedMs >= HARD_TIMEOUT_MS) {
            m_7379_();
            return;
        }
        double t = elapsedMs / (double) durationMs;
        int shown = yearAt(t);
        if (shown != lastDrawn) {
            lastDrawn = shown;
            // Pitch rises with progress from 0.9 toward 1.4. click clamps it to 0.5–2.0.
            click(0.9f + (float) t * 0.5f); // ticks climb the whole walk
        }
        // The landing runs once: a single click and the running flag cleared.
        if (!landed && t >= 1.0) {
            landed = true;
            click(0.6f); // landing click
            YearClientData.reelRunning = false;
        }

        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xD0000000);

        // Remember when each digit last changed; fresh digits ramp up from dim.
        String txt = String.valueOf(shown);
        long now = System.currentTimeMillis();
        // A change in digit count resets every timestamp, so the whole row re-strikes.
        if (txt.length() != tubes.length()) changed = new long[txt.length()];
        for (int i = 0; i < txt.length(); i++) {
            // Only digits that differ from the last frame restart their brightness ramp.
            if (i >= tubes.length() || tubes.charAt(i) != txt.charAt(i)) changed[i] = now;
        }
        tubes = txt;

        // Stacked translucent ember rectangles form a glow behind the tubes.
        if (landed && landedAt == 0L) landedAt = now;
        int cx = f_96543_ / 2, cy = f_96544_ / 2;
        for (int r = 6; r >= 1; r--) {
            int alpha = 12;
            g.m_280509_(cx - r * 34, cy - r * 12, cx + r * 34, cy + r * 12, (alpha << 24) | 0x3A1E0A);
        }
        String label = "T H E   S T O R M   H A S   P A S S E D";
        g.m_280137_(f_96547_, label, cx, cy - 62, 0xFF8A7A66);

        float scale = 2.4f;
        int tw = NixieTubes.width(txt);
        float[] bright = new float[txt.length()];
        for (int i = 0; i < txt.length(); i++) {
            float strike = Mth.m_14036_((now - changed[i]) / 120f, 0f, 1f); // 0.3 → full over 120 ms
            bright[i] = 0.3f + 0.7f * strike;
            if (landed) {
                // After landing, brightness gets an extra boost starting near 80% that decays
                // exponentially with a 180 ms time constant. The result is capped at 1.
                float extra = 0.8f * (float) Math.exp(-(now - landedAt) / 180.0); // decays
                bright[i] = Math.min(1f, bright[i] * (1f + extra));
            }
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - tw * scale / 2f, cy - 38 * scale / 2f, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        NixieTubes.plinth(g, 0, 0, tw);
        NixieTubes.draw(g, 0, 0, txt, landed ? NixieTubes.AMBER : NixieTubes.EMBER, bright, null);
        g.m_280168_().m_85849_();

        if (landed) {
            // Time since landing on the reel clock. The screen closes 1.6 s after that.
            long since = elapsedMs - durationMs;
            g.m_280137_(f_96547_, "§8" + from + "   →   §7" + to, cx, cy + 56, 0xFFFFFF);
            if (since > 1_600) m_7379_();
        }
    }

    /** UI click at the given pitch. */
    private void click(float pitch) {
        if (f_96541_ == null) return;
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance
                .m_119755_(SoundEvents.f_12490_.m_203334_(),
                        Mth.m_14036_(pitch, 0.5f, 2.0f), 0.35f));
    }

    @Override
    public void m_7379_() {
        // The flag is cleared on every close path, including the timeout.
        YearClientData.reelRunning = false;
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    @Override
    protected void m_7856_() {
        YearClientData.reelRunning = true;
    }
}
