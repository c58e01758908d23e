package com.seltevan.mod.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Drawing primitives for the codex: leather binding, brass hardware, vellum
 * fields, ribbon bookmarks and gold accents.
 *
 * <p>This is the primitives vocabulary only — how to draw each object, never
 * where it goes or how big.</p>
 */
public final class CodexUi {

    private CodexUi() {}

    // ── Ink ─────────────────────────────────────────────────────────────
    public static final int BACKGROUND = 0xFF071914;
    public static final int PANEL = 0xFFD8CBAD;
    public static final int HIGHLIGHT = 0xFFC9A24A;
    public static final int GOLD = 0xFF9A7526;
    public static final int TEXT = 0xFF3E2F1C;
    public static final int CARD = 0xFFEDE3C9;
    public static final int WELL = 0xFFCBBB9C;
    public static final int TEXT_DIM = 0xFF7C6849;
    public static final int TEXT_FAINT = 0xFF9E8B6B;

    public static final int GOLD_DARK = shade(GOLD, 0.62f);
    public static final int GOLD_LIT = HIGHLIGHT;
    public static final int TEXT_ON_HL = TEXT;
    public static final int HOVER = 0x309A7526;
    public static final int SHADOW = 0x99000000;

    private static final int LEATHER = 0xFF12352B;
    private static final int LEATHER_HI = 0xFF1F5041;
    private static final int LEATHER_LO = 0xFF051410;
    private static final int THREAD = 0xFFC9A878;
    private static final int BRASS = 0xFFC99A3A;
    private static final int BRASS_HI = 0xFFF2D38A;
    private static final int BRASS_LO = 0xFF6E4E18;

    // ── Primitives ──────────────────────────────────────────────────────

    public static int shade(int argb, float f) {
        int a = argb >>> 24;
        // There is no clamp below zero, so a negative f can give negative channels that spill into
        // the higher bits. Each channel is capped at 255, so f above 1 brightens without carrying
        // into the next channel. Alpha passes through unchanged.
        int r = Math.round(((argb >> 16) & 0xFF) * f);
        int g = Math.round(((argb >> 8) & 0xFF) * f);
        int b = Math.round((argb & 0xFF) * f);
        return (a << 24) | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /** Blend toward white. */
    public static int tint(int argb, float f) {
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // With f from 0 to 1 each channel moves a fraction f of the way to 255. Example: r 100 and
        // f 0.45 give 100 + 155 * 0.45 = 170. Values of f outside 0..1 are not clamped and can
        // spill into other channels.
        return (a << 24)
                | (Math.round(r + (255 - r) * f) << 16)
                | (Math.round(g + (255 - g) * f) << 8)
                | Math.round(b + (255 - b) * f);
    }

    /** A filled diamond of the given half-extent, for 1-px pips, rivets and finials. */
    public static void diamond(GuiGraphics g, int cx, int cy, int r, int colour) {
        for (int dy = -r; dy <= r; dy++) {
            // Each row is 2 * run + 1 px wide, so r 0 draws a single pixel and r 2 draws rows 1,
            // 3, 5, 3 and 1 px wide.
            int run = r - Math.abs(dy);
            g.m_280509_(cx - run, cy + dy, cx + run + 1, cy + dy + 1, colour);
        }
    }

    /** Quiet 1-pixel double line. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h, int accent) {
        // Below 4 px the two nested 1 px outlines would overlap.
        if (w < 4 || h < 4) return;
        int outer = shade(accent, 0.42f);
        g.m_280509_(x, y, x + w, y + 1, outer);
        g.m_280509_(x, y + h - 1, x + w, y + h, outer);
        g.m_280509_(x, y, x + 1, y + h, outer);
        g.m_280509_(x + w - 1, y, x + w, y + h, outer);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, accent);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, accent);
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, accent);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, accent);
        // Rivets need room for a radius-2 diamond at each corner without the diamonds meeting.
        if (w >= 12 && h >= 12) {
            // Diamond rivets, not square nails.
            int lit = tint(accent, 0.45f);
            for (int[] c : new int[][]{{x + 2, y + 2}, {x + w - 3, y + 2},
                                       {x + 2, y + h - 3}, {x + w - 3, y + h - 3}}) {
                diamond(g, c[0], c[1], 2, outer);
                diamond(g, c[0], c[1], 1, lit);
            }
        }
    }

    /**
     * Page stock: a filled field laid in a faint grain, with hairline chain rules and a
     * double-line frame.
     */
    public static void panel(GuiGraphics g, CodexLayout.Rect r, int fill, int accent) {
        g.m_280509_(r.x, r.y, r.right(), r.bottom(), fill);
        grain(g, r.x, r.y, r.w, r.h);
        frame(g, r.x, r.y, r.w, r.h, accent);
    }

    /** Laid paper: faint horizontal ribs and cross-laid chain marks, a few shades off the fill. */
    public static void grain(GuiGraphics g, int x, int y, int w, int h) {
        if (w < 8 || h < 8) return;
        int laid = 0x0C3A2412;       // a whisper of shade
        int chain = 0x0A3A2412;
        // The ribs are spaced 3 px apart and stay 2 px inside the edges, so they do not run over
        // the frame drawn after them.
        for (int y0 = y + 3; y0 < y + h - 2; y0 += 3) {
            g.m_280509_(x + 2, y0, x + w - 2, y0 + 1, laid);
        }
        for (int x0 = x + 14; x0 < x + w - 2; x0 += 26) {
            g.m_280509_(x0, y + 2, x0 + 1, y + h - 2, chain);
        }
    }

    /** The leather cover: a stitched border with a gold inner rule and brass corner pieces. */
    public static void binding(GuiGraphics g, int x, int y, int w, int h) {
        // Below 40 px the stitching, inner rule and corner pieces (at least 10 px each) would
        // collide.
        if (w < 40 || h < 40) return;
        int b = 3;
        g.m_280509_(x, y, x + w, y + b, LEATHER);
        g.m_280509_(x, y + h - b, x + w, y + h, LEATHER);
        g.m_280509_(x, y, x + b, y + h, LEATHER);
        g.m_280509_(x + w - b, y, x + w, y + h, LEATHER);
        g.m_280509_(x, y, x + w, y + 1, LEATHER_HI);
        g.m_280509_(x, y, x + 1, y + h, LEATHER_HI);
        g.m_280509_(x, y + h - 1, x + w, y + h, LEATHER_LO);
        g.m_280509_(x + w - 1, y, x + w, y + h, LEATHER_LO);
        // Stitching along each edge.
        for (int sx = x + 6; sx < x + w - 6; sx += 4) {
            g.m_280509_(sx, y + 1, sx + 2, y + 2, THREAD);
            g.m_280509_(sx, y + h - 2, sx + 2, y + h - 1, THREAD);
        }
        for (int sy = y + 6; sy < y + h - 6; sy += 4) {
            g.m_280509_(x + 1, sy, x + 2, sy + 2, THREAD);
            g.m_280509_(x + w - 2, sy, x + w - 1, sy + 2, THREAD);
        }
        g.m_280509_(x + b, y + b, x + w - b, y + b + 1, GOLD);
        g.m_280509_(x + b, y + h - b - 1, x + w - b, y + h - b, GOLD);
        g.m_280509_(x + b, y + b, x + b + 1, y + h - b, GOLD);
        g.m_280509_(x + w - b - 1, y + b, x + w - b, y + h - b, GOLD);
        // The corner size is clamped to 10..18. It only grows past 10 once the shorter side passes
        // 220, for example 396 px gives 18.
        int c = Math.max(10, Math.min(18, Math.min(w, h) / 22));
        corner(g, x, y, c, 1, 1);
        corner(g, x + w - 1, y, c, -1, 1);
        corner(g, x, y + h - 1, c, 1, -1);
        corner(g, x + w - 1, y + h - 1, c, -1, -1);
    }

    /** A brass corner triangle growing from (x, y) in direction (sx, sy), with a rivet. */
    private static void corner(GuiGraphics g, int x, int y, int size, int sx, int sy) {
        for (int i = 0; i < size; i++) {
            int run = size - i;
            int yy = y + sy * i;
            // For sx < 0 the run is laid leftward so that it ends on x, which mirrors the
            // triangle.
            int x0 = sx > 0 ? x : x - run + 1;
            int x1 = sx > 0 ? x + run : x + 1;
            g.m_280509_(x0, yy, x1, yy + 1, i == 0 ? BRASS_HI : BRASS);
            // This is the far end of the row, shaded darker along the triangle's diagonal edge.
            int ex = x + sx * (run - 1);
            g.m_280509_(ex, yy, ex + 1, yy + 1, BRASS_LO);
        }
        int rx = x + sx * (size / 3);
        int ry = y + sy * (size / 3);
        g.m_280509_(rx - 1, ry - 1, rx + 2, ry + 2, BRASS_LO);
        g.m_280509_(rx, ry, rx + 1, ry + 1, BRASS_HI);
    }

    private static final int[] RIBBONS = {0xFF7A2230, 0xFF26406E, 0xFF2F5A34, 0xFF8A5A14, 0xFF553A7A,
            0xFF1F5E60, 0xFF8A3A1E, 0xFF3E4652};

    /** Ribbon colour for a tab index, cycling through the palette. */
    public static int ribbon(int tab) {
        // floorMod keeps negative indices in range, so -1 maps to the last colour.
        return RIBBONS[Math.floorMod(tab, RIBBONS.length)];
    }

    /** A ribbon bookmark tab: the open one is full height with a notched tail, others sit lower and darker. */
    public static void bookmark(GuiGraphics g, CodexLayout.Rect t, int colour, boolean open, boolean hov) {
        int body = open ? colour : shade(colour, hov ? 0.85f : 0.62f);
        int top = t.y + (open ? 0 : 2);
        int bottom = t.bottom() - (open ? 0 : 1);
        g.m_280509_(t.x + 1, top, t.right() - 1, bottom, body);
        int mid = t.x + t.w / 2;
        // The sheen strip is at least 4 px wide even on narrow tabs.
        g.m_280509_(mid - Math.max(2, t.w / 6), top, mid + Math.max(2, t.w / 6), bottom, 0x18FFFFFF);
        int edge = open ? GOLD_LIT : GOLD_DARK;
        g.m_280509_(t.x + 1, top, t.x + 2, bottom, edge);
        g.m_280509_(t.right() - 2, top, t.right() - 1, bottom, edge);
        if (open) {
            // The notch is at most 4 rows deep. It is filled with PANEL so it looks cut through to
            // the page behind.
            int depth = Math.min(4, t.h / 4);
            for (int i = 0; i < depth; i++) {
                int half = (depth - i) * Math.max(1, t.w / 10);
                g.m_280509_(mid - half, bottom - 1 - i, mid + half, bottom - i, PANEL);
            }
        } else if (hov) {
            g.m_280509_(t.x + 1, top, t.right() - 1, top + 1, GOLD);
        }
    }

    /** A selected row with its left rule in the given accent. */
    public static void selectedRow(GuiGraphics g, CodexLayout.Rect r, int accent) {
        // The base selection is drawn first so that the accent rule paints over its gold rule.
        selectedRow(g, r);
        g.m_280509_(r.x, r.y, r.x + 2, r.bottom(), accent);
    }

    /** Recessed well. */
    public static void well(GuiGraphics g, CodexLayout.Rect r) {
        g.m_280509_(r.x, r.y, r.right(), r.bottom(), 0xFFCBBB9C);
        g.m_280509_(r.x, r.y, r.right(), r.y + 1, 0xFF6E5A30);
        g.m_280509_(r.x, r.y, r.x + 1, r.bottom(), 0xFF6E5A30);
        g.m_280509_(r.x, r.bottom() - 1, r.right(), r.bottom(), 0xFFC9B593);
        g.m_280509_(r.right() - 1, r.y, r.right(), r.bottom(), 0xFFC9B593);
    }

    /** A hairline rule broken by a centred label and diamonds: title page furniture. */
    public static int cartouche(GuiGraphics g, Font font,
                                int x0, int x1, int y, String label) {
        int cx = (x0 + x1) / 2;
        int half = font.m_92895_(label) / 2;
        int midY = y + 4;
        // The line stops 4 px short of the diamond at the label gap. The max keeps the end from
        // falling before the start when the label is wider than the span.
        g.m_280509_(x0 + 4, midY, Math.max(x0 + 4, cx - half - 6 - 4), midY + 1, shade(GOLD, 0.55f));
        g.m_280509_(Math.min(x1 - 4, cx + half + 6 + 4), midY, x1 - 4, midY + 1, shade(GOLD, 0.55f));
        diamond(g, cx - half - 6, midY, 2, GOLD_DARK);
        diamond(g, cx - half - 6, midY, 1, GOLD);
        diamond(g, cx + half + 6, midY, 2, GOLD_DARK);
        diamond(g, cx + half + 6, midY, 1, GOLD);
        g.m_280056_(font, label, cx - half, y, GOLD_LIT, false);
        // The 9 is taken as the font line height, plus a 2 px gap. The returned y is where the
        // caller's next row starts.
        return y + 9 + 2;
    }

    /** A hairline divider with a diamond for an ornament. */
    public static void divider(GuiGraphics g, int x0, int x1, int y) {
        g.m_280509_(x0, y, x1, y + 1, shade(GOLD, 0.45f));
        diamond(g, (x0 + x1) / 2, y, 2, GOLD);
    }

    /** The shared hover wash. */
    public static void hover(GuiGraphics g, CodexLayout.Rect r) {
        g.m_280509_(r.x, r.y, r.right(), r.bottom(), HOVER);
    }

    /** Ellipsised label, ink-on-paper. */
    public static void label(GuiGraphics g, Font font,
                             String text, int x, int y, int maxWidth, int colour) {
        String s = text;
        if (font.m_92895_(s) > maxWidth) {
            // This trims one character at a time until text plus ellipsis fits. It keeps at least
            // one character, so the result can still overflow a very small maxWidth.
            while (s.length() > 1 && font.m_92895_(s + "…") > maxWidth) {
                s = s.substring(0, s.length() - 1);
            }
            s += "…";
        }
        g.m_280056_(font, ParchmentUi.onPaper(s), x, y, colour, false);
    }

    /**
     * Edge falloff: darkens the edges of a field so the middle reads as the lit
     * working area.
     */
    public static void vignette(GuiGraphics g, CodexLayout.Rect r, int depth) {
        int dark = 0x2A2A1B0C;
        int clear = 0x00000000;
        g.m_280024_(r.x, r.y, r.right(), r.y + depth, dark, clear);
        g.m_280024_(r.x, r.bottom() - depth, r.right(), r.bottom(), clear, dark);
        // Sides: a faint inward shade, not a theatrical wash.
        for (int i = 0; i < depth; i++) {
            // Alpha falls linearly from 0x22 at the edge toward 0 at depth. A depth of 0 skips the
            // loop, so there is no division.
            int a = Math.round(0x22 * (1f - (float) i / depth)) << 24 | 0x2A1B0C;
            g.m_280509_(r.x + i, r.y, r.x + i + 1, r.bottom(), a);
            g.m_280509_(r.right() - i - 1, r.y, r.right() - i, r.bottom(), a);
        }
    }

    /** A small filled chevron (dir ±1). */
    public static void chevron(GuiGraphics g, int x, int y, int size, int dir, int colour) {
        for (int i = 0; i < size; i++) {
            int run = size - i;
            int xx = x + dir * i;
            // For dir -1 the rectangle's x1 is less than x0, so each column extends leftward.
            // Column heights shrink by 2 per step, which forms the point.
            g.m_280509_(xx, y + i, xx + dir, y + i + run * 2, colour);
        }
    }

    /** Selection by ink: warm wash, gold left-rule, hairlines top/bottom, facing chevron. */
    public static void selectedRow(GuiGraphics g, CodexLayout.Rect r) {
        g.m_280509_(r.x, r.y, r.right(), r.bottom(), 0xFFEDE2C6);
        g.m_280509_(r.x, r.y, r.x + 2, r.bottom(), GOLD);
        g.m_280509_(r.x, r.y, r.right(), r.y + 1, 0xFFB49B76);
        g.m_280509_(r.x, r.bottom() - 1, r.right(), r.bottom(), 0xFFB49B76);
        chevron(g, r.right() - 6, r.y + r.h / 2 - 3, 3, 1, GOLD);
    }

    /** A stone pedestal: three stacked bands, each narrower and darker than the last. */
    public static void pedestal(GuiGraphics g, int cx, int y, int w) {
        int[][] steps = {{w, 0x2E}, {w * 2 / 3, 0x44}, {w / 3, 0x58}};
        for (int i = 0; i < steps.length; i++) {
            int half = Math.max(1, steps[i][0] / 2);
            int shade = steps[i][1];
            // Each band is one row below the previous one and more opaque. The widths are w, 2w/3
            // and w/3, and each is at least 2 px.
            g.m_280509_(cx - half, y + i, cx + half, y + i + 1, (shade << 24) | 0x3E2F1C);
        }
    }

    /**
     * An aura sample above a foot point: stacked translucent haze, a ring of eight orbiting
     * diamonds and six rising sparks, animated by {@code t}.
     */
    public static void auraSample(GuiGraphics g, int cx, int footY, int rx, int colour, float t) {
        // Haze: three stacked translucent blocks, the widest faintest.
        for (int i = 3; i >= 1; i--) {
            // The shift binds after the multiply, so the alpha values are 60, 40 and 20. The
            // widest layer (i = 3) is drawn first and is the most opaque.
            int alpha = 20 * i << 24;
            int half = rx * (i + 1) / 3;
            g.m_280509_(cx - half, footY - half * 2, cx + half, footY, alpha | (colour & 0x00FFFFFF));
        }
        // Orbiting ring: eight diamonds on a flattened ellipse, larger on the near side.
        for (int i = 0; i < 8; i++) {
            double angle = t * 0.045 + i * (Math.PI / 4);
            int px = cx + (int) Math.round(Math.cos(angle) * rx);
            // Vertical radius is 0.32 of horizontal, which flattens the circle into a ground
            // ellipse. Points with positive sine lie lower on screen and are drawn larger.
            int py = footY - 2 + (int) Math.round(Math.sin(angle) * rx * 0.32);
            int size = Math.sin(angle) > 0.0 ? 2 : 1;
            diamond(g, px, py, size, colour);
        }
        // Rising sparks: six motes loop upward, fading as they climb.
        for (int i = 0; i < 6; i++) {
            // Each spark repeats every 90 units of t * 0.9, and the 37 offsets stagger them. A
            // negative t would give a negative cycle.
            float cycle = ((t * 0.9f + i * 37.0f) % 90.0f) / 90.0f;
            int px = cx + (int) Math.round(Math.sin(i * 2.1) * rx * 0.8);
            int py = footY - Math.round(cycle * rx * 2.2f);
            int alpha = Math.round((1f - cycle) * 192.0f) << 24;
            g.m_280509_(px, py, px + 1, py + 1, alpha | (colour & 0x00FFFFFF));
        }
    }

    // ── Reversẽon scrollbar ─────────────────────────────────────────────
    //
    // Not Minecraft's bar: a recessed TROUGH and a polished GEM thumb. The geometry is
    // shared between rendering and hit-testing so a drawn thumb and a grabbed thumb cannot
    // disagree about where they are.

    /**
     * The polished thumb: a gold frame around a gem that lights up while dragged.
     * {@code frac} is the viewport share of content (thumb size), {@code pos} its
     * travel fraction.
     */
    public static void scrollbar(GuiGraphics g, CodexLayout.Rect trough,
                                 float frac, float pos, boolean held) {
        g.m_280509_(trough.x, trough.y, trough.right(), trough.bottom(), WELL);
        frame(g, trough.x, trough.y, trough.w, trough.h, shade(GOLD, 0.55f));
        // A thumb is only drawn when the content overflows the viewport. At frac 1 or more only
        // the trough is drawn.
        if (frac >= 1f) return;
        int thumbH = thumbHeight(trough, frac);
        int thumbY = thumbTop(trough, frac, pos);
        g.m_280509_(trough.x + 1, thumbY, trough.right() - 1, thumbY + thumbH, GOLD_DARK);
        g.m_280509_(trough.x + 2, thumbY + 1, trough.right() - 2, thumbY + thumbH - 1,
                held ? GOLD_LIT : GOLD);
        diamond(g, trough.x + trough.w / 2, thumbY + thumbH / 2, 1,
                held ? TEXT_ON_HL : GOLD_LIT);
    }

    public static int thumbHeight(CodexLayout.Rect trough, float frac) {
        return Math.max(8, Math.round((trough.h - 4) * Mth.m_14036_(frac, 0f, 1f)));
    }

    public static int thumbTop(CodexLayout.Rect trough, float frac, float pos) {
        // Travel is the space left for the thumb to move. Example: trough.h 104 and thumb 25 give
        // 104 - 4 - 25 = 75 px. It goes negative when the 8 px minimum is taller than the usable
        // trough. The +2 and -4 leave a 2 px inset at each end, which matches the frame drawn by
        // scrollbar.
        int travel = trough.h - 4 - thumbHeight(trough, frac);
        return trough.y + 2 + Math.round(travel * Mth.m_14036_(pos, 0f, 1f));
    }

    /** Thumb top → travel fraction; the inverse of {@link #thumbTop}. */
    public static float posForThumbTop(CodexLayout.Rect trough, float frac, int thumbTopY) {
        // This must use the same inset and thumb height as thumbTop, or a dragged thumb will drift
        // away from the pointer.
        int travel = (trough.h - 4) - thumbHeight(trough, frac);
        // With no travel every thumb top maps to 0, and this return also stops a division by zero.
        if (travel <= 0) return 0f;
        return Mth.m_14036_(
                (float) (thumbTopY - (trough.y + 2)) / travel, 0f, 1f);
    }
}
