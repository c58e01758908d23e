package com.seltevan.mod.client.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws pieces of the terminal ornament sheet (256×256). Long pieces tile,
 * corners reuse the same mirrored source piece.
 */
public final class TerminalOrnament {

    /**
     * Every piece below is cut from this one sheet.
     */
    private static final ResourceLocation SHEET =
            new ResourceLocation("seltevan", "textures/gui/terminal_ornament.png");
    /**
     * Texture size passed to every blit, so the u and v catalogue values are plain pixel offsets
     * into the 256x256 sheet.
     */
    private static final int TEX = 256;

    /**
     * Not read by any method here; pieces draw at their sheet size.
     */
    private static final int SC = 4;

    // --- catalogue: piece = {u, v, w, h} in sheet pixels --------------------
    private static final int[] BEZEL_CORNER = {0, 0, 12, 12};
    private static final int[] SCREW = {16, 0, 5, 5};
    private static final int[] VENT = {24, 0, 4, 6};
    private static final int[] RAIL_CAP = {32, 0, 3, 6};
    private static final int[] RAIL_MID = {38, 0, 4, 6};
    private static final int[] RETICLE = {0, 16, 7, 7};
    private static final int[] CARET = {12, 16, 5, 5};
    private static final int[] DIVIDER_CAP = {20, 16, 6, 3};
    private static final int[] DIVIDER_LINE = {30, 16, 4, 3};
    private static final int[] TRIM = {38, 16, 4, 4};
    private static final int[] LED_OFF = {0, 28, 5, 5};
    private static final int[] LED_ON = {9, 28, 5, 5};
    private static final int[] LED_AMBER = {18, 28, 5, 5};
    private static final int[] LED_RED = {27, 28, 5, 5};
    private static final int[] CHEV_L = {36, 28, 7, 7};
    private static final int[] CHEV_R = {47, 28, 7, 7};
    private static final int[] CHEV_U = {58, 28, 7, 7};
    private static final int[] CHEV_D = {69, 28, 7, 7};
    private static final int[] BAR_CAP = {0, 40, 3, 5};
    private static final int[] BAR_TRACK = {6, 40, 4, 5};
    private static final int[] BAR_FILL = {14, 40, 4, 5};
    private static final int[] BADGE_LOCK = {22, 40, 8, 8};
    private static final int[] BADGE_TICK = {34, 40, 8, 8};
    private static final int[] BADGE_WARN = {46, 40, 8, 8};
    private static final int[] TAB_L = {0, 52, 4, 14};
    private static final int[] TAB_MID = {8, 52, 4, 14};
    private static final int[] TAB_R = {16, 52, 4, 14};
    private static final int[] THUMB_CAP = {24, 52, 5, 3};
    private static final int[] THUMB_MID = {32, 52, 5, 4};
    private static final int[] SLOT_BED = {0, 72, 20, 20};
    private static final int[] SLOT_LACK = {24, 72, 20, 20};
    private static final int[] SLOT_SEL = {48, 72, 20, 20};
    private static final int[] TIP = {0, 96, 16, 16};

    private TerminalOrnament() {
    }

    // --- blitting primitives ------------------------------------------------

    private static void piece(GuiGraphics g, int[] p, int x, int y) {
        // Draws at the piece's own size with no scaling, as the destination and source sizes
        // match.
        g.m_280411_(SHEET, x, y, p[2], p[3], p[0], p[1], p[2], p[3], TEX, TEX);
    }

    /** Horizontal tiling of one piece across w texels, left-aligned. */
    private static void tileX(GuiGraphics g, int[] p, int x, int y, int w) {
        int pw = p[2];
        for (int dx = 0; dx < w; dx += pw) {
            // Clips the last tile so the run ends exactly at w; with a 4-wide piece and w = 10,
            // this draws 4, 4 and then 2 texels. When w is 0 or less, nothing is drawn.
            int seg = Math.min(pw, w - dx);
            g.m_280411_(SHEET, x + dx, y, seg, p[3], p[0], p[1], seg, p[3], TEX, TEX);
        }
    }

    /** Vertical tiling of one piece across h texels, top-aligned. */
    private static void tileY(GuiGraphics g, int[] p, int x, int y, int h) {
        int ph = p[3];
        for (int dy = 0; dy < h; dy += ph) {
            // Clips the last tile so the column ends exactly at h.
            int seg = Math.min(ph, h - dy);
            g.m_280411_(SHEET, x, y + dy, p[2], seg, p[0], p[1], p[2], seg, TEX, TEX);
        }
    }

    /** A piece flipped on one or both axes (cheap corner/mirror reuse). */
    private static void flipped(GuiGraphics g, int[] p, int x, int y, boolean fx, boolean fy) {
        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        // Translates by the piece's size on each flipped axis first, so that after the negative
        // scale the piece still covers x..x+w and y..y+h.
        ps.m_252880_(x + (fx ? p[2] : 0), y + (fy ? p[3] : 0), 0);
        ps.m_85841_(fx ? -1 : 1, fy ? -1 : 1, 1);
        g.m_280411_(SHEET, 0, 0, p[2], p[3], p[0], p[1], p[2], p[3], TEX, TEX);
        // Pops the pose to undo the translate and scale, so later draws are not mirrored.
        ps.m_85849_();
    }

    /** Faceplate bezel around a region: the 12×12 corner in all four
     *  orientations (mirror reuse). (x,y) top-left; (w,h) outer size. */
    public static void bezel(GuiGraphics g, int x, int y, int w, int h) {
        // Assumes w and h are at least 24; smaller sizes make the corners overlap.
        int[] c = BEZEL_CORNER;
        piece(g, c, x, y);
        // The mirrored corners are offset by the piece size so they sit flush with the outer edge.
        flipped(g, c, x + w - c[2], y, true, false);
        flipped(g, c, x, y + h - c[3], false, true);
        flipped(g, c, x + w - c[2], y + h - c[3], true, true);
    }

    public static void screw(GuiGraphics g, int x, int y) {
        piece(g, SCREW, x, y);
    }

    /** Row of 4×6 vent cells tiled across w texels, top-left anchored. */
    public static void vents(GuiGraphics g, int x, int y, int w) {
        tileX(g, VENT, x, y, w);
    }

    public static void rail(GuiGraphics g, int x, int y, int w) {
        int cap = RAIL_CAP[2];
        // Draws nothing unless there is room for both caps and at least one texel of middle; the
        // rail cap is 3 wide, so w must be at least 7.
        if (w <= cap * 2) {
            return;
        }
        piece(g, RAIL_CAP, x, y);
        tileX(g, RAIL_MID, x + cap, y, w - cap * 2);
        // The right cap mirrors the left one, so the sheet only needs one cap.
        flipped(g, RAIL_CAP, x + w - cap, y, true, false);
    }

    /** Corner reticles for a viewport, mirrored into all four corners. */
    public static void reticles(GuiGraphics g, int x, int y, int w, int h) {
        int[] r = RETICLE;
        piece(g, r, x, y);
        flipped(g, r, x + w - r[2], y, true, false);
        flipped(g, r, x, y + h - r[3], false, true);
        flipped(g, r, x + w - r[2], y + h - r[3], true, true);
    }

    public static void caret(GuiGraphics g, int x, int y) {
        piece(g, CARET, x, y);
    }

    public static void divider(GuiGraphics g, int x, int y, int w) {
        int cap = DIVIDER_CAP[2];
        if (w <= cap * 2) {
            return;
        }
        // The left end is the mirror of the sheet cap and the right end is used as stored, the
        // reverse of rail and meter.
        flipped(g, DIVIDER_CAP, x, y, true, false);
        tileX(g, DIVIDER_LINE, x + cap, y, w - cap * 2);
        piece(g, DIVIDER_CAP, x + w - cap, y);
    }

    public static void trim(GuiGraphics g, int x, int y, int w) {
        tileX(g, TRIM, x, y, w);
    }

    /** LED lamp; state 0 off, 1 green, 2 amber, 3 red. (x,y) top-left. */
    public static void lamp(GuiGraphics g, int x, int y, int state) {
        int[] led = switch (state) {
            case 1 -> LED_ON;
            case 2 -> LED_AMBER;
            case 3 -> LED_RED;
            default -> LED_OFF;
        };
        piece(g, led, x, y);
    }

    /** Pagination chevron; dir 0=left 1=right 2=up 3=down (7×7 cell). */
    public static void chevron(GuiGraphics g, int x, int y, int dir) {
        int[] chev = switch (dir) {
            case 0 -> CHEV_L;
            case 1 -> CHEV_R;
            case 2 -> CHEV_U;
            default -> CHEV_D;
        };
        piece(g, chev, x, y);
    }

    /** Proportion meter of total texel width w (> 6); frac 0..1 from the cap. */
    public static void meter(GuiGraphics g, int x, int y, int w, float frac) {
        int cap = BAR_CAP[2];
        if (w <= cap * 2) {
            return;
        }
        int inner = w - cap * 2;
        piece(g, BAR_CAP, x, y);
        tileX(g, BAR_TRACK, x + cap, y, inner);
        // frac is clamped to 0..1 before rounding; NaN passes through Math.max and Math.min
        // unclamped and rounds to 0. For example, inner = 20 and frac = 0.33 gives a fill of 7.
        int fill = Math.round(Math.max(0f, Math.min(1f, frac)) * inner);
        // The fill is skipped at zero so an empty meter shows only the track.
        if (fill > 0) {
            tileX(g, BAR_FILL, x + cap, y, fill);
        }
        flipped(g, BAR_CAP, x + w - cap, y, true, false);
    }

    /** State badge (8×8); kind 0 lock, 1 tick, 2 warn. */
    public static void badge(GuiGraphics g, int x, int y, int kind) {
        int[] b = switch (kind) {
            case 1 -> BADGE_TICK;
            case 2 -> BADGE_WARN;
            default -> BADGE_LOCK;
        };
        piece(g, b, x, y);
    }

    /** Tab plate of total texel width w (> 2×cap); 14 texels tall. */
    public static void tab(GuiGraphics g, int x, int y, int w) {
        int cap = TAB_L[2];
        if (w <= cap * 2) {
            return;
        }
        piece(g, TAB_L, x, y);
        tileX(g, TAB_MID, x + cap, y, w - cap * 2);
        piece(g, TAB_R, x + w - cap, y);
    }

    /** Slider thumb of total texel height h; only the top cap when h ≤ 2×cap. 5 texels wide. */
    public static void thumb(GuiGraphics g, int x, int y, int h) {
        int cap = THUMB_CAP[3];
        if (h <= cap * 2) {
            // If the thumb is too short for both caps, only the top cap is drawn, at its full 3
            // texels.
            piece(g, THUMB_CAP, x, y);
            return;
        }
        piece(g, THUMB_CAP, x, y);
        // The middle uses a 4-tall piece between 3-tall caps; tileY clips the last tile to fit.
        tileY(g, THUMB_MID, x, y + cap, h - cap * 2);
        flipped(g, THUMB_CAP, x, y + h - cap, false, true);
    }

    /** 20×20 slot well in texels; state 0 empty, 1 lacked, 2 selected. */
    public static void well(GuiGraphics g, int x, int y, int state) {
        int[] s = switch (state) {
            case 1 -> SLOT_LACK;
            case 2 -> SLOT_SEL;
            default -> SLOT_BED;
        };
        piece(g, s, x, y);
    }

    /** Nine-slice frame from the 16×16 tip piece with 4 px borders; draws
     *  nothing unless w and h exceed 8. (x,y) top-left. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        if (w <= 8 || h <= 8) {
            return;
        }
        int[] t = TIP;
        // Middle source size: a 16-wide tip minus two 4-px borders gives 8.
        int mw = t[2] - 8;
        int mh = t[3] - 8;
        // The inner size is stretched, not tiled, from the 8x8 middle source, so edges and the
        // centre scale with w and h.
        int iw = w - 8;
        int ih = h - 8;
        // Corners.
        g.m_280411_(SHEET, x, y, 4, 4, t[0], t[1], 4, 4, TEX, TEX);
        g.m_280411_(SHEET, x + w - 4, y, 4, 4, t[0] + t[2] - 4, t[1], 4, 4, TEX, TEX);
        g.m_280411_(SHEET, x, y + h - 4, 4, 4, t[0], t[1] + t[3] - 4, 4, 4, TEX, TEX);
        g.m_280411_(SHEET, x + w - 4, y + h - 4, 4, 4, t[0] + t[2] - 4, t[1] + t[3] - 4, 4, 4, TEX, TEX);
        // Edges, stretched.
        g.m_280411_(SHEET, x + 4, y, iw, 4, t[0] + 4, t[1], mw, 4, TEX, TEX);
        g.m_280411_(SHEET, x + 4, y + h - 4, iw, 4, t[0] + 4, t[1] + t[3] - 4, mw, 4, TEX, TEX);
        g.m_280411_(SHEET, x, y + 4, 4, ih, t[0], t[1] + 4, 4, mh, TEX, TEX);
        g.m_280411_(SHEET, x + w - 4, y + 4, 4, ih, t[0] + t[2] - 4, t[1] + 4, 4, mh, TEX, TEX);
        // Center fill.
        g.m_280411_(SHEET, x + 4, y + 4, iw, ih, t[0] + 4, t[1] + 4, mw, mh, TEX, TEX);
    }
}
