package com.seltevan.mod.client;

import com.seltevan.mod.arcanist.AuraColor;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * CLIENT-SIDE: a vignette in the colour of the aura you currently hear,
 * drawn around the screen edges while the centre stays clear. Its alpha
 * pulses with a rhythm and edge depth set by the aura's fx mode.
 * Off entirely when no aura is effective.
 */
public final class AuraOverlayRenderer {

    private AuraOverlayRenderer() {}

    /** How deep the colour reaches in from each edge. */
    private static final int EDGE = 80;
    /** Peak alpha — a mellow wash at the edges. */
    private static final int BASE_ALPHA = 77; // ~30 %

    public static final IGuiOverlay OVERLAY = (gui, g, partialTick, screenW, screenH) -> {
        // The flag is volatile and written by the tick handler, so the overlay reads the latest
        // choice without locking.
        if (!AuraMusicHandler.effectiveActive) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        AuraColor.Fx fx = fxOf();
        // Pulse shape per fx mode: period in ticks, low and high alpha factors.
        double period;
        double lo;
        double hi;
        if (fx == AuraColor.Fx.EMBER) {
            period = 10.0;
            lo = 0.35;
            hi = 1.0;
        } else if (fx == AuraColor.Fx.VOID) {
            period = 26.0;
            lo = 0.45;
            hi = 0.95;
        } else if (fx == AuraColor.Fx.HALO) {
            period = 18.0;
            lo = 0.55;
            hi = 1.0;
        } else if (fx == AuraColor.Fx.PRISM) {
            period = 12.0;
            lo = 0.40;
            hi = 1.0;
        } else if (fx == AuraColor.Fx.BLOOM) {
            period = 20.0;
            lo = 0.55;
            hi = 0.90;
        } else if (fx == AuraColor.Fx.ORBIT) {
            period = 16.0;
            lo = 0.50;
            hi = 1.0;
        } else if (fx == AuraColor.Fx.SHROUD) {
            period = 40.0;
            lo = 0.75;
            hi = 1.0;
        } else {
            period = 14.0;
            lo = 0.45;
            hi = 1.0;
        }
        // World game time plus partialTick gives a smooth phase between ticks; with no level it
        // pulses from time zero.
        double t = (mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L) + partialTick;
        // s runs from 0 to 1 once per period, and squaring it keeps the wash near the low value
        // for longer.
        double s = 0.5 + 0.5 * Math.sin(t * (2.0 * Math.PI / period));
        double mult = lo + (hi - lo) * (s * s);
        // Example: EMBER at the peak gives 77 * 1.0 = 77; at the trough it gives (int)(77 * 0.35)
        // = 26.
        int alpha = (int) (BASE_ALPHA * mult);
        if (alpha <= 0) return;
        // Solid colour at the pulsed alpha; the vignette renderer fades it in.
        int rgb = AuraMusicHandler.effectiveColor & 0xFFFFFF;
        // Only the low 24 bits of the colour are kept, so the pulsed alpha fully replaces any
        // alpha in the stored colour.
        int solid = (alpha << 24) | rgb;
        // Each fx mode sets its own edge depth.
        float edgeMul = 1.0f;
        if (fx == AuraColor.Fx.VOID) edgeMul = 1.25f;
        else if (fx == AuraColor.Fx.ORBIT) edgeMul = 0.85f;
        else if (fx == AuraColor.Fx.BLOOM) edgeMul = 0.90f;
        else if (fx == AuraColor.Fx.SHROUD) edgeMul = 1.40f;
        // The depth is capped at a third of the shorter screen side, so the opposite edges never
        // overlap; e.g. SHROUD is 112 px but 90 px on a 270 px tall screen.
        int edge = Math.min((int) (EDGE * edgeMul), Math.min(screenW, screenH) / 3);
        // A zero depth on a very small window skips drawing entirely.
        if (edge <= 0) return;
        VignetteFx.frame(g, screenW, screenH, edge, edge, solid, 1.0f);
    };

    /** The effective aura's fx mode ({@link AuraColor.Fx}),
     *  or MOTES when there is none. */
    private static AuraColor.Fx fxOf() {
        AuraColor c = AuraMusicHandler.effectiveAura;
        return c != null ? c.fx : AuraColor.Fx.MOTES;
    }
}
