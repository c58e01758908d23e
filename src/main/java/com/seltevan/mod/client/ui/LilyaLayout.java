/*
 * Fixed pixel geometry for one 300×222 panel: four bands stacked with no gaps (0–26, 26–62,
 * 62–192, 192–222), a 130-pixel middle band split into five table rows or three chart rows, and
 * columns measured from the left margin. Static helpers turn a row, tab, pip or cell index into a
 * coordinate.
 */
package com.seltevan.mod.client.ui;

/** One source of truth for every pixel the Lilya UI draws. */
public final class LilyaLayout {
    private LilyaLayout() {}

    public static final int W = 300;
    public static final int H = 222;
    public static final int MARGIN = 8;

    public static final int GANTRY_TOP = 0;
    public static final int GANTRY_BOTTOM = GANTRY_TOP + 26;
    public static final int SPEC_TOP = GANTRY_BOTTOM;
    public static final int SPEC_BOTTOM = SPEC_TOP + 36;
    public static final int TRACKS_TOP = SPEC_BOTTOM;
    public static final int TRACKS_BOTTOM = TRACKS_TOP + 130;
    public static final int FOOTER_TOP = TRACKS_BOTTOM;
    public static final int FOOTER_BOTTOM = H;

    public static final int TRACKS = 5;
    /**
     * 130 / 5 = 26 pixels per row, which fills the band exactly.
     */
    public static final int ROW_H = (TRACKS_BOTTOM - TRACKS_TOP) / TRACKS;
    public static final int NAME_X = MARGIN;
    public static final int VALUE_X = MARGIN + 96;
    public static final int PRICE_X = MARGIN + 172;
    /**
     * 300 − 8 − 52 = 240, so a button's right edge sits on the right margin.
     */
    public static final int BTN_X = W - MARGIN - 52;
    public static final int BTN_W = 52;
    public static final int BTN_H = 18;

    private static final int GUTTER = 4;
    /**
     * Each column ends a 4-pixel gutter before the next one starts: NAME_W = 92, VALUE_W = 72,
     * PRICE_W = 56, PRICE_RIGHT = 236.
     */
    public static final int NAME_W = VALUE_X - NAME_X - GUTTER;
    public static final int VALUE_W = PRICE_X - VALUE_X - GUTTER;
    public static final int PRICE_W = BTN_X - PRICE_X - GUTTER;
    public static final int PRICE_RIGHT = PRICE_X + PRICE_W;

    public static final int PIP_W = 12;
    public static final int PIP_H = 4;
    public static final int PIP_GAP = 2;

    public static final int TABS = 2;
    public static final int TAB_W = 50;
    public static final int TAB_H = 14;
    public static final int TAB_GAP = 4;
    public static final int TAB_Y = 6;

    public static final int CHARTS = 3;
    /**
     * Integer division: 130 / 3 = 43, so three charts cover 129 pixels and leave one spare.
     */
    public static final int CHART_H = (TRACKS_BOTTOM - TRACKS_TOP) / CHARTS;
    public static final int CHART_ICON_X = MARGIN + 4;
    public static final int CHART_TEXT_X = MARGIN + 28;
    public static final int CHART_TEXT_W = PRICE_X - CHART_TEXT_X - GUTTER;

    public static int rowTop(int track) {
        return TRACKS_TOP + track * ROW_H;
    }

    public static int buttonY(int track) {
        // Centres the button in its row: (26 − 18) / 2 = 4, so track 0's button is at y = 66.
        return rowTop(track) + (ROW_H - BTN_H) / 2;
    }

    public static int pipX(int i) {
        return NAME_X + i * (PIP_W + PIP_GAP);
    }

    public static int pipsWidth(int points) {
        // Gaps fall only between pips: 3 points give 36 + 4 = 40, and 0 points give 0 instead of a
        // negative gap.
        return points * PIP_W + Math.max(0, points - 1) * PIP_GAP;
    }

    public static int specX(int i, int count) {
        // A count below 1 is treated as 1, so there is no division by zero; with 3 cells each is
        // 284 / 3 = 94 wide, starting at 8, 102 and 196.
        int cell = (W - 2 * MARGIN) / Math.max(1, count);
        return MARGIN + i * cell;
    }

    public static int specWidth(int count) {
        return (W - 2 * MARGIN) / Math.max(1, count);
    }

    public static int tabX(int i) {
        // Centres the tab strip, which is 2×50 + 4 = 104 wide, so tab 0 starts at 98 and tab 1 at
        // 152.
        return (W - (TAB_W * TABS + TAB_GAP * (TABS - 1))) / 2 + i * (TAB_W + TAB_GAP);
    }

    public static int chartTop(int i) {
        return TRACKS_TOP + i * CHART_H;
    }

    public static int chartButtonY(int i) {
        return chartTop(i) + (CHART_H - BTN_H) / 2;
    }
}
