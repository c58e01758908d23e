/*
 * Draws the game year from YearClientData as a nixie dial in a configurable corner, with digits
 * the Storm Syndrome may garble. Each frame the real year is compared with the previous one held
 * in shown, and change times are stamped in CHANGED to drive a fade-in for each digit. Positions
 * that garble altered flicker dimly. The position comes from the corner and offsets, a jitter, the
 * hotbar clearance in bottom corners, and the almanac's unfolded height when both share a corner.
 * height() is public so the syndrome clock can stack below the dial.
 */
package com.seltevan.mod.client.hud;

import com.seltevan.mod.client.data.StormAlmanacClient;
import com.seltevan.mod.client.data.YearClientData;
import com.seltevan.mod.client.handler.StormClientEffects;
import com.seltevan.mod.client.storm.StormSyndromeClient;
import com.seltevan.mod.client.ui.NixieTubes;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

// Циферблат игрового года на nixie-колбах. Сменившаяся цифра разгорается,
// искажённые Синдромом цифры мигают тускло.
public final class YearHudOverlay {

    /** Отступ над хотбаром в нижних углах. */
    private static final int HOTBAR_CLEARANCE = 36;

    /** Масштаб циферблата. */
    private static final float SCALE = 0.5f;

    /** Время разгорания сменившейся цифры, мс. */
    private static final long STRIKE_MS = 700L;

    /** Отступ плинтуса. */
    private static final int PLINTH = 4;

    private YearHudOverlay() {
    }

    /** Когда сменилась каждая позиция (мс). */
    private static final long[] CHANGED = new long[8];
    private static String shown = "";

    public static int height() {
        // Dial height in screen pixels: round(37 * 0.5) + 1 = 19 + 1 = 20.
        return Math.round(37 * SCALE) + 1;
    }

    private static int width(String text) {
        // Tube width plus the plinth margin on both sides, converted to screen pixels by SCALE.
        return Math.round((NixieTubes.width(text) + PLINTH * 2) * SCALE);
    }

    public static final IGuiOverlay OVERLAY = (gui, g, partialTick, screenW, screenH) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // Прячемся вместе с HUD (F1) и на отладочном экране.
        if (mc.f_91066_.f_92062_) {
            return;
        }
        if (mc.f_91066_.f_92063_) {
            return;
        }
        // Пока идёт Year Reel, виджет не показывается.
        if (YearClientData.reelRunning) {
            return;
        }
        if (!SelteVanClientConfig.YEAR_HUD_SHOW.get()) {
            return;
        }

        // Синдром может исказить отдельные цифры года.
        String year = Integer.toString(YearClientData.year);
        String text = StormSyndromeClient.garble(year);

        long now = System.currentTimeMillis();
        // Change times track the real year rather than the garbled text, so garbling never
        // restarts the fade; positions past the eighth have no slot and count as settled.
        for (int i = 0; i < year.length() && i < CHANGED.length; i++) {
            if (i >= shown.length() || shown.charAt(i) != year.charAt(i)) {
                CHANGED[i] = now;
            }
        }
        shown = year;

        // Сменившаяся цифра разгорается; искажённые мигают тускло.
        float[] bright = new float[text.length()];
        for (int i = 0; i < text.length(); i++) {
            float strike = i < CHANGED.length
                    ? Mth.m_14036_((now - CHANGED[i]) / (float) STRIKE_MS, 0f, 1f) : 1f;
            // Squaring the progress makes the glow start slowly: halfway through, at 350 ms,
            // brightness is 0.25 + 0.75*0.25 ≈ 0.44.
            bright[i] = 0.25f + 0.75f * strike * strike;
            if (i >= year.length() || text.charAt(i) != year.charAt(i)) {
                // A garbled or extra position lights at 0.55 in one 70 ms step out of five, offset
                // by 3 per position, and sits at 0.08 otherwise.
                bright[i] = (now / 70L + i * 3L) % 5L == 0L ? 0.55f : 0.08f;
            }
        }

        int w = width(text);
        int x = SelteVanClientConfig.YEAR_HUD_OFFSET_X.get();
        int y = SelteVanClientConfig.YEAR_HUD_OFFSET_Y.get();
        SelteVanClientConfig.Corner corner = SelteVanClientConfig.YEAR_HUD_CORNER.get();
        boolean right = corner == SelteVanClientConfig.Corner.TOP_RIGHT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;
        boolean bottom = corner == SelteVanClientConfig.Corner.BOTTOM_LEFT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;
        // In right corners the offset is measured from the right edge, minus the dial width;
        // jitter(4) shakes the horizontal position only.
        x = (right ? screenW - w - x : x) + StormSyndromeClient.jitter(4);
        // Bottom corners measure from the screen bottom and keep HOTBAR_CLEARANCE above the
        // hotbar.
        y = bottom ? screenH - height() - y - HOTBAR_CLEARANCE : y;

        // Если альманах открыт в том же углу, сдвигаемся на его высоту.
        if (StormAlmanacClient.isOpen()
                && SelteVanClientConfig.ALMANAC_CORNER.get() == corner) {
            float a = StormAlmanacClient.fold(partialTick);
            // The shift grows with fold(partialTick), so the dial slides as the almanac opens,
            // moving up in bottom corners and down in top ones.
            int dial = Math.round(66 * SelteVanClientConfig.ALMANAC_SCALE.get().floatValue() * a);
            y += bottom ? -dial : dial;
        }

        g.m_280168_().m_85836_();
        // Translating before scaling keeps x and y in screen pixels, while the tubes drawn at
        // (PLINTH, 0) are halved.
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(SCALE, SCALE, 1f);
        NixieTubes.plinth(g, PLINTH, 0, NixieTubes.width(text));
        // Ember tubes while the server reports a storm, amber otherwise.
        NixieTubes.draw(g, PLINTH, 0, text,
                StormClientEffects.serverStormActive ? NixieTubes.EMBER : NixieTubes.AMBER,
                bright, null);
        g.m_280168_().m_85849_();
    };
}
