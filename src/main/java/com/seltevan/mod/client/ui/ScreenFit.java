package com.seltevan.mod.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Scales a screen's whole drawing pass when the panel wouldn't fit the display.
 * ScreenFit supplies the uniform translate-scale-translate transform just before a
 * screen draws, with a paired pop right after; callers transform incoming mouse
 * coords through it so hit tests line up with the scaled widgets.
 */
public final class ScreenFit {
    /** Gap kept around the panel on each side, in pixels. */
    private static final int MARGIN = 4;

    private ScreenFit() {}

    /**
     * The contain-scale for a canvas/panel pair: 1 when the panel already fits with a
     * small margin, shrunk (down to a 0.25 floor) so it fits otherwise.
     */
    public static float scaleFor(int canvasW, int canvasH, int imageW, int imageH) {
        // A non-positive image size returns 1 instead of dividing by zero.
        if (imageW <= 0 || imageH <= 0) return 1.0F;
        float s = Math.min((float) (canvasW - MARGIN * 2) / imageW,
                (float) (canvasH - MARGIN * 2) / imageH);
        // The scale is never above 1 because panels are only shrunk, and never below 0.25 even
        // when the canvas is smaller than the margins.
        return Math.min(1.0F, Math.max(0.25F, s));
    }

    /**
     * Pushes the pose and, when shrinking, scales around the screen's center.
     * Always pair with {@link #pop}.
     */
    public static void push(GuiGraphics g, int canvasW, int canvasH, float scale) {
        g.m_280168_().m_85836_();
        // At a scale of 1 or more the pose is still pushed, so pop() stays balanced.
        if (scale >= 1.0F) return;
        // Scaling is done around the canvas centre: translate to the centre, scale, then translate
        // back.
        g.m_280168_().m_252880_(canvasW / 2.0F, canvasH / 2.0F, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280168_().m_252880_(-canvasW / 2.0F, -canvasH / 2.0F, 0.0F);
    }

    /** Closes a push(). */
    public static void pop(GuiGraphics g) {
        g.m_280168_().m_85849_();
    }

    /** Maps an incoming screen-space x into the scaled panel's coordinate frame. */
    public static double x(double mx, int canvasW, float scale) {
        if (scale >= 1.0F) return mx;
        // This is the inverse of push(). With canvasW 400 and scale 0.5, a mouse x of 150 maps to
        // (150 - 200) / 0.5 + 200 = 100.
        return (mx - canvasW / 2.0) / scale + canvasW / 2.0;
    }

    /** Maps an incoming screen-space y into the scaled panel's coordinate frame. */
    public static double y(double my, int canvasH, float scale) {
        if (scale >= 1.0F) return my;
        return (my - canvasH / 2.0) / scale + canvasH / 2.0;
    }
}
