package com.seltevan.mod.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared drawing helpers for the vintage-styled GUIs: the palette, windows,
 * headers, buttons, slots, dividers and corner flecks, all drawn with flat fills.
 */
public final class VintageUi {

    private VintageUi() {}

    // Alphas for the translucent panel layers.
    public static final int A_BODY = 0xBF;   // panel / window fill
    public static final int A_LAYER = 0xA6;   // header, cards
    public static final int A_INSET = 0xCC;   // sunken wells: slots, disabled buttons
    /**
     * An alpha of 0x90 gives a half-dark shadow, lighter than the 0xBF body.
     */
    public static final int SHADOW = 0x900A0704; // drop shadow behind windows

    // Packs an alpha over an RGB colour.
    public static int glass(int rgb, int alpha) { return (alpha << 24) | (rgb & 0x00FFFFFF); }

    public static final int BG = glass(0x1A1208, A_BODY);   // window body
    public static final int CARD = glass(0x241A0C, A_LAYER);
    public static final int INSET = glass(0x120D06, A_INSET);
    public static final int HDR = glass(0x2A1E0E, A_LAYER);
    public static final int GOLD = 0xFFC9A227;                // bright brass
    public static final int GOLD_D = 0xFF6E5518;              // tarnished brass
    public static final int TXT = 0xFFEADFC8;                 // parchment
    public static final int MUTE = 0xFF9C8E71;                // faded ink
    public static final int HOV = 0x30C9A227;                 // warm sheen
    // Per-NPC accent and deep colours.
    public static final int ACC_VERTIN = 0xFF94D7E0;
    public static final int ACC_SONETTO = 0xFFF0A860;
    public static final int ACC_MATILDA = 0xFF74B4E8;
    public static final int ACC_DRUVIS = 0xFF46C98E;
    public static final int ACC_REGULUS = 0xFFA83250;
    public static final int DEEP_VERTIN = 0xFF25484C;
    public static final int DEEP_SONETTO = 0xFF4C300F;
    public static final int DEEP_MATILDA = 0xFF14304C;
    public static final int DEEP_DRUVIS = 0xFF10382A;
    public static final int DEEP_REGULUS = 0xFF3D0F1A;
    public static final int ACC_APPLE = 0xFFE65656;
    public static final int DEEP_APPLE = 0xFF4C1111;
    public static final int ACC_APPLE_GOLD = 0xFFE6D179;
    public static final int DEEP_APPLE_GOLD = 0xFF4C431D;
    // Fallback for NPCs without colours of their own.
    public static final int ACC_NEUTRAL = 0xFFC9A227;
    public static final int DEEP_NEUTRAL = 0xFF4C3D0B;

    /** The NPC's accent colour - gold for an unknown NPC. */
    public static int accentFor(String npc) {
        IslandNpcUi n = IslandNpcUi.byId(npc);
        return n != null ? n.accent : ACC_NEUTRAL;
    }

    /* The NPC's accent as a chat section-sign code: the nearest of the chat colours
       below by weighted RGB distance, white if none is closer. */
    public static String codeFor(String npc) {
        int c = accentFor(npc);
        // Alpha is ignored; only the RGB channels take part in the match.
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        // A match is taken only when it is strictly closer than the starting best distance.
        String best = "§f";
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < CHAT_COLOURS.length; i++) {
            int v = CHAT_COLOURS[i];
            int vr = (v >> 16) & 0xFF, vg = (v >> 8) & 0xFF, vb = v & 0xFF;
            // "redmean" distance: red and blue weighted by the mean red, green weighted 4.
            double rm = (r + vr) / 2.0, dr = r - vr, dg = g - vg, db = b - vb;
            double d = (2 + rm / 256) * dr * dr + 4 * dg * dg + (2 + (255 - rm) / 256) * db * db;
            // Strict less-than means that on ties the earlier entry in the list wins.
            if (d < bestD) { bestD = d; best = CHAT_CODES[i]; }
        }
        return best;
    }

    private static final int[] CHAT_COLOURS = {
            0xFFAA00, // §6  gold
            0x5555FF, // §9  blue
            0x55FF55, // §a  green
            0x55FFFF, // §b  aqua
            0xFF5555, // §c  red
            0xFF55FF, // §d  light purple
            0xFFFF55  // §e  yellow
    };
    /**
     * Index-aligned with CHAT_COLOURS; both lists must stay the same length.
     */
    private static final String[] CHAT_CODES = { "§6", "§9", "§a", "§b", "§c", "§d", "§e" };

    /* The NPC's deep (shadow) colour; a dark neutral for an unknown NPC. */
    public static int deepFor(String npc) {
        IslandNpcUi n = IslandNpcUi.byId(npc);
        return n != null ? n.deep : DEEP_NEUTRAL;
    }

    /** Scales the RGB channels by f, alpha kept. */
    public static int dim(int color, float f) {
        int a = (color >>> 24) & 0xFF;
        // An f above 1 can push a channel past 255 and corrupt the next channel over.
        int r = (int) (((color >> 16) & 0xFF) * f);
        int gg = (int) (((color >> 8) & 0xFF) * f);
        int b = (int) ((color & 0xFF) * f);
        return (a << 24) | (r << 16) | (gg << 8) | b;
    }

    /** A window: dark body, drop shadow, gold frame and inner band. */
    public static void window(GuiGraphics g, int x, int y, int w, int h) {
        window(g, x, y, w, h, GOLD);
    }

    /** A window in any accent. */
    public static void window(GuiGraphics g, int x, int y, int w, int h, int accent) {
        int x1 = x + w, y1 = y + h;
        // 0.48 scales gold 0xC9A227 down to about 0x604D12.
        int tarnish = dim(accent, 0.48f); // inner band colour
        // Drop shadow behind the body.
        g.m_280509_(x - 3, y - 3, x1 + 3, y1 + 3, SHADOW);
        g.m_280509_(x, y, x1, y1, BG);
        frame(g, x, y, x1, y1, accent);                          // the outer frame
        frame(g, x + 2, y + 2, x1 - 2, y1 - 2, tarnish);         // an inlaid band just inside
        corners(g, x, y, x1, y1, accent);                        // corner flecks over the frame
    }

    /**
     * A character header: a framed well holding the face from a skin texture (base and
     * hat layer), then the name in the given accent. Returns the y below the header.
     */
    public static int headerFace(GuiGraphics g, Font font, int x, int y, int w,
                                 ResourceLocation face, String name, int accent, String right) {
        g.m_280509_(x + 3, y + 3, x + w - 3, y + 24, HDR);
        frame(g, x + 6, y + 5, x + 24, y + 23, GOLD_D);
        g.m_280411_(face, x + 7, y + 6, 16, 16, 8f, 8f, 8, 8, 64, 64);
        g.m_280411_(face, x + 7, y + 6, 16, 16, 40f, 8f, 8, 8, 64, 64);
        String nm = name.toUpperCase();
        g.m_280056_(font, "§l" + nm, x + 29, y + 7, accent, false);
        // The underline is as wide as the unbolded name, while the drawn name is bold.
        g.m_280509_(x + 29, y + 16, x + 29 + font.m_92895_(nm), y + 17, GOLD_D); // the name's rule
        if (right != null) {
            g.m_280056_(font, right, x + w - 8 - font.m_92895_(right), y + 9, GOLD, false);
        }
        // The header ends 26 px below y; callers start content there.
        return y + 26;
    }

    /** A brass rule between sections: a hairline with a small stop at its middle. */
    public static void divider(GuiGraphics g, int x0, int y, int x1) {
        g.m_280509_(x0, y, x1, y + 1, GOLD_D);
        int cx = (x0 + x1) / 2;
        g.m_280509_(cx - 2, y, cx + 2, y + 1, GOLD);
        g.m_280509_(cx - 1, y - 1, cx + 1, y + 2, GOLD);
    }

    /** A brass-framed button with a gold sheen on hover. */
    public static void button(GuiGraphics g, Font font, int bx, int by, int bw, int bh,
                              String label, boolean hov, boolean enabled) {
        button(g, font, bx, by, bw, bh, label, hov, enabled, GOLD);
    }

    /** A framed button in any accent, with the accent's sheen on hover. */
    public static void button(GuiGraphics g, Font font, int bx, int by, int bw, int bh,
                              String label, boolean hov, boolean enabled, int accent) {
        // Disabled overrides hover, so a disabled button never glows.
        int body = !enabled ? INSET : (hov ? dim(accent, 0.26f) : CARD);
        g.m_280509_(bx, by, bx + bw, by + bh, body);
        frame(g, bx, by, bx + bw, by + bh, !enabled ? dim(accent, 0.30f) : (hov ? accent : dim(accent, 0.55f)));
        if (hov && enabled) g.m_280509_(bx + 1, by + 1, bx + bw - 1, by + bh - 1, withAlpha(accent, 0x30));
        int tcol = !enabled ? 0xFF5F5540 : (hov ? accent : TXT);
        // (bh - 8) / 2 centres the 8 px-tall text vertically; with bh 14 it sits 3 px down.
        g.m_280137_(font, label, bx + bw / 2, by + (bh - 8) / 2, tcol);
    }

    /** A brass-framed item slot; sheen when the pointer lies on it. */
    public static void slot(GuiGraphics g, int sx, int sy, int size, boolean lit, boolean hov) {
        slot(g, sx, sy, size, lit, hov, GOLD);
    }

    /** A framed item slot in any accent. */
    public static void slot(GuiGraphics g, int sx, int sy, int size, boolean lit, boolean hov, int accent) {
        g.m_280509_(sx, sy, sx + size, sy + size, INSET);
        frame(g, sx, sy, sx + size, sy + size, hov || lit ? accent : dim(accent, 0.55f));
        if (hov) g.m_280509_(sx + 1, sy + 1, sx + size - 1, sy + size - 1, withAlpha(accent, 0x30));
    }

    /* A rule in the dimmed accent with its middle stop in the full accent. */
    public static void divider(GuiGraphics g, int x0, int y, int x1, int accent) {
        int tarnish = dim(accent, 0.50f);
        g.m_280509_(x0, y, x1, y + 1, tarnish);
        int cx = (x0 + x1) / 2;
        g.m_280509_(cx - 2, y, cx + 2, y + 1, accent);
        g.m_280509_(cx - 1, y - 1, cx + 1, y + 2, accent);
    }

    /** A 1px frame, flat. */
    public static void frame(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        // x1 and y1 are exclusive, so every edge lies inside the box.
        g.m_280509_(x0, y0, x1, y0 + 1, c);
        g.m_280509_(x0, y1 - 1, x1, y1, c);
        g.m_280509_(x0, y0, x0 + 1, y1, c);
        g.m_280509_(x1 - 1, y0, x1, y1, c);
    }

    /** Corner flecks in gold. */
    public static void corners(GuiGraphics g, int x0, int y0, int x1, int y1) {
        corners(g, x0, y0, x1, y1, GOLD);
    }

    /** Heavy corner flecks (2px strokes reaching 8px in). */
    public static void corners(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        int l = 8, t = 2;
        g.m_280509_(x0, y0, x0 + l, y0 + t, c);  g.m_280509_(x0, y0, x0 + t, y0 + l, c);
        g.m_280509_(x1 - l, y0, x1, y0 + t, c);  g.m_280509_(x1 - t, y0, x1, y0 + l, c);
        g.m_280509_(x0, y1 - t, x0 + l, y1, c);  g.m_280509_(x0, y1 - l, x0 + t, y1, c);
        g.m_280509_(x1 - l, y1 - t, x1, y1, c);  g.m_280509_(x1 - t, y1 - l, x1, y1, c);
    }

    /** The colour's RGB with the given alpha. */
    public static int withAlpha(int color, int a) {
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Lighten a colour halfway toward white, the alpha kept.
     */
    public static int lift(int color) {
        int a = (color >>> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // Each channel moves halfway to 255: 0x40 (64) becomes 159; the min is only a guard.
        return (a << 24)
                | (Math.min(255, r + (255 - r) / 2) << 16)
                | (Math.min(255, g + (255 - g) / 2) << 8)
                | Math.min(255, b + (255 - b) / 2);
    }
}
