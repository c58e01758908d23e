package com.seltevan.mod.client.ui;

import com.seltevan.mod.arcanist.AuraColor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/**
 * The shared UI vocabulary for the whole theme — colour helpers, a tinted
 * window frame, a gradient title bar, panels and text helpers. Screens
 * assemble from these instead of re-painting chrome.
 */
public final class ReUi {
    private ReUi() {}

    public static void playClick() {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }

    // ---- base palette ----
    public static final int BG_TOP = VintageUi.glass(0x0B0F17, 0xBF);
    public static final int BG_BOT = VintageUi.glass(0x0E1422, 0xBF);
    public static final int PANEL_TOP = VintageUi.glass(0x111826, 0xA6);
    public static final int PANEL_BOT = VintageUi.glass(0x0A0E16, 0xA6);
    public static final int TEXT = 0xFFFFFFFF;
    public static final int TEXT_DIM = 0xFFB8C2D0;

    /**
     * Forces full opacity and keeps only the low 24 bits, so 0x336699 becomes 0xFF336699 and any
     * alpha already in the input is dropped.
     */
    public static int rgb(int color) {
        return 0xFF000000 | (color & 0xFFFFFF);
    }

    /**
     * The alpha is not masked, so a must stay within 0..255 or it spills past bit 31; window()
     * passes 0x33 for the sheen and titleBar passes 0 for a fully transparent glow end.
     */
    public static int alpha(int color, int a) {
        return (a << 24) | (color & 0xFFFFFF);
    }

    /** Per-channel multiply, for deep same-tone shadows. */
    public static int dim(int color, float f) {
        // With f under 1 each channel only shrinks, so no clamp is needed. For example 0x80 at
        // 0.45F gives (int) 57.6 = 57; an f above 1 could overflow a channel into its neighbour.
        int r = (int) ((color >> 16 & 0xFF) * f);
        int g = (int) ((color >> 8 & 0xFF) * f);
        int b = (int) ((color & 0xFF) * f);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** Text color code for an aura tier. */
    public static String colorOf(AuraColor.Tier tier) {
        // Any tier other than Mythic, Legendary or Epic falls through to the Rare code, so lower
        // tiers share Rare's colour.
        if (tier == AuraColor.Tier.MYTHIC) return AuraColor.Tier.MYTHIC.colorCode;
        if (tier == AuraColor.Tier.LEGENDARY) return AuraColor.Tier.LEGENDARY.colorCode;
        if (tier == AuraColor.Tier.EPIC) return AuraColor.Tier.EPIC.colorCode;
        return AuraColor.Tier.RARE.colorCode;
    }

    public static String colorOf(AuraColor c) {
        return colorOf(c.tier);
    }

    /** A tinted window frame: drop shadow, sheen, body gradient, bright edge + corner ticks. */
    public static void window(GuiGraphics g, int x, int y, int w, int h, int accent) {
        window(g, x, y, w, h, accent, BG_TOP, BG_BOT);
    }

    /** As above, with explicit body gradient colors (ARGB) for non-tinted themes. */
    public static void window(GuiGraphics g, int x, int y, int w, int h, int accent,
                              int bodyTop, int bodyBot) {
        // Layers are painted back to front: the shadow offset 4px down-right, then a sheen 1px
        // wider on each side, then the body over both, so only their margins stay visible.
        g.m_280509_(x + 4, y + 4, x + w + 4, y + h + 4, 0x55000000);   // drop shadow
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, alpha(accent, 0x33)); // faint sheen
        g.m_280024_(x, y, x + w, y + h, bodyTop, bodyBot);             // body
        int bright = rgb(accent);
        // The bottom and right edges use 45% brightness against the full-bright top and left
        // edges, which reads as light from the upper left.
        int dimC = dim(accent, 0.45F);
        g.m_280509_(x, y, x + w, y + 1, bright);                       // top edge
        g.m_280509_(x, y, x + 1, y + h, bright);                       // left edge
        g.m_280509_(x, y + h - 1, x + w, y + h, dimC);                 // bottom
        g.m_280509_(x + w - 1, y, x + w, y + h, dimC);                 // right
        // Each corner tick is 5px long, so the right and bottom corners start at w - 5 and h - 5
        // to end flush with the frame edge.
        corner(g, x, y, bright, true, true);
        corner(g, x + w - 5, y, bright, false, true);
        corner(g, x, y + h - 5, bright, true, false);
        corner(g, x + w - 5, y + h - 5, bright, false, false);
    }

    private static void corner(GuiGraphics g, int cx, int cy, int col, boolean left, boolean top) {
        // The vertical tick sits on the outer column, at cx for a left corner or cx + 4 for a
        // right one; the horizontal tick sits on the outer row in the same way.
        int hx = left ? cx : cx + 4;
        int vy = top ? cy : cy + 4;
        g.m_280509_(cx, vy, cx + 5, vy + 1, col);   // horizontal tick
        g.m_280509_(hx, cy, hx + 1, cy + 5, col);   // vertical tick
    }

    /** A gradient accent bar with a title inside a window; returns the first y of content below it. */
    public static int titleBar(GuiGraphics g, Font font, int x, int y, int w, String title, int accent) {
        return titleBar(g, font, x, y, w, title, accent, BG_TOP);
    }

    /** As above, fading into an explicit color instead of the stock body gradient. */
    public static int titleBar(GuiGraphics g, Font font, int x, int y, int w, String title,
                               int accent, int bodyEnd) {
        // The bar covers y+2..y+19, inside the window's 1px edge, and the content start of y + 24
        // leaves 4px below the glow line.
        g.m_280024_(x + 2, y + 2, x + w - 2, y + 19, dim(accent, 0.30F), bodyEnd);   // bar
        g.m_280024_(x + 6, y + 19, x + w - 6, y + 20, rgb(accent), alpha(accent, 0)); // glow line
        g.m_280056_(font, title, x + 8, y + 7, TEXT, false);
        return y + 24;
    }

    /** A title bar led by a player's head. */
    public static int titleBarFace(GuiGraphics g, Font font, int x, int y, int w,
                                   ResourceLocation face, String title, int accent) {
        g.m_280024_(x + 2, y + 2, x + w - 2, y + 19, dim(accent, 0.30F), BG_TOP);    // bar
        g.m_280024_(x + 6, y + 19, x + w - 6, y + 20, rgb(accent), alpha(accent, 0)); // glow line
        g.m_280509_(x + 4, y + 2, x + 21, y + 19, dim(accent, 0.55F));               // portrait frame
        // The 8x8 face region at (8,8) and the hat layer at (40,8) of a 64x64 skin are each drawn
        // at 16x16; the hat comes second so it overlays the face.
        g.m_280411_(face, x + 5, y + 3, 16, 16, 8.0F, 8.0F, 8, 8, 64, 64);           // head
        g.m_280411_(face, x + 5, y + 3, 16, 16, 40.0F, 8.0F, 8, 8, 64, 64);          // hat
        g.m_280056_(font, title, x + 26, y + 7, TEXT, false);
        return y + 24;
    }

    /** A two-line centered title bar — a headline over an optional subtitle. */
    public static int titleBarCentered(GuiGraphics g, Font font, int x, int y, int w,
                                       String title, String subtitle, int accent, int bodyEnd) {
        // This bar is 8px taller than titleBar to fit two text rows at y+6 and y+17, so the
        // content start moves to y + 31.
        g.m_280024_(x + 2, y + 2, x + w - 2, y + 27, dim(accent, 0.30F), bodyEnd);
        g.m_280024_(x + 8, y + 27, x + w - 8, y + 28, rgb(accent), alpha(accent, 0));
        g.m_280137_(font, title, x + w / 2, y + 6, TEXT);
        // A null subtitle leaves an empty second row, and the returned y is the same either way.
        if (subtitle != null) {
            g.m_280137_(font, subtitle, x + w / 2, y + 17, TEXT);
        }
        return y + 31;
    }

    /** A bordered inner panel. */
    public static void panel(GuiGraphics g, int x1, int y1, int x2, int y2, int accent) {
        panel(g, x1, y1, x2, y2, accent, PANEL_TOP, PANEL_BOT);
    }

    /** As above, with an explicit fill gradient for non-tinted themes. */
    public static void panel(GuiGraphics g, int x1, int y1, int x2, int y2, int accent,
                             int top, int bot) {
        g.m_280024_(x1, y1, x2, y2, top, bot);
        g.m_280509_(x1, y1, x2, y1 + 1, alpha(accent, 0x99));   // top
        g.m_280509_(x1, y2 - 1, x2, y2, 0x40000000);            // bottom shade
    }

    /** A section label with a little accent swatch. */
    public static void section(GuiGraphics g, Font font, String label, int x, int y, int accent) {
        g.m_280509_(x, y, x + 2, y + 8, rgb(accent));
        g.m_280056_(font, label, x + 6, y, TEXT, false);
    }

    /** A horizontal divider that fades toward its right end. */
    public static void divider(GuiGraphics g, int x1, int x2, int y, int accent) {
        g.m_280024_(x1, y, x2, y + 1, alpha(accent, 0x88), alpha(accent, 0x00));
    }

    /** A color swatch with a dark border and a light top edge. */
    public static void swatch(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF05070B);
        g.m_280509_(x, y, x + w, y + h, rgb(color));
        g.m_280509_(x, y, x + w, y + 1, 0x66FFFFFF);
    }

    /** Draw text on one line, cut at the first wrap so it never spills past {@code maxWidth}. */
    public static void textClamped(GuiGraphics g, Font font, String text, int x, int y,
                                   int maxWidth, int color) {
        // Text that fits is drawn directly, which skips building a Component and wrapping it.
        if (font.m_92895_(text) <= maxWidth) {
            g.m_280056_(font, text, x, y, color, false);
            return;
        }
        List<FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(text),
                maxWidth);
        // Only the first wrapped line is drawn and the rest is dropped; nothing is drawn when
        // wrapping yields no lines.
        if (!lines.isEmpty()) {
            g.m_280649_(font, lines.get(0), x, y, color, false);
        }
    }

    /** Draw word-wrapped text at x within maxWidth; returns the next free y. */
    public static int textWrapped(GuiGraphics g, Font font, String text, int x, int y,
                                  int maxWidth, int lineH, int color) {
        // Each line advances y by lineH rather than the font height, so callers set the spacing.
        // When wrapping yields no lines, y is returned unchanged.
        for (FormattedCharSequence line : font.m_92923_(Component.m_237113_(text), maxWidth)) {
            g.m_280649_(font, line, x, y, color, false);
            y += lineH;
        }
        return y;
    }

}
