/*
 * Draws GUI decoration for one NPC type from a 256x256 sheet, where every element is a fixed {x,
 * y, w, h} rectangle on that sheet. Instances are cached by the key from NpcPanel.resolve, so all
 * types that resolve to the same key share one sheet. piece draws a region at its natural size, or
 * stretched to a given size for buttons. tileX and tilePart repeat a region and crop the last
 * tile, flip mirrors a region through the pose stack, and blitPart copies a sub-rectangle.
 * Composite elements such as divider, nameplate and meter combine an end cap, a tiled middle and a
 * mirrored cap, and tip nine-slices a tooltip. The size getters expose native dimensions for
 * layout.
 */
package com.seltevan.mod.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the NPC GUI chrome from a per-NPC 256x256 sprite sheet. Every feature
 * (frames, dividers, buttons, icons, ornaments) is a (sheet origin, size)
 * region below.
 */
public final class NpcOrnament {

    private static final int TEX = 256, SC = 4;

    // {sheetX, sheetY, w, h}
    private static final int[] BUTTON_PRESSED = {0, 0, 16, 16};
    private static final int[] BUTTON_PRIMARY = {24, 0, 16, 16};
    private static final int[] BUTTON_DANGER  = {48, 0, 16, 16};
    private static final int[] ICON_CLOSE     = {72, 0, 12, 12};
    private static final int[] ICON_HELP      = {88, 0, 12, 12};
    private static final int[] ICON_BACK      = {104, 0, 12, 12};
    private static final int[] ICON_MENU      = {120, 0, 12, 12};

    private static final int[] SLOT_LOCKED    = {0, 24, 16, 16};
    private static final int[] SLOT_KEY       = {24, 24, 16, 16};
    private static final int[] SLOT_GHOST     = {48, 24, 16, 16};
    private static final int[] SLOT_RESULT    = {72, 24, 20, 20};

    private static final int[] CORNER        = {0, 48, 12, 12};
    private static final int[] SCREW         = {16, 48, 5, 5};
    private static final int[] DIVIDER_CAP   = {24, 48, 8, 5};
    private static final int[] DIVIDER_LINE  = {36, 48, 4, 5};
    private static final int[] TRIM          = {44, 48, 4, 4};
    private static final int[] RIBBON        = {0, 68, 14, 22};
    private static final int[] PLATE_END     = {20, 68, 6, 14};
    private static final int[] PLATE_MID     = {30, 68, 4, 14};

    private static final int[] CHECK_OFF  = {0, 96, 9, 9};
    private static final int[] CHECK_ON   = {12, 96, 9, 9};
    private static final int[] TOGGLE_OFF = {24, 96, 18, 9};
    private static final int[] TOGGLE_ON  = {46, 96, 18, 9};
    private static final int[] ARROW_L    = {68, 96, 9, 9};
    private static final int[] ARROW_R    = {80, 96, 9, 9};
    private static final int[] ARROW_U    = {92, 96, 9, 9};
    private static final int[] ARROW_D    = {104, 96, 9, 9};
    private static final int[] DOT_OFF    = {0, 112, 5, 5};
    private static final int[] DOT_ON     = {9, 112, 5, 5};
    private static final int[] BADGE_LOCK = {18, 112, 8, 8};
    private static final int[] BADGE_TICK = {30, 112, 8, 8};
    private static final int[] BADGE_WARN = {42, 112, 8, 8};
    private static final int[] METER_CAP   = {56, 112, 3, 6};
    private static final int[] METER_TRACK = {62, 112, 4, 6};
    private static final int[] METER_FILL  = {70, 112, 4, 6};

    // tooltip — 16x16 9-sliced: 4px corners, 8px middle
    private static final int[] TIP = {0, 128, 16, 16};

    /**
     * computeIfAbsent on a concurrent map yields one instance per resolved key, even when called
     * from several threads.
     */
    private static final Map<String, NpcOrnament> CACHE = new ConcurrentHashMap<>();

    private final ResourceLocation sheet;

    private NpcOrnament(String npc) {
        // Only the location is stored; whether the texture exists is not checked here.
        this.sheet = new ResourceLocation("seltevan", "textures/gui/" + npc + "_ornament.png");
    }

    public static NpcOrnament of(String npcType) {
        // The resolved key, not npcType itself, names both the cache entry and the sheet file.
        return CACHE.computeIfAbsent(NpcPanel.resolve(npcType), NpcOrnament::new);
    }

    /** Draw a single sheet region (r) at its natural size. */
    private void piece(GuiGraphics g, int[] r, int x, int y) {
        // The region's width and height are used for both destination and source, so one sheet
        // pixel maps to one GUI pixel.
        g.m_280411_(this.sheet, x, y, r[2], r[3], r[0], r[1], r[2], r[3], 256, 256);
    }

    /** Draw a sheet region scaled to w x h (buttons use this). */
    private void piece(GuiGraphics g, int[] r, int x, int y, int w, int h) {
        // The source stays the full region while the destination is w x h, so the region is
        // stretched or squeezed to fit.
        g.m_280411_(this.sheet, x, y, w, h, r[0], r[1], r[2], r[3], 256, 256);
    }

    /** Repeat a region horizontally to span w px. */
    private void tileX(GuiGraphics g, int[] r, int x, int y, int w) {
        for (int tx = 0; tx < w; tx += r[2]) {
            // The last tile copies only the remaining width from the source, so it is cropped
            // rather than squeezed. With a 4-wide region and w = 10, tiles are drawn at offsets 0,
            // 4 and 8, and the last is 2 wide. A w of 0 or less draws nothing.
            int sw = Math.min(r[2], w - tx);
            g.m_280411_(this.sheet, x + tx, y, sw, r[3], r[0], r[1], sw, r[3], 256, 256);
        }
    }

    // ------------------------------------------------------------------ frames

    /** Corner brackets framing the box at (x,y,w,h). */
    public void corners(GuiGraphics g, int x, int y, int w, int h) {
        // Uses the corner's width for both axes, relying on CORNER being square (12x12).
        int s = CORNER[2];
        piece(g, CORNER, x, y);
        // Mirroring reuses the single top-left bracket for the other three corners.
        flip(g, CORNER, x + w - s, y, true, false);
        flip(g, CORNER, x, y + h - s, false, true);
        flip(g, CORNER, x + w - s, y + h - s, true, true);
    }

    private void flip(GuiGraphics g, int[] r, int px, int py, boolean fx, boolean fy) {
        g.m_280168_().m_85836_();
        // Shifting by the region size before scaling by -1 keeps the mirrored image inside the
        // same box. With px = 100 and width 12, local x 0 lands at 112 and local x 12 at 100.
        g.m_280168_().m_252880_(px + (fx ? r[2] : 0), py + (fy ? r[3] : 0), 0);
        g.m_280168_().m_85841_(fx ? -1 : 1, fy ? -1 : 1, 1);
        piece(g, r, 0, 0);
        // Pop restores the GUI transform so later draws are not mirrored.
        g.m_280168_().m_85849_();
    }

    /** Section divider: end cap, tiled line, mirrored end cap, spanning w px. */
    public void divider(GuiGraphics g, int x, int y, int w) {
        int cap = DIVIDER_CAP[2];
        // Needs more than two caps' width (16 px). Example: w = 30 puts caps at x and x + 22 with
        // a 14 px line between them.
        if (w <= cap * 2) return;
        piece(g, DIVIDER_CAP, x, y);
        tileX(g, DIVIDER_LINE, x + cap, y, w - cap * 2);
        flip(g, DIVIDER_CAP, x + w - cap, y, true, false);
    }

    /** Inset trim rail, spanning w px. */
    public void trim(GuiGraphics g, int x, int y, int w) {
        tileX(g, TRIM, x, y, w);
    }

    public void screw(GuiGraphics g, int x, int y) {
        piece(g, SCREW, x, y);
    }

    /** Ribbon anchor (native 14x22). */
    public void ribbon(GuiGraphics g, int x, int y) {
        piece(g, RIBBON, x, y);
    }

    public int ribbonWidth() {
        return RIBBON[2];
    }

    /** Name-plate, spanning w px at height nameplateHeight(). */
    public void nameplate(GuiGraphics g, int x, int y, int w) {
        int ew = PLATE_END[2];
        // Needs more than 12 px. The tiled middle fills w - 12 between the two 6-wide ends.
        if (w <= ew * 2) return;
        piece(g, PLATE_END, x, y);
        tileX(g, PLATE_MID, x + ew, y, w - ew * 2);
        flip(g, PLATE_END, x + w - ew, y, true, false);
    }

    public int nameplateHeight() {
        return PLATE_END[3];
    }

    // ------------------------------------------------------------------ slots

    /** Locked slot cell. */
    public void slotLocked(GuiGraphics g, int x, int y) {
        piece(g, SLOT_LOCKED, x, y);
    }

    /** Key slot frame. */
    public void slotKey(GuiGraphics g, int x, int y) {
        piece(g, SLOT_KEY, x, y);
    }

    /** Empty placeholder slot. */
    public void slotGhost(GuiGraphics g, int x, int y) {
        piece(g, SLOT_GHOST, x, y);
    }

    /** Result slot frame. */
    public void slotResult(GuiGraphics g, int x, int y) {
        piece(g, SLOT_RESULT, x, y);
    }

    public int resultSize() {
        // The result slot is 20 px square, larger than the 16 px slot cells.
        return SLOT_RESULT[2];
    }

    // ----------------------------------------------------------------- buttons

    public void buttonPressed(GuiGraphics g, int x, int y, int w, int h) {
        piece(g, BUTTON_PRESSED, x, y, w, h);
    }

    public void buttonPrimary(GuiGraphics g, int x, int y, int w, int h) {
        piece(g, BUTTON_PRIMARY, x, y, w, h);
    }

    public void buttonDanger(GuiGraphics g, int x, int y, int w, int h) {
        piece(g, BUTTON_DANGER, x, y, w, h);
    }

    // ------------------------------------------------------------------- icons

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

    public int iconSize() {
        // Every icon region is 12x12, so the close icon's width stands for all four icons.
        return ICON_CLOSE[2];
    }

    public void check(GuiGraphics g, int x, int y, boolean on) {
        piece(g, on ? CHECK_ON : CHECK_OFF, x, y);
    }

    public void toggle(GuiGraphics g, int x, int y, boolean on) {
        piece(g, on ? TOGGLE_ON : TOGGLE_OFF, x, y);
    }

    /** Stepper arrow: 0 = left, 1 = right, 2 = up, 3 = down. */
    public void arrow(GuiGraphics g, int x, int y, int dir) {
        // Any dir other than 1, 2 or 3, including negatives, draws the left arrow.
        piece(g, dir == 1 ? ARROW_R : dir == 2 ? ARROW_U : dir == 3 ? ARROW_D : ARROW_L, x, y);
    }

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

    public int badgeSize() {
        // All three badges are 8x8.
        return BADGE_LOCK[2];
    }

    // ------------------------------------------------------------------ meter

    /** Meter: track with a fill proportional to frac (clamped to 0..1). */
    public void meter(GuiGraphics g, int x, int y, int w, float frac) {
        int cap = METER_CAP[2];
        // Example: w = 50 gives an inner width of 44, and frac 0.5 fills 22. frac 1.7 or -0.2
        // clamps to 44 or 0. Unlike divider, the caps are still drawn when w is small.
        int inner = Math.max(0, w - cap * 2);
        int fill = Math.round(inner * Math.max(0f, Math.min(1f, frac)));
        piece(g, METER_CAP, x, y);
        tileX(g, METER_TRACK, x + cap, y, inner);
        // The fill is drawn after the track, so it covers the left part of the track.
        if (fill > 0) tileX(g, METER_FILL, x + cap, y, fill);
        flip(g, METER_CAP, x + w - cap, y, true, false);
    }

    public int meterHeight() {
        return METER_TRACK[3];
    }

    /** Tooltip background, 9-sliced to (x,y,w,h). */
    public void tip(GuiGraphics g, int x, int y, int w, int h) {
        int[] r = TIP;
        // e is the 4 px corner, and mw and mh are the 8 px middle of the 16x16 region.
        int e = 4, mw = r[2] - e * 2, mh = r[3] - e * 2;
        // Example: w = 30 and h = 20 give a 22x12 interior. Below 8 px the interior becomes 0,
        // edges and centre are skipped, and only the corners draw.
        int iw = Math.max(0, w - e * 2), ih = Math.max(0, h - e * 2);
        blitPart(g, r, 0, 0, e, e, x, y);
        blitPart(g, r, e + mw, 0, e, e, x + w - e, y);
        blitPart(g, r, 0, e + mh, e, e, x, y + h - e);
        blitPart(g, r, e + mw, e + mh, e, e, x + w - e, y + h - e);
        // Edges stretch along one axis by tiling the 8 px middle slice, so a 22 px edge is drawn
        // as 8, 8 and 6.
        tilePart(g, r, e, 0, mw, e, x + e, y, iw, e);
        tilePart(g, r, e, e + mh, mw, e, x + e, y + h - e, iw, e);
        tilePart(g, r, 0, e, e, mh, x, y + e, e, ih);
        tilePart(g, r, e + mw, e, e, mh, x + w - e, y + e, e, ih);
        // The centre tiles the 8x8 middle block in both directions.
        tilePart(g, r, e, e, mw, mh, x + e, y + e, iw, ih);
    }

    private void blitPart(GuiGraphics g, int[] r, int sx, int sy, int sw, int sh, int dx, int dy) {
        // sx and sy are offsets inside region r, not sheet coordinates.
        g.m_280411_(this.sheet, dx, dy, sw, sh, r[0] + sx, r[1] + sy, sw, sh, 256, 256);
    }

    private void tilePart(GuiGraphics g, int[] r, int sx, int sy, int sw, int sh, int dx, int dy, int tw, int th) {
        // Returns early for empty targets, so narrow tooltips skip their edges and centre.
        if (tw <= 0 || th <= 0) return;
        for (int ty = 0; ty < th; ty += sh) {
            // Rows and columns both crop the final tile instead of scaling it.
            int ch = Math.min(sh, th - ty);
            for (int tx = 0; tx < tw; tx += sw) {
                int cw = Math.min(sw, tw - tx);
                g.m_280411_(this.sheet, dx + tx, dy + ty, cw, ch, r[0] + sx, r[1] + sy, cw, ch, 256, 256);
            }
        }
    }
}
