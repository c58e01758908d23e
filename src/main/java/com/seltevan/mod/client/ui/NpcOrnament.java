package com.seltevan.mod.client.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * A character's runtime **attachments**: frameless pieces such as corner
 * brackets, dividers, a name plate, icons, badges and a meter.
 */
public final class NpcOrnament {

    /**
     * Width and height of the sheet in texels; every blit passes it so source coordinates map one
     * texel per GUI px.
     */
    private static final int TEX = 256;

    /** The draw scale the attachments are tuned for. */
    private static final int SC = 4;

    // Source rectangles on the sheet: x, y, w, h.
    private static final int[] BUTTON_PRESSED = {0, 0, 16, 16};
    private static final int[] BUTTON_PRIMARY = {24, 0, 16, 16};
    private static final int[] BUTTON_DANGER = {48, 0, 16, 16};
    private static final int[] ICON_CLOSE = {72, 0, 12, 12};
    private static final int[] ICON_HELP = {88, 0, 12, 12};
    private static final int[] ICON_BACK = {104, 0, 12, 12};
    private static final int[] ICON_MENU = {120, 0, 12, 12};
    private static final int[] SLOT_LOCKED = {0, 24, 16, 16};
    private static final int[] SLOT_KEY = {24, 24, 16, 16};
    private static final int[] SLOT_GHOST = {48, 24, 16, 16};
    private static final int[] SLOT_RESULT = {72, 24, 20, 20};
    private static final int[] CORNER = {0, 48, 12, 12};
    private static final int[] SCREW = {16, 48, 5, 5};
    private static final int[] DIVIDER_CAP = {24, 48, 8, 5};
    private static final int[] DIVIDER_LINE = {36, 48, 4, 5};
    private static final int[] TRIM = {44, 48, 4, 4};
    private static final int[] RIBBON = {0, 68, 14, 22};
    private static final int[] PLATE_END = {20, 68, 6, 14};
    private static final int[] PLATE_MID = {30, 68, 4, 14};
    private static final int[] CHECK_OFF = {0, 96, 9, 9};
    private static final int[] CHECK_ON = {12, 96, 9, 9};
    private static final int[] TOGGLE_OFF = {24, 96, 18, 9};
    private static final int[] TOGGLE_ON = {46, 96, 18, 9};
    private static final int[] ARROW_L = {68, 96, 9, 9};
    private static final int[] ARROW_R = {80, 96, 9, 9};
    private static final int[] ARROW_U = {92, 96, 9, 9};
    private static final int[] ARROW_D = {104, 96, 9, 9};
    private static final int[] DOT_OFF = {0, 112, 5, 5};
    private static final int[] DOT_ON = {9, 112, 5, 5};
    private static final int[] BADGE_LOCK = {18, 112, 8, 8};
    private static final int[] BADGE_TICK = {30, 112, 8, 8};
    private static final int[] BADGE_WARN = {42, 112, 8, 8};
    private static final int[] METER_CAP = {56, 112, 3, 6};
    private static final int[] METER_TRACK = {62, 112, 4, 6};
    private static final int[] METER_FILL = {70, 112, 4, 6};

    /**
     * Nine-sliced by tip(): 4 px corners around an 8 px middle, so the frame drawn is never
     * smaller than 8 by 8.
     */
    private static final int[] TIP = {0, 128, 16, 16};

    /**
     * One instance per resolved name, so every unknown NPC shares the fallback's entry instead of
     * adding its own.
     */
    private static final Map<String, NpcOrnament> CACHE = new ConcurrentHashMap<>();


    private final ResourceLocation sheet;

    /**
     * Builds seltevan:textures/gui/<npc>_ornament.png; only names already resolved reach here.
     */
    private NpcOrnament(String npc) {
        this.sheet = new ResourceLocation("seltevan",
                "textures/gui/" + npc + "_ornament.png");
    }

    // ---- Loading ---------------------------------------------------------

    /** The ornament for {@code npc}, falling back to Vertin for anyone unpainted. */
    public static NpcOrnament of(String npc) {
        // Resolving before the cache lookup keys the cache by sheet, not by the raw name, and logs
        // the unknown-name warning once.
        return CACHE.computeIfAbsent(NpcPanel.resolve(npc), NpcOrnament::new);
    }

    // ---- Drawing ---------------------------------------------------------

    private void piece(GuiGraphics g, int[] r, int x, int y) {
        // Natural size: draws the rectangle at its own width and height with no stretching.
        g.m_280411_(sheet, x, y, r[2], r[3], r[0], r[1], r[2], r[3], TEX, TEX);
    }

    /**
     * Stretches the whole source rectangle into w by h rather than tiling it, so buttons scale
     * their art.
     */
    private void piece(GuiGraphics g, int[] r, int x, int y, int w, int h) {
        g.m_280411_(sheet, x, y, w, h, r[0], r[1], r[2], r[3], TEX, TEX);
    }

    /**
     * Repeats the rectangle left to right; the last copy is cut to the remaining width, e.g. w 10
     * with a 4 px line draws 4, 4, 2. w of 0 or less draws nothing.
     */
    private void tileX(GuiGraphics g, int[] r, int x, int y, int w) {
        for (int i = 0; i < w; i += r[2]) {
            int cw = Math.min(r[2], w - i);
            g.m_280411_(sheet, x + i, y, cw, r[3], r[0], r[1], cw, r[3], TEX, TEX);
        }
    }

    // ---- Panel furniture --------------------------------------------------

    /** LT / RT / LB / RB corner brackets of a drawn {@code w}×{@code h} area. */
    public void corners(GuiGraphics g, int x, int y, int w, int h) {
        // The corner art is square, so its width also serves as the vertical offset for the bottom
        // pair.
        int s = CORNER[2];
        piece(g, CORNER, x, y);
        // Mirroring the one top-left corner yields the other three, so the sheet holds a single
        // corner.
        flip(g, CORNER, x + w - s, y, true, false);
        flip(g, CORNER, x, y + h - s, false, true);
        flip(g, CORNER, x + w - s, y + h - s, true, true);
    }

    /** Draws {@code r} mirrored horizontally and/or vertically. */
    private void flip(GuiGraphics g, int[] r, int x, int y, boolean fx, boolean fy) {
        g.m_280168_().m_85836_();
        // Translating by the piece's width or height first keeps the mirrored piece inside x..x+w
        // rather than to its left or above it.
        g.m_280168_().m_252880_(x + (fx ? r[2] : 0), y + (fy ? r[3] : 0), 0);
        g.m_280168_().m_85841_(fx ? -1 : 1, fy ? -1 : 1, 1);
        piece(g, r, 0, 0);
        // Pops the pose pushed above; the push and pop must stay paired or the mirror leaks into
        // later drawing.
        g.m_280168_().m_85849_();
    }

    /** A horizontal divider {@code w} GUI px wide; skipped when too narrow for both caps. */
    public void divider(GuiGraphics g, int x, int y, int w) {
        int cap = DIVIDER_CAP[2];  // ends stay fixed, the line between flexes
        // Needs room for both 8 px caps plus at least one line pixel, so w must exceed 16.
        if (w <= cap * 2) return;
        piece(g, DIVIDER_CAP, x, y);
        tileX(g, DIVIDER_LINE, x + cap, y, w - cap * 2);
        flip(g, DIVIDER_CAP, x + w - cap, y, true, false);
    }

    /** A trim strip tiled across {@code w} GUI px. */
    public void trim(GuiGraphics g, int x, int y, int w) {
        tileX(g, TRIM, x, y, w);
    }

    /** A small screw head. */
    public void screw(GuiGraphics g, int x, int y) {
        piece(g, SCREW, x, y);
    }

    /** The character's ribbon, drawn at its natural size. */
    public void ribbon(GuiGraphics g, int x, int y) {
        piece(g, RIBBON, x, y);
    }

    public int ribbonWidth() {
        return RIBBON[2];
    }

    /** A metal name plate — {@code w} GUI px. */
    public void nameplate(GuiGraphics g, int x, int y, int w) {
        int end = PLATE_END[2];  // the ends keep their size, the middle flexes
        // Same rule as the divider: w must exceed 12, twice the 6 px end.
        if (w <= end * 2) return;
        piece(g, PLATE_END, x, y);
        tileX(g, PLATE_MID, x + end, y, w - end * 2);
        flip(g, PLATE_END, x + w - end, y, true, false);
    }

    /** The plate's drawn height. */
    public int nameplateHeight() {
        return PLATE_END[3];
    }

    // ---- Slots ------------------------------------------------------------

    /** A locked slot. */
    public void slotLocked(GuiGraphics g, int x, int y) {
        piece(g, SLOT_LOCKED, x, y);
    }

    /** A key slot. */
    public void slotKey(GuiGraphics g, int x, int y) {
        piece(g, SLOT_KEY, x, y);
    }

    /** A ghost slot. */
    public void slotGhost(GuiGraphics g, int x, int y) {
        piece(g, SLOT_GHOST, x, y);
    }

    /** The result slot, {@link #resultSize} px square. */
    public void slotResult(GuiGraphics g, int x, int y) {
        piece(g, SLOT_RESULT, x, y);
    }

    public int resultSize() {
        return SLOT_RESULT[2];
    }

    // ---- Buttons, icons, tiles ---------------------------------------------

    /** A pressed hardware button, sized {@code w}×{@code h}. */
    public void buttonPressed(GuiGraphics g, int x, int y, int w, int h) {
        piece(g, BUTTON_PRESSED, x, y, w, h);
    }

    /** The primary action button. */
    public void buttonPrimary(GuiGraphics g, int x, int y, int w, int h) {
        piece(g, BUTTON_PRIMARY, x, y, w, h);
    }

    public void buttonDanger(GuiGraphics g, int x, int y, int w, int h) {
        piece(g, BUTTON_DANGER, x, y, w, h);
    }

    public void iconClose(GuiGraphics g, int x, int y) {
        piece(g, ICON_CLOSE, x, y);
    }

    public void iconHelp(GuiGraphics g, int x, int y) {
        piece(g, ICON_HELP, x, y);
    }

    public void iconBack(GuiGraphics g, int x, int y) {
        piece(g, ICON_BACK, x, y);
    }

    public void iconMenu(GuiGraphics g, int x, int y) {
        piece(g, ICON_MENU, x, y);
    }

    /** Icon edge length: 12 GUI px. */
    public int iconSize() {
        return ICON_CLOSE[2];
    }

    /** A check box, ticked or empty. */
    public void check(GuiGraphics g, int x, int y, boolean on) {
        piece(g, on ? CHECK_ON : CHECK_OFF, x, y);
    }

    /** A toggle switch, on or off. */
    public void toggle(GuiGraphics g, int x, int y, boolean on) {
        piece(g, on ? TOGGLE_ON : TOGGLE_OFF, x, y);
    }

    /** Pager arrow — dir: 0 left, 1 right, 2 up, 3 down. */
    public void arrow(GuiGraphics g, int x, int y, int dir) {
        // Any dir other than 1, 2 or 3, including negatives, draws the left arrow.
        piece(g, dir == 1 ? ARROW_R : dir == 2 ? ARROW_U : dir == 3 ? ARROW_D : ARROW_L,
                x, y);
    }

    /** A pager dot, lit or not. */
    public void dot(GuiGraphics g, int x, int y, boolean on) {
        piece(g, on ? DOT_ON : DOT_OFF, x, y);
    }

    public void badgeLock(GuiGraphics g, int x, int y) {
        piece(g, BADGE_LOCK, x, y);
    }

    public void badgeTick(GuiGraphics g, int x, int y) {
        piece(g, BADGE_TICK, x, y);
    }

    public void badgeWarn(GuiGraphics g, int x, int y) {
        piece(g, BADGE_WARN, x, y);
    }

    /** Badge edge length: 8 GUI px. */
    public int badgeSize() {
        return BADGE_LOCK[2];
    }

    /** A progress meter: a capped track with the filled part over it; {@code frac} is clamped to 0..1. */
    public void meter(GuiGraphics g, int x, int y, int w, float frac) {
        int cap = METER_CAP[2];
        // Track length between the two 3 px caps; a w under 6 gives 0, and the caps then still
        // draw and overlap.
        int run = Math.max(0, w - cap * 2);
        // Rounded share of the track, e.g. run 40 at frac 0.26 gives 10 px; NaN frac clamps to 1
        // via Math.min.
        int fill = Math.round(run * Math.max(0f, Math.min(1f, frac)));
        piece(g, METER_CAP, x, y);
        tileX(g, METER_TRACK, x + cap, y, run);
        // Fill is drawn after the track so it lands on top of it.
        if (fill > 0) tileX(g, METER_FILL, x + cap, y, fill);
        // The right cap is mirrored from the left one, keeping one cap on the sheet.
        flip(g, METER_CAP, x + w - cap, y, true, false);
    }

    public int meterHeight() {
        return METER_TRACK[3];
    }

    /** A nine-slice tooltip frame with 4 px corners; the middle tiles. */
    public void tip(GuiGraphics g, int x, int y, int w, int h) {
        int[] r = TIP;
        // Middle source span after removing two 4 px edges: 8 for the 16 px tip.
        int mw = r[2] - 8, mh = r[3] - 8;
        // Inner destination size; for w or h under 8 the edge runs are skipped and corners
        // overlap.
        int iw = Math.max(0, w - 8), ih = Math.max(0, h - 8);
        blitPart(g, r, 0, 0, 4, 4, x, y);
        blitPart(g, r, 4 + mw, 0, 4, 4, x + w - 4, y);
        blitPart(g, r, 0, 4 + mh, 4, 4, x, y + h - 4);
        blitPart(g, r, 4 + mw, 4 + mh, 4, 4, x + w - 4, y + h - 4);
        tilePart(g, r, 4, 0, mw, 4, x + 4, y, iw, 4);
        tilePart(g, r, 4, 4 + mh, mw, 4, x + 4, y + h - 4, iw, 4);
        tilePart(g, r, 0, 4, 4, mh, x, y + 4, 4, ih);
        tilePart(g, r, 4 + mw, 4, 4, mh, x + w - 4, y + 4, 4, ih);
        tilePart(g, r, 4, 4, mw, mh, x + 4, y + 4, iw, ih);
    }

    /** Blits the sub-rectangle {@code (sx, sy, sw, sh)} of tile {@code r}. */
    private void blitPart(GuiGraphics g, int[] r, int sx, int sy, int sw, int sh, int dx, int dy) {
        g.m_280411_(sheet, dx, dy, sw, sh, r[0] + sx, r[1] + sy, sw, sh, TEX, TEX);
    }

    /** Tiles the source window across a destination rectangle. */
    private void tilePart(GuiGraphics g, int[] r, int sx, int sy, int sw, int sh,
                          int dx, int dy, int dw, int dh) {
        // Guards both loops against zero or negative sizes, which tip() produces for small frames.
        if (dw <= 0 || dh <= 0) return;
        for (int j = 0; j < dh; j += sh) {
            int ch = Math.min(sh, dh - j);
            for (int i = 0; i < dw; i += sw) {
                int cw = Math.min(sw, dw - i);
                g.m_280411_(sheet, dx + i, dy + j, cw, ch,
                        r[0] + sx, r[1] + sy, cw, ch, TEX, TEX);
            }
        }
    }

}
