package com.seltevan.mod.client.critter;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared drawing helpers for the critter screens: a stitched leather panel with rivets, headings,
 * list cards, tags, item slots, seams and tick gauges, plus the species colours.
 */
public final class CritterUi {

    private CritterUi() {}

    /** The panel's hide. */
    public static final int LEATHER = 0xF2141D17;
    public static final int LEATHER_LT = 0xF21C2A21;
    /** Its wells: where a control or a slot sits in the hide. */
    public static final int WELL = 0xF00B110D;
    public static final int STITCH = 0xFFB8965A;
    public static final int BRASS = 0xFFD9B66A;
    public static final int BRASS_D = 0xFF6E5A2E;
    /** The card. */
    public static final int CARD = 0xFFE6DDC4;
    public static final int CARD_D = 0xFFB8CA8C;
    public static final int INK = 0xFF2A2418;
    public static final int CREAM = 0xFFEDE5CE;
    public static final int MUTE = 0xFF94A48C;
    public static final int LEAF = 0xFF8FD26A;
    public static final int RED = 0xFFE0705A;
    public static final int AMBER = 0xFFE8C34A;

    private static final String[] PAW = {".#.#.", "#.#.#", ".....", ".###.", "#####", ".###."};

    /** The hide, dithered once, stitched once. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // A shadow 3 pixels past the panel on every side, drawn first so the hide covers its
        // middle.
        g.m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, 0x80000000);
        g.m_280024_(x, y, x + w, y + h, LEATHER_LT, LEATHER);
        // Grain: sparse light and dark specks along the diagonals.
        for (int k = 0; k < w + h; k += 5) {
            // Each k walks one anti-diagonal. The x0/y0 and x1/y1 pairs are its two clamped ends,
            // which keeps every speck inside the panel.
            int x0 = x + Math.max(0, k - h), y0 = y + Math.min(h - 1, k);
            int x1 = x + Math.min(w - 1, k), y1 = y + Math.max(0, k - w);
            // Bits of k/5 space the specks: light on every fourth step, dark two steps after each
            // light one.
            if ((k / 5 & 3) == 0) g.m_280509_(x0, y0, x0 + 1, y0 + 1, 0x10FFFFFF);
            if ((k / 5 & 3) == 2) g.m_280509_(x1, y1, x1 + 1, y1 + 1, 0x0C000000);
        }
        g.m_280509_(x, y, x + w, y + 1, 0xFF0A0F0B);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF0A0F0B);
        g.m_280509_(x, y, x + 1, y + h, 0xFF0A0F0B);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0xFF0A0F0B);
        stitch(g, x + 4, y + 4, x + w - 4, y + h - 4);
        for (int[] c : new int[][] {{x + 2, y + 2}, {x + w - 5, y + 2}, {x + 2, y + h - 5}, {x + w - 5, y + h - 5}}) {
            rivet(g, c[0], c[1]);
        }
    }

    /** A thread rectangle: 3 on, 2 off, the same measure everywhere it appears. */
    public static void stitch(GuiGraphics g, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x += 5) {
            // The Math.min stops the last 3-pixel dash at the edge instead of running past the
            // corner.
            g.m_280509_(x, y0, Math.min(x + 3, x1), y0 + 1, STITCH);
            g.m_280509_(x, y1 - 1, Math.min(x + 3, x1), y1, STITCH);
        }
        for (int y = y0; y < y1; y += 5) {
            g.m_280509_(x0, y, x0 + 1, Math.min(y + 3, y1), STITCH);
            g.m_280509_(x1 - 1, y, x1, Math.min(y + 3, y1), STITCH);
        }
    }

    /** A brass rivet, lit at the top-left. */
    public static void rivet(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 3, y + 3, BRASS_D);
        g.m_280509_(x, y, x + 2, y + 2, BRASS);
        g.m_280509_(x, y, x + 1, y + 1, 0xFFFFF0C0);
    }

    /** A heading: a shadowed card strip with a paw and the title in bold. */
    public static void label(GuiGraphics g, Font font, int x, int y, int w, String title) {
        g.m_280509_(x + 1, y + 1, x + w + 1, y + 14, 0x60000000);
        g.m_280509_(x, y, x + w, y + 13, CARD);
        g.m_280509_(x, y + 12, x + w, y + 13, CARD_D);
        paw(g, x + 4, y + 3, 0xFF5A4A30);
        g.m_280056_(font, "\u00a7l" + title, x + 13, y + 3, INK, false);
    }

    /** A small pixel paw print, drawn from {@link #PAW}. */
    public static void paw(GuiGraphics g, int x, int y, int colour) {
        for (int r = 0; r < PAW.length; r++) {
            for (int c = 0; c < PAW[r].length(); c++) {
                // Each '#' in PAW is one pixel. The r * 1 leaves one screen pixel per row.
                if (PAW[r].charAt(c) == '#') g.m_280509_(x + c, y + r * 1, x + c + 1, y + r + 1, colour);
            }
        }
    }

    /** A list card: faint ruled lines across it, a stripe on the left when hovered or chosen. */
    public static void card(GuiGraphics g, int x, int y, int w, int h, boolean hover, boolean chosen) {
        g.m_280509_(x, y, x + w, y + h, chosen ? 0xF0263A2A : (hover ? 0xF0223026 : 0xF0182219));
        for (int ry = y + 6; ry < y + h - 1; ry += 6) g.m_280509_(x + 2, ry, x + w - 2, ry + 1, 0x0CFFFFFF);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF0C120E);
        if (chosen) g.m_280509_(x, y, x + 2, y + h, LEAF);
        else if (hover) g.m_280509_(x, y, x + 1, y + h, STITCH);
    }

    /** A button tag with a clipped top-left corner; its fill shows its state. */
    public static void tag(GuiGraphics g, Font font, int x, int y, int w, int h, String text,
                           boolean hover, boolean enabled, boolean on, int accent) {
        // State wins over hover: disabled, then on, then hovered, then plain card.
        int face = !enabled ? 0xFF3A3E36 : on ? 0xFFDCEBC8 : (hover ? 0xFFF4ECD6 : CARD);
        g.m_280509_(x + 3, y, x + w, y + h, face);
        // These fills leave the top-left 3x3 corner stepped, giving the clipped look.
        g.m_280509_(x, y + 3, x + 3, y + h, face);
        g.m_280509_(x + 1, y + 2, x + 3, y + 3, face);
        g.m_280509_(x + 2, y + 1, x + 3, y + 2, face);
        g.m_280509_(x, y + h - 1, x + w, y + h, enabled ? CARD_D : 0xFF2A2E26);
        int hy = y + h / 2;
        g.m_280509_(x + 3, hy - 1, x + 5, hy + 1, 0xFF141D17);
        if (on) g.m_280509_(x + w - 4, y + 2, x + w - 2, y + 4, accent);
        // Dark red ink only appears for tags using the RED accent, while hovered or on.
        int ink = !enabled ? 0xFF7A7E72 : (accent == RED && (hover || on) ? 0xFF8A2A1A : INK);
        // Text is centred in the width after a 7-pixel left inset for the notch and dot.
        g.m_280056_(font, text, x + 7 + (w - 9 - font.m_92895_(text)) / 2, y + (h - 8) / 2 + 1, ink, false);
    }

    /** An item slot, edged green when lit. */
    public static void slot(GuiGraphics g, int x, int y, int size, boolean lit, boolean hover) {
        g.m_280509_(x, y, x + size, y + size, WELL);
        g.m_280509_(x, y, x + size, y + 1, 0xFF050805);
        g.m_280509_(x, y, x + 1, y + size, 0xFF050805);
        g.m_280509_(x, y + size - 1, x + size, y + size, lit ? LEAF : BRASS_D);
        g.m_280509_(x + size - 1, y, x + size, y + size, lit ? LEAF : BRASS_D);
        if (hover) g.m_280509_(x + 1, y + 1, x + size - 1, y + size - 1, 0x30FFFFFF);
    }

    /** A horizontal stitched line, measured like the panel's own stitching. */
    public static void seam(GuiGraphics g, int x0, int y, int x1) {
        for (int x = x0; x < x1; x += 5) g.m_280509_(x, y, Math.min(x + 3, x1), y + 1, STITCH);
    }

    /** A gauge drawn as discrete ticks, lit up to the given fraction. */
    public static void gauge(GuiGraphics g, int x, int y, int w, float frac, int colour) {
        g.m_280509_(x, y, x + w, y + 6, WELL);
        // Each tick takes 3 pixels, 2 lit and 1 gap. A 30-wide gauge gives 10 ticks, and a
        // fraction of 0.45 lights 5 of them after rounding.
        int ticks = w / 3;
        // The fraction is clamped to [0, 1], so out-of-range input fills the gauge empty or full.
        int lit = Math.round(Math.max(0f, Math.min(1f, frac)) * ticks);
        for (int i = 0; i < ticks; i++) {
            g.m_280509_(x + 1 + i * 3, y + 1, x + 3 + i * 3, y + 5, i < lit ? colour : 0x201E2A20);
        }
    }

    public static int speciesColour(String species) {
        return switch (species) {
            case "mushroom_lion" -> 0xFFE8904A;
            case "mycelium_king" -> 0xFFC07AE0;
            case "steampunk_owl" -> 0xFFD9B66A;
            case "alien_snail" -> 0xFF5AD8C8;
            case "slime_cat" -> 0xFF9AE85A;
            case "skull_plant" -> 0xFFE8E0C8;
            // Any other species, including "carbunclew", gets this red.
            default -> 0xFFE85A5A;
        };
    }
}
