package com.seltevan.mod.client.hud;

import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.client.sound.AuraMusicHandler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * A soft breathing edge-vignette in the current aura's color, drawn as a GUI
 * overlay while {@link AuraMusicHandler#effectiveActive} is set.
 *
 * <p>The breathing is a pure function of the game tick; each aura fx has its
 * own pulse period, alpha range and edge size.
 */
public final class AuraOverlayRenderer {

    /** Edge-vignette canvas in pixels (each side). */
    private static final int EDGE = 80;
    /** Base alpha of the vignette's solid core (~30%). */
    private static final int BASE_ALPHA = 77;

    private AuraOverlayRenderer() {}

    public static final IGuiOverlay OVERLAY = (gui, g, partialTick, screenW, screenH) -> {
        if (!AuraMusicHandler.effectiveActive) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Per-fx rhythm: pulse period, alpha range and edge size.
        AuraColor.Fx fx = fxOf();
        double period;          // ticks per pulse
        double lo, hi;          // alpha multiplier range
        float edgeMul = 1.0f;   // canvas-size multiplier
        if (fx == AuraColor.Fx.EMBER) {
            period = 10.0; lo = 0.35; hi = 1.0;
            edgeMul = 1.0f;
        } else if (fx == AuraColor.Fx.VOID) {
            period = 26.0; lo = 0.45; hi = 0.95;
            edgeMul = 1.25f;
        } else if (fx == AuraColor.Fx.HALO) {
            period = 18.0; lo = 0.55; hi = 1.0;
        } else if (fx == AuraColor.Fx.PRISM) {
            period = 12.0; lo = 0.40; hi = 1.0;
        } else if (fx == AuraColor.Fx.BLOOM) {
            period = 20.0; lo = 0.55; hi = 0.9;
            edgeMul = 0.9f;
        } else if (fx == AuraColor.Fx.ORBIT) {
            period = 16.0; lo = 0.5; hi = 1.0;
            edgeMul = 0.85f;
        } else if (fx == AuraColor.Fx.SHROUD) {
            period = 40.0; lo = 0.75; hi = 1.0;
            edgeMul = 1.4f;
        } else {
            period = 14.0; lo = 0.45; hi = 1.0;       // Motes
        }

        // Without a level time stands at zero, so the vignette holds one still alpha.
        double t = (mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L) + partialTick;
        // smooth 0..1 wave, eased for a calmer trough and a snappier crest
        double s = 0.5 + 0.5 * Math.sin(t * (2 * Math.PI / period));
        // Squaring the wave keeps mult near lo longer; with lo 0.35, hi 1.0 and s 0.5, mult is
        // 0.5125 and alpha 39.
        double mult = lo + (hi - lo) * (s * s);
        int alpha = (int) (BASE_ALPHA * mult);
        // Guards against a zero alpha, which would draw nothing.
        if (alpha <= 0) return;

        // The aura color's own alpha is masked away and replaced with the pulse alpha.
        int rgb = AuraMusicHandler.effectiveColor & 0x00FFFFFF;
        int solid = (alpha << 24) | rgb;
        // Edge width, capped to a third of the smaller screen side.
        int edge = Math.min((int) (EDGE * edgeMul), Math.min(screenW, screenH) / 3);
        if (edge <= 0) return;
        VignetteFx.frame(g, screenW, screenH, edge, edge, solid, 1.0f);
    };

    /** The live aura's fx (none → Motes). */
    private static AuraColor.Fx fxOf() {
        AuraColor c = AuraMusicHandler.effectiveAura;
        return c != null ? c.fx : AuraColor.Fx.MOTES;
    }
}
