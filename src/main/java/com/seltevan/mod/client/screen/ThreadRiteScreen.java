package com.seltevan.mod.client.screen;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.seltevan.mod.client.hud.VignetteFx;
import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.client.sound.Muffle;
import com.seltevan.mod.client.sound.RitePressure;
import com.seltevan.mod.client.ui.NixieTubes;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.fate.FateRite;
import com.seltevan.mod.menu.SoulReviveMenu;
import com.seltevan.mod.menu.ThreadRiteMenu;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.ThreadRiteResultPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;

/**
 * The thread rite screen.
 * <p>
 * First a soul is picked from a paged list of cards. Then the rite itself:
 * holding the mouse button or space raises the thread's tension, letting go
 * lets it fall, and the tension has to be kept inside a drifting band.
 * <ul>
 *   <li>Inside the band the soul is pulled back and the fraying heals.</li>
 *   <li>Over the band the thread frays fast; under it the pull slips back
 *   and the thread frays slowly.</li>
 *   <li>The rite succeeds when the pull is complete, and fails when the
 *   thread frays through or the time runs out. The result is sent to the
 *   server and the screen closes itself.</li>
 * </ul>
 */
public class ThreadRiteScreen extends AbstractContainerScreen<ThreadRiteMenu> {
    private static final ResourceLocation WHEEL = new ResourceLocation("seltevan", "textures/gui/fate_wheel_gui.png");

    // Additive glow textures for the dial.
    private static ResourceLocation aura(String name) {
        return new ResourceLocation("seltevan", "textures/aura/" + name + ".png");
    }
    private static final ResourceLocation[] RINGS = {
            aura("fate_ring_inner"), aura("fate_ring_mid"), aura("fate_ring_outer") };
    private static final ResourceLocation GLYPHS = aura("fate_glyphs");
    private static final ResourceLocation STAR = aura("fate_star");
    private static final ResourceLocation ORB = aura("flask_orb");

    private static final int W = 280;
    private static final int H = 222;
    private static final int ACCENT = 0xE0B040;

    /** The current tension, 0..1, while a pull is running - or -1 when no
     * rite is running. Static so code outside the screen can read it. */
    public static float liveTension = -1f;
    /** How far the thread has frayed, 0..1. */
    public static float liveStrain = 0f;
    /** How far the soul has been pulled back. */
    public static float liveProgress = 0f;

    /** In hard rites the reel tugs back every TUG_EVERY ticks, for
     * TUG_TICKS ticks. */
    private static final int TUG_EVERY = 90;
    private static final int TUG_TICKS = 7;

    // ---- Pressure ------------------------------------------------------

    // The pressure is one number, 0..1. Strain, the elapsed time, being out
    // of the band and tugs feed it; the heartbeat, the drone, the muffling
    // of the world and the screen shake all follow it.
    private float pressure, prevPressure;
    // Flash of the last heartbeat, decaying to 0.
    private float beat;

    // Ticks until the next heartbeat; the interval shortens as pressure rises.
    private int beatIn = 20;

    // How many of the FRAY_MARKS strain has passed. Never goes back down.
    private int frayMarks;

    /** Looping drone whose volume and pitch follow the pressure; it fades
     * out once the rite ends. */
    private final class DroneSound extends AbstractTickableSoundInstance {
        boolean fade;

        DroneSound() {
            super(ModSounds.RITE_DRONE.get(), SoundSource.MASTER, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119573_ = 0.01F;
        }

        @Override
        public void m_7788_() {
            if (fade) {
                f_119573_ *= 0.85F;
                if (f_119573_ < 0.01F) {
                    m_119609_();
                }
                return;
            }
            f_119573_ = 0.15F + 0.75F * pressure;
            f_119574_ = 0.7F + 0.6F * pressure;
        }
    }

    private DroneSound drone;

    /** Strain thresholds at which a fray sound plays and the heart jumps. */
    private static final float[] FRAY_MARKS = { .30f, .55f, .75f, .90f };

    // ---- Difficulty ----------------------------------------------------

    record Difficulty(float halfWidth, float drift, float rise, float frayOver, float frayUnder, boolean tugs) {
        static Difficulty of(ThreadRiteMenu menu) {
            if (menu.mode() == 0) {
                // Wheel: a wider band, a slower drift and no tugs.
                return new Difficulty(0.15f, 0.8f, 0.0076923077f, 0.015f, 0.003f, false);
            }
            return new Difficulty(FateRite.spellBandHalf(menu.spellLevel()), 1.1f, 0.006666667f, 0.022f, 0.004f, true);
        }
    }

    // ---- Phase ---------------------------------------------------------

    private enum Phase {
        /** Choosing a soul from the paged list. */
        CHOOSE,
        /** Working the thread. */
        PULL,
        /** The thread has snapped or returned and the result is sent; the
         * screen plays out its ending and closes. */
        SENT
    }

    private Phase phase = Phase.CHOOSE;
    private SoulReviveMenu.ReviveOption soul;

    // ---- Rite state ----------------------------------------------------

    private boolean held;
    private int ticks;
    /** Free-running clock that keeps counting in every phase, for flicker
     * and animation. */
    private int idle;
    private float tension, vel;

    /** The pull: 0 at the start, 1 with the soul back. */
    private float progress;
    /** Fraying: builds while outside the band, heals slowly inside it. */
    private float strain;
    private float prevTension;
    private float wheelAngle, prevWheelAngle;
    private int tug;
    private boolean won;
    private int after;
    private static final int ENDING = 40;
    // Length of the surge after a win.
    private static final int SURGE_TICKS = 6;
    private static final int WON_ENDING = 12;

    // ---- Dial ----------------------------------------------------------

    private static final float[] RING_REST = { 6f, 2.2f, 0.8f };
    private static final float[] RING_SURGE = { 14f, 5f, 1.8f };
    private static final float[] RING_DIR = { 1f, -1f, 1f };
    private static final int[] RING_HALF = { 40, 50, 58 };
    private static final float[] PALE = { 1f, 0.93f, 0.72f };
    private static final float[] GOLD = { 1f, 0.78f, 0.28f };
    private static final float[] AMBER = { 0.95f, 0.58f, 0.2f };
    private static final float[] RED = { 1f, 0.38f, 0.2f };
    private final float[] ringAngle = { 0f, 40f, 80f };
    private final float[] prevRingAngle = { 0f, 40f, 80f };
    private final float[] ringVel = new float[3];
    private float flow, prevFlow;

    private final Difficulty hard;
    private final boolean wheel;

    public ThreadRiteScreen(ThreadRiteMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
        this.hard = Difficulty.of(menu);
        this.wheel = menu.mode() == 0;
    }

    // ---- Setup ---------------------------------------------------------

    @Override
    protected void m_7856_() {
        super.m_7856_();
        if (phase != Phase.CHOOSE) {
            return;
        }
        List<SoulReviveMenu.ReviveOption> options = f_97732_.options();
        // Pages round up, with a minimum of one so an empty list still clamps page to 0 rather
        // than to -1. For example 7 options over 6 per page gives (7 + 5) / 6 = 2 pages.
        int pages = Math.max(1, (options.size() + PER_PAGE - 1) / PER_PAGE);
        // The page is clamped again on every rebuild, because the option list may have shrunk
        // since the page buttons last moved it.
        page = Mth.m_14045_(page, 0, pages - 1);
        int start = page * PER_PAGE;
        int slot = 0;
        for (int i = start; i < options.size() && slot < PER_PAGE; i++, slot++) {
            // The lambda needs an effectively final copy, since the loop variable i changes. idx
            // is the option's index in the whole list, not its slot on the page.
            final int idx = i;
            SoulReviveMenu.ReviveOption o = options.get(i);
            // Cards fill two columns left to right, then go down a row. Slot 3 lands in column 1
            // of row 1.
            int cx = f_97735_ + 12 + (slot % COLS) * (CARD_W + 6);
            int cy = f_97736_ + GRID_TOP + (slot / COLS) * (CARD_H + CARD_GAP);
            m_142416_(new SoulCard(cx, cy, o, btn -> choose(idx, o)));
        }
        if (pages > 1) {
            int by = f_97736_ + GRID_TOP + ROWS * (CARD_H + CARD_GAP);
            Button prev = m_142416_(Button.m_253074_(Component.m_237113_("\u25C0"), btn -> {
                        page--;
                        // Rebuilding clears the widgets and calls init again, which redraws the
                        // cards for the new page and re-enables or disables the arrows.
                        m_232761_();
                    })
                    .m_252987_(f_97735_ + 12, by, 20, 14).m_253136_());
            // The arrows stay drawn at the ends but are inactive, so the page can never step
            // outside 0..pages-1.
            prev.f_93623_ = page > 0;
            Button next = m_142416_(Button.m_253074_(Component.m_237113_("\u25B6"), btn -> {
                        page++;
                        m_232761_();
                    })
                    .m_252987_(f_97735_ + W - 32, by, 20, 14).m_253136_());
            next.f_93623_ = page < pages - 1;
        }
    }

    private void choose(int idx, SoulReviveMenu.ReviveOption o) {
        // The guard makes a second click, or a click after the pull has started, do nothing, so
        // only one option is ever sent.
        if (phase != Phase.CHOOSE || f_96541_ == null || f_96541_.f_91072_ == null) {
            return;
        }
        // The chosen index goes to the server through the menu's button-click channel before the
        // rite begins.
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, idx);
        this.soul = o;
        this.phase = Phase.PULL;
        // The soul cards go away once the pull starts.
        m_169413_();
        // The tension starts at 0.30 rather than 0, so the first ticks are not spent climbing up
        // from the floor.
        this.tension = 0.30f;
    }

    // ---- Tick ----------------------------------------------------------

    /** Half the band's width; it narrows for the last fifth of the time. */
    private float halfWidth() {
        // The fraction of the 500-tick rite still left. Below 0.2, that is from tick 400 on, the
        // band is 20% narrower.
        float left = 1f - ticks / 500f;
        return hard.halfWidth() * (left < 0.2f ? 0.8f : 1f);
    }

    /** The band's centre. It wanders on two summed sines at the rate
     * {@link Difficulty#drift} sets, so it never settles into a plain
     * back-and-forth. */
    private float band() {
        // The drift scales time itself, so a larger drift moves the band faster without making it
        // swing further.
        float t = ticks * hard.drift();
        float c = 0.5f
                + 0.28f * Mth.m_14031_(t * 0.045f)
                + 0.10f * Mth.m_14031_(t * 0.13f + 1.7f);
        // The amplitudes add up to 0.38, so the raw centre already stays within 0.12..0.88. The
        // clamp keeps it to 0.18..0.82 so the band stays clear of the ends of the gauge.
        return Mth.m_14036_(c, 0.18f, 0.82f);
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        prevWheelAngle = wheelAngle;
        // The previous values are saved before anything changes, so the render can lerp between
        // ticks with the partial tick.
        prevTension = tension;
        idle++;

        // After the result nothing feeds the rite any more. Only the ending animation runs, and
        // the screen closes after 12 ticks on a win or 40 on a snap.
        if (phase == Phase.SENT) {
            // A won thread spins the wheel hard for a moment and lifts the
            // soul on; a snapped one turns slowly until the screen closes.
            wheelAngle += won ? (after < 6 ? 40f : 0f) : 0.5f;
            if (won) {
                // The progress is allowed to overshoot to 1.25 here, so the soul keeps rising past
                // the top of its path during the ending.
                progress = Math.min(1.25f, progress + 0.02f);
            }
            tickRings();
            if (++after >= (won ? WON_ENDING : ENDING)) {
                m_7379_();
            }
            return;
        }
        tickRings();
        // In CHOOSE only the small header wheel turns; the rite clock does not run.
        if (phase != Phase.PULL) {
            wheelAngle += 1.5f;
            return;
        }
        ticks++;

        // Holding pushes the tension up; letting go lets it fall.
        vel += held ? 0.010f : -0.008f;
        // Hard rites tug back now and then.
        if (hard.tugs() && ticks > 50 && ticks % TUG_EVERY == 0) {
            tug = TUG_TICKS;
        }
        if (tug > 0) {
            tug--;
            // A tug pushes down harder (0.011) than holding pushes up (0.010), so holding alone
            // cannot keep the tension up during a tug.
            vel -= 0.011f;
        }
        // The damping keeps the velocity from growing without limit.
        vel *= 0.82f;
        tension += vel;
        if (tension <= 0f || tension >= 1f) {
            // At either end the velocity is zeroed, so built-up speed does not hold the tension
            // pinned there after the input changes.
            vel = 0f;
        }
        tension = Mth.m_14036_(tension, 0f, 1f);

        float c = band();
        float hw = halfWidth();
        // The band's edges count as inside. The same test is repeated in the gauge colour and in
        // the whisper text.
        boolean inside = tension >= c - hw && tension <= c + hw;
        if (tension > c + hw) {
            strain += hard.frayOver();
            // the thread creaks while it is pulled too hard
            if (ticks % 8 == 0) {
                play(ModSounds.FATE_STRAIN.get(), 0.3f + 0.7f * strain, 0.8f + 0.4f * strain);
            }
        } else if (tension < c - hw) {
            // Under the band, the pull slips back and the thread frays slowly, but the progress
            // never goes below 0.
            progress = Math.max(0f, progress - 0.004f);
            strain += hard.frayUnder();
        } else {
            progress += hard.rise();
            // a thread held steady heals
            strain = Math.max(0f, strain - 0.01f);
        }
        // The wheel turns faster the harder the pull.
        wheelAngle += 3 + 14 * tension;

        // These static copies are what code outside the screen reads. They are only written during
        // PULL.
        liveTension = tension;
        liveStrain = strain;
        liveProgress = progress;
        tickPressure(!inside);

        // Success is checked first, so a tick that completes the pull wins even if the strain or
        // time ran out on the same tick.
        if (progress >= 1f) {
            finish(true);
        } else if (strain >= 1f || ticks >= 500) {
            finish(false);
        }
    }

    /** Eases each ring's spin toward a speed set by the progress. After a
     * win the rings surge briefly, then stop; after a snap they wind down. */
    private void tickRings() {
        // In CHOOSE the rings spin at their resting speed whatever progress holds.
        float e = phase == Phase.CHOOSE ? 0f : Mth.m_14036_(progress, 0f, 1f);
        for (int i = 0; i < 3; i++) {
            prevRingAngle[i] = ringAngle[i];
            float want = RING_DIR[i] * (RING_REST[i] + RING_SURGE[i] * e);
            float ease = 0.08f;
            if (phase == Phase.SENT) {
                if (won && after < 6) {
                    // the thread comes home: a short burst of spin
                    want *= 3.5f;
                    ease = 0.35f;
                } else {
                    // then the rings stop - at once after a win, slowly
                    // after a snap
                    want = 0f;
                    ease = won ? 1f : 0.10f;
                }
            }
            // Each tick the speed moves a fraction ease of the way to the target, so the rings
            // never jump speed except with ease 1 after a win.
            ringVel[i] += (want - ringVel[i]) * ease;
            // Angles wrap at 3600 rather than 360, a multiple of a full turn, so the rings'
            // rotation is unchanged but the float stays small.
            ringAngle[i] = (ringAngle[i] + ringVel[i]) % 3600f;
            // keep prev close to now so the partial-tick lerp never whips
            // around the wrap
            if (Math.abs(ringAngle[i] - prevRingAngle[i]) > 1800f) {
                // Without this, the lerp across a wrap would run backward through nearly ten full
                // turns in one frame.
                prevRingAngle[i] = ringAngle[i] - ringVel[i];
            }
        }
        prevFlow = flow;
        // the stars run faster the further the pull has got, and fastest in
        // the surge after a win
        flow += 1f / (ENDING - 16f * e - (phase == Phase.SENT && won && after < 6 ? 12f : 0f));
    }

    /** Folds strain, elapsed time, being outside the band and tugs into the
     * pressure, and drives the heartbeat, the drone, the fray sounds and the
     * muffling of the world from it. */
    private void tickPressure(boolean outside) {
        prevPressure = pressure;
        float time = ticks / 500f;
        // The resting floor is 0.18. Time adds only after 45% of the rite, up to 0.605 at the end,
        // and the total is clamped to 0..1 below.
        float target = 0.18f + 0.75f * strain
                + Math.max(0f, time - 0.45f) * 1.10f
                + (outside ? 0.15f : 0f)
                + (tug > 0 ? 0.20f : 0f);
        // The pressure eases 12% of the way to its target each tick, so a sudden spike builds up
        // over several ticks.
        pressure += (Mth.m_14036_(target, 0f, 1f) - pressure) * 0.12f;

        beat = Math.max(0f, beat - 0.12f);

        // The heartbeat: every 17 ticks at rest, down to every 6 at full
        // pressure.
        if (--beatIn <= 0) {
            // This lerps from 17 ticks at pressure 0 to 6 at pressure 1. At pressure 0.5 it is
            // round(11.5) = 12.
            beatIn = Math.round(Mth.m_14179_(pressure, 17f, 6f));
            beat = 1f;
            play(ModSounds.RITE_HEARTBEAT.get(), 0.45f + 0.55f * pressure, 0.9f + 0.25f * pressure);
        }

        // The drone starts on the first pressure tick, which is the first PULL tick, and only
        // once.
        if (drone == null && f_96541_ != null) {
            drone = new DroneSound();
            f_96541_.m_91106_().m_120367_(drone);
        }

        // Each fray mark passed plays once, louder and lower each time.
        while (frayMarks < FRAY_MARKS.length && strain >= FRAY_MARKS[frayMarks]) {
            frayMarks++;
            play(ModSounds.RITE_FRAY.get(), 0.6f + 0.1f * frayMarks, 1.1f - 0.1f * frayMarks);
            beat = 1f;
        }

        // The world goes under as pressure rises.
        Muffle.rite(1f - 0.72f * pressure);
        RitePressure.push(pressure);
    }

    /** Fades the drone and lifts the muffling. */
    private void endPressure() {
        if (drone != null) {
            drone.fade = true;
        }
        Muffle.rite(1f);
    }

    /** The soul was pulled all the way back (success), or the thread frayed
     * through or time ran out (failure). The result goes to the server; the
     * screen then plays out its ending. */
    private void finish(boolean success) {
        phase = Phase.SENT;
        won = success;
        // The tension is set to -1 at once, so outside readers see the rite end on the very tick
        // of the result, before the screen closes.
        liveTension = -1f;
        endPressure();
        RitePressure.release(success);
        if (success) {
            play(ModSounds.RITE_RISE.get(), 0.8f, 1.0f);
        } else {
            play(ModSounds.RITE_FRAY.get(), 1.0f, 0.6f);
        }
        // Only one result packet is sent, because the phase leaves PULL before anything can call
        // finish again.
        ModNetwork.sendToServer(new ThreadRiteResultPacket(success));
    }

    private void play(SoundEvent s, float volume, float pitch) {
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(s, pitch, Math.min(1f, volume)));
        }
    }

    @Override
    public void m_7861_() {
        // However the screen goes away, the live tension is cleared and the
        // rite's sound effects end.
        super.m_7861_();
        liveTension = -1f;
        endPressure();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Pressing only counts during PULL. In CHOOSE a left click goes on to the soul cards.
        if (phase == Phase.PULL && button == 0) {
            held = true;
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // The release clears held in every phase, so a press that started during PULL can never
        // leave held stuck on.
        if (button == 0) {
            held = false;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // 32 is the space key code in GLFW.
        if (phase == Phase.PULL && key == 32) {
            held = true;
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7920_(int key, int scan, int mods) {
        if (key == 32) {
            held = false;
        }
        return super.m_7920_(key, scan, mods);
    }

    // ---- Render --------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        // The pressure effects are only drawn in PULL, so the shake and vignette stop at once when
        // the result comes.
        float p = phase == Phase.PULL
                ? Mth.m_14179_(partial, prevPressure, pressure)
                : 0f;
        // The screen shakes with pressure, the beat and tugs.
        float jolt = p * p * 2.6f + beat * p * 1.5f + (tug > 0 ? 1.5f : 0f);
        g.m_280168_().m_85836_();
        if (jolt > 0.05f) {
            // Two unrelated frequencies on x and y, so the shake does not trace a fixed line.
            g.m_280168_().m_252880_(Mth.m_14031_((idle + partial) * 2.9f) * jolt,
                    Mth.m_14089_((idle + partial) * 3.7f) * jolt, 0f);
        }
        super.m_88315_(g, mx, my, partial);
        // The pose is popped before the vignette, so the vignette stays still on the edges while
        // the window shakes.
        g.m_280168_().m_85849_();
        // A dark red vignette that deepens with pressure and pulses with
        // the beat.
        if (p > 0.01f) {
            // The vignette is 18% of the screen height at low pressure, up to 50% at full
            // pressure.
            int edge = Math.round(f_96544_ * (0.18f + 0.32f * p));
            VignetteFx.frame(g, f_96543_, f_96544_,
                    Math.round(edge * 0.8f), edge, ((int) (200f * p)) << 24 | 0xa0204, 0.8f);
            if (beat > 0.01f) {
                VignetteFx.frame(g, f_96543_, f_96544_,
                        Math.round(edge * 0.5f), Math.round(edge * 0.6f),
                        ((int) (140f * beat * p)) << 24 | 0x8a0a08, 0.8f);
            }
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        ReUi.window(g, x, y, W, H, ACCENT, VintageUi.glass(0x160E08, 191), VintageUi.glass(0x1C1410, 191));
        g.m_280024_(x + 3, y + 3, x + W - 3, y + 33, ReUi.dim(ACCENT, 0.30f), VintageUi.glass(0x160E08, 191));
        g.m_280024_(x + 8, y + 31, x + W - 8, y + 33, ReUi.rgb(ACCENT), ReUi.alpha(ACCENT, 0));

        // While choosing, only a small wheel spins in the header.
        float angle = Mth.m_14179_(partial, prevWheelAngle, wheelAngle);
        if (phase == Phase.CHOOSE) {
            spin(g, x + W - 24, y + 17, 11, angle);
            return;
        }

        // The hub on the left, the soul on the right, rising as the pull
        // progresses.
        float t = Mth.m_14179_(partial, prevTension, tension);
        int wx1 = x + 64, wy = y + 108;
        int ox = x + 196, oy = y + 186;

        // Tug: the soul shakes while the reel pulls back.
        int tug2 = tug > 0 ? (int) (2f * Mth.m_14031_(ticks * 2.1f)) : 0;
        // 70 pixels of rise over the full pull. It goes further during a won ending as progress
        // climbs toward 1.25.
        int py = (int) (oy - progress * 70f) + tug2;

        float[] m = beats(partial);
        rings(g, wx1, wy, partial, m);

        // The wheel on the hub, dimmed and recoiling with the dial.
        g.m_280246_(m[1], m[1], m[1], 1f);
        // The wheel is tinted by the dial's brightness, and the recoil is amplified 1.6x when
        // added to the wheel's angle.
        spin(g, wx1, wy, 32, angle + m[2] * 1.6f);
        g.m_280246_(1f, 1f, 1f, 1f);

        // Countdown in seconds; the digits flicker in the last five.
        if (phase == Phase.PULL) {
            // Ceiling to whole seconds: 500 ticks shows 25, and 1 tick left still shows 01.
            int left = Math.max(0, (500 - ticks + 19) / 20);
            String secs = String.format("%02d", Math.min(99, left));
            boolean last = left <= 5;
            float[] bright = { 1f, 1f };
            if (last) {
                for (int i = 0; i < 2; i++) {
                    // In the last five seconds, each digit dims on its own pseudo-random beat, 2
                    // of every 9 steps of the expression.
                    bright[i] = ((idle * 7 + i * 13) % 9) < 2 ? 0.25f : 1f;
                }
            }
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + W - 44, y + 6, 0f);
            g.m_280168_().m_85841_(0.62f, 0.62f, 1f);
            NixieTubes.draw(g, 0, 0, secs,
                    last ? NixieTubes.EMBER : NixieTubes.AMBER, bright, null);
            g.m_280168_().m_85849_();
        }

        if (phase == Phase.SENT && !won) {
            // A snapped thread is drawn as two loose ends.
            thread(g, wx1, wy,
                    (wx1 + ox) / 2 - 10, wy + 30, 0f, 1f);
            thread(g, ox, py, (wx1 + ox) / 2 + 12, py - 8, 0f, 1f);
        } else {
            // A tension of 0 gives full sag, and the line colour follows the strain, so it reddens
            // with the fray.
            thread(g, wx1, wy, ox, py, t, strain);
        }

        // The soul's glow.
        int glow = won ? 0xFFFFE9A0 : (tug > 0 ? 0xFFD0A0FF : 0xFFB8C8FF);
        float there = 1f;
        // A thread under load starts to go: the soul flickers.
        if (phase == Phase.PULL && strain > 0.45f && ((idle * 31 + ticks * 7) % 17) < (strain - 0.45f) * 14f) {
            there = 0.35f;
        }
        for (int r = 13; r > 0; r -= 3) {
            // Squares are drawn from large to small. The alpha rises inward from 40 to 150, so the
            // centre is brightest.
            int a = (int) ((40 + 30 * (13 - r) / 3.0) * there);
            g.m_280509_(ox - r, py - r, ox + r, py + r, (a << 24) | (glow & 0xFFFFFF));
        }
        if (soul != null) {
            if (there < 1f) {
                g.m_280246_(1f, 1f, 1f, there);
            }
            face(g, faceOf(soul), ox - 6, py - 6, 12);
            g.m_280246_(1f, 1f, 1f, 1f);
            g.m_280137_(f_96547_, soul.label(), ox, py + 16, 0xFFE8E0FF);
        }

        // The tension gauge: the band and a marker for the current tension.
        int mx0 = x + W - 26, my0 = y + 46, mh = 136;
        g.m_280509_(mx0 - 1, my0 - 1, mx0 + 11, my0 + mh + 1, ReUi.dim(ACCENT, 0.5f));
        g.m_280509_(mx0, my0, mx0 + 10, my0 + mh, 0xFF1C1610);
        float c = band();
        float hw = halfWidth();
        // The gauge is drawn upside down: tension 1 is at the top. The band's upper edge c + hw
        // therefore gives the smaller y.
        int bandTop = my0 + (int) ((1f - (c + hw)) * mh);
        int bandBot = my0 + (int) ((1f - (c - hw)) * mh);
        g.m_280509_(mx0, bandTop, mx0 + 10, bandBot, 0xC0E0B040);
        int ty = my0 + (int) ((1f - t) * mh);
        // red over the band, blue under it, pale inside
        int markColour = t > c + hw ? 0xFFFF5040 : (t < c - hw ? 0xFF8090C0 : 0xFFFFF4C0);
        g.m_280509_(mx0 - 3, ty - 1, mx0 + 13, ty + 2, markColour);

        // The progress bar along the bottom, the strain bar below it.
        g.m_280509_(x + 16, y + H - 16, x + 16 + 150, y + H - 12, 0xFF2A2012);
        // The bar is capped at 1, because progress can reach 1.25 during a won ending.
        g.m_280509_(x + 16, y + H - 16, x + 16 + (int) (150 * Math.min(1f, progress)), y + H - 12, 0xFFE0B040);
        g.m_280509_(x + 16, y + H - 10, x + 16 + 150, y + H - 8, 0xFF2A1010);
        g.m_280509_(x + 16, y + H - 10, x + 16 + (int) (150 * Math.min(1f, strain)), y + H - 8, 0xFFE04030);
    }

    /** The dial's three animation values: {surge, brightness, recoil}.
     * Until the result they are at rest. After a snap the dial dims out;
     * after a win it surges, then dims with a damped recoil. */
    private float[] beats(float partial) {
        if (phase != Phase.SENT) {
            return new float[] { 0f, 1f, 0f };
        }
        // The tick count after the result plus the partial tick, so the dial's animation is smooth
        // between ticks.
        float t = after + partial;
        if (!won) {
            // After a snap the dial dims linearly to black over 20 ticks.
            return new float[] { 0f, Mth.m_14036_(1f - t / 20f, 0f, 1f), 0f };
        }
        if (t < 6f) {
            return new float[] { t / 6f, 1f + 0.6f * t / 6f, 0f };
        }
        float s = t - 6f;
        // After a win's 6-tick surge, the dial dims from 1 to 0.15 over the next 6 ticks.
        float eye = Mth.m_14179_(Mth.m_14036_(s / 6f, 0f, 1f), 1f, 0.15f);
        // The recoil starts at -9 degrees and dies away with a 1.8-tick time constant while
        // swinging back and forth.
        return new float[] { 0f, eye, -9f * (float) Math.exp(-s / 1.8f) * Mth.m_14089_(s * 1.7f) };
    }

    /** Draws the dial additively: the orb, the three rings, orbiting glyphs
     * and, while pulling, stars spiralling in to the hub. */
    private void rings(GuiGraphics g, int cx, int cy, float partial, float[] m) {
        float e = Mth.m_14036_(progress, 0f, 1f);
        float surge = m[0];
        float k = m[1];
        float recoil = m[2];
        float now = idle + partial;
        // a snapped thread counts as fully frayed
        float frayed = (phase == Phase.SENT && !won) ? 1f : strain;

        // Buffered quads are drawn out before the blend changes, so earlier GUI drawing keeps the
        // normal blend.
        g.m_280262_();
        RenderSystem.enableBlend();
        // With ONE/ONE blending, black in the textures adds nothing. Brightness is set by the tint
        // colour, not by alpha, which is why glow keeps alpha at 1.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);

        // The orb breathes on two detuned sines.
        float pulse = 1f + 0.08f * Mth.m_14031_(now * 0.9f)
                + 0.05f * Mth.m_14031_(now * 2.3f + 1.3f);

        // The orb first, so the rings sit over it. It widens as the pull
        // progresses.
        glow(g, ORB, cx, cy, (30f + 22f * e + 18f * surge) * pulse, 0f, GOLD, (0.22f + 0.35f * e) * k);

        // The rings shift toward red as the thread frays.
        float[][] colour = { PALE, GOLD, AMBER };
        float[] bright = { 0.75f + 0.25f * e, 0.60f + 0.25f * e, 0.50f + 0.20f * e };
        for (int i = 0; i < 3; i++) {
            // A badly frayed dial drops rings out now and then.
            if (frayed > 0.5f && ((idle * 7 + i * 5) % 11) < (frayed - 0.5f) * 10f) {
                continue;
            }
            float a = Mth.m_14179_(partial, prevRingAngle[i], ringAngle[i])
                    + RING_DIR[i] * recoil;
            glow(g, RINGS[i], cx, cy, RING_HALF[i], a,
                    mix(colour[i], RED, frayed * 0.8f),
                    bright[i] * k);
        }

        // Eight glyphs orbiting with the outer ring, each fading in and out
        // on its own period and picking a new glyph every cycle.
        float nowOuter = Mth.m_14179_(partial, prevRingAngle[2], ringAngle[2]);
        for (int q = 0; q < 8; q++) {
            // Periods are 60..99 ticks and differ per glyph, so the glyphs do not fade in step.
            float period = 60f + ((q * 23) % 40);
            float ph = (now + q * 37f) / period;
            int cycle = Mth.m_14143_(ph);
            float f = ph - cycle;
            int h = mixBits(q, cycle);
            // sin, so a glyph fades in from dark and fades back out
            float vis = Mth.m_14031_(3.1415927f * f);
            // The fade is a squared sine and is zero in CHOOSE, so no glyphs are drawn there.
            vis = vis * vis * k * (phase == Phase.CHOOSE ? 0f : 1f);
            if (vis < 0.01f) {
                continue;
            }
            // Each glyph gets a hashed offset of 0..31 degrees, so its place changes each cycle
            // while staying fixed within one.
            float th = (q * 45f + nowOuter * 1.3f + f * 20f + ((h >>> 8) & 31)) * 0.017453292f;
            float r = 45f + f * 5f;
            // floorMod is used because the hash can be negative. It gives cell 0..15 in a 4x4
            // atlas.
            int cell = Math.floorMod(h, 16);
            g.m_280246_(GOLD[0] * vis, GOLD[1] * vis, GOLD[2] * vis, 1f);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx + Mth.m_14089_(th) * r,
                    cy + Mth.m_14031_(th) * r, 0f);
            g.m_280411_(GLYPHS, -5, -5, 10, 10, cell % 4, cell / 4, 1, 1, 4, 4);
            g.m_280168_().m_85849_();
        }

        // Stars spiralling in to the hub, only while pulling and in the
        // surge after a win. Their number grows with the progress.
        if (phase == Phase.PULL || (phase == Phase.SENT && won && after < 6)) {
            // There are 3 stars at rest and up to 10 at full progress, 14 in the surge; the loop
            // caps them at 14.
            float count = 3f + 7f * e + 4f * surge;
            float fl = Mth.m_14179_(partial, prevFlow, flow);
            for (int j = 0; j < 14; j++) {
                float vis = Mth.m_14036_(count - j, 0f, 1f);
                if (vis <= 0f) {
                    break;   // later stars are only dimmer
                }
                // The golden-ratio offset spreads the stars' phases evenly, so they do not arrive
                // at the hub together.
                float ph = fl + j * 0.618034f;
                int cycle = Mth.m_14143_(ph);
                float f = ph - cycle;
                int h = mixBits(100 + j, cycle);
                // from the outer rim to the hub, turning as it goes
                float th = (h & 1023) / 1023f * 6.2831855f
                        - f * (1.1f + ((h >>> 10) & 255) / 255f * 0.6f) * 6.2831855f;
                // The radius goes from 61 at the rim to 3 at the hub, shrinking faster near the
                // end of its path.
                float r = 58f * (float) Math.pow(1f - f, 1.4) + 3f;
                float b = vis * Mth.m_14031_(3.1415927f * f) * (0.35f + 0.65f * f) * k;
                glow(g, STAR, cx + Mth.m_14089_(th) * r,
                        cy + Mth.m_14031_(th) * r, 3f + 2f * f, 0f, PALE, b);
            }
        }

        g.m_280246_(1f, 1f, 1f, 1f);
        // The default blend is put back so the rest of the GUI does not draw additively.
        RenderSystem.defaultBlendFunc();
    }

    /** One dial element, tinted and scaled. {@code k} scales its brightness;
     * nothing is drawn when it is near zero. */
    private static void glow(GuiGraphics g, ResourceLocation tex, float x, float y, float half,
            float deg, float[] rgb, float k) {
        // This also skips elements when k is 0 or negative, as when the snapped dial has fully
        // dimmed.
        if (k <= 0.004f) {
            return;
        }
        // Under additive blending the tint sets the brightness. Each channel is capped at 1,
        // because k goes up to 1.6 in the surge.
        g.m_280246_(Math.min(1f, rgb[0] * k), Math.min(1f, rgb[1] * k), Math.min(1f, rgb[2] * k), 1f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0f);
        if (deg != 0f) {
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(deg));
        }
        // The texture is drawn 128 px wide, so half / 64 scales it to the given half size.
        g.m_280168_().m_85841_(half / 64f, half / 64f, 1f);
        g.m_280411_(tex, -64, -64, 128, 128, 0f, 0f, 1, 1, 1, 1);
        g.m_280168_().m_85849_();
    }

    /** 0 is {@code a}, 1 is {@code b}. */
    private static float[] mix(float[] a, float[] b, float by) {
        return new float[] {
                Mth.m_14179_(by, a[0], b[0]),
                Mth.m_14179_(by, a[1], b[1]),
                Mth.m_14179_(by, a[2], b[2]) };
    }

    /** Deterministic integer hash: the same {@code (salt, cycle)} gives the
     * same value every frame, so a mote's randomness holds for its cycle. */
    private static int mixBits(int salt, int cycle) {
        // The same salt and cycle always give the same value. Distinct salts keep the glyphs
        // (0..7) apart from the stars (100..113).
        int h = salt * -2048144789 + cycle * -1028477387;
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        h ^= h >>> 16;
        return h;
    }

    private static void spin(GuiGraphics g, int cx, int cy, int half, float angle) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(angle));
        g.m_280411_(WHEEL, -half, -half, half * 2, half * 2, 0, 0, 64, 64, 64, 64);
        g.m_280168_().m_85849_();
    }

    /** The thread between the hub and the soul, drawn as a row of dots. It
     * sags when slack and pulls taut as tension rises, and quivers more the
     * worse the fray. Past 0.3 fray, short splinters break off the line;
     * past 0.6, dots start dropping out. */
    private void thread(GuiGraphics g, int x0, int y0, int x1, int y1, float tension, float fray) {
        // Sag shrinks with tension: full at 0, taut at 1.
        float sag = 34f * (1f - tension);
        float shake = fray * 2.5f;
        // There is one dot per pixel of the distance, but at least 8, so a very short thread still
        // shows as a line.
        int steps = (int) Math.max(8, Math.hypot(x1 - x0, y1 - y0));
        // colour goes from gold toward red as fray grows
        int r = (int) Mth.m_14179_(fray, 242, 255);
        int gr = (int) Mth.m_14179_(fray, 201, 96);
        int b = (int) Mth.m_14179_(fray, 76, 48);
        int colour = 0xFF000000 | (r << 16) | (gr << 8) | b;

        for (int i = 0; i <= steps; i++) {
            float s = (float) i / steps;
            float px = Mth.m_14179_(s, x0, x1);
            float py = Mth.m_14179_(s, y0, y1)
                    + sag * 4f * s * (1f - s)                       // parabolic droop
                    + shake * Mth.m_14031_(ticks * 1.7f + i * 0.9f) * Mth.m_14031_(
                            (float) Math.PI * s);

            // Fraying: pseudo-random dot drop, more of it at higher fray.
            if (fray > 0.6f && ((i * 7 + ticks) % 11) < ((fray - 0.6f) * 12f)) {
                continue;
            }
            g.m_280509_((int) px, (int) py, (int) px + 2, (int) py + 2, colour);
            // Splinters: short bent pixels break off the line.
            if (fray > 0.3f && ((i * 13 + 5) % 23) < ((fray - 0.3f) * 10f)) {
                int len = 2 + (i * 7) % 3;
                int dir = (i & 1) == 0 ? 1 : -1;
                g.m_280509_((int) px + dir * len, (int) py - len,
                        (int) px + dir * len + 1, (int) py - len + 1, colour);
                g.m_280509_((int) px + dir, (int) py - 1,
                        (int) px + dir + 1, (int) py, colour);
            }
        }
    }

    /** Minimal formatting for the debt: whole numbers stay whole. */
    private static String fmt(float v) {
        // Whole values show with no decimal point, so 3.0 shows as "3" and 2.5 as "2.5".
        return v == Math.rint(v) ? String.valueOf((int) v) : String.format("%.1f", v);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // No inventory label.
        g.m_280056_(f_96547_, "\u00A76\u00A7l" + f_96539_.getString().toUpperCase(Locale.ROOT),
                12, 9, 0xFFFFFF, false);
        if (f_97732_.debt() > 0f) {
            String owed = Component.m_237110_("screen.seltevan.thread_rite.owed",
                    new Object[] { fmt(f_97732_.debt()) }).getString();
            // The right edge is 240 while choosing and W - 50 otherwise, so the text stays clear
            // of the countdown.
            int right = phase == Phase.CHOOSE ? 12 + 228 : W - 50;
            g.m_280056_(f_96547_, owed, right - f_96547_.m_92895_(owed), 9, 0xFFFF7A6A, false);
        }
        if (phase == Phase.CHOOSE) {
            g.m_280056_(f_96547_, Component.m_237115_("screen.seltevan.thread_rite.choose")
                    .getString(), 12, 21, 0xFFD8C8A0, false);
            List<SoulReviveMenu.ReviveOption> options = f_97732_.options();
            int pages = Math.max(1, (options.size() + PER_PAGE - 1) / PER_PAGE);
            // The page number and the mode lines sit below the grid.
            int by = GRID_TOP + ROWS * (CARD_H + CARD_GAP);
            if (pages > 1) {
                String p = (page + 1) + " / " + pages;
                g.m_280056_(f_96547_, p, (W - f_96547_.m_92895_(p)) / 2, by + 3, 0xFFA08850, false);
            }
            String how = Component.m_237115_(wheel
                    ? "screen.seltevan.thread_rite.gentle"
                    : "screen.seltevan.thread_rite.hard").getString();
            g.m_280056_(f_96547_, how, 12, by + 18, wheel ? 0xFFF2C94C : 0xFFFF9A5A, false);
            g.m_280554_(f_96547_, Component.m_237115_(wheel
                    ? "screen.seltevan.thread_rite.warning_wheel"
                    : "screen.seltevan.thread_rite.warning"), 12, by + 30, 256, 0xFFFF6A5A);
        } else if (phase == Phase.PULL) {
            boolean pulled = tug > 0;
            g.m_280056_(f_96547_, Component.m_237115_(pulled
                            ? "screen.seltevan.thread_rite.tug"
                            : "screen.seltevan.thread_rite.pull")
                    .getString(), 12, 22, pulled ? 0xFFD0A0FF : 0xFFF2C94C, false);
            g.m_280554_(f_96547_, Component.m_237115_("screen.seltevan.thread_rite.pull_hint"),
                    12, 36, 230, 0xFFA09888);
            // A short line about the thread's state.
            String whisper = ticks > 400 ? "Hold on."
                    : strain > 0.75f ? "It's coming apart."
                    : tension > band() + halfWidth() ? "Too hard - it's fraying."
                    : tension < band() - halfWidth() ? "It's slipping."
                    : pressure > 0.55f ? "Don't let go." : "";
            if (!whisper.isEmpty()) {
                // It flickers at high pressure.
                int wa = 0xFF000000 | (pressure > 0.7f && (idle / 3) % 2 == 0 ? 0xFF6A5A : 0xE8C8B0);
                g.m_280056_(f_96547_, "\u00A7o" + whisper, 12, 64, wa, false);
            }
        } else {
            g.m_280056_(f_96547_, Component.m_237115_(won
                            ? "screen.seltevan.thread_rite.returning"
                            : "screen.seltevan.thread_rite.snapped")
                    .getString(), 12, 22, won ? 0xFFFFE9A0 : 0xFFFF6050, false);
        }
    }

    private static ResourceLocation faceOf(SoulReviveMenu.ReviveOption o) {
        return o.isPlayer() ? SoulReviveScreen.playerFace(o.playerId()) : SoulReviveScreen.npcFace(o.npcType());
    }

    private static int accentOf(SoulReviveMenu.ReviveOption o) {
        return o.isPlayer() ? 0xFFE0B040 : SoulReviveScreen.npcAccent(o.npcType());
    }

    /** A face from a 64x64 skin: the head plus its hat layer. */
    private static void face(GuiGraphics g, ResourceLocation skin, int x, int y, int size) {
        // The face is at (8,8) and the hat layer at (40,8), both 8x8 on a 64x64 skin. The hat is
        // drawn second so it sits on top.
        g.m_280411_(skin, x, y, size, size, 8, 8, 8, 8, 64, 64);
        g.m_280411_(skin, x, y, size, size, 40, 8, 8, 8, 64, 64);
    }

    // ---- Soul card -----------------------------------------------------

    private static final int COLS = 2, ROWS = 3;
    /**
     * Six cards fit on a page.
     */
    private static final int PER_PAGE = COLS * ROWS;
    private static final int CARD_W = 125, CARD_H = 34, CARD_GAP = 5;
    private static final int GRID_TOP = 42;

    private int page;

    private final class SoulCard extends Button {
        private final SoulReviveMenu.ReviveOption o;
        private final ResourceLocation skin;
        private final int accent;

        SoulCard(int x, int y, SoulReviveMenu.ReviveOption o, OnPress press) {
            // The label is kept as the button's message even though the card draws its own text.
            super(x, y, CARD_W, CARD_H, Component.m_237113_(o.label()), press, f_252438_);
            this.o = o;
            this.skin = faceOf(o);
            this.accent = accentOf(o);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            Font f = Minecraft.m_91087_().f_91062_;
            boolean hov = m_274382_();
            int bx = m_252754_(), by = m_252907_(), bw = f_93618_, bh = f_93619_;

            // A hovered card breathes in its accent colour.
            float breath = hov ? (0.5f + 0.5f
                    * Mth.m_14031_((ThreadRiteScreen.this.idle + partial) * 0.2f)) : 0f;
            g.m_280024_(bx, by, bx + bw, by + bh,
                    hov ? VintageUi.dim(accent, 0.22f + 0.10f * breath) : 0xFF241809,
                    hov ? 0xFF2A1E0C : 0xFF1A1206);

            int border = hov ? accent : VintageUi.dim(accent, 0.5f);
            g.m_280509_(bx, by, bx + bw, by + 1, border);
            g.m_280509_(bx, by + bh - 1, bx + bw, by + bh, border);
            g.m_280509_(bx, by, bx + 1, by + bh, border);
            g.m_280509_(bx + bw - 1, by, bx + bw, by + bh, border);
            g.m_280509_(bx + 1, by + 1, bx + 3, by + bh - 1, VintageUi.dim(accent, hov ? 1f : 0.7f));

            int fx = bx + 7, fy = by + (bh - 24) / 2;
            g.m_280509_(fx - 1, fy - 1, fx + 25, fy + 25, hov ? accent : 0xFF120A04);
            face(g, skin, fx, fy, 24);

            int tx = fx + 30;
            ReUi.textClamped(g, f, o.label(), tx, by + 8, bw - (tx - bx) - 4, accent);
            String tag = Component.m_237115_(!o.isPlayer()
                    ? "screen.seltevan.thread_rite.islander"
                    : (ThreadRiteScreen.this.wheel
                            ? "screen.seltevan.thread_rite.player"
                            : "screen.seltevan.thread_rite.player_here")).getString();
            g.m_280056_(f, tag, tx, by + 20, VintageUi.dim(accent, 0.65f), false);
        }
    }
}
