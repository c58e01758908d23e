package com.seltevan.mod.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Drawing helpers for the book screens — a shared palette and frame,
 *  title, divider, button and slot pieces. */
public final class BookUi {
    private BookUi() {}

    // Palette ---------------------------------------------------------------
    public static final int GOLD      = 0xFFC9A24A;
    public static final int GOLD_HI   = 0xFFF0D070;
    public static final int GOLD_DIM  = 0xFF8A6E38;
    public static final int TEXT      = 0xFFEADFC4;
    public static final int MUTE      = 0xFF9F8E68;
    public static final int PAGE_TOP  = VintageUi.glass(0x241F15, 0xBF);
    public static final int PAGE_BOT  = VintageUi.glass(0x17120B, 0xBF);
    public static final int SLOT      = VintageUi.glass(0x1B160E, 0xCC);
    public static final int SLOT_HAVE = VintageUi.glass(0x2A2414, 0xCC);
    public static final int CARD      = VintageUi.glass(0x221B11, 0xA6);
    public static final int CARD_HI   = VintageUi.glass(0x332817, 0xA6);
    public static final int SEP       = 0xFF5A4E28;

    /** The shared double-bordered book frame, optionally with a bookmark
     *  ribbon hanging over the top edge. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h,
                             boolean ribbon) {
        // The binding extends 8 px beyond the page on each side, so callers must leave that margin
        // free.
        int cx0 = x - 8, cy0 = y - 8;
        int cx1 = x + w + 8, cy1 = y + h + 8;
        // The drop shadow is offset 4 px right and 5 px down and is drawn first, so the binding
        // covers it.
        g.m_280509_(cx0 + 4, cy0 + 5, cx1 + 4, cy1 + 5, 0x70000000);
        // The outer binding with a gold inner border.
        g.m_280024_(cx0, cy0, cx1, cy1, 0xFF46321D, 0xFF2C1F11);
        g.m_280509_(cx0, cy0, cx1, cy0 + 1, 0xFF6E4C29);   // top-left catch light
        g.m_280509_(cx0, cy1 - 1, cx1, cy1, 0xFF180F08);   // bottom-right shadow
        g.m_280509_(cx0, cy0, cx0 + 1, cy1, 0xFF5C4023);
        g.m_280509_(cx1 - 1, cy0, cx1, cy1, 0xFF180F08);
        // The gold border sits 3 px inside the binding edge.
        rect(g, cx0 + 3, cy0 + 3, cx1 - 3, cy1 - 3, GOLD);
        // The page inside the binding, with a shaded spine strip on the left.
        g.m_280024_(x, y, x + w, y + h, PAGE_TOP, PAGE_BOT);
        rect(g, x, y, x + w, y + h, 0xFF0E0A06);
        g.m_280024_(x, y, x + 6, y + h, 0xFF1B140C, 0xFF120D07); // spine roll
        g.m_280509_(x + 6, y, x + 7, y + h, 0xFF3C2C19);   // spine edge
        // Stitches are spaced every 15 px, start 10 px down and end 8 px before the bottom; a
        // short page gets none.
        for (int s = y + 10; s < y + h - 8; s += 15) { // stitch marks
            g.m_280509_(x + 2, s, x + 4, s + 7, 0xFF6E5A30);
        }
        goldCorner(g, x + 4, y + 4, 1, 1);
        goldCorner(g, x + w - 5, y + 4, -1, 1);
        goldCorner(g, x + 4, y + h - 5, 1, -1);
        goldCorner(g, x + w - 5, y + h - 5, -1, -1);
        if (ribbon) {
            // The ribbon sits 30 px in from the right edge and hangs from 7 px above the page to
            // 27 px below its top.
            int rb = x + w - 30;
            g.m_280509_(rb, y - 7, rb + 7, y + 24, 0xFF8A2A2A);
            g.m_280509_(rb + 2, y - 7, rb + 5, y + 24, 0xFFC24545);
            g.m_280509_(rb, y + 24, rb + 3, y + 27, 0xFF6E2020);
            g.m_280509_(rb + 4, y + 24, rb + 7, y + 27, 0xFF6E2020);
        }
    }

    /** A title plate: gradient fill, gold border and a diamond at each end,
     *  with an optional subtitle below. */
    public static void cartouche(GuiGraphics g, Font font, int x, int y, int w,
                                 String title, String subtitle) {
        int cx = x + w / 2;
        // The width is measured on the text with format codes removed, since § codes take no
        // width, plus 36 px of padding. It is capped at w - 24, leaving room for the end diamonds.
        int cw = Math.min(w - 24, font.m_92895_(strip(title)) + 36);
        int cl = cx - cw / 2, cr = cx + cw / 2;
        int cy0 = y + 4, cy1 = y + 17;
        g.m_280024_(cl, cy0, cr, cy1, 0xFF402F18, 0xFF271C0E);
        rect(g, cl, cy0, cr, cy1, GOLD);
        g.m_280056_(font, "§6◆", cl - 8, cy0 + 3, 0xFFFFFF, false); // terminals
        g.m_280056_(font, "§6◆", cr + 3, cy0 + 3, 0xFFFFFF, false);
        g.m_280137_(font, title, cx, cy0 + 3, 0xFFFFFF);
        if (subtitle != null) {
            g.m_280137_(font, subtitle, cx, y + 20, 0xFFFFFF);
        }
    }

    /** A quiet rule with a centre mark — separates sections. */
    public static void divider(GuiGraphics g, Font font, int x0, int y, int x1) {
        g.m_280509_(x0, y, x1, y + 1, GOLD_DIM);
        int cx = (x0 + x1) / 2;
        g.m_280056_(font, "§6◆", cx - 3, y - 3, 0xFFFFFF, false);
    }

    // Controls --------------------------------------------------------------
    /** The book's button: a gradient plate whose border and label brighten
     *  on hover and dim when disabled. */
    public static void button(GuiGraphics g, Font font, int bx, int by, int bw, int bh,
                              String label, boolean hovered, boolean enabled) {
        // Disabled wins over hovered, so a hovered disabled button still draws dim.
        int top = !enabled ? 0xFF1E1810
                : hovered ? 0xFF4A3618 : 0xFF2E2213;
        g.m_280024_(bx, by, bx + bw, by + bh, top, 0xFF1A130A);
        rect(g, bx, by, bx + bw, by + bh, enabled ? (hovered ? GOLD_HI : GOLD_DIM) : 0xFF3A301C);
        int col = enabled ? (hovered ? GOLD_HI : TEXT) : 0xFF6A5C3A;
        // (bh - 8) / 2 centres text that is 8 px tall.
        g.m_280137_(font, label, bx + bw / 2, by + (bh - 8) / 2, col);
    }
    public static void slot(GuiGraphics g, int sx, int sy, int size, boolean lit, boolean hovered) {
        g.m_280509_(sx, sy, sx + size, sy + size, lit ? SLOT_HAVE : SLOT);
        rect(g, sx, sy, sx + size, sy + size,
                hovered ? GOLD_HI : (lit ? GOLD_DIM : 0xFF332A1A));
        // The hover tint is a translucent gold drawn inside the 1 px border.
        if (hovered) g.m_280509_(sx + 1, sy + 1, sx + size - 1, sy + size - 1, 0x33C9A24A);
    }
    public static void rect(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        // The right and bottom lines lie inside x1 and y1, so the bounds are exclusive like fill.
        g.m_280509_(x0, y0, x1, y0 + 1, c); g.m_280509_(x0, y1 - 1, x1, y1, c);
        g.m_280509_(x0, y0, x0 + 1, y1, c); g.m_280509_(x1 - 1, y0, x1, y1, c);
    }
    /** A corner flourish: a gold L with a bright dot just inside it. */
    private static void goldCorner(GuiGraphics g, int px, int py, int dx, int dy) {
        int len = 8;
        // Min and max order the ends so that negative dx or dy draws the L toward the left or up.
        g.m_280509_(Math.min(px, px + dx * len), py, Math.max(px, px + dx * len), py + 1, GOLD);
        g.m_280509_(px, Math.min(py, py + dy * len), px + 1, Math.max(py, py + dy * len), GOLD);
        g.m_280509_(px + dx * 2, py + dy * 2, px + dx * 2 + 1, py + dy * 2 + 1, GOLD_HI);
    }
    /**
     * Removes each § together with the character after it.
     */
    private static String strip(String s) { return s.replaceAll("§.", ""); }
}
