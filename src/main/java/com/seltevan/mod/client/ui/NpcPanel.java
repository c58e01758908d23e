package com.seltevan.mod.client.ui;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Seltevan's **shared panel furniture**: nine-sliced frames, rows, buttons,
 * slots and a scrollbar, drawn from each NPC's own panel sheet.
 */
public final class NpcPanel {

    /**
     * Sheet width and height in texels, passed on every blit as the texture size.
     */
    private static final int TEX = 256;

    /** The corner size of the large frames, NOT the draw scale. */
    private static final int C = 8;

    /** The draw scale the frames are tuned for. */
    private static final int SC = 4;

    // Source rectangles on the sheet: x, y, w, h.
    private static final int[] WINDOW = {0, 0, C * 3, C * 3};
    private static final int[] HEADER = {C * 4, 0, C * 3, C * 3};
    private static final int[] ROW = {C * 8, 0, C * 3, C * 3};
    private static final int[] ROW_HOVER = {C * 12, 0, C * 3, C * 3};
    private static final int[] ROW_LIT = {C * 16, 0, C * 3, C * 3};
    private static final int[] BUTTON = {0, C * 4, C * 2, C * 2};
    private static final int[] BUTTON_HOVER = {C * 3, C * 4, C * 2, C * 2};
    private static final int[] BUTTON_OFF = {C * 6, C * 4, C * 2, C * 2};
    private static final int[] SLOT = {C * 9, C * 4, C * 2, C * 2};
    /**
     * C * 3 / 4 is 6 in integer math, so track and thumb are 6 px wide.
     */
    private static final int[] TRACK = {C * 12, C * 4, C * 3 / 4, C * 3};
    private static final int[] THUMB = {C * 13, C * 4, C * 3 / 4, C * 3};

    /** Text colours (ARGB). */
    public static final int INK = 0xFFEADFC8;
    public static final int INK_MUTE = 0xFF9C8E71;
    public static final int INK_GOLD = 0xFFDEBA6C;
    public static final int INK_ON_ENAMEL = 0xFFEADFC8;
    public static final int INK_ON_ENAMEL_MUTE = 0xFFBFB6A2;
    /** Label colour on an enabled, unhovered button. */
    private static final int INK_ON_BUTTON = 0xFF2A1E0E;

    /** Every NPC with a painted ink set -- mirrors {@code panel_source.py}. */
    private static final Set<String> KNOWN = Set.of(
            "vertin", "sonetto", "matilda", "druvis", "regulus", "lilya", "sotheby",
            "newbabel", "apple", "apple_gold");

    /** Sheet used for any NPC not in {@link #KNOWN}. */
    private static final String FALLBACK = "vertin";
    /**
     * Keyed by the resolved name, so all unknown NPCs share the fallback panel.
     */
    private static final Map<String, NpcPanel> CACHE = new ConcurrentHashMap<>();
    /**
     * Names already warned about; null is stored as the string "null" so it warns once too.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private final ResourceLocation sheet;

    private NpcPanel(String npc) {
        this.sheet = new ResourceLocation("seltevan",
                "textures/gui/" + npc + "_panel.png");
    }

    // ---- Loading ---------------------------------------------------------

    /** The panel for {@code npc}, or Vertin's until that NPC has a palette. */
    public static NpcPanel of(String npc) {
        return CACHE.computeIfAbsent(resolve(npc), NpcPanel::new);
    }

    /** Returns {@code npc} if it has a sheet, else the fallback; warns once per unknown name. */
    public static String resolve(String npc) {
        // Null short-circuits before contains, since Set.of collections throw on a null lookup.
        if (npc != null && KNOWN.contains(npc)) return npc;
        // add returns false for a repeat, so each unknown name logs only on first sight.
        if (WARNED.add(String.valueOf(npc))) {
            LogUtils.getLogger().warn(
                    "[SelteVan] no UI sheet drawn for \"{}\" \u2014 falling back to {}. "
                            + "Add it to panel_source.py's palettes and to KNOWN.", npc, FALLBACK);
        }
        return FALLBACK;
    }

    // ---- Nine-slice core -------------------------------------------------

    private void piece(GuiGraphics g, int[] r, int sx, int sy, int sw, int sh, int dx, int dy) {
        g.m_280411_(sheet, dx, dy, sw, sh, r[0] + sx, r[1] + sy, sw, sh, TEX, TEX);
    }

    private void tile(GuiGraphics g, int[] r, int sx, int sy, int sw, int sh,
                      int dx, int dy, int dw, int dh) {
        // Zero or negative sizes draw nothing, which nine() relies on when the frame is smaller
        // than its corners.
        if (dw <= 0 || dh <= 0) return;
        // Walks rows then columns, cutting the last row and column to fit, e.g. dh 20 with sh 8
        // gives 8, 8, 4.
        for (int y = 0; y < dh; y += sh) {
            int ch = Math.min(sh, dh - y);
            for (int x = 0; x < dw; x += sw) {
                int cw = Math.min(sw, dw - x);
                g.m_280411_(sheet, dx + x, dy + y, cw, ch,
                        r[0] + sx, r[1] + sy, cw, ch, TEX, TEX);
            }
        }
    }

    /** Nine-slice: fixed corners, tiled edges and middle. */
    private void nine(GuiGraphics g, int[] r, int corner, int x, int y, int w, int h) {
        // Source middle span; with a 24 px rectangle and 8 px corners it is 8, with the 16 px
        // button and 4 px corners it is 8.
        int mw = r[2] - corner * 2, mh = r[3] - corner * 2;
        // Clamped at 0 so a frame smaller than two corners draws only its corners, which then
        // overlap.
        int iw = Math.max(0, w - corner * 2), ih = Math.max(0, h - corner * 2);
        piece(g, r, 0, 0, corner, corner, x, y);
        piece(g, r, corner + mw, 0, corner, corner, x + w - corner, y);
        piece(g, r, 0, corner + mh, corner, corner, x, y + h - corner);
        piece(g, r, corner + mw, corner + mh, corner, corner, x + w - corner, y + h - corner);
        tile(g, r, corner, 0, mw, corner, x + corner, y, iw, corner);
        tile(g, r, corner, corner + mh, mw, corner, x + corner, y + h - corner, iw, corner);
        tile(g, r, 0, corner, corner, mh, x, y + corner, corner, ih);
        tile(g, r, corner + mw, corner, corner, mh, x + w - corner, y + corner, corner, ih);
        tile(g, r, corner, corner, mw, mh, x + corner, y + corner, iw, ih);
    }

    // ---- Primitives ------------------------------------------------------

    /** The window frame, nine-sliced with 8 px corners. */
    public void window(GuiGraphics g, int x, int y, int w, int h) {
        nine(g, WINDOW, C, x, y, w, h);
    }

    /**
     * A panel header: a strip inset 3 px with the upper-cased title on the
     * left and an optional gold label on the right. Returns the y the body
     * starts below.
     */
    public int header(GuiGraphics g, Font font, int x, int y, int w, String title, String right) {
        int h = 22;
        // Strip inset 3 px on each side, hence w - 6 and a 22 px height.
        nine(g, HEADER, C, x + 3, y + 3, w - 6, h);
        if (title != null && !title.isEmpty()) {
            // (h - 8) / 2 centres the 8 px text line in the 22 px strip: 7 px down.
            g.m_280056_(font, title.toUpperCase(), x + 10, y + 3 + (h - 8) / 2,
                    INK, false);
        }
        if (right != null && !right.isEmpty()) {
            g.m_280056_(font, right, x + w - 10 - font.m_92895_(right),
                    y + 3 + (h - 8) / 2, INK_GOLD, false);
        }
        // The body starts just below the strip: y + 25.
        return y + 3 + h;
    }

    /** A list row plate — pick one per row state. */
    public void row(GuiGraphics g, int x, int y, int w, int h, boolean lit, boolean hover) {
        nine(g, lit ? ROW_LIT : (hover ? ROW_HOVER : ROW), C, x, y, w, h);
    }

    /** A labelled button in its normal, hover or disabled state. */
    public void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                       String label, boolean hover, boolean enabled) {
        // Buttons and slots use 4 px corners, half the frame corner, so they can be drawn smaller.
        nine(g, !enabled ? BUTTON_OFF : (hover ? BUTTON_HOVER : BUTTON), C / 2,
                x, y, w, h);
        // Must follow the same state order as the frame above: disabled wins over hover.
        int colour = !enabled ? INK_MUTE : (hover ? INK : INK_ON_BUTTON);
        g.m_280056_(font, label, x + (w - font.m_92895_(label)) / 2,
                y + (h - 8) / 2, colour, false);
    }

    /** A square slot frame. */
    public void slot(GuiGraphics g, int x, int y, int size) {
        nine(g, SLOT, C / 2, x, y, size, size);
    }

    /** The scrollbar: a tiled track with the thumb tiled over it. */
    public void scrollbar(GuiGraphics g, int x, int y, int h, int thumbY, int thumbH) {
        tile(g, TRACK, 0, 0, TRACK[2], TRACK[3], x, y, TRACK[2], h);
        // Thumb is at least 6 px and at most the track height.
        int th = Math.max(C * 3 / 4, Math.min(thumbH, h));
        // Keeps the thumb's bottom inside the track; a negative thumbY is not clamped.
        tile(g, THUMB, 0, 0, THUMB[2], THUMB[3], x, y + Math.min(thumbY, h - th),
                THUMB[2], th);
    }

    /** Scrollbar width. */
    public int barWidth() {
        return TRACK[2];
    }

}
