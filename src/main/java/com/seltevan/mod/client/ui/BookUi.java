package com.seltevan.mod.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared chrome of the guide books: a leather cover with a gold ruled line, a
 * page with a stitched spine and gold corner brackets, a gold-ruled cartouche
 * title, centred gold dividers, buttons and slots.
 *
 * The page and slot fills are run through {@link VintageUi#glass} so the world
 * shows through them.
 */
public final class BookUi {

    /**
     * Static helpers only; never instantiated.
     */
    private BookUi() {}

    // ---- Palette ----
    public static final int GOLD      = 0xFFC9A24A; // title rule, border
    /**
     * Used for hovered borders and button labels, and for the single bright pixel inside each
     * corner bracket.
     */
    public static final int GOLD_HI   = 0xFFF0D070; // highlighted rule
    public static final int GOLD_DIM  = 0xFF8A6E38; // divider
    public static final int TEXT      = 0xFFEADFC4; // body type
    public static final int MUTE      = 0xFF9F8E68; // secondary type

    /** Page gradient, top to bottom. */
    public static final int PAGE_TOP  = VintageUi.glass(0x241F15, 0xBF);
    /**
     * Both page stops share alpha 0xBF, so the gradient changes colour but not see-through depth
     * from top to bottom.
     */
    public static final int PAGE_BOT  = VintageUi.glass(0x17120B, 0xBF);
    /** Slot and card fills, recessed into the page. */
    public static final int SLOT      = VintageUi.glass(0x1B160E, 0xCC);
    /**
     * A slot that is "lit" swaps SLOT for SLOT_HAVE at the same alpha, so only the tint changes.
     */
    public static final int SLOT_HAVE = VintageUi.glass(0x2A2414, 0xCC);
    /**
     * Cards use a lower alpha (0xA6) than slots (0xCC), so they sit lighter on the page than slot
     * wells.
     */
    public static final int CARD      = VintageUi.glass(0x221B11, 0xA6);
    public static final int CARD_HI   = VintageUi.glass(0x332817, 0xA6);

    /** Separator colour, for callers that draw their own rules. */
    public static final int SEP       = 0xFF5A4E28;

    /**
     * The outer book panel: a drop shadow, a leather cover with a gold ruled line,
     * the page with a stitched spine along its left edge, and gold corner brackets.
     * {@code ribbon} hangs a maroon marker from the top edge.
     */
    public static void frame(GuiGraphics g, int x, int y, int w, int h, boolean ribbon) {
        // drop shadow
        int cx0 = x - 8, cy0 = y - 8, cx1 = x + w + 8, cy1 = y + h + 8;
        // The shadow is the cover box pushed 4 right and 5 down. It is drawn first so the cover
        // paints over all but that offset strip.
        g.m_280509_(cx0 + 4, cy0 + 5, cx1 + 4, cy1 + 5, 0x70000000);
        // cover: worn leather, lighter at the top
        g.m_280024_(cx0, cy0, cx1, cy1, 0xFF46321D, 0xFF2C1F11);
        // These four 1px strips shade the cover edges: light on top and left, dark on bottom and
        // right.
        g.m_280509_(cx0, cy0, cx1, cy0 + 1, 0xFF6E4C29);         // edge light
        g.m_280509_(cx0, cy1 - 1, cx1, cy1, 0xFF180F08);         // edge dark
        g.m_280509_(cx0, cy0, cx0 + 1, cy1, 0xFF5C4023);
        g.m_280509_(cx1 - 1, cy0, cx1, cy1, 0xFF180F08);
        // the gold ruled line just inside the cover
        rect(g, cx0 + 3, cy0 + 3, cx1 - 3, cy1 - 3, GOLD);

        // the page
        g.m_280024_(x, y, x + w, y + h, PAGE_TOP, PAGE_BOT);
        // The page outline goes on after the gradient so the gradient cannot cover it.
        rect(g, x, y, x + w, y + h, 0xFF0E0A06);

        // the spine along the left edge
        g.m_280024_(x, y, x + 6, y + h, 0xFF1B140C, 0xFF120D07);
        // A 1px lighter line just right of the 6px spine separates it from the page.
        g.m_280509_(x + 6, y, x + 7, y + h, 0xFF3C2C19);
        // stitching down the spine
        for (int s = y + 10; s < y + h - 8; s += 15) {
            // A stitch sits every 15px from y+10 and stops before the last 8px. For h=100 that
            // gives 6 stitches, starting at y+10, 25, 40, 55, 70 and 85.
            g.m_280509_(x + 2, s, x + 4, s + 7, 0xFF6E5A30);
        }

        // gold corner brackets
        goldCorner(g, x + 4, y + 4, 1, 1);
        // The right and bottom brackets are anchored at w-5 and h-5 rather than w-4 and h-4,
        // because a 1px line at px covers px..px+1. This mirrors the left bracket exactly.
        goldCorner(g, x + w - 5, y + 4, -1, 1);
        goldCorner(g, x + 4, y + h - 5, 1, -1);
        goldCorner(g, x + w - 5, y + h - 5, -1, -1);

        // ribbon marker hanging from the top edge
        if (ribbon) {
            // The ribbon sits 30px in from the right edge and starts 7px above the page, so it
            // overlaps the cover.
            int rb = x + w - 30;
            g.m_280509_(rb, y - 7, rb + 7, y + 24, 0xFF8A2A2A);
            g.m_280509_(rb + 2, y - 7, rb + 5, y + 24, 0xFFC24545);
            // Two 3px tails with a 1px gap between them cut a notch into the ribbon's end.
            g.m_280509_(rb, y + 24, rb + 3, y + 27, 0xFF6E2020);
            g.m_280509_(rb + 4, y + 24, rb + 7, y + 27, 0xFF6E2020);
        }
    }

    /**
     * The header band: a filled gold-ruled cartouche title with a small
     * subtitle under it, drawn across {@code [x, x+w]} at {@code y}.
     */
    public static void cartouche(GuiGraphics g, Font font, int x, int y, int w,
                                 String title, String subtitle) {
        // The plate is sized to the title with colour codes removed plus 36px, and capped at w-24
        // so its ends fit inside the band. Halving cw drops 1px when cw is odd.
        int cx = x + w / 2;
        int cw = Math.min(w - 24, font.m_92895_(strip(title)) + 36);
        int cl = cx - cw / 2, cr = cx + cw / 2;
        int cy0 = y + 4, cy1 = y + 17;
        g.m_280024_(cl, cy0, cr, cy1, 0xFF402F18, 0xFF271C0E);   // leather plate
        rect(g, cl, cy0, cr, cy1, GOLD);                          // gold ruling
        // the little gold ends
        g.m_280056_(font, "§6◆", cl - 8, cy0 + 3, 0xFFFFFF, false);
        g.m_280056_(font, "§6◆", cr + 3, cy0 + 3, 0xFFFFFF, false);
        g.m_280137_(font, title, cx, cy0 + 3, 0xFFFFFF);
        // A null subtitle draws no second line. The plate itself ends at y+17 either way.
        if (subtitle != null) {
            g.m_280137_(font, subtitle, cx, y + 20, 0xFFFFFF);
        }
    }

    /** A centred gold divider with a small ornament in the middle. */
    public static void divider(GuiGraphics g, Font font, int x0, int y, int x1) {
        // The ornament is offset 3px up and left so it straddles the 1px rule.
        g.m_280509_(x0, y, x1, y + 1, GOLD_DIM);
        int cx = (x0 + x1) / 2;
        g.m_280056_(font, "§6◆", cx - 3, y - 3, 0xFFFFFF, false);
    }

    /**
     * The small leather push-button. {@code enabled=false} draws it dormant.
     */
    public static void button(GuiGraphics g, Font font, int bx, int by, int bw, int bh,
                              String label, boolean hovered, boolean enabled) {
        // A disabled button ignores hover entirely, for fill, border and label alike.
        int top = !enabled ? 0xFF1E1810 : (hovered ? 0xFF4A3618 : 0xFF2E2213);
        g.m_280024_(bx, by, bx + bw, by + bh, top, 0xFF1A130A);
        rect(g, bx, by, bx + bw, by + bh, enabled ? (hovered ? GOLD_HI : GOLD_DIM) : 0xFF3A301C);
        int col = !enabled ? 0xFF6A5C3A : (hovered ? GOLD_HI : TEXT);
        // The label is centred by assuming an 8px glyph height, so (bh-8)/2 is its top.
        g.m_280137_(font, label, bx + bw / 2, by + (bh - 8) / 2, col);
    }

    /** A slot card: a dark well with a gold ring. */
    public static void slot(GuiGraphics g, int sx, int sy, int size, boolean lit, boolean hovered) {
        // The fill goes first. The ring and hover wash go on top of it.
        g.m_280509_(sx, sy, sx + size, sy + size, lit ? SLOT_HAVE : SLOT);
        rect(g, sx, sy, sx + size, sy + size, hovered ? GOLD_HI : (lit ? GOLD_DIM : 0xFF332A1A));
        if (hovered) {
            // The hover wash is inset 1px so it does not cover the ring.
            g.m_280509_(sx + 1, sy + 1, sx + size - 1, sy + size - 1, 0x33C9A24A);
        }
    }

    /**
     * Draws a 1px outline inside the half-open box [x0,x1)×[y0,y1). Corner pixels are painted
     * twice.
     */
    public static void rect(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        g.m_280509_(x0, y0, x1, y0 + 1, c);
        g.m_280509_(x0, y1 - 1, x1, y1, c);
        g.m_280509_(x0, y0, x0 + 1, y1, c);
        g.m_280509_(x1 - 1, y0, x1, y1, c);
    }

    /**
     * dx and dy (+1 or -1) choose which way the 8px arms run. Arms are drawn from the 1px bracket
     * corner at px,py.
     */
    private static void goldCorner(GuiGraphics g, int px, int py, int dx, int dy) {
        int len = 8;
        // min and max keep each fill span ascending when dx or dy is -1. For px=100 and dx=-1, the
        // span is 92..100.
        int hx0 = Math.min(px, px + dx * len), hx1 = Math.max(px, px + dx * len);
        g.m_280509_(hx0, py, hx1, py + 1, GOLD);
        int vy0 = Math.min(py, py + dy * len), vy1 = Math.max(py, py + dy * len);
        g.m_280509_(px, vy0, px + 1, vy1, GOLD);
        // The highlight pixel sits 2px diagonally inward from the corner.
        g.m_280509_(px + dx * 2, py + dy * 2, px + dx * 2 + 1, py + dy * 2 + 1, GOLD_HI);
    }

    private static String strip(String s) {
        // Removes each "§" and the one character after it, so colour codes do not count toward
        // width.
        return s.replaceAll("§.", "");
    }
}
