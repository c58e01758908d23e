package com.seltevan.mod.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * shared drawing primitives for the game uis:
 * one rgb accent hue drives every surface of a screen. the screen supplies its own hue.
 *
 * all colors are 0xAARRGGBB so they drop straight into GuiGraphics fill calls.
 */
public final class ThemeUi {

    private ThemeUi() {}

    /** dark panel body with a dimmed accent border and a bright 2px accent header strip */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int accent, int body) {
        // soft outer shadow so the panel lifts off the page
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0x66000000);
        // Body is drawn after the shadow so the shadow shows only in the 2px ring outside the
        // panel.
        g.m_280509_(x, y, x + w, y + h, body);
        // bright header strip in the accent hue
        g.m_280509_(x, y, x + w, y + 2, accent);
        // single-pixel border, dimmer than the accent so content stays focal
        int edge = dim(accent, 0.4f);
        // Border covers bottom, left and right only; the top edge is left to the 2px accent header
        // so it is not overdrawn in the dim color.
        g.m_280509_(x, y + h - 1, x + w, y + h, edge);
        g.m_280509_(x, y, x + 1, y + h, edge);
        g.m_280509_(x + w - 1, y, x + w, y + h, edge);
    }

    /** an inset sub-panel with a dimmed accent outline */
    public static void inset(GuiGraphics g, int x0, int y0, int x1, int y1, int accent) {
        g.m_280509_(x0, y0, x1, y1, 0xFF0C0C10);
        rect(g, x0, y0, x1, y1, dim(accent, 0.55f));
    }

    /** thin accent divider line across a panel */
    public static void divider(GuiGraphics g, int x0, int y, int x1, int accent) {
        g.m_280509_(x0, y, x1, y + 1, dim(accent, 0.45f));
        // A full-accent 16px segment centered on the dim line; integer division shifts it left by
        // at most one pixel on odd widths.
        g.m_280509_((x0 + x1) / 2 - 8, y, (x0 + x1) / 2 + 8, y + 1, accent);
    }

    /** a button: dimmed accent fill, brighter when hovered, with an accent bottom bar */
    public static void button(GuiGraphics g, Font font, int bx, int by, int bw, int bh,
                              int accent, String label, boolean hov, boolean enabled) {
        int body = enabled
                ? (hov ? dim(accent, 0.42f) : dim(accent, 0.24f))
                : 0xFF1A1A20;
        g.m_280509_(bx, by, bx + bw, by + bh, body);
        // bottom accent bar always visible -> the button reads as "colored" at rest
        g.m_280509_(bx, by + bh - 1, bx + bw, by + bh, enabled ? (hov ? lift(accent) : accent) : dim(accent, 0.3f));
        int tcol = enabled ? (hov ? 0xFFFFFFFF : lift(accent)) : 0xFF66636E;
        // The label is drawn centered on bx + bw / 2; (bh - 8) / 2 centers text assumed to be 8px
        // tall, so bh of 20 puts it at by + 6.
        g.m_280137_(font, label, bx + bw / 2, by + (bh - 8) / 2, tcol);
    }

    /** a single inventory slot rendered in the hue */
    public static void slot(GuiGraphics g, int sx, int sy, int size, int accent, boolean lit, boolean hov) {
        g.m_280509_(sx, sy, sx + size, sy + size, 0xFF0C0C10);
        rect(g, sx, sy, sx + size, sy + size, hov ? lift(accent) : lit ? accent : dim(accent, 0.4f));
        if (hov) {
            // Low alpha 0x30 tints the slot interior without hiding the item drawn over it.
            g.m_280509_(sx + 1, sy + 1, sx + size - 1, sy + size - 1, withA(accent, 0x30));
        }
    }

    /** hollow rectangle outline */
    public static void rect(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        g.m_280509_(x0, y0, x1, y0 + 1, c);
        g.m_280509_(x0, y1 - 1, x1, y1, c);
        g.m_280509_(x0, y0, x0 + 1, y1, c);
        g.m_280509_(x1 - 1, y0, x1, y1, c);
    }

    /** scale a 0xAARRGGBB color's rgb channels toward black */
    public static int dim(int c, float f) {
        // Each channel is scaled and truncated, so f of 0.4 turns 0xC8 (200) into 80 (0x50); the
        // source alpha is dropped and the result is always opaque.
        int r = (int) (((c >> 16) & 0xFF) * f);
        int g = (int) (((c >> 8) & 0xFF) * f);
        int b = (int) ((c & 0xFF) * f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** brighten toward white — for hovered/highlighted accents */
    public static int lift(int c) {
        // Adds a flat 80 per channel, clamped at 255, so 0xC8 (200) becomes 255 and 0x20 (32)
        // becomes 112; the result is always opaque.
        int r = Math.min(255, ((c >> 16) & 0xFF) + 80);
        int g = Math.min(255, ((c >> 8) & 0xFF) + 80);
        int b = Math.min(255, (c & 0xFF) + 80);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** replace the alpha channel */
    public static int withA(int c, int a) {
        // Alpha is expected in 0 to 255; larger values spill past bit 31 and are lost.
        return (a << 24) | (c & 0xFFFFFF);
    }
}
