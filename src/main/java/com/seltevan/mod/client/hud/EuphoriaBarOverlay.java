package com.seltevan.mod.client.hud;

import com.seltevan.mod.client.data.EuphoriaClientData;
import com.seltevan.mod.config.SelteVanClientConfig;
import com.seltevan.mod.item.EuphoriaResource;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Optional, position/scale-configurable euphoria status bar: a slim segmented
 * bar plus a label strip.
 */
public final class EuphoriaBarOverlay {

    private static final int W = 88;
    private static final int H = 5;
    private static final int LABEL_H = 11;
    /**
     * The label strip sits above the bar, so the bar's own y is blockY + LABEL_H.
     */
    private static final int BLOCK_H = H + LABEL_H; // bar + the label strip above it

    /** Extra clearance above the vanilla hotbar band when a bottom anchor collides with it. */
    private static final int HOTBAR_CLEARANCE = 36;
    /** Width of the vanilla hotbar strip. */
    private static final int HOTBAR_W = 182;

    private static final float CHAT_FADE = 0.18f;

    private EuphoriaBarOverlay() {}

    public static final IGuiOverlay OVERLAY = (gui, g, partialTick, screenW, screenH) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_()) {
            return;
        }
        if (!SelteVanClientConfig.EUPHORIA_BAR_SHOW.get() || !EuphoriaClientData.valid()) {
            return;
        }

        float a = EuphoriaClientData.alpha(partialTick);
        if (mc.f_91080_ instanceof ChatScreen) {
            a *= CHAT_FADE;
        }
        if (a <= 0.01f) {
            return;
        }

        EuphoriaResource.Kind kind = EuphoriaClientData.kind();
        int value = EuphoriaClientData.value();
        int cap = EuphoriaClientData.cap();
        int readyAt = EuphoriaClientData.readyAt();
        boolean ready = EuphoriaClientData.ready();

        double scale = SelteVanClientConfig.EUPHORIA_BAR_SCALE.get();
        SelteVanClientConfig.Corner corner = SelteVanClientConfig.EUPHORIA_BAR_CORNER.get();
        int ox = SelteVanClientConfig.EUPHORIA_BAR_OFFSET_X.get();
        int oy = SelteVanClientConfig.EUPHORIA_BAR_OFFSET_Y.get();

        boolean right = corner == SelteVanClientConfig.Corner.TOP_RIGHT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;
        boolean bottom = corner == SelteVanClientConfig.Corner.BOTTOM_LEFT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;

        // Lay out in the scaled coordinate space.
        double avail = 1.0 / scale;
        int vw = (int) (screenW * avail);
        int vh = (int) (screenH * avail);
        // For right corners, the X offset is measured inward from the right edge.
        int blockX = right ? vw - W - ox : ox;
        // For bottom corners, the block is also lifted above the hotbar when the two overlap
        // horizontally.
        int blockY = bottom ? vh - BLOCK_H - oy - hotbarClearance(blockX, vw, scale) : oy;
        int x = blockX;
        int y = blockY + LABEL_H;

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_((float) scale, (float) scale, 1f);

        // The & 0xFF keeps an alpha above 1 from spilling into the colour bits; argb still imposes
        // its floor of 5.
        int alpha = ((int) (a * 255)) & 0xFF;
        int tint = kind.color & 0xFFFFFF;

        // backdrop + accent rim
        g.m_280509_(x - 2, y - 2, x + W + 2, y + H + 2, argb((int) (a * 0.62f * 255), 0x05070B));
        g.m_280509_(x - 1, y - 1, x + W + 1, y + H + 1, argb((int) (a * 0.35f * 255), tint));

        // segmented fill, one tick per charge; a continuous fill when there are too many segments
        if (cap > 0 && cap <= maxSegments(scale)) {
            for (int i = 0; i < value && i < cap; i++) {
                int x0 = x + (W * i) / cap;
                int x1 = x + (W * (i + 1)) / cap;
                // Leaving off one pixel makes the gaps between ticks; the max keeps every tick at
                // least 1 px wide.
                g.m_280509_(x0, y, Math.max(x0 + 1, x1 - 1), y + H, argb(alpha, tint));
            }
        } else if (cap > 0) {
            int filled = (int) (W * Math.min(1f, value / (float) cap));
            g.m_280509_(x, y, x + filled, y + H, argb(alpha, tint));
        }

        // readiness marker: a tick at the ready threshold
        if (readyAt > 0 && readyAt < cap) {
            int mx = x + (W * readyAt) / cap;
            g.m_280509_(mx, y - 2, mx + 1, y + H + 2, argb((int) (a * 0.85f * 255), ready ? 0xFFFFFF : 0xBFB6A2));
        }

        // ready: whole-bar edge outline
        if (ready) {
            int glow = argb((int) (a * 0.9f * 255), 0xFFFFFF);
            g.m_280509_(x - 1, y - 1, x + W + 1, y, glow);
            g.m_280509_(x - 1, y + H, x + W + 1, y + H + 1, glow);
            g.m_280509_(x - 1, y, x, y + H, glow);
            g.m_280509_(x + W, y, x + W + 1, y + H, glow);
        }

        // Label strip above the bar: kind name on the left, count right-aligned to the bar end.
        Font font = mc.f_91062_;
        String name = kind.display;
        String count = value + "/" + cap;
        int labelA = ((int) (a * (ready ? 255 : 200))) & 0xFF;
        g.m_280056_(font, name, x, blockY, argb(labelA, ready ? 0xFFFFFF : tint), false);
        g.m_280056_(font, count, x + W - font.m_92895_(count), blockY, argb(labelA, 0xC8C2D4), false);

        g.m_280168_().m_85849_();
    };

    /**
     * Lift the bar above the vanilla hotbar only when it would horizontally
     * overlap the hotbar's band. Returns scaled-space px.
     */
    private static int hotbarClearance(int blockX, int vw, double scale) {
        int hotbarLeft = (vw - HOTBAR_W) / 2;
        int hotbarRight = hotbarLeft + HOTBAR_W;
        boolean overlaps = blockX < hotbarRight && blockX + W > hotbarLeft;
        if (!overlaps) {
            return 0;
        }
        // Dividing by the scale gives a constant 36 screen pixels; at scale 2 it comes to 18
        // scaled pixels.
        return (int) Math.round(HOTBAR_CLEARANCE / scale);
    }

    /** Segment budget: 16 ticks at scale 1, scaling with the bar's scale. */
    private static int maxSegments(double scale) {
        return (int) Math.round(16.0 * scale);
    }

    private static int argb(int alpha, int rgb) {
        // Alpha is never below 5, so fully faded pieces are still sent with a faint alpha instead
        // of zero.
        int a = Math.max(5, Math.min(255, alpha));
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
