package com.seltevan.mod.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/**
 * <b>Shared drawing toolkit for the island parchment UIs.</b>
 *
 * <p>Holds the common pieces of the parchment look — the book-cover frame, the page,
 * section titles and rules, the progress meter, item slots and buttons — so each screen
 * only owns its own layout and behaviour.
 *
 * <p>Stateless and client-only.
 */
public final class ParchmentUi {

    private ParchmentUi() {
    }

    public static final int BOOK_W = 262;
    public static final int BOOK_H = 248;

    // --- palette ---
    public static final int COVER_HI = 0xFF163E33;
    public static final int COVER_LO = 0xFF071914;
    public static final int COVER_TOP = 0xFF23574A;
    public static final int COVER_BOT = 0xFF041009;
    public static final int SILVER = 0xFFC6D2D6;
    public static final int SILVER_LO = 0xFF6C7A80;
    public static final int SILVER_HI = 0xFFEFF6F8;
    public static final int INK = 0xFF3E2F1C;
    public static final int INK_BODY = 0xFF5A4630;
    public static final int INK_SOFT = 0xFF7C6849;
    public static final int INK_FAINT = 0xFF9E8B6B;
    public static final int RULE = 0xFFB49B76;
    public static final int RULE_SOFT = 0xFFC9B593;
    public static final int GOLD = 0xFF9A7526;
    public static final int GOLD_HI = 0xFFC9A24A;
    public static final int GOLD_DIM = 0xFFB9A886;
    public static final int INK_BLUE = 0xFF3D5A72;
    public static final int INK_GREEN = 0xFF4A6B3A;
    public static final int WELL = 0xFFCBBB9C;
    public static final int WELL_MISS = 0xFFD6C9AE;
    public static final int WELL_HOVER = 0xFFEDE2C6;
    public static final int EDGE_HAVE = 0xFF8A6E38;
    public static final int EDGE_MISS = 0xFFB6A382;
    public static final int EDGE_HOVER = 0xFF6E5A30;
    public static final int PAGE_HI = 0xFFEDE3C9;
    public static final int PAGE_LO = 0xFFD8CBAD;
    public static final int PAGE_EDGE = 0xFFB09A78;
    public static final int PAGE_SEAM = 0xFFC4B492;

    /** The parchment page: a light→dusky gradient with an edge, an inner seam and a spine fold. */
    public static void page(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280024_(x, y, x + w, y + h, PAGE_HI, PAGE_LO);
        rect(g, x, y, x + w, y + h, PAGE_EDGE);
        rect(g, x + 3, y + 3, x + w - 3, y + h - 3, PAGE_SEAM);
        g.m_280024_(x + 1, y + 1, x + 5, y + h - 1, 0x30000000, 0x08000000); // spine fold
    }

    /** The leather book cover with a silver bevel, corner marks and spine studs, around a
     *  parchment page. Call first in the screen's render, before its content. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        // The cover reaches 8px past the page on every side, so the drawn footprint is
        // (w+16)×(h+16). The shadow adds another 4px to the right and 5px below.
        int cx0 = x - 8, cy0 = y - 8, cx1 = x + w + 8, cy1 = y + h + 8; // the cover rides past the page
        // The shadow is painted first so the cover face overdraws all of it except the offset
        // strip.
        g.m_280509_(cx0 + 4, cy0 + 5, cx1 + 4, cy1 + 5, 0x70000000); // cast shadow
        g.m_280024_(cx0, cy0, cx1, cy1, COVER_HI, COVER_LO); // leather face
        g.m_280509_(cx0, cy0, cx1, cy0 + 1, COVER_TOP); // lit top edge
        g.m_280509_(cx0, cy1 - 1, cx1, cy1, COVER_BOT); // shaded bottom edge
        g.m_280509_(cx0, cy0, cx0 + 1, cy1, COVER_TOP); // lit left edge
        g.m_280509_(cx1 - 1, cy0, cx1, cy1, COVER_BOT); // shaded right edge
        // The bevel bands sit at insets 3 and 4 of the cover, inside the 8px margin, so the page
        // drawn next never covers them.
        rect(g, cx0 + 3, cy0 + 3, cx1 - 3, cy1 - 3, SILVER_LO); // bevel band — dim silver
        rect(g, cx0 + 4, cy0 + 4, cx1 - 4, cy1 - 4, SILVER); // bevel band — body silver
        // The page is painted after the bevel and before the corner marks, so the marks land on
        // top of the paper.
        page(g, x, y, w, h); // the paper, inset by the metal
        // The far corners use w-5 and h-5 because fills exclude their end edge. That puts the
        // mark's pixel column at x+w-5, mirroring x+4 on the left.
        silverCorner(g, x + 4, y + 4, 1, 1); // marks at the page's own corners
        silverCorner(g, x + w - 5, y + 4, -1, 1);
        silverCorner(g, x + 4, y + h - 5, 1, -1);
        silverCorner(g, x + w - 5, y + h - 5, -1, -1);
        // Studs repeat every 17px from y+14 while below y+h-12. For h=248 that gives studs at
        // offsets 14, 31 … 235, which is 14 studs.
        for (int s = y + 14; s < y + h - 12; s += 17) { // silver studs up the left spine
            g.m_280509_(cx0 + 2, s, cx0 + 7, s + 6, SILVER_LO);
            g.m_280509_(cx0 + 3, s + 1, cx0 + 6, s + 3, SILVER);
        }
    }

    /** A bookmark ribbon hanging from the page's top-right. */
    public static void ribbon(GuiGraphics g, int x, int y, int w) {
        int rb = x + w - 34;
        g.m_280509_(rb, y, rb + 7, y + 26, 0xFF13463A);
        g.m_280509_(rb + 2, y, rb + 5, y + 26, 0xFF1F6B58);
        g.m_280509_(rb, y + 26, rb + 3, y + 29, SILVER_LO); // the notch
        g.m_280509_(rb + 4, y + 26, rb + 7, y + 29, SILVER_LO);
    }

    /** The title cartouche: the title on a small silver-framed plate over the page top,
     *  with an optional subtitle below it in soft ink. */
    public static void cartouche(GuiGraphics g, Font font, int x, int y, int w, String title, String subtitle) {
        // The plate is a fixed 156px wide and 13px tall, centred on the page. A longer title is
        // not clipped and spills past the plate.
        int cx = x + w / 2, cw = 156, cl = cx - cw / 2, cr = cx + cw / 2, cy0 = y + 4, cy1 = y + 17;
        g.m_280024_(cl, cy0, cr, cy1, 0xFF15453A, 0xFF07211A); // leather plate
        rect(g, cl, cy0, cr, cy1, SILVER_LO); // silver frame
        rect(g, cl + 1, cy0 + 1, cr - 1, cy1 - 1, SILVER); // silver bevel
        g.m_280137_(font, title, cx, cy0 + 3, 0xFFFFFFFF);
        if (subtitle != null) {
            centred(g, font, subtitle, cx, y + 20, INK_SOFT);
        }
    }

    public static void centred(GuiGraphics g, Font font, String s, int cx, int y, int colour) {
        // Width is measured on the stripped text because format codes take no space on screen.
        // Centring uses integer halving, so odd widths sit 1px left.
        g.m_280056_(font, onPaper(s), cx - font.m_92895_(strip(s)) / 2, y, colour, false);
    }

    /** Recolours light formatting colour codes onto their darker counterparts so they stay
     *  legible on the parchment; other codes pass through unchanged. */
    public static String onPaper(String s) {
        // With null or no section sign the input is returned as-is, skipping the copy.
        if (s == null || s.indexOf('\u00A7') < 0) return s;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A trailing section sign with no following character falls to the else branch and is
            // copied unchanged. Uppercase codes are not matched and pass through.
            if (c == '\u00A7' && i + 1 < s.length()) {
                char k = s.charAt(++i);
                switch (k) {
                    case '9' -> k = '1'; // blue → dark blue
                    case 'a' -> k = '2'; // green → dark green
                    case 'b' -> k = '3'; // aqua → dark aqua
                    case 'c' -> k = '4'; // red → dark red
                    case 'd' -> k = '5'; // light purple → dark purple
                    case 'e' -> k = '6'; // yellow → gold
                    case 'f' -> k = '0'; // white → black
                    case '7' -> k = '8'; // grey → dark grey
                    default -> {
                    }
                }
                out.append('\u00A7').append(k);
            } else out.append(c);
        }
        return out.toString();
    }

    /** Draw a paper-legible label without shadow. */
    public static void text(GuiGraphics g, Font font, String s, int x, int y, int colour) {
        g.m_280056_(font, onPaper(s), x, y, colour, false);
    }

    public static void textRight(GuiGraphics g, Font font, String s, int rx, int y, int colour) {
        // Text ends at rx. Its left edge is rx minus the width of the stripped string.
        g.m_280056_(font, onPaper(s), rx - font.m_92895_(strip(s)), y, colour, false);
    }

    /** A section header followed by a hairline rule out to {@code x1}. */
    public static void section(GuiGraphics g, Font font, String label, int x0, int x1, int y) {
        text(g, font, label, x0, y, INK);
        int lx = x0 + font.m_92895_(strip(label)) + 4;
        // The rule is drawn only if the label plus a 4px gap leaves room before x1. The y+3 offset
        // puts the hairline partway down the text line.
        if (lx < x1) g.m_280509_(lx, y + 3, x1, y + 4, RULE);
    }

    /** A hairline rule. */
    public static void rule(GuiGraphics g, int x0, int y, int x1) {
        g.m_280509_(x0, y, x1, y + 1, RULE);
    }

    /** A progress bar: rim, empty well and fill. {@code frac} is clamped to [0,1]. */
    public static void meter(GuiGraphics g, int x, int y, int w, int h, float frac, int fill) {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, RULE);
        g.m_280509_(x, y, x + w, y + h, WELL_MISS);
        // frac is clamped and truncated, so w=100 with frac 0.456 fills 45px. A NaN frac passes
        // through both clamps and casts to 0, so nothing is filled.
        int fw = (int) (w * Math.max(0f, Math.min(1f, frac)));
        if (fw > 0) g.m_280509_(x, y, x + fw, y + h, fill);
    }

    /** An item slot well with the stack in it. {@code has} drives the rim colour; a missing
     *  item is dimmed with a translucent scrim. */
    public static void well(GuiGraphics g, ItemStack stack, int sx, int sy, int size, boolean has, boolean hovering) {
        g.m_280509_(sx, sy, sx + size, sy + size,
                hovering ? WELL_HOVER : has ? WELL : WELL_MISS);
        int edge = hovering ? EDGE_HOVER : has ? EDGE_HAVE : EDGE_MISS;
        rect(g, sx, sy, sx + size, sy + size, edge);
        g.m_280588_(sx, sy, sx + size, sy + size);
        g.m_280480_(stack, sx, sy);
        g.m_280262_();
        g.m_280618_();
        if (!has) {
            g.m_280168_().m_85836_();
            // The pose is pushed and popped so this depth shift applies only to the scrim. Lifting
            // it by 200 keeps it drawn over the item rendered just before.
            g.m_280168_().m_252880_(0f, 0f, 200f); // above the rendered item
            // The scrim is WELL_MISS at alpha 0xB8 and inset 1px, so the rim stays fully visible.
            g.m_280509_(sx + 1, sy + 1, sx + size - 1, sy + size - 1, 0xB8D6C9AE);
            g.m_280168_().m_85849_();
        }
    }

    /** The inline parchment button. */
    public static void button(GuiGraphics g, Font font, int bx, int by, int bw, int bh, String label, boolean hovered) {
        g.m_280024_(bx, by, bx + bw, by + bh, hovered ? WELL_HOVER : WELL, WELL_MISS);
        rect(g, bx, by, bx + bw, by + bh, hovered ? EDGE_HOVER : EDGE_HAVE);
        // (bh - 8) / 2 centres vertically assuming an 8px text line; bh=20 puts the label 6px
        // down.
        centred(g, font, label, bx + bw / 2, by + (bh - 8) / 2, hovered ? INK : INK_BODY);
    }

    /** A 1px hollow rectangle outline in one colour. */
    public static void rect(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        // The outline is drawn inside [x0,x1)×[y0,y1). All four lines are 1px, and on a 1px-wide
        // box they overlap.
        g.m_280509_(x0, y0, x1, y0 + 1, c);
        g.m_280509_(x0, y1 - 1, x1, y1, c);
        g.m_280509_(x0, y0, x0 + 1, y1, c);
        g.m_280509_(x1 - 1, y0, x1, y1, c);
    }

    /**
     * One silver corner mark: an L of two 8px arms starting at ({@code px},{@code py}) and
     * pointing along {@code dx}/{@code dy}, plus a highlight pixel inside the corner.
     */
    public static void silverCorner(GuiGraphics g, int px, int py, int dx, int dy) {
        int len = 8;
        // min/max keep each fill's corners ordered when dx or dy is -1, so an arm can point left
        // or up from (px,py).
        g.m_280509_(Math.min(px, px + dx * len), py, Math.max(px, px + dx * len), py + 1, SILVER_LO); // h arm
        g.m_280509_(px, Math.min(py, py + dy * len), px + 1, Math.max(py, py + dy * len), SILVER_LO); // v arm
        // The highlight sits 2px in along both directions, inside the L.
        g.m_280509_(px + dx * 2, py + dy * 2, px + dx * 2 + 1, py + dy * 2 + 1, SILVER_HI); // highlight
    }

    public static String strip(String s) {
        // The regex removes a section sign together with the single character after it; a lone
        // trailing sign is left alone. Unlike onPaper, this method is not null-safe.
        return s.replaceAll("§.", "");
    }
}
