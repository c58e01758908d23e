package com.seltevan.mod.client.ui;

/**
 * The Sotheby panel geometry, as pure functions shared by the screen. One canvas:
 * the sign across the top, a bottle shelf for the lots, a ledger in the middle,
 * and the till at the foot.
 *
 * Vertical anatomy (canvas y): [0,26) sign · [26,58) bottle shelf · [58,168)
 * ledger · [168,200) till.
 */
public final class SothebyLayout {
    private SothebyLayout() {}

    // ---- canvas ----
    public static final int W = 232;
    public static final int H = 200;
    public static final int MARGIN = 8;

    // ---- the regions' bands (canvas y) ----
    public static final int SIGN_TOP = 0;
    public static final int SIGN_BOTTOM = 26;
    public static final int SHELF_TOP = 26;
    public static final int SHELF_BOTTOM = 58;
    public static final int LEDGER_TOP = 58;
    public static final int LEDGER_BOTTOM = 168;
    public static final int TILL_TOP = 168;
    public static final int TILL_BOTTOM = H;

    /** The shelf plank's y (canvas y), 8px above the shelf's bottom. */
    public static final int SHELF_PLANK_Y = SHELF_BOTTOM - 8;

    // Bottle size on the shelf.
    public static final int BOTTLE_H = 18;
    public static final int BOTTLE_W = 10;

    // ---- selling ledger ----
    public static final int ROW_H = 22;
    /**
     * ROWS_VISIBLE must stay equal to the ledger height divided by ROW_H, or maxScroll will
     * disagree with what is drawn.
     */
    public static final int ROWS_VISIBLE = 5;   // (LEDGER_BOTTOM-LEDGER_TOP)/ROW_H = 110/22

    public static final int BAR_W = 6;          // scrollbar width
    /**
     * The scrollbar's right edge sits at W - MARGIN, which is 224.
     */
    public static final int BAR_X = W - MARGIN - BAR_W;

    /** Icon column x inside a ledger row (row-local). */
    public static final int ICON_X = 10;
    /** Item-name text x. */
    public static final int NAME_X = 26;
    /** Right edge of the price text. */
    public static final int PRICE_RIGHT = 146;

    public static final int BTN_W = 30;
    public static final int BTN_H = 14;
    public static final int BTN_ONE_X = 152;
    public static final int BTN_ALL_X = 184;

    // ---- till ----
    public static final int TILL_BAR_X = MARGIN;
    public static final int TILL_BAR_Y = TILL_TOP + 6;            // 174
    public static final int TILL_BAR_W = W - 2 * MARGIN;          // 216
    public static final int TILL_BAR_H = 10;                      // y 174..184
    public static final int SLATE_Y = TILL_TOP + 19;              // 187
    public static final int SLATE_H = 10;

    /**
     * Canvas y of the visibleIndex-th row on screen, shifted up by the scroll
     * within one row; callers cull against the ledger band.
     */
    public static int rowTop(int visibleIndex, int scrollPx) {
        // floorMod keeps the offset in 0..ROW_H-1 even for a negative scroll. For example, a
        // scroll of 30 shifts every row up by 8px.
        return LEDGER_TOP + visibleIndex * ROW_H - Math.floorMod(scrollPx, ROW_H);
    }

    /** Index of the first row visible at a given scroll offset, clamped into bounds. */
    public static int firstVisible(int scrollPx, int count) {
        if (count <= 0) return 0;
        // With count 3 and a scroll of 100, 100 / 22 = 4 is clamped to index 2.
        return Math.max(0, Math.min(count - 1, scrollPx / ROW_H));
    }

    /** Maximum scroll offset, in px, for a ledger of {@code count} rows. */
    public static int maxScroll(int count) {
        // Lists of ROWS_VISIBLE rows or fewer give 0, so they cannot scroll.
        return Math.max(0, count * ROW_H - ROWS_VISIBLE * ROW_H);
    }

    /** Button y inside a row. */
    public static int buttonY(int rowTop) {
        return rowTop + 4;
    }

    // ---- shelf bottles ----
    /** Left x of the n-th bottle when the bottles are centered on the shelf (canvas x). */
    public static int bottleX(int n, int total) {
        // The bottles are centred within the 170px from x = 54. A row wider than that is not
        // shrunk; it starts at 54 and runs past the right end.
        int span = total * BOTTLE_W + Math.max(0, total - 1) * 6;   // 6px gap
        int left = 54 + Math.max(0, (170 - span) / 2);
        return left + n * (BOTTLE_W + 6);
    }
}
