package com.seltevan.mod.client.newbabel;

/**
 * Where things sit in the 320x232 Newbabel window, relative to its top-left corner. Drawing,
 * tooltips and clicks all read these, so they always agree. The panel under the tabs spans
 * x 8..312 and y 53..212.
 */
public final class NewbabelLayout {
    private NewbabelLayout() {}

    /** Left edge of tab {@code i}: three 100-wide tabs across the panel, 2 apart. */
    public static int tabX(int i) {
        // i 0..2 gives 8, 110 and 212; the last tab ends at 312, the panel's right edge.
        return 8 + i * 102;
    }

    /** Left edge of lodge column {@code col}: two 149-wide ledger pages. */
    public static int lodgeColX(int col) {
        return 10 + col * 151;
    }

    /** Top of lodge row {@code r}: six 22-high rows under the page title and its rule. */
    public static int lodgeRowY(int r) {
        // The 23 pitch leaves one pixel between rows. Row 5 spans 185..207, inside the panel.
        return 70 + r * 23;
    }

    /** Left edge of shop card {@code i}: two columns of 150-wide cards. */
    public static int shopCardX(int i) {
        return 10 + (i % 2) * 151;
    }

    /** Top of shop card {@code i}: six rows of 24-high cards. */
    public static int shopCardY(int i) {
        return 57 + (i / 2) * 25;
    }

    /** Left edge of wares card {@code i}: two columns of 150-wide cards. */
    public static int waresCardX(int i) {
        return 10 + (i % 2) * 151;
    }

    /** Top of wares card {@code i}: four rows of 30-high cards under the stall's banner. */
    public static int waresCardY(int i) {
        // The 33 pitch leaves three pixels between cards. Card 7 spans 177..207.
        return 78 + (i / 2) * 33;
    }
}
