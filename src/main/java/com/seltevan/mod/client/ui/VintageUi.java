package com.seltevan.mod.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared Vintage Island widgets — the little UI bits that the NPC screens
 * and the terminal draw with: frames, headers, buttons, slots and ornaments.
 *
 * <p><b>Glass</b>: the constants starting with {@code A_} are the alpha that turns
 * a flat fill into a "semi-transparent terminal" — values ~65-80% so the world
 * reads faintly behind every panel. Pass those, or composite your own.
 */
public final class VintageUi {
    /**
     * This class holds only static widgets and constants and is never instantiated.
     */
    private VintageUi() {}

    //  Glass alpha (high bits of the ARGB int). 0xFF is solid; these are ~75/65/80 %.
    /** Outer body fill — ~75% so what lies under the menu reads through. */
    public static final int A_BODY  = 0xBF;
    /** Panel/card fill. */
    public static final int A_LAYER = 0xA6;
    /** Inset wells (counters, list rows, slot grids) — darker glass. */
    public static final int A_INSET = 0xCC;
    /** Drop-shadow behind the body. */
    public static final int SHADOW = 0x900A0704;

    ///////////////////////////////////////////////////////////////////////////////
    //  PALETTE — "Vintage Island" warm pixel-art     //
    ///////////////////////////////////////////////////////////////////////////////
    /* The body fills pass through {@link #glass} so the panels become a thin pane
     * of glass rather than a flat opaque window. RGB is the base body colour;
     * the alpha is one of the glass values above. */
    public static int glass(int rgb, int alpha) { return (alpha << 24) | (rgb & 0xFFFFFF); }
    /** Outermost window body — most translucent. */
    public static final int BG = glass(0x1A1208, A_BODY);
    /** Raised card body. */
    public static final int CARD = glass(0x241A0C, A_LAYER);
    /** Inset wells (slot grid, counter row backings, list rows). */
    public static final int INSET = glass(0x120D06, A_INSET);
    //  Group headers.
    public static final int HDR = glass(0x2A1E0E, A_LAYER);
    //  Pixel-art game-UI colors
    public static final int GOLD   = 0xFFC9A227;   // bright border / divider
    /**
     * All palette constants are full ARGB with 0xFF alpha, so they draw opaque unless passed
     * through withAlpha or glass.
     */
    public static final int GOLD_D = 0xFF6E5518;  // darker accent / shadow rule
    public static final int TXT    = 0xFFEADFC8;   // primary text
    public static final int MUTE   = 0xFF9C8E71;  // secondary text
    public static final int HOV    = 0x30C9A227;  // hover overlay
    //  Per-NPC accents (bright) & deep shades
    public static final int ACC_VERTIN   = 0xFF94D7E0;
    public static final int ACC_SONETTO  = 0xFFF0A860;
    public static final int ACC_MATILDA  = 0xFF74B4E8;
    public static final int ACC_DRUVIS   = 0xFF46C98E;
    public static final int ACC_REGULUS  = 0xFFA83250;
    public static final int ACC_LILYA    = 0xFF7999A2;  // cool teal-gray
    public static final int ACC_SOTHEBY  = 0xFFE8C88A;   // sand-gold
    public static final int ACC_NEWBABEL  = 0xFFE0A3C0;
    public static final int DEEP_VERTIN  = 0xFF25484C;
    public static final int DEEP_SONETTO = 0xFF4C300F;
    public static final int DEEP_MATILDA = 0xFF14304C;
    public static final int DEEP_DRUVIS  = 0xFF10382A;
    public static final int DEEP_REGULUS = 0xFF3D0F1A;
    public static final int DEEP_LILYA   = 0xFF1E2C31;
    public static final int DEEP_SOTHEBY = 0xFF2F4A37;
    public static final int DEEP_NEWBABEL = 0xFF3E2436;
    //  Apple accents and deep shades.
    public static final int ACC_APPLE           = 0xFFE65656;
    public static final int DEEP_APPLE           = 0xFF4C1111;
    public static final int ACC_APPLE_GOLD = 0xFFE6D179;
    public static final int DEEP_APPLE_GOLD = 0xFF4C431D;
    //  Neutral fallback.
    public static final int ACC_NEUTRAL         = 0xFFC9A227;
    public static final int DEEP_NEUTRAL         = 0xFF4C3D0B;

    /** Bright accent for the sidebar/face-frame on a given NPC's screen. */
    public static int accentFor(String npc) {
        IslandNpcUi n = IslandNpcUi.byId(npc);
        return n != null ? n.accent : ACC_NEUTRAL;
    }

    /** Chat colour code ({@code §x}) for {@code npc}'s accent colour — the closest
     *  of a few MC chat colours under a weighted RGB distance. */
    public static String codeFor(String npc) {
        int c = accentFor(npc);
        // The alpha is ignored; only RGB takes part in the match.
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        String best = "§f"; double bestD = Double.MAX_VALUE;
        for (int i = 0; i < CHAT_COLOURS.length; i++) {
            int v = CHAT_COLOURS[i];
            int vr = (v >> 16) & 0xFF, vg = (v >> 8) & 0xFF, vb = v & 0xFF;
            // This is a weighted RGB distance where the red and blue weights shift with the mean
            // red, rm. Green always weighs 4.
            double rm = (r + vr) / 2.0, dr = r - vr, dg = g - vg, db = b - vb;
            double d = (2 + rm / 256.0) * dr * dr + 4 * dg * dg + (2 + (255 - rm) / 256.0) * db * db;
            // The strict < keeps the earlier colour on a tie. "§f" is returned only if no
            // candidates exist, since any finite distance beats MAX_VALUE.
            if (d < bestD) { bestD = d; best = CHAT_CODES[i]; }
        }
        return best;
    }
    /** Candidate MC chat colours and their matching codes. */
    private static final int[] CHAT_COLOURS = {
            0xFFAA00, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55
    };
    /**
     * These must stay index-aligned with CHAT_COLOURS, because entry i of one names entry i of the
     * other.
     */
    private static final String[] CHAT_CODES = { "§6", "§9", "§a", "§b", "§c", "§d", "§e" };
    /** Deep shade (bevel/shadow) for a given NPC. */
    public static int deepFor(String npc) {
        IslandNpcUi n = IslandNpcUi.byId(npc);
        return n != null ? n.deep : DEEP_NEUTRAL;
    }

    /** Multiply each channel of {@code color} by {@code factor} (0..1). Alpha is
     *  preserved. Used to derive the "worn-in" inside frame from the bright
     *  accent — gives the nested-frame bevel without needing a second palette. */
    public static int dim(int color, float factor) {
        // The unsigned shift keeps the alpha byte positive for colours whose top bit is set.
        int a = (color >>> 24) & 0xFF;
        // Factor must stay within 0..1. Above 1, a channel can pass 255 and spill into the
        // neighbouring byte. Example: 0xC9 × 0.48 = 96.48, which truncates to 96 (0x60).
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8)  & 0xFF) * factor);
        int b = (int) ((color & 0xFF)         * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //  WIDGETS                                                                  //
    ///////////////////////////////////////////////////////////////////////////////
    /** Glassmorphic window body: drop shadow → translucent fill → a double
     *  accented rim (bright outer + dim inner) → four corner ticks. Defaults to
     *  neutral terminal gold; pass the NPC's {@link #accentFor} to recolor the rim. */
    public static void window(GuiGraphics g, int x, int y, int w, int h) {
        window(g, x, y, w, h, ACC_NEUTRAL);
    }

    public static void window(GuiGraphics g, int x, int y, int w, int h, int accent) {
        // x1 and y1 are exclusive edges, matching the half-open fills used by frame().
        int x1 = x + w, y1 = y + h;
        int tarnish = dim(accent, 0.48f);
        // The shadow extends 3 px past every side and is drawn first, so the body fill covers all
        // but that margin.
        g.m_280509_(x - 3, y - 3, x1 + 3, y1 + 3, SHADOW);
        g.m_280509_(x, y, x1, y1, BG);
        // Double accented rim — bright outer, dim inner.
        frame(g, x,     y,     x1,     y1,     accent);
        // The inner rim is inset by 2, leaving a 1 px strip of body fill between the bright and
        // dim rims.
        frame(g, x + 2, y + 2, x1 - 2, y1 - 2, tarnish);
        corners(g, x, y, x1, y1, accent);
    }

    /** Face-frame header bar: header band, a dark-gold face-plate framing the
     *  8x8 face of a skin drawn at 16x16, the display name, and an optional
     *  right-gutter status. Caller supplies the skin texture so this stays
     *  entity-agnostic. {@code accent} is the NPC's bright colour: it tints
     *  the bold name. Returns the y where the caller's grid starts. */
    public static int headerFace(GuiGraphics g, Font font, int x, int y, int w,
                                 net.minecraft.resources.ResourceLocation face,
                                 String name, int accent, String right) {
        // The band is inset 3 px from the window edge, clear of the outer rim and the inner
        // tarnished rim at +2.
        g.m_280509_(x + 3, y + 3, x + w - 3, y + 24, HDR);
        // The 18 px frame at x+6..x+24 encloses the 16 px face drawn at x+7, with a 1 px border.
        frame(g, x + 6, y + 5, x + 24, y + 23, GOLD_D);
        // UVs (8,8) and (40,8) select 8x8 regions of a 64x64 skin layout, scaled to 16x16. The hat
        // layer is drawn second so it sits over the head.
        g.m_280411_(face, x + 7, y + 6, 16, 16, 8.0F, 8.0F, 8, 8, 64, 64);          // head
        g.m_280411_(face, x + 7, y + 6, 16, 16, 40.0F, 8.0F, 8, 8, 64, 64);         // hat layer
        String nm = name.toUpperCase();
        g.m_280056_(font, "§l" + nm, x + 29, y + 7, accent, false);
        g.m_280509_(x + 29, y + 16, x + 29 + font.m_92895_(nm), y + 17, GOLD_D); // underline
        if (right != null) g.m_280056_(font, right,
                x + w - 8 - font.m_92895_(right), y + 9, ACC_NEUTRAL, false);
        // The band ends at y+24, so the grid starts 2 px below it.
        return y + 26;
    }

    /** Warm "theater rule" — a dark-gold line with a small gold pip at its centre. */
    public static void divider(GuiGraphics g, int x0, int y, int x1) {
        g.m_280509_(x0, y, x1, y + 1, GOLD_D);
        int cx = (x0 + x1) / 2;
        g.m_280509_(cx - 2, y, cx + 2, y + 1, ACC_NEUTRAL);
        g.m_280509_(cx - 1, y - 1, cx + 1, y + 2, ACC_NEUTRAL);
    }

    /** Button — dark body with an accent frame, accent-tinted when hovered,
     *  grayed out when {@code !enabled}. Pass the NPC accent as
     *  {@code accent} so its buttons share the NPC's colour. The label is centred. */
    public static void button(GuiGraphics g, Font font, int bx, int by, int bw, int bh,
                              String label, boolean hov, boolean enabled) {
        button(g, font, bx, by, bw, bh, label, hov, enabled, ACC_NEUTRAL);
    }

    public static void button(GuiGraphics g, Font font, int bx, int by, int bw, int bh,
                              String label, boolean hov, boolean enabled, int accent) {
        // Disabled takes priority over hover, so a hovered disabled button still draws grey.
        int body = !enabled ? INSET : (hov ? dim(accent, 0.26f) : CARD);
        g.m_280509_(bx, by, bx + bw, by + bh, body);
        frame(g, bx, by, bx + bw, by + bh,
                !enabled ? dim(accent, 0.30f) : (hov ? accent : dim(accent, 0.55f)));
        // Translucent accent wash over the body while hovered.
        if (hov && enabled) g.m_280509_(bx + 1, by + 1, bx + bw - 1, by + bh - 1, withAlpha(accent, 0x30));
        int tcol = !enabled ? 0xFF5F5540 : (hov ? accent : TXT);
        // (bh - 8) / 2 centres an 8 px tall line. For example, bh = 20 puts the text baseline
        // offset at 6.
        g.m_280137_(font, label, bx + bw / 2, by + (bh - 8) / 2, tcol);
    }

    /** Inventory slot with the dark inset and an accent ring, full-bright when
     *  lit or hovered, plus a translucent accent wash when hovered. */
    public static void slot(GuiGraphics g, int sx, int sy, int size, boolean lit, boolean hov) {
        slot(g, sx, sy, size, lit, hov, ACC_NEUTRAL);
    }
    public static void slot(GuiGraphics g, int sx, int sy, int size,
                            boolean lit, boolean hov, int accent) {
        g.m_280509_(sx, sy, sx + size, sy + size, INSET);
        // The resting ring already carries the NPC accent — so the slot reads as
        // themed canvas even without interaction; lit or hover intensifies it.
        frame(g, sx, sy, sx + size, sy + size,
                (hov || lit) ? accent : dim(accent, 0.55f));
        if (hov) g.m_280509_(sx + 1, sy + 1, sx + size - 1, sy + size - 1, withAlpha(accent, 0x30));
    }

    /**
     * Theme-aware rule between content columns. For NPC screens pass the
     * NPC's accent — the line is drawn in the dimmed accent with a bright
     * centre pip.
     */
    public static void divider(GuiGraphics g, int x0, int y, int x1, int accent) {
        int tarnish = dim(accent, 0.50f);
        g.m_280509_(x0, y, x1, y + 1, tarnish);
        int cx = (x0 + x1) / 2;
        g.m_280509_(cx - 2, y, cx + 2, y + 1, accent);
        g.m_280509_(cx - 1, y - 1, cx + 1, y + 2, accent);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //  HELPERS                                                                  //
    ///////////////////////////////////////////////////////////////////////////////
    /** Ellipsize {@code s} to at most {@code maxWidth} pixels with "…". */
    public static String fit(Font font, String s, int maxWidth) {
        // A string that already fits comes back unchanged, with no ellipsis.
        if (font.m_92895_(s) <= maxWidth) return s;
        String cut = s;
        while (cut.length() > 1 && font.m_92895_(cut + "…") > maxWidth) cut = cut.substring(0, cut.length() - 1);
        return cut + "…";
    }

    /** 1px outline of {@code c} around {@code [x0,x1]×[y0,y1]}. */
    public static void frame(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        // The outline is 1 px thick, drawn inside the half-open rectangle. The right and bottom
        // lines sit at x1-1 and y1-1.
        g.m_280509_(x0, y0, x1, y0 + 1, c);
        g.m_280509_(x0, y1 - 1, x1, y1, c);
        g.m_280509_(x0, y0, x0 + 1, y1, c);
        g.m_280509_(x1 - 1, y0, x1, y1, c);
    }

    /** L-shape marks at a panel's four corners. Uses the neutral gold
     *  by default; pass an accent to tie the frame to a character. */
    public static void corners(GuiGraphics g, int x0, int y0, int x1, int y1) {
        corners(g, x0, y0, x1, y1, ACC_NEUTRAL);
    }
    public static void corners(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        // Each corner mark has 8 px arms, 2 px thick. A panel narrower than 16 px makes opposite
        // marks overlap.
        int l = 8, t = 2;
        // top-left
        g.m_280509_(x0,         y0,         x0 + l,     y0 + t, c);
        g.m_280509_(x0,         y0,         x0 + t,     y0 + l, c);
        // top-right
        g.m_280509_(x1 - l,     y0,         x1,         y0 + t, c);
        g.m_280509_(x1 - t,     y0,         x1,         y0 + l, c);
        // bottom-left
        g.m_280509_(x0, y1 - t, x0 + l, y1, c);
        g.m_280509_(x0, y1 - l, x0 + t, y1, c);
        // bottom-right
        g.m_280509_(x1 - l, y1 - t, x1, y1, c);
        g.m_280509_(x1 - t, y1 - l, x1, y1, c);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //  FRONTPIECE DETAILS (corner filigree, header rule, status medallion)      //
    ///////////////////////////////////////////////////////////////////////////////
    /** Filigree — at each of the four corners a dimmed L-scroll with a curl and
     *  a small nub, plus a lobed crest at the centre of each of the four edges,
     *  worked into the border line itself. Drawn in {@code c}, with dimmed
     *  shades for the scroll and the crest cuts. */
    public static void filigree(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        int tarnish = dim(c, 0.55f);
        for (int[] k : new int[][] {
                {x0 + 4, y0 + 4,  1,  1},
                {x1 - 5, y0 + 4, -1,  1},
                {x0 + 4, y1 - 5,  1, -1},
                {x1 - 5, y1 - 5, -1, -1} }) {
            // The anchors sit 4 px inside each corner. The far edges use -5 because x1 and y1 are
            // exclusive, so x1-5 is the 4th pixel in from the last.
            int cx = k[0], cy = k[1], sx = k[2], sy = k[3];
            // L-scroll (7 px each leg)
            for (int i = 0; i < 7; i++) {
                // sx and sy point inward, so each leg runs along the edge and away from its
                // corner.
                px(g, cx + sx * i, cy,         tarnish);
                px(g, cx,         cy + sy * i, tarnish);
            }
            // outer curl (diagonal across the elbow)
            for (int i = 0; i <= 3; i++) px(g, cx + sx * (i + 1), cy + sy * (4 - i), c);
            // nub — two steps in from the elbow
            int dx = cx + sx * 2, dy = cy + sy * 2;
            px(g, dx, dy, lift(c));
            px(g, dx + sx, dy, c);
            px(g, dx, dy + sy, c);
        }
        // Edge-centre crests with a dim cut between — tucked into the border line,
        // so all four edges carry the same ornament.
        int mx = (x0 + x1) / 2, my = (y0 + y1) / 2;
        // The crests straddle the border line: lobes reach 2 px beyond the rectangle on both
        // sides, so the caller needs that margin free.
        for (int gy : new int[] { y0, y1 - 1 }) {
            g.m_280509_(mx - 6, gy,     mx + 6, gy + 1, c);    // crest arm
            g.m_280509_(mx - 2, gy - 1, mx + 2, gy + 2, c);    // lobe
            g.m_280509_(mx - 1, gy - 2, mx + 1, gy + 3, c);    // lobe
            // This dark centre pixel is drawn last, over the crest arm and lobes.
            g.m_280509_(mx - 1, gy,     mx + 1, gy + 1, dim(c, 0.35f));
        }
        for (int gx : new int[] { x0, x1 - 1 }) {
            g.m_280509_(gx, my - 6, gx + 1, my + 6, c);        // crest arm
            g.m_280509_(gx - 1, my - 2, gx + 2, my + 2, c);    // lobe
            g.m_280509_(gx - 2, my - 1, gx + 3, my + 1, c);    // lobe
            g.m_280509_(gx, my - 1, gx + 1, my + 1, dim(c, 0.35f));
        }
    }

    /** Header rule with corbel ends — a dimmed line inset 3px from the ends,
     *  small knobs at each end, and a bar with a lifted pip at the centre. */
    public static void headerRule(GuiGraphics g, int x0, int y, int x1, int c) {
        g.m_280509_(x0 + 3, y, x1 - 3, y + 1, dim(c, 0.55f));
        // x1 - 4 mirrors x0 + 3 for an exclusive right edge. The 3x3 cross knobs sit on the line's
        // two end pixels.
        for (int dx : new int[] { x0 + 3, x1 - 4 }) {           // corbel knobs
            g.m_280509_(dx - 1, y,     dx + 2, y + 1, c);
            g.m_280509_(dx,     y - 1, dx + 1, y + 2, c);
        }
        int cx = (x0 + x1) / 2;
        g.m_280509_(cx - 3, y, cx + 3, y + 1, c);                    // bolt
        // The lifted pip is drawn after the bolt so it stays visible on top.
        g.m_280509_(cx - 1, y - 1, cx + 1, y + 2, lift(c));          // pip
    }

    /** Sunken medallion — a slot-well lined in the rim, entity-agnostic (the
     *  caller tints {@code c}). */
    public static void medallion(GuiGraphics g, int x, int y, int size, int c) {
        g.m_280509_(x, y, x + size, y + size, INSET);
        frame(g, x, y, x + size, y + size, dim(c, 0.60f));
        // This lit lip overwrites the top line of the dimmed frame except its two corner pixels.
        // Those corners then get lifted studs.
        g.m_280509_(x + 1, y, x + size - 1, y + 1, c);               // lit lip
        px(g, x, y, lift(c)); px(g, x + size - 1, y, lift(c));  // studs
    }

    private static void px(GuiGraphics g, int x, int y, int c) { g.m_280509_(x, y, x + 1, y + 1, c); }

    /** Re-tag a colour's alpha — the recipe for translucent fills. */
    public static int withAlpha(int color, int a) { return (a << 24) | (color & 0xFFFFFF); }

    /** Halfway between {@code c} and white, alpha preserved. */
    public static int lift(int c) {
        int a = (c >>> 24) & 0xFF;
        int r = (c >> 16) & 0xFF, gr = (c >> 8) & 0xFF, b = c & 0xFF;
        // Example: a channel of 0x80 (128) becomes 128 + 127/2 = 191. Integer halving always
        // rounds down, so white stays 255.
        return (a << 24) | (Math.min(255, r + (255 - r) / 2) << 16)
                         | (Math.min(255, gr + (255 - gr) / 2) << 8)
                         | Math.min(255, b + (255 - b) / 2);
    }
}
