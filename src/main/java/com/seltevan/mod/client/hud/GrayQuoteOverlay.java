package com.seltevan.mod.client.hud;

import com.seltevan.mod.client.data.GrayQuoteClientState;
import com.seltevan.mod.event.GraySubtitles;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Renders Gray's subtitle stream as bottom-center text, fading each cue in
 * and out. Pulled per-frame from {@link GrayQuoteClientState}.
 *
 * <p>If no quote is active, this overlay draws nothing.
 */
public final class GrayQuoteOverlay {

    private static final int FADE_TICKS = 8;
    private static final int Y_OFFSET_ABOVE_HOTBAR = 70;

    private GrayQuoteOverlay() {}

    public static final IGuiOverlay OVERLAY = (gui, g, partialTick, screenW, screenH) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        // Only the player is checked for null; the level is used directly, both here and below.
        GrayQuoteClientState.Active active = GrayQuoteClientState.get(mc.f_91073_.m_46467_());
        if (active == null) return;

        int elapsed = (int) (mc.f_91073_.m_46467_() - active.startTick());
        GraySubtitles.Cue cue = active.quote().subtitles().cueAt(elapsed);
        if (cue == null) return;

        int intoCue = elapsed - cue.startTick();
        int alpha = 255;
        // With 8 fade ticks, alpha is 0 at tick 0, 127 at tick 4, and ramps down in the same way
        // over the last 8 ticks of holdTicks.
        if (intoCue < FADE_TICKS) {
            alpha = (255 * intoCue) / FADE_TICKS;
        } else if (intoCue > cue.holdTicks() - FADE_TICKS) {
            alpha = (255 * (cue.holdTicks() - intoCue)) / FADE_TICKS;
        }
        // Cues shorter than two fade lengths can produce values out of range or zero; the clamp
        // and the early return deal with those.
        alpha = Math.max(0, Math.min(255, alpha));
        if (alpha <= 0) return;

        String text = cue.text();
        int width = mc.f_91062_.m_92895_(text);
        int x = (screenW - width) / 2;
        int y = screenH - Y_OFFSET_ABOVE_HOTBAR;
        // White text with drop shadow; alpha computed per cue.
        int color = (alpha << 24) | 0xFFFFFF;
        g.m_280056_(mc.f_91062_, text, x, y, color, true);
    };
}
