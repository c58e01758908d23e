/*
 * Draws a small framed text badge with an optional pixel-art currency mark before the text. It
 * also reports the badge's size, so callers can place it before drawing. width, height and draw
 * share the same border, padding and glyph constants, so a badge laid out from width and height
 * matches what draw paints.
 */
package com.seltevan.mod.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class HudBadge {

    public static final int BG = 0xFF241A0E;
    public static final int EDGE = 0xFF6B5030;
    public static final int SHEEN = 0xFF3B2A17;
    public static final int MARK = 0xFFD9B85C;
    public static final int INK = 0xFFEFE4CA;

    public static final int BORDER = 1;
    public static final int PAD_X = 4;
    public static final int PAD_Y = 3;
    /**
     * GLYPH_H is taken from LINE_H, so the mark is exactly as tall as a text line.
     */
    public static final int LINE_H = 9;
    public static final int GAP = 3;
    public static final int GLYPH_W = 7;
    public static final int GLYPH_H = LINE_H;

    private HudBadge() {
    }

    /**
     * Nine rows of seven cells, matching GLYPH_H and GLYPH_W. Each '#' becomes one pixel of the
     * mark.
     */
    public static final String[] CURRENCY = {
            "...#...",
            ".#####.",
            "#..#..#",
            "#..#...",
            ".#####.",
            "...#..#",
            "#..#..#",
            ".#####.",
            "...#...",
    };

    public static int height() {
        // Example: 2 * (1 + 3) + 9 = 17 pixels.
        return 2 * (BORDER + PAD_Y) + LINE_H;
    }

    /**
     * Example: text 30 pixels wide with the mark gives 30 + 7 + 3 + 2 * (1 + 4) = 50 pixels.
     */
    public static int width(Font font, String text, boolean withMark) {
        int inner = font.m_92895_(text) + (withMark ? GLYPH_W + GAP : 0);
        return 2 * (BORDER + PAD_X) + inner;
    }

    public static void draw(GuiGraphics g, Font font, int x, int y,
                            String text, boolean withMark, int textColour) {
        int w = width(font, text, withMark);
        int h = height();
        // Each fill covers part of the one before. EDGE fills the whole box, BG is inset by BORDER
        // to leave a one-pixel frame, and SHEEN adds a one-pixel row along the inner top.
        g.m_280509_(x, y, x + w, y + h, EDGE);
        g.m_280509_(x + BORDER, y + BORDER, x + w - BORDER, y + h - BORDER, BG);
        g.m_280509_(x + BORDER, y + BORDER, x + w - BORDER, y + BORDER + 1, SHEEN);

        // Content starts inside both the border and the padding. When the mark is drawn, the text
        // moves right by its width plus GAP.
        int cx = x + BORDER + PAD_X;
        int cy = y + BORDER + PAD_Y;
        if (withMark) {
            mark(g, cx, cy);
            cx += GLYPH_W + GAP;
        }
        g.m_280056_(font, text, cx, cy, textColour, false);
    }

    public static void mark(GuiGraphics g, int x, int y) {
        mark(g, x, y, MARK);
    }

    public static void mark(GuiGraphics g, int x, int y, int colour) {
        // Each set cell is drawn as its own one-by-one rectangle at (x + col, y + row).
        for (int row = 0; row < CURRENCY.length; row++) {
            String line = CURRENCY[row];
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == '#') {
                    g.m_280509_(x + col, y + row, x + col + 1, y + row + 1, colour);
                }
            }
        }
    }
}
