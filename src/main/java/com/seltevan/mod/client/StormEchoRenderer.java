/*
 * Shows a fading storm quote on the HUD at random intervals while the storm blend is at least
 * 0.05. Once per client tick, onClientTick moves the shared static state and stateTick through
 * IDLE, FADE_IN, HOLD and FADE_OUT. When IDLE ends, pickNextQuote fills currentLines and
 * echoOffsetX. On each frame, OVERLAY only reads that state: it gets an opacity from computeAlpha
 * and passes it to renderEcho.
 */
package com.seltevan.mod.client;

import com.seltevan.mod.client.handler.StormClientEffects;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders occasional eerie echo text while the storm is active.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class StormEchoRenderer {

    /**
     * pickNextQuote splits each entry on \n, so a quote with one \n is drawn as two rows.
     */
    private static final String[] QUOTES = {
        "...the rain went the wrong way.",
        "I remember a world\nwhere time moved forward.",
        "Don't look at the sky.\nIt no longer belongs to us.",
        "Vertin, are you still there?",
        "Something is unraveling\nat the edge of this moment.",
        "The hourglass is broken.\nThe sand falls up.",
        "...I've seen this before.\nOr will I?",
        "Hold on to what you know.",
        "The storm remembers\nwhat you have forgotten.",
        "This timeline ends here.",
        "Every drop of rain\nis a second in reverse.",
        "...she said it would be okay.\nShe lied.",
        "The arcanist walked in.\nThe world walked out.",
        "Time is not a river here.\nIt is a wound.",
        "Do you hear the silence\nbetween the thunder?",
        "I wrote your name\non a wall that no longer exists.",
        "The clocks stopped\nbefore we did.",
        "Run. Not from the storm —\nfrom yourself.",
        "Even the shadows\nare running backwards.",
        "...is anyone else\nstill here?",
        "The storm does not hate you.\nIt simply does not know you.",
        "Phase by phase,\nthe world forgets its shape.",
        "What you remember\nmay not have happened yet.",
        "Breathe. The air still works.\nFor now.",
    };

    /**
     * Phase lengths in client ticks, so one visible echo lasts 50 + 100 + 70 = 220 ticks.
     */
    private static final int FADE_IN_TICKS  = 50;
    private static final int HOLD_TICKS     = 100;
    private static final int FADE_OUT_TICKS = 70;

    private enum EchoState { IDLE, FADE_IN, HOLD, FADE_OUT }

    private static EchoState state = EchoState.IDLE;
    private static int stateTick = 0;
    /**
     * Idle wait before the next echo: 400 ticks the first time, then redrawn after each fade-out.
     */
    private static int idleDuration = 400;

    /**
     * Empty until the first quote is picked, and the overlay skips drawing while it is empty.
     */
    private static String[] currentLines = new String[0];
    private static float echoOffsetX = 0f;
    private static final Random RNG = new Random();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each client tick advances the cycle once.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // The reset leaves idleDuration unchanged, so a full idle wait runs again before the next
        // echo.
        if (mc.f_91073_ == null || mc.m_91104_()) { state = EchoState.IDLE; stateTick = 0; return; }

        // A weak storm cancels any echo in progress, and the overlay checks the same 0.05
        // threshold.
        if (StormClientEffects.getStormBlend() < 0.05f) { state = EchoState.IDLE; stateTick = 0; return; }

        // The counter is incremented before the checks, so FADE_IN ends on the tick where
        // stateTick reaches 50.
        stateTick++;
        switch (state) {
            case IDLE -> {
                if (stateTick >= idleDuration) {
                    // A quote is chosen only here, so the text and offset stay fixed through all
                    // three visible phases.
                    pickNextQuote();
                    state = EchoState.FADE_IN; stateTick = 0;
                }
            }
            case FADE_IN -> {
                if (stateTick >= FADE_IN_TICKS) { state = EchoState.HOLD; stateTick = 0; }
            }
            case HOLD -> {
                if (stateTick >= HOLD_TICKS) { state = EchoState.FADE_OUT; stateTick = 0; }
            }
            case FADE_OUT -> {
                if (stateTick >= FADE_OUT_TICKS) {
                    // nextInt(400) gives 0 to 399, so the next idle wait is 300 to 699 ticks.
                    idleDuration = 300 + RNG.nextInt(400);
                    state = EchoState.IDLE; stateTick = 0;
                }
            }
        }
    }

    private static void pickNextQuote() {
        String raw = QUOTES[RNG.nextInt(QUOTES.length)];
        currentLines = raw.split("\n");
        // nextFloat is in [0, 1), so the offset lies in [-30, 30) pixels; for example, 0.8 gives
        // +18.
        echoOffsetX = (RNG.nextFloat() - 0.5f) * 60f;
    }

    private static float computeAlpha() {
        // Linear ramps: FADE_IN at tick 25 gives 25/50 = 0.5, and FADE_OUT at tick 35 gives 1 -
        // 35/70 = 0.5.
        if (state == EchoState.FADE_IN)  return Math.min(1f, stateTick / (float) FADE_IN_TICKS);
        if (state == EchoState.HOLD)     return 1f;
        if (state == EchoState.FADE_OUT) return Math.max(0f, 1f - stateTick / (float) FADE_OUT_TICKS);
        return 0f;
    }

    public static final IGuiOverlay OVERLAY = (gui, g, partial, sw, sh) -> {
        if (StormClientEffects.getStormBlend() < 0.05f) return;
        if (state == EchoState.IDLE || currentLines.length == 0) return;

        float alpha = computeAlpha();
        // On the first FADE_IN frame stateTick is 0, so alpha is 0 and nothing is drawn.
        if (alpha <= 0.01f) return;

        renderEcho(g, sw, sh, alpha);
    };

    private static void renderEcho(GuiGraphics g, int sw, int sh, float alpha) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91062_ == null) return;

        // Opacity is 0.5 at phase progress 0 and rises by 0.2 per unit up to 1; for example,
        // progress 1 gives 0.7.
        float phaseBoost = Math.min(1f, 0.5f + StormClientEffects.getPhaseProgress() * 0.2f);
        float finalAlpha = alpha * phaseBoost;

        int lineH = mc.f_91062_.f_92710_ + 3;
        int totalH = currentLines.length * lineH;
        // The block is centred on 72% of screen height: if f_92710_ is 9, two rows at sh 480 give
        // 345 - 12 = 333.
        int baseY = (int)(sh * 0.72f) - totalH / 2;

        int centerX = sw / 2 + (int)echoOffsetX;
        int stripPad = 6;
        int maxW = 0;
        for (String line : currentLines) maxW = Math.max(maxW, mc.f_91062_.m_92895_(line));
        int stripX1 = centerX - maxW / 2 - stripPad;
        int stripX2 = centerX + maxW / 2 + stripPad;
        int stripY1 = baseY - 3;
        int stripY2 = baseY + totalH + 1;

        // Alpha fills the top byte of an ARGB int, so full strength gives 68 << 24 over the dark
        // colour.
        int glowAlpha = (int)(finalAlpha * 68f) << 24;
        g.m_280509_(stripX1, stripY1, stripX2, stripY2, glowAlpha | 0x0D0820);

        int textAlphaInt = (int)(finalAlpha * 220) << 24;
        int textColor = textAlphaInt | 0xBBCCFF;
        int shadowAlpha = (int)(finalAlpha * 80) << 24;
        int shadowColor = shadowAlpha | 0x3A2A70;

        for (int i = 0; i < currentLines.length; i++) {
            String line = currentLines[i];
            int textX = centerX - mc.f_91062_.m_92895_(line) / 2;
            int textY = baseY + i * lineH;
            // A row is skipped when its alpha byte is below 4; for example, finalAlpha 0.01 gives
            // a text byte of 2.
            if ((shadowAlpha >>> 24) >= 4) g.m_280056_(mc.f_91062_, line, textX + 1, textY + 1, shadowColor, false);
            if ((textAlphaInt >>> 24) >= 4) g.m_280056_(mc.f_91062_, line, textX, textY, textColor, false);
        }

        float lineAlpha = finalAlpha * 0.4f;
        // Each accent line is 12 pixels long, inset 2 pixels from its side of the strip, at 40% of
        // the final opacity.
        int lineColor = (int)(lineAlpha * 255) << 24 | 0x7B5FD4;
        int lineY = baseY + totalH / 2;
        g.m_280509_(stripX1 + 2, lineY, stripX1 + 14, lineY + 1, lineColor);
        g.m_280509_(stripX2 - 14, lineY, stripX2 - 2, lineY + 1, lineColor);
    }
}
