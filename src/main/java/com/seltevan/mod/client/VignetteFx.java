package com.seltevan.mod.client;

import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Screen-edge darkening drawn with gradient fills around the frame.
 */
public final class VignetteFx {

    private VignetteFx() {}

    /**
     * Darken the frame at full screen size: [edgeX]/[edgeY] are the widths of the
     * side and end bands, [sideMul] scales the side bands' alpha.
     */
    public static void frame(GuiGraphics g, int w, int h, int edgeX, int edgeY, int color, float sideMul) {
        int rgb = color & 0x00FFFFFF;
        int a = (color >>> 24) & 0xFF;
        // A fully transparent colour draws nothing.
        if (a <= 0) return;
        int solid = (a << 24) | rgb;
        // Fading to transparent of the same RGB avoids a dark or grey fringe partway through the
        // gradient.
        int clear = rgb;   // same colour at alpha 0 - the gradients must fade by alpha alone
        if (edgeY > 0) {
            g.m_280024_(0, 0, w, edgeY, solid, clear);
            g.m_280024_(0, h - edgeY, w, h, clear, solid);
        }
        if (edgeX > 0) {
            // The gradient runs top to bottom, so the side bands are drawn rotated.
            int sideA = Math.max(0, Math.min(255, (int) (a * sideMul)));
            if (sideA > 0) {
                int sideSolid = (sideA << 24) | rgb;
                g.m_280168_().m_85836_();
                g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-90f)); // left band
                // After a -90° turn, the rectangle (-h..0, 0..edgeX) maps to the left edge, solid
                // at the screen side.
                g.m_280024_(-h, 0, 0, edgeX, sideSolid, clear);
                g.m_280168_().m_85849_();
                g.m_280168_().m_85836_();
                g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(90f));  // right band
                // The +90° turn maps (0..h, -w..-w+edgeX) onto the right edge.
                g.m_280024_(0, -w, h, -w + edgeX, sideSolid, clear);
                g.m_280168_().m_85849_();
            }
        }
    }

    /** ARGB from a tint (rgb) and a 0-1 alpha, clamped to 0-255. */
    public static int argb(float alpha01, int rgb) {
        // Out-of-range alpha is clamped, so 1.2 gives 255 and -0.1 gives 0.
        int a = Math.max(0, Math.min(255, Math.round(alpha01 * 255f)));
        return (a << 24) | (rgb & 0x00FFFFFF);
    }
}
