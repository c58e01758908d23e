/*
 * Draws flight instruments each time the overlay runs, but only while the local player rides a
 * BroomJetEntity in flight mode. The lambda reads speed, pitch, roll, yaw, throttle and fuel, then
 * hands them to private helpers that draw around the screen centre. The speed and altitude stacks
 * share one scrolling tape routine. horizon and headingTape each enable a scissor clip and disable
 * it before returning, and horizon also pushes and pops a pose, so later drawing is unaffected.
 * Two static fields carry speed between calls to smooth the acceleration caret.
 */
package com.seltevan.mod.client.hud;

import com.mojang.math.Axis;
import com.seltevan.mod.broom.BroomFlightModel;
import com.seltevan.mod.broom.BroomStats;
import com.seltevan.mod.client.handler.BroomFlightInput;
import com.seltevan.mod.entity.BroomJetEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Fighter-jet style HUD shown while riding a broom in flight mode: pitch
 * ladder, bank scale, speed and altitude tapes, heading tape, throttle and
 * fuel readouts. Speeds are in blocks per second.
 */
public final class BroomInstrumentOverlay {

    private BroomInstrumentOverlay() {}

    // Instrument colors: green face, dimmed green, amber warning, red alert.
    private static final int HUD = 0xFF4DFF7A;
    private static final int HUD_DIM = 0x994DFF7A;
    private static final int WARN = 0xFFFFC04D;
    private static final int ALERT = 0xFFFF5B5B;

    /** px per degree of pitch ladder. */
    private static final float PX_PER_DEG = 2.6F;
    /** comfortable vertical radius of the instrument face. */
    private static final int LADDER = 92;

    /**
     * Speed from the previous call and the smoothed difference. Only this overlay updates them,
     * and nothing resets them when flight ends.
     */
    private static double lastSpeed = 0;
    private static double accel = 0;

    public static final IGuiOverlay OVERLAY = (gui, graphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        Entity vehicle = mc.f_91074_.m_20202_();
        if (!(vehicle instanceof BroomJetEntity broom) || !broom.isFlightMode()) return;

        int cx = width / 2;
        int cy = height / 2;
        // Movement per tick times 20 ticks per second, so 1.5 blocks per tick reads as 30 b/s.
        double bps = broom.m_20184_().m_82553_() * 20.0;
        double mach = BroomFlightModel.mach(bps);
        float pitch = broom.m_5686_(partialTick);
        float roll = broom.roll(partialTick);
        int throttle = BroomFlightInput.throttle();
        // Throttle at 80 or above counts as afterburner, shown as an amber "AB" instead of "FLT".
        boolean burner = throttle >= 80;
        // smoothed change in speed per tick (display only)
        accel = accel * 0.8 + (bps - lastSpeed) * 0.2;
        lastSpeed = bps;

        horizon(graphics, cx, cy, pitch, roll);
        bankScale(graphics, cx, cy, roll);
        datum(graphics, cx, cy);

        speedBlock(graphics, cx - 104, cy, bps, mach);
        // Vertical speed uses the same per-tick to per-second factor of 20 as the speed tape.
        altBlock(graphics, cx + 104, cy, broom.m_20186_(), broom.m_20184_().f_82480_ * 20.0);
        headingTape(graphics, cx, cy - 104, broom.m_5675_(partialTick));

        Font font = mc.f_91062_;
        graphics.m_280056_(font, burner ? "AB" : "FLT", cx - 104, cy + 64,
                burner ? WARN : HUD, false);
        graphics.m_280056_(font, "THR " + throttle, cx - 104, cy + 75, HUD, false);
        int fuel = broom.fuel();
        int pct = BroomStats.fuelPercent(fuel);
        // Red at 10% or less, amber from just above 10 up to 25%, green above that.
        int fuelColor = pct <= 10 ? ALERT : pct <= 25 ? WARN : HUD;
        String fuelText = "FUEL " + BroomStats.fuelPercent(fuel) + "%";
        graphics.m_280056_(font, fuelText, cx + 104 - font.m_92895_(fuelText), cy + 64,
                fuelColor, false);
    };

    /** The pitch ladder: horizon line and rungs every 10°, rotated by roll. */
    private static void horizon(GuiGraphics g, int cx, int cy, float pitch, float roll) {
        // Clips the ladder to a 184-pixel square around the centre, so rotated rungs cannot spill
        // across the tapes.
        g.m_280588_(cx - LADDER, cy - LADDER, cx + LADDER, cy + LADDER);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        // Rotating before the pitch shift tilts the whole ladder about the screen centre, so the
        // rungs slide along the rolled axis.
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-roll));
        // Each rung sits at -deg × 2.6 px, and this shift brings the matching rung to the centre.
        // With pitch -10 the shift is +26, which puts the 10° rung (y = -26) on the datum.
        g.m_280168_().m_252880_(0, -pitch * PX_PER_DEG, 0);

        // horizon line
        g.m_280509_(-LADDER * 2, -1, -20, 1, HUD);
        g.m_280509_(20, -1, LADDER * 2, 1, HUD);
        // Rungs run from -80 to 80 in 10° steps. 0 is skipped because the horizon line stands for
        // it.
        for (int deg = -80; deg <= 80; deg += 10) {
            if (deg == 0) continue;
            int y = Math.round(-deg * PX_PER_DEG);
            int half = 34;
            if (deg > 0) {
                // solid rung (above horizon), with a drop tick
                g.m_280509_(-half, y, -14, y + 1, HUD);
                g.m_280509_(14, y, half, y + 1, HUD);
                g.m_280509_(-half, y, -half + 1, y + 5, HUD);
                g.m_280509_(half - 1, y, half, y + 5, HUD);
            } else {
                // dashed rung (below): three segments a side
                for (int x = -half; x < -14; x += 9)
                    g.m_280509_(x, y, Math.min(x + 5, -14), y + 1, HUD);
                for (int x = 14; x < half; x += 9)
                    g.m_280509_(x, y, Math.min(x + 5, half), y + 1, HUD);
                g.m_280509_(-half, y - 4, -half + 1, y + 1, HUD);
                g.m_280509_(half - 1, y - 4, half, y + 1, HUD);
            }
        }
        g.m_280168_().m_85849_();
        g.m_280618_();

        // pitch numeral, beside the datum
        String p = String.format("%+.0f", -pitch);
        g.m_280056_(Minecraft.m_91087_().f_91062_, p, cx + 44, cy - 4, HUD_DIM, false);
    }

    /** Bank angle arc above center: ticks 15° apart, caret at the current roll. */
    private static void bankScale(GuiGraphics g, int cx, int cy, float roll) {
        int r = LADDER - 6;
        for (int deg : new int[]{-60, -45, -30, -15, 0, 15, 30, 45, 60}) {
            // Subtracting 90° puts 0° straight up, since screen y grows downward, so -30 lands up
            // and to the left.
            double a = Math.toRadians(deg - 90);
            int x = cx + (int) (Math.cos(a) * r);
            int y = cy + (int) (Math.sin(a) * r);
            // Dot half-size is 3 at 0°, 2 at multiples of 30°, and 1 for the 15° and 45° ticks.
            int s = deg == 0 ? 3 : deg % 30 == 0 ? 2 : 1;
            g.m_280509_(x - s, y - s, x + s, y + s, deg == 0 ? HUD : HUD_DIM);
        }
        // current roll caret
        double a = Math.toRadians(-roll - 90.0F);
        int px = cx + (int) (Math.cos(a) * (r - 8));
        int py = cy + (int) (Math.sin(a) * (r - 8));
        int color = Math.abs(roll) > 75.0F ? WARN : HUD;
        g.m_280509_(px - 2, py - 2, px + 3, py + 3, color);
    }

    /** The W datum (boresight) at screen center. */
    private static void datum(GuiGraphics g, int cx, int cy) {
        g.m_280509_(cx - 18, cy, cx - 6, cy + 1, HUD);
        g.m_280509_(cx + 6, cy, cx + 18, cy + 1, HUD);
        g.m_280509_(cx - 6, cy, cx - 5, cy + 5, HUD);
        g.m_280509_(cx + 5, cy, cx + 6, cy + 5, HUD);
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, HUD);
    }

    /** Left stack: speed tape, Mach, linear accel caret. Numbers in b/s. */
    private static void speedBlock(GuiGraphics g, int x, int cy, double bps, double mach) {
        Font font = Minecraft.m_91087_().f_91062_;
        tape(g, x, cy, bps, 10.0);
        String s = String.format("%.0f", bps);
        // Dark translucent box behind the digits, ending 6 px left of the tape.
        g.m_280509_(x - font.m_92895_(s) - 12, cy - 6, x - 6, cy + 6, 0x66000000);
        g.m_280056_(font, s, x - font.m_92895_(s) - 9, cy - 4, HUD, false);
        g.m_280056_(font, "b/s", x - 22, cy - 18, HUD_DIM, false);
        g.m_280056_(font, String.format("M %.2f", mach), x - font.m_92895_(String.format("M %.2f", mach)),
                cy + 12, mach >= 1.0 ? WARN : HUD, false);
        // accel caret under Mach, clamped to ±12 px
        int ax = x - 14 + (int) Mth.m_14008_(accel * 6.0, -12, 12);
        int ay = cy + 26;
        for (int i = 0; i < 4; i++) g.m_280509_(ax - i, ay + i, ax + i + 1, ay + i + 1, HUD);
    }

    /** Right stack: altitude tape, vertical speed. */
    private static void altBlock(GuiGraphics g, int x, int cy, double altitude, double vps) {
        Font font = Minecraft.m_91087_().f_91062_;
        tape(g, x, cy, altitude, 10.0);
        String s = String.format("%.0f", altitude);
        g.m_280509_(x + 6, cy - 6, x + font.m_92895_(s) + 12, cy + 6, 0x66000000);
        g.m_280056_(font, s, x + 9, cy - 4, HUD, false);
        g.m_280056_(font, "m", x + 6, cy - 18, HUD_DIM, false);
        // The sign is always printed, so climbing and falling read +3 and -3.
        String v = String.format("%+.0f", vps);
        g.m_280056_(font, v, x + 6, cy + 12, HUD_DIM, false);
    }

    /** Compass tape along the top, 10° ticks. */
    private static void headingTape(GuiGraphics g, int cx, int y, float yaw) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The +180 maps yaw 0 to heading 180. The wrap gives a value from -180 to 180, and
        // negatives get 360 added.
        float heading = Mth.m_14177_(yaw + 180.0F); // 0 = north
        if (heading < 0) heading += 360;
        int half = LADDER - 6;
        g.m_280588_(cx - half, y - 8, cx + half, y + 12);
        float pxPerDeg = 1.6F;
        // Ticks start at the 10° mark at or below the heading and run ±60°. At heading 47 they
        // cover -20 to 100, and -20 is drawn as 340.
        int base = (int) (Math.floor(heading / 10.0F) * 10);
        for (int d = -60; d <= 60; d += 10) {
            int mark = base + d;
            // 1.6 px per degree, so a mark 10° away sits 16 px off centre.
            int x = cx + Math.round((mark - heading) * pxPerDeg);
            int shown = ((mark % 360) + 360) % 360;
            g.m_280509_(x, y, x + 1, y + (shown % 30 == 0 ? 6 : 3), HUD_DIM);
            if (shown % 30 == 0) {
                // Each 30° mark is labelled with the heading divided by ten, so 90 reads "9".
                String label = String.valueOf(shown / 10);
                g.m_280056_(font, label, x - font.m_92895_(label) / 2, y + 8, HUD, false);
            }
        }
        g.m_280618_();
        // lubber caret
        g.m_280509_(cx - 3, y - 6, cx + 4, y - 5, HUD);
        g.m_280509_(cx - 1, y - 6, cx + 1, y - 1, HUD);
    }

    /** Generic tape column: ticks scrolling past the middle, major every
     *  five steps. */
    private static void tape(GuiGraphics g, int x, int cy, double value, double step) {
        // The column spans 46 px each way, and four steps fill that half. At step 10 this gives
        // 46/40 = 1.15 px per unit.
        int half = LADDER / 2;
        g.m_280509_(x - 1, cy - half, x, cy + half, HUD_DIM);
        double first = Math.floor(value / step) * step;
        for (int i = -4; i <= 4; i++) {
            double v = first + i * step;
            // Larger values sit higher. At value 123 the 120 tick lands 3 px below centre (3.45
            // truncated) and the 130 tick 8 px above.
            int y = cy + (int) ((value - v) * (half / (step * 4.0)));
            if (y < cy - half || y > cy + half) continue;
            // A major tick every five steps, which is 50 at step 10. The abs keeps negative
            // multiples such as -50 major.
            boolean major = Math.abs(v % (step * 5.0)) < 1e-6;
            g.m_280509_(x - 1, y, x + (major ? 7 : 4), y + 1, major ? HUD : HUD_DIM);
        }
    }
}
