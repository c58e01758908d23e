/*
 * Draws a mm:ss countdown on nixie tubes from the tick count in StormCountdownClient. It shows
 * during the warning and, if the config allows, during the storm itself. Each frame, render turns
 * ticks into text and compares it with the previous frame's text held in shown, stamping
 * per-position change times in CHANGED. It then derives a brightness for each tube and draws the
 * plinth, tubes and caption inside a scaled pose. Because shown starts empty, the first frame
 * treats every position as freshly changed, so all of them fade in.
 */
package com.seltevan.mod.client.hud;

import com.seltevan.mod.client.data.StormCountdownClient;
import com.seltevan.mod.client.ui.NixieTubes;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

// Отсчёт времени до шторма (или до его конца) на nixie-колбах.
public final class StormCountdownOverlay {

    private StormCountdownOverlay() {
    }

    public static final IGuiOverlay OVERLAY = StormCountdownOverlay::render;

    /**
     * Extra lift, in scaled units, applied only in the bottom corners so the tubes sit above the
     * hotbar.
     */
    private static final int HOTBAR_CLEARANCE = 40;
    /** Последние 10 секунд — тревожный режим: другой цвет и пульсация. */
    private static final int URGENT_SECONDS = 10;
    /** Время разгорания сменившейся цифры, мс. */
    private static final long STRIKE_MS = 140L;

    /** Последний показанный текст. */
    private static String shown = "";
    /** Когда сменилась каждая позиция (мс). */
    private static final long[] CHANGED = new long[5];

    /**
     * Returns early when the timer is switched off or no countdown runs. It also returns when the
     * world or player is missing, when the f_92062_ option flag is set, or outside the warning
     * unless the during-storm option is on.
     */
    private static void render(Gui gui, GuiGraphics g, float partialTick, int w, int h) {
        if (!SelteVanClientConfig.STORM_TIMER_SHOW.get()) {
            return;
        }
        if (!StormCountdownClient.isCounting()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        if (mc.f_91066_.f_92062_) {
            return;
        }
        boolean warning = StormCountdownClient.isWarning();
        // Вне предупреждения таймер виден только во время шторма и только если
        // игрок это включил.
        if (!warning && !SelteVanClientConfig.STORM_TIMER_DURING_STORM.get()) {
            return;
        }

        int ticks = StormCountdownClient.ticksLeft();
        // Ticks round up to whole seconds, so the display reaches 00:00 only at zero. For example,
        // 1201 ticks gives (1201+19)/20 = 61 s, shown as 01:01, and a single tick still shows
        // 00:01.
        int totalSeconds = (ticks + 19) / 20;
        // Minutes are capped at 99, keeping the minute field at two digits; the seconds field is
        // unaffected.
        int shownMinutes = Math.min(99, totalSeconds / 60);
        String text = String.format("%02d:%02d", shownMinutes, totalSeconds % 60);

        // Запоминаем момент смены каждой цифры — от него идёт вспышка.
        long now = System.currentTimeMillis();
        // Positions past the old text's length count as changed, as on the first frame.
        for (int i = 0; i < text.length(); i++) {
            if (i >= shown.length() || shown.charAt(i) != text.charAt(i)) {
                CHANGED[i] = now;
            }
        }
        shown = text;

        SelteVanClientConfig.Corner corner = SelteVanClientConfig.STORM_TIMER_CORNER.get();
        float scale = SelteVanClientConfig.STORM_TIMER_SCALE.get().floatValue();
        int offX = SelteVanClientConfig.STORM_TIMER_OFFSET_X.get();
        int offY = SelteVanClientConfig.STORM_TIMER_OFFSET_Y.get();
        boolean bottom = corner == SelteVanClientConfig.Corner.BOTTOM_LEFT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;
        boolean right = corner == SelteVanClientConfig.Corner.TOP_RIGHT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;

        int tw = NixieTubes.width(text);
        int fullH = 4 + 46;
        // Координаты считаются в масштабированном пространстве.
        int sw = Math.round(w / scale);
        int sh = Math.round(h / scale);
        // Right corners measure the offset from the scaled right edge. For example, width 854 at
        // scale 2 gives sw 427, so x = 427 - offX - tw - 4.
        int x = right ? sw - offX - tw - 4 : offX + 4;
        int y = bottom ? sh - offY - HOTBAR_CLEARANCE - fullH : offY + 2;

        // Game time in seconds, including partialTick, drives the pulse. In the last ten seconds
        // the two sine waves, mixed 0.65/0.35, keep pulse between 0.44 and 1.0.
        float t = (mc.f_91073_.m_46467_() + partialTick) / 20.0F;
        boolean urgent = totalSeconds <= URGENT_SECONDS;
        // На пороге свет горит неровно и слегка дрожит.
        float pulse = urgent
                ? 0.72F + 0.28F * (Mth.m_14031_(t * 5.5F) * 0.65F + Mth.m_14031_(t * 8.9F) * 0.35F)
                : 1.0F;

        float[] bright = new float[text.length()];
        for (int i = 0; i < text.length(); i++) {
            // Сменившаяся цифра разгорается за STRIKE_MS.
            float strike = Mth.m_14036_((now - CHANGED[i]) / (float) STRIKE_MS, 0.0F, 1.0F);
            // A changed digit starts at 0.35 brightness and rises linearly to full over STRIKE_MS,
            // and the result is then scaled by pulse.
            bright[i] = (0.35F + 0.65F * strike) * pulse;
            if (text.charAt(i) == ':') {
                // The colon ignores the fade and blinks: full pulse on even seconds, 0.3 of it on
                // odd ones.
                bright[i] = (totalSeconds & 1) == 0 ? pulse : 0.3F * pulse;
            }
        }

        // The push and pop bracket the scale so it does not carry into later HUD layers, which is
        // why x and y were computed in scaled space.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        NixieTubes.plinth(g, x, y, tw);
        NixieTubes.draw(g, x, y, text, urgent ? NixieTubes.EMBER : NixieTubes.AMBER, bright, null);
        // The caption is centered under the tubes, 40 units below their top, and uses a warmer
        // color while the storm is still coming.
        String label = warning ? "THE STORM LANDS IN" : "THE STORM PASSES IN";
        g.m_280056_(mc.f_91062_, label,
                x + (tw - mc.f_91062_.m_92895_(label)) / 2, y + 34 + 6,
                warning ? 0xFFE8B070 : 0xFFB8A890, false);
        g.m_280168_().m_85849_();
    }
}
