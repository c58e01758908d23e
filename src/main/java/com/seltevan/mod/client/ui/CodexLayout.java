package com.seltevan.mod.client.ui;

/**
 * The Codex's geometry, with no Minecraft imports anywhere in the file.
 *
 * <p>Coordinates are in Minecraft GUI pixels. The root panel keeps
 * {@link #MARGIN} from the screen edge on each side and is drawn at 16:9.</p>
 */
public final class CodexLayout {
    /**
     * Static geometry only.
     */
    private CodexLayout() {}

    /** The design aspect the Codex is drawn at: 16:9. */
    public static final int ASPECT_W = 16;
    /**
     * The root keeps this ratio; the limiting side decides which dimension shrinks.
     */
    public static final int ASPECT_H = 9;
    /** Gap kept between the root panel and the screen edge. */
    public static final int MARGIN = 4;

    /** Share of the root height given to the top tab bar. */
    public static final float TOP_BAR_PCT = 0.10f;
    /** Share of the root height given to the bottom banner. */
    public static final float BOTTOM_PCT = 0.08f;
    /** Share of the root width given to the sidebar (list panel). */
    public static final float SIDEBAR_PCT = 0.30f;
    /** Share of the right side given to the viewport column. */
    public static final float SUB_LEFT_PCT = 0.45f;

    /** Tab slots across the top bar, and the width of the arrow buttons at either end. */
    public static final int TAB_SLOTS = 4;
    /**
     * The tab bar lies between the two arrow buttons, which are each this wide.
     */
    public static final int TAB_ARROW_W = 12;

    /** Number of info cards in the right-hand column. */
    public static final int INFO_CARD_COUNT = 4;

    // =======================================================================
    //  Slot internals.
    // =======================================================================

    /** Height of one line of text, in pixels. */
    public static final int LINE_H = 9;
    /**
     * Border width counted twice in the cramped test for a card's width.
     */
    public static final int FRAME = 2;
    public static final int PAD = 3;
    /** Gap between two adjacent slots. */
    public static final int GAP = 3;
    /** Text rows in the bottom banner. */
    public static final int BANNER_ROWS = 2;
    /** Smallest bottom banner. */
    public static final int BOTTOM_MIN = 28;
    /** Smallest top bar that can hold its tabs. */
    public static final int TOP_MIN = 19;

    /** Size of an info card's icon. */
    public static final int CARD_ICON = 24;
    /** An info card shorter than this counts as cramped. */
    public static final int CARD_MIN = 37;

    /** Height of the title label above the viewport frame. */
    public static final int TITLE_H = 19;
    /** Share of the viewport column the 3D viewport takes; the rest is stats. */
    public static final float VIEWPORT_PCT = 0.55f;
    /** Smallest stats card before the layout counts as cramped. */
    public static final int STATS_MIN = 64;
    /** Scrollbar width; the sidebar wraps around it. */
    public static final int SCROLLBAR_W = 6;
    /** Height of one sidebar row. */
    public static final int LIST_ROW_H = 18;
    /** Room above the first row. */
    public static final int LIST_HEAD_H = 16;
    /** The box the player types into, above the list. */
    public static final int SEARCH_H = 16;
    /** Size of a row's icon. */
    public static final int ICON = 16;
    /** Size of a small icon, as in stat cells. */
    public static final int ICON_SMALL = 8;
    /** Room a row reserves at its right edge for its hover button. */
    public static final int HOVER_BTN = 14;
    /** Horizontal padding between a row's parts. */
    public static final int ROW_PAD = 4;

    /** An axis-aligned rectangle in GUI pixels. */
    public static final class Rect {
        /**
         * Fields are final. inset() and content() return new rects.
         */
        public final int x, y, w, h;

        public Rect(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        public int right() { return x + w; }
        public int bottom() { return y + h; }

        /**
         * Half-open test, so a point on the right or bottom edge belongs to the next rect.
         */
        public boolean has(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }

        public Rect inset(int by) {
            // Width and height clamp at 0, so an inset larger than half the rect gives an empty
            // rect, never a negative one.
            return new Rect(x + by, y + by, Math.max(0, w - by * 2), Math.max(0, h - by * 2));
        }

        public Rect content() {
            // A fixed 5px inset used by the sidebar and cards.
            return inset(5);
        }

        @Override
        public String toString() {
            return x + "," + y + " " + w + "x" + h;
        }
    }

    /**
     * {@code cramped} means the slots have shrunk below the sizes the layout
     * needs to draw them.
     */
    public static final class Rects {
        /**
         * Every rect is fixed at construction. A new canvas size needs a new of() call.
         */
        public final Rect root;
        public final Rect topBar;
        public final Rect[] tabs;
        public final Rect tabPrev, tabNext;
        public final Rect sidebar;
        /** The box the player types a query into, above the list. */
        public final Rect searchBox;
        /**
         * The list region beside the scrollbar. The panel scrolls, so the rows inside
         * move; the region they move within does not.
         */
        public final Rect sidebarViewport;
        public final Rect sidebarScrollbar;
        public final Rect viewportColumn;
        public final Rect titleLabel;
        public final Rect viewportFrame;
        public final Rect statsCard;
        public final Rect infoColumn;
        public final Rect[] infoCards;
        public final Rect bottomBanner;
        public final boolean cramped;

        Rects(Rect root, Rect topBar, Rect[] tabs, Rect tabPrev, Rect tabNext,
              Rect sidebar, Rect searchBox, Rect sidebarViewport, Rect sidebarScrollbar, Rect viewportColumn,
              Rect titleLabel, Rect viewportFrame, Rect statsCard, Rect infoColumn,
              Rect[] infoCards, Rect bottomBanner, boolean cramped) {
            this.root = root;
            this.topBar = topBar;
            this.tabs = tabs;
            this.tabPrev = tabPrev;
            this.tabNext = tabNext;
            this.sidebar = sidebar;
            this.searchBox = searchBox;
            this.sidebarViewport = sidebarViewport;
            this.sidebarScrollbar = sidebarScrollbar;
            this.viewportColumn = viewportColumn;
            this.titleLabel = titleLabel;
            this.viewportFrame = viewportFrame;
            this.statsCard = statsCard;
            this.infoColumn = infoColumn;
            this.infoCards = infoCards;
            this.bottomBanner = bottomBanner;
            this.cramped = cramped;
        }
    }

    /**
     * Rectangles for a canvas of the given size.
     *
     * @param canvasW full GUI width, in pixels
     * @param canvasH full GUI height
     */
    public static Rects of(int canvasW, int canvasH) {
        // Clamped to 1 so a canvas narrower than the margins still gives a positive size.
        int availW = Math.max(1, canvasW - 2 * MARGIN);
        int availH = Math.max(1, canvasH - 2 * MARGIN);

        int w = availW;
        // Integer division rounds down. For a 640×360 canvas, availW=632 gives h=355, which is
        // more than availH=352, so h becomes 352 and w becomes 625.
        int h = w * ASPECT_H / ASPECT_W;
        if (h > availH) {
            h = availH;
            w = h * ASPECT_W / ASPECT_H;
        }

        // Centring: with w=625 on 640, rx=7 and ry=4.
        int rx = (canvasW - w) / 2;
        int ry = (canvasH - h) / 2;
        Rect root = new Rect(rx, ry, w, h);

        // Percentages are floored by TOP_MIN and BOTTOM_MIN. For h=352, topH=35, bottomH=28 and
        // midH=289. On a small root the floors can push midH below 0, which counts as cramped.
        int topH = Math.max(TOP_MIN, Math.round(h * TOP_BAR_PCT));
        int bottomH = Math.max(BOTTOM_MIN, Math.round(h * BOTTOM_PCT));
        int midH = h - topH - bottomH;

        Rect topBar = new Rect(rx, ry, w, topH);
        Rect bottomBanner = new Rect(rx, ry + h - bottomH, w, bottomH);

        int midY = ry + topH;

        Rect tabPrev = new Rect(rx, ry, TAB_ARROW_W, topH);
        Rect tabNext = new Rect(rx + w - TAB_ARROW_W, ry, TAB_ARROW_W, topH);
        int barX = rx + TAB_ARROW_W;
        int barW = w - 2 * TAB_ARROW_W;
        Rect[] tabs = new Rect[TAB_SLOTS];
        // The last tab takes the leftover pixels. For barW=601 the widths are 150, 150, 150 and
        // 151.
        int tabW = barW / TAB_SLOTS;
        for (int i = 0; i < TAB_SLOTS; i++) {
            int tw = (i == TAB_SLOTS - 1) ? barW - tabW * (TAB_SLOTS - 1) : tabW;
            tabs[i] = new Rect(barX + tabW * i, ry, tw, topH);
        }

        int sideW = Math.round(w * SIDEBAR_PCT);
        Rect sidebar = new Rect(rx, midY, sideW, midH);
        Rect sideInner = sidebar.content();
        Rect searchBox = new Rect(sideInner.x, sideInner.y, sideInner.w, SEARCH_H);
        // Rows start under the search box.
        int listY = searchBox.bottom() + GAP;
        // Clamped to 0 when the search box fills the sidebar.
        int listH = Math.max(0, sideInner.bottom() - listY);
        Rect sidebarScrollbar = new Rect(sideInner.right() - SCROLLBAR_W, listY,
                SCROLLBAR_W, listH);
        // The viewport width leaves room for the scrollbar plus a GAP. The cramped test checks
        // this width.
        Rect sidebarViewport = new Rect(sideInner.x, listY,
                Math.max(0, sideInner.w - SCROLLBAR_W - GAP), listH);

        int rightX = rx + sideW;
        int rightW = w - sideW;
        int subLeftW = Math.round(rightW * SUB_LEFT_PCT);
        Rect viewportColumn = new Rect(rightX, midY, subLeftW, midH);
        Rect infoColumn = new Rect(rightX + subLeftW, midY, rightW - subLeftW, midH);

        Rect vcInner = viewportColumn.inset(MARGIN / 2);
        Rect titleLabel = new Rect(vcInner.x, vcInner.y, vcInner.w, TITLE_H);
        // What remains below the title, less the two GAPs around the frame, is split between frame
        // and stats.
        int stackH = vcInner.h - TITLE_H - 2 * GAP;
        int frameH = Math.round(stackH * VIEWPORT_PCT);
        int statsH = stackH - frameH;
        // Stats get at least STATS_MIN and the frame yields it. If stackH is smaller than that,
        // stats take all of it and frameH becomes 0, which counts as cramped.
        if (statsH < STATS_MIN) {
            statsH = Math.min(stackH, STATS_MIN);
            frameH = stackH - statsH;
        }
        Rect viewportFrame = new Rect(vcInner.x, titleLabel.bottom() + GAP, vcInner.w, Math.max(0, frameH));
        Rect statsCard = new Rect(vcInner.x, viewportFrame.bottom() + GAP, vcInner.w, Math.max(0, statsH));

        Rect icInner = infoColumn.inset(MARGIN / 2);
        Rect[] infoCards = new Rect[INFO_CARD_COUNT];
        // Three GAPs lie between four cards. The last card absorbs the remainder of the integer
        // division.
        int cardSpan = icInner.h - (INFO_CARD_COUNT - 1) * GAP;
        int cardH = cardSpan / INFO_CARD_COUNT;
        int cardY = icInner.y;
        for (int i = 0; i < INFO_CARD_COUNT; i++) {
            int ch = (i == INFO_CARD_COUNT - 1) ? icInner.bottom() - cardY : cardH;
            infoCards[i] = new Rect(icInner.x, cardY, icInner.w, Math.max(0, ch));
            cardY += ch + GAP;
        }

        // Any one failing check marks the whole layout as cramped. Rects are still returned so a
        // caller can draw or fall back.
        boolean cramped = midH < 0
                || sidebarViewport.h < 3 * LIST_ROW_H
                || frameH <= 0
                || statsH < STATS_MIN
                || cardH < CARD_MIN
                || sidebarViewport.w < SCROLLBAR_W
                || infoCards[0].w < CARD_ICON + GAP + 2 * FRAME;

        return new Rects(root, topBar, tabs, tabPrev, tabNext, sidebar, searchBox,
                sidebarViewport, sidebarScrollbar, viewportColumn, titleLabel,
                viewportFrame, statsCard, infoColumn, infoCards, bottomBanner, cramped);
    }

    /**
     * The smallest window, along the 16:9 line and from 320 to 1920 pixels wide,
     * that lays the Codex out without it being cramped: {@code [width, height]} in
     * pixels, or {@code [-1, -1]} if none fits.
     */
    public static int[] smallestFittingCanvas() {
        // Scans even widths in steps of 2. ch adds 2*MARGIN back, so the root is sized by width
        // and stays 16:9.
        for (int cw = 320; cw <= 1920; cw += 2) {
            int ch = cw * ASPECT_H / ASPECT_W + 2 * MARGIN;
            if (!of(cw, ch).cramped) {
                return new int[] { cw, ch };
            }
        }
        return new int[] { -1, -1 };
    }

    // =======================================================================
    //  Row interiors: where the pieces of one sidebar row sit. Every method
    //  takes the row as a {@link Rect} and returns sub-rects.
    // =======================================================================

    /** The icon at the row's left edge, vertically centred. */
    public static Rect listRowIcon(Rect row) {
        // Vertically centred, rounding down when row.h - ICON is odd.
        return new Rect(row.x + ROW_PAD, row.y + (row.h - ICON) / 2, ICON, ICON);
    }

    /**
     * The label, clipped so a long one does not slide under the hover button.
     */
    public static Rect listRowText(Rect row, boolean hasIcon) {
        int x = hasIcon ? listRowIcon(row).right() + ROW_PAD : row.x + ROW_PAD;
        // Reserves ROW_PAD plus HOVER_BTN on the right, so text stops before the button. Clamped
        // to 0 on narrow rows.
        int w = Math.max(0, row.right() - x - ROW_PAD - HOVER_BTN);
        // Shifted 1px down from true centre.
        return new Rect(x, row.y + (row.h - LINE_H) / 2 + 1, w, LINE_H);
    }

    /** A hover button at the row's right edge. */
    public static Rect listRowButton(Rect row) {
        // The 12px button plus its 2px right inset fits inside HOVER_BTN (14).
        int bw = 12;
        // Inset 1px top and bottom. Clamped so a row shorter than 2px gives height 0.
        return new Rect(row.right() - bw - 2, row.y + 1, bw, Math.max(0, row.h - 2));
    }

    // =======================================================================
    //  Info cards: an icon on the left, wrapped text to its right.
    // =======================================================================

    /** Where a card's header line ends and its body starts. */
    public static int cardHeaderBottom(Rect card) {
        // The header takes one text line plus 2px.
        return card.content().y + LINE_H + 2;
    }

    public static Rect cardIcon(Rect card) {
        Rect in = card.content();
        int top = cardHeaderBottom(card);
        // The icon height shrinks to the room left below the header and is never negative.
        int s = Math.min(CARD_ICON, in.bottom() - top);
        return new Rect(in.x, top, CARD_ICON, Math.max(0, s));
    }

    public static Rect cardText(Rect card) {
        Rect in = card.content();
        int top = cardHeaderBottom(card);
        int x = in.x + CARD_ICON + GAP;
        return new Rect(x, top, Math.max(0, in.right() - x), Math.max(0, in.bottom() - top));
    }

    // =======================================================================
    //  Stats: columns of {@code [small icon][label: value]} lines.
    // =======================================================================

    /** One stat cell, laid out across {@code cols} columns. */
    public static Rect statCell(Rect area, int y, int cols, int i) {
        // Max(1, cols) keeps the width division off zero. Cells fill left to right, then wrap a
        // LINE_H down.
        int colW = area.w / Math.max(1, cols);
        return new Rect(area.x + (i % cols) * colW, y + (i / cols) * LINE_H, colW, LINE_H);
    }

    /** The small icon hugging the cell's top-left corner. */
    public static Rect statIcon(Rect cell) {
        return new Rect(cell.x, cell.y, ICON_SMALL, ICON_SMALL);
    }

    /** The text beside the icon. */
    public static Rect statText(Rect cell) {
        // Text starts 2px past the 8px icon and stops 2px short of the cell edge.
        int x = statIcon(cell).right() + 2;
        return new Rect(x, cell.y, Math.max(0, cell.right() - x - 2), LINE_H);
    }
}
