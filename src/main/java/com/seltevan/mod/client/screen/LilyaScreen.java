/*
 * Draws and handles Lilya's 300 by 222 window, centred in the available space, with two pages
 * chosen by a static tab. The background pass paints the shared chrome and gantry. On the bay page
 * it then draws a spec strip, one row per BroomStats track and a cost footer; on the charts page
 * it draws a note, one card per LilyaCharts entry and a text footer. Levels, coin, silver and
 * whether a broom is held are read from the menu on every frame. Clicks use the same LilyaLayout
 * geometry, play a sound and pass an id to press: the track index for a fit, or 100 plus the chart
 * index for a purchase.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.broom.BroomStats;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.IslandNpcUi;
import com.seltevan.mod.client.ui.LilyaLayout;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.LilyaCharts;
import com.seltevan.mod.menu.LilyaMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Lilya's window: one plate with two tabs, the broom upgrade bay and the
 * chart shop.
 *
 * Positions come from {@link LilyaLayout}.
 */
public class LilyaScreen extends AbstractContainerScreen<LilyaMenu> {

    /**
     * Every offset below is measured from the plate's top-left, so the LilyaLayout positions must
     * agree with 300 by 222.
     */
    private static final int W = 300, H = 222;

    // Palette.
    private static final int ACCENT   = 0xFF7999A2;   // wires, scans, her colour
    private static final int DEEP     = 0xFF1E2C31;   // the dark behind every plate
    private static final int STEEL_DK = 0xFF14191C;   // sunken plates
    private static final int STEEL    = 0xFF1E262B;   // window body
    private static final int STEEL_LT = 0xFF2C373E;   // raised bars
    private static final int LINE     = 0xFF3A474F;   // mullions, frames
    private static final int GRID     = 0x0FA8C8E8;   // faint blueprint grid
    private static final int TEXT     = 0xFFD6E0E6;
    private static final int MUTE     = 0xFF7B8A93;
    private static final int GOOD     = 0xFF6FC98A;   // next level
    private static final int BAD      = 0xFFD1706A;   // cannot afford
    private static final int COIN     = 0xFFE8C88A;   // held coin
    private static final int SILVER   = 0xFFC8D4DC;   // held ingots
    private static final int CHART    = 0xFF70BAFF;   // chart tab accent

    // Which page is showing; kept across openings.
    private static final int BAY = 0, CHARTS = 1;
    /**
     * Because this is static, one value is shared by every instance; clicks set it, and both draw
     * passes and the click handler read it.
     */
    private static int tab = BAY;

    /**
     * Cached once. Index i into this array is the row index given to LilyaLayout.rowTop and
     * buttonY and used when handling clicks, so drawn rows and clickable rows stay aligned.
     */
    private final BroomStats.Track[] tracks = BroomStats.Track.values();
    private final ItemStack chartIcon;

    public LilyaScreen(LilyaMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
        // Chart icon: a map item with its own model number.
        this.chartIcon = new ItemStack(Items.f_42573_);
        // Built once and reused by the chart note and by every chart card.
        this.chartIcon.m_41784_().m_128405_("CustomModelData", 1999001);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // One plate, held in the middle of whatever size.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        // With 427 pixels of width, the left edge becomes (427 - 300) / 2 = 63; these values
        // replace whatever super set.
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    // ------------------------------------------------------------------ chrome

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;

        // The window: drop shadow, steel body, blueprint grid, frame, rivets.
        g.m_280509_(x - 2, y - 2, x + W + 2, y + H + 2, 0xFF0B0E10);
        g.m_280509_(x, y, x + W, y + H, STEEL);
        // Grid lines fall every 12 pixels, one pixel thick, inset by one so they stay inside the
        // frame; GRID's low alpha keeps them faint.
        for (int gx = x + 12; gx < x + W; gx += 12) g.m_280509_(gx, y + 1, gx + 1, y + H - 1, GRID);
        for (int gy = y + 12; gy < y + H; gy += 12) g.m_280509_(x + 1, gy, x + W - 1, gy + 1, GRID);
        VintageUi.frame(g, x, y, x + W, y + H, LINE);
        // Pairs of rivets run every 12 pixels down both side edges and stop 8 pixels short of the
        // bottom.
        for (int ry = y + 8; ry < y + H - 8; ry += 12) {
            g.m_280509_(x + 3,     ry, x + 5,     ry + 2, STEEL_LT);
            g.m_280509_(x + W - 5, ry, x + W - 3, ry + 2, STEEL_LT);
        }
        gantry(g, x, y, mx, my);

        // Only one page is drawn per frame, and the click handler tests the same tab, so buttons
        // on the hidden page never react.
        if (tab == BAY) {
            specStrip(g, x, y);
            for (int i = 0; i < tracks.length; i++) trackRow(g, x, y, i, mx, my);
            footer(g, x, y);
        } else {
            chartNote(g, x, y);
            for (int i = 0; i < LilyaCharts.CHARTS.size(); i++) chartCard(g, x, y, i, mx, my);
            chartFooter(g, x, y);
        }
    }

    /** Avatar + name + the tab drawer + money. */
    private void gantry(GuiGraphics g, int x, int y, int mx, int my) {
        int top = y;
        int bot = y + 26; // under the whole drawer, not just its title

        // Gradient plate with an accent rail along its base.
        g.m_280024_(x + 1, top + 1, x + W - 1, bot, VintageUi.dim(ACCENT, 0.35f), DEEP);
        g.m_280509_(x + 1, bot - 1, x + W - 1, bot, ACCENT);

        int ax = x + 8 - 1;
        g.m_280509_(ax, top + 4, ax + 16, top + 20, 0xFF0B0E10);
        g.m_280411_(IslandNpcUi.LILYA.skin, ax + 1, top + 5, 14, 14, 8f, 8f, 8, 8, 64, 64);
        g.m_280411_(IslandNpcUi.LILYA.skin, ax + 1, top + 5, 14, 14, 40f, 8f, 8, 8, 64, 64);

        int tx = x + 8 + 19;
        g.m_280056_(f_96547_, "§lLILYA", tx, top + 5, ACCENT, false);
        // Subtitle: which page is open.
        g.m_280056_(f_96547_, tab == BAY ? "§8upgrade bay" : "§8charts", tx, top + 15, MUTE, false);

        // The tab drawer.
        String[] names = {"BAY", "CHARTS"};
        // Each tab box is 50 by 14 at LilyaLayout.tabX(i), the same box the click handler tests.
        // The fill is the dimmed tab colour when selected, lighter steel when hovered, and dark
        // otherwise.
        for (int i = 0; i < 2; i++) {
            int bx = x + LilyaLayout.tabX(i), by = y + 6;
            boolean sel = tab == i;
            boolean hov = inRect(mx, my, bx, by, 50, 14);
            int c = i == CHARTS ? CHART : ACCENT;
            g.m_280509_(bx, by, bx + 50, by + 14,
                    sel ? VintageUi.dim(c, 0.45f) : hov ? STEEL_LT : STEEL_DK);
            VintageUi.frame(g, bx, by, bx + 50, by + 14, sel ? c : LINE);
            if (sel) g.m_280509_(bx + 1, by + 14 - 2, bx + 50 - 1,
                    by + 14 - 1, c);   // open to the page
            g.m_280137_(f_96547_, names[i], bx + 50 / 2, by + 3,
                    sel ? TEXT : hov ? TEXT : MUTE);
        }

        // Money: coin then silver, right-aligned in the gantry. Large amounts
        // are shortened to k/M so the readout stays inside the frame.
        String coin = compact(f_97732_.coin());
        // compact keeps large sums short, for example 13358 becomes "13k".
        String ing  = compact(f_97732_.ingots());
        int cw = f_96547_.m_92895_(coin), iw = f_96547_.m_92895_(ing);
        // Worked layout, right to left: rx = x + 292, the ingot icon at rx - 16, the silver figure
        // ending at rx - 20, the coin square from rx - 36 - iw to rx - 30 - iw, and the coin
        // figure ending at rx - 42 - iw. A wider silver figure therefore pushes the whole coin
        // group left.
        int rx = x + W - 8;
        g.m_280480_(new ItemStack(ModItems.ROUGH_SILVER_INGOT.get()),
                rx - 16, top + 5);
        g.m_280056_(f_96547_, ing, rx - 20 - iw, top + 9, SILVER, false);
        g.m_280509_(rx - 26 - iw - 10, top + 9, rx - 26 - iw - 4, top + 15, COIN);
        g.m_280056_(f_96547_, coin, rx - 30 - iw - 12 - cw, top + 9, COIN, false);
    }

    /** The broom's current value on every track. */
    private void specStrip(GuiGraphics g, int x, int y) {
        int top = y + 26;
        g.m_280509_(x + 8, top + 4, x + W - 8,
                y + 62 - 4, STEEL_DK);
        VintageUi.frame(g, x + 8, top + 4,
                x + W - 8, y + 62 - 4, LINE);

        if (!f_97732_.hasBroom()) {
            g.m_280480_(new ItemStack(ModItems.BROOM_JET.get()),
                    x + W / 2 - 60, top + 10);
            g.m_280056_(f_96547_, "§8hold the broom to fit it", x + W / 2 - 40, top + 14, MUTE, false);
            return;
        }

        int n = tracks.length;
        // Names and values are cut to the cell width minus 6, so the 4-pixel left pad still leaves
        // a margin before the next divider.
        int cell = LilyaLayout.specWidth(n);
        for (int i = 0; i < n; i++) {
            int sx = x + LilyaLayout.specX(i, n);
            int level = f_97732_.levelOf(tracks[i]);
            // A divider is drawn before every cell except the first.
            if (i > 0) g.m_280509_(sx, top + 8, sx + 1, y + 62 - 8, LINE);
            // Truncate, don't clip: names + values must never run under the divider.
            String name = shorten(tracks[i].display(), cell - 6);
            String val  = shorten(tracks[i].valueAt(level), cell - 6);
            g.m_280056_(f_96547_, "§8" + name, sx + 4, top + 10, MUTE, false);
            // Any track above level 0 shows its value in the accent colour.
            g.m_280056_(f_96547_, val, sx + 4, top + 20, level > 0 ? ACCENT : TEXT, false);
        }
    }

    /** One track: its name, five lit segments, and the next rung it can buy. */
    private void trackRow(GuiGraphics g, int x, int y, int i, int mx, int my) {
        BroomStats.Track t = tracks[i];
        int ry = y + LilyaLayout.rowTop(i);
        int level = f_97732_.levelOf(t);
        // Five is the top level; the next-value line, the costs and the button label all branch on
        // this flag.
        boolean maxed = level >= 5;
        boolean hover = my >= ry && my < ry + 26
                && mx >= x + 2 && mx < x + W - 2;

        // The hover tint wins. Otherwise even rows get a light stripe and odd rows show the window
        // body.
        if (hover)            g.m_280509_(x + 2, ry, x + W - 2, ry + 26 - 1, VintageUi.withAlpha(ACCENT, 34));
        else if ((i & 1) == 0) g.m_280509_(x + 2, ry, x + W - 2, ry + 26 - 1, VintageUi.withAlpha(STEEL_LT, 0xC0));
        g.m_280509_(x + 2, ry + 26 - 1, x + W - 2, ry + 26, LINE);
        if (hover) g.m_280509_(x + 2, ry, x + 4, ry + 26 - 1, ACCENT);

        // Track name.
        g.m_280056_(f_96547_, shorten(t.display(), 92), x + 8, ry + 4, TEXT, false);

        // Segmented readout: one lit cell per fitted level.
        int segY = ry + 26 - 8;
        // pipX(s) places each of the five cells; cells below the level are lit and the rest stay
        // faint, so level 2 lights only s = 0 and 1.
        for (int s = 0; s < 5; s++) {
            int sx = x + LilyaLayout.pipX(s);
            g.m_280509_(sx, segY, sx + 12, segY + 4,
                    s < level ? ACCENT : VintageUi.withAlpha(ACCENT, 40));
        }

        // Now: what you have bought. Next: after the fit, what you get.
        g.m_280056_(f_96547_, shorten(t.valueAt(level), 72), x + 104, ry + 4, TEXT, false);
        if (maxed) g.m_280056_(f_96547_, "§8maxed", x + 104, ry + 14, MUTE, false);
        else       g.m_280056_(f_96547_, shorten("→ " + t.valueAt(level + 1), 72), x + 104, ry + 14, GOOD, false);

        // The cost of the next level: coin and silver.
        if (!maxed) {
            // Costs are indexed by the current level, which gives the price of the next rung; a
            // track at level 2 shows coinCost(2).
            int coin = BroomStats.coinCost(level), ingots = BroomStats.ingotCost(level);
            String cLine = shorten(coin + "c", 56), iLine = shorten(ingots + " silver", 56);
            int rx = x + 236;
            // Right-aligned to x + 236 by subtracting the text width, and drawn in BAD when the
            // held coin is below the cost.
            g.m_280056_(f_96547_, cLine, rx - f_96547_.m_92895_(cLine), ry + 4,
                    f_97732_.coin() >= coin ? COIN : BAD, false);
            g.m_280056_(f_96547_, iLine, rx - f_96547_.m_92895_(iLine), ry + 14,
                    f_97732_.ingots() >= ingots ? SILVER : BAD, false);
        }

        int bx = x + 240, by = y + LilyaLayout.buttonY(i);
        // Uses the same three conditions as the click handler, so the button colour matches what a
        // click would do.
        boolean can = !maxed && f_97732_.hasBroom() && f_97732_.canAfford(t);
        button(g, bx, by, maxed ? "MAX" : "FIT", can, maxed,
                inBtn(mx, my, bx, by), ACCENT);
    }

    /** How far the broom has come, and what is still owed for the rest. */
    private void footer(GuiGraphics g, int x, int y) {
        int top = y + 192;
        g.m_280509_(x + 1, top, x + W - 1, y + H - 1, DEEP);
        g.m_280509_(x + 1, top, x + W - 1, top + 1, LINE);

        // Summed across the ladder, not in each track's own units.
        int coinLeft = 0, ingotLeft = 0, done = 0;
        for (BroomStats.Track t : tracks) {
            int lv = f_97732_.levelOf(t);
            done += lv;
            for (int l = lv; l < 5; l++) {
                coinLeft += BroomStats.coinCost(l);
                ingotLeft += BroomStats.ingotCost(l);
            }
        }
        int max = tracks.length * 5;

        g.m_280056_(f_96547_, "§8fitted  " + done + " / " + max, x + 8, top + 6, MUTE, false);
        int bx = x + 8 + 70, bw = 214;
        g.m_280509_(bx, top + 8, bx + bw, top + 11, STEEL_DK);
        // The fill width is 214 * done / max; with four tracks and five fitted levels that is 214
        // * 5 / 20 = 53. Math.max keeps the divisor at least 1 when there are no tracks.
        g.m_280509_(bx, top + 8, bx + bw * done / Math.max(1, max), top + 11, ACCENT);

        // A coinLeft of zero is treated as fully fitted, whatever ingotLeft holds.
        String tail = coinLeft == 0 ? "§afully fitted"
                : "§8to finish  §6" + coinLeft + "c§8  +  §f" + ingotLeft + " silver";
        g.m_280056_(f_96547_, tail, x + 8, top + 17, MUTE, false);
    }

    // --------------------------------------------------------- the charts tab

    /** A note on where a chart leads. */
    private void chartNote(GuiGraphics g, int x, int y) {
        int top = y + 26;
        g.m_280509_(x + 8, top + 4, x + W - 8,
                y + 62 - 4, STEEL_DK);
        VintageUi.frame(g, x + 8, top + 4,
                x + W - 8, y + 62 - 4, VintageUi.dim(CHART, 0.45f));
        g.m_280480_(chartIcon, x + 8 + 4, top + 10);

        int tx = x + 8 + 24, tw = 256;
        g.m_280056_(f_96547_, shorten("Each leads to the nearest one no chart has shown yet,", tw), tx, top + 9, TEXT, false);
        g.m_280056_(f_96547_, shorten("§8from where you last stood in the Overworld.", tw), tx, top + 20, MUTE, false);
    }

    /** One chart for sale: icon, name, note, price and a buy button. */
    private void chartCard(GuiGraphics g, int x, int y, int i, int mx, int my) {
        LilyaCharts.Chart c = LilyaCharts.CHARTS.get(i);
        int ry = y + LilyaLayout.chartTop(i);
        // Card height 43, which the hover band and both centring offsets below also use.
        int h = 43;
        boolean hover = my >= ry && my < ry + h && mx >= x + 2 && mx < x + W - 2;

        g.m_280509_(x + 2, ry + 1, x + W - 2, ry + h - 1, hover ? VintageUi.withAlpha(CHART, 28) : VintageUi.withAlpha(STEEL_LT, 0x90));
        g.m_280509_(x + 2, ry + h - 1, x + W - 2, ry + h, LINE);
        g.m_280509_(x + 2, ry + 1, x + 4, ry + h - 1, hover ? CHART : VintageUi.dim(CHART, 0.45f));

        // The chart itself, in a dark framed pane.
        int ix = x + 12, iy = ry + (h - 20) / 2;
        g.m_280509_(ix - 2, iy - 2, ix + 18, iy + 18, 0xFF0B0E10);
        VintageUi.frame(g, ix - 2, iy - 2, ix + 18, iy + 18, VintageUi.dim(CHART, 0.5f));
        g.m_280480_(chartIcon, ix, iy);

        // The name is fetched through a translation key built from the chart's id.
        String name = Component.m_237115_(
                "item.seltevan.lilya_chart." + c.id()).getString();
        // Drop any prefix before ": " in the item's name.
        int sep = name.indexOf(": ");
        // For example, "Chart: North" becomes "North"; a name without ": " is left as it is.
        if (sep >= 0) name = name.substring(sep + 2);

        int tx = x + 36;
        g.m_280056_(f_96547_, shorten(name, 140), tx, ry + h / 2 - 10, TEXT, false);
        g.m_280056_(f_96547_, shorten("§8" + c.note(), 140), tx, ry + h / 2 + 2, MUTE, false);

        // Price, red when you cannot afford it.
        String price = shorten(c.price() + "c", 56);
        int rx = x + 236;
        // Centred vertically at ry + (43 - 8) / 2 = ry + 17, right-aligned to x + 236 like the
        // track costs.
        g.m_280056_(f_96547_, price, rx - f_96547_.m_92895_(price), ry + (h - 8) / 2,
                f_97732_.coin() >= c.price() ? COIN : BAD, false);

        int bx = x + 240, by = y + LilyaLayout.chartButtonY(i);
        // Only coin decides whether this is enabled, and maxed is always false here, so a chart
        // button never shows the maxed style.
        button(g, bx, by, "BUY", f_97732_.coin() >= c.price(), false, inBtn(mx, my, bx, by), CHART);
    }

    private void chartFooter(GuiGraphics g, int x, int y) {
        int top = y + 192;
        g.m_280509_(x + 1, top, x + W - 1, y + H - 1, DEEP);
        g.m_280509_(x + 1, top, x + W - 1, top + 1, LINE);
        int tw = W - 16;
        g.m_280056_(f_96547_, shorten("§8A chart is a real map: hold it to read it,", tw), x + 8, top + 6, MUTE, false);
        g.m_280056_(f_96547_, shorten("§8frame it to keep it. Nothing found, nothing paid.", tw), x + 8, top + 17, MUTE, false);
    }

    /** One button: face, highlight, frame, label. */
    private void button(GuiGraphics g, int bx, int by, String label, boolean can, boolean maxed, boolean hover, int on) {
        // The face is dark when maxed or unaffordable. When affordable it is the full colour on
        // hover and 0.6 of it otherwise.
        int face = maxed ? STEEL_DK
                : (can ? (hover ? on : VintageUi.dim(on, 0.6f)) : STEEL_DK);
        g.m_280509_(bx, by, bx + 52, by + 18, face);
        // The one-pixel sheen appears only on an enabled button that is not hovered.
        if (can && !hover) g.m_280509_(bx + 1, by + 1, bx + 52 - 1, by + 2, VintageUi.withAlpha(0xFFFFFF, 48));
        VintageUi.frame(g, bx, by, bx + 52, by + 18, can ? on : LINE);
        g.m_280137_(f_96547_, label, bx + 52 / 2, by + 5,
                maxed ? MUTE : (can ? STEEL_DK : MUTE));
    }

    /** Truncate to fit, with an ellipsis. vanilla drawString never clips. */
    private String shorten(String s, int maxWidth) {
        // Text that already fits is returned unchanged. Otherwise one character at a time is
        // dropped until the text plus an ellipsis fits, always keeping at least one character, so
        // very narrow limits can still overflow.
        if (f_96547_.m_92895_(s) <= maxWidth) return s;
        String cut = s;
        while (cut.length() > 1 && f_96547_.m_92895_(cut + "…") > maxWidth) cut = cut.substring(0, cut.length() - 1);
        return cut + "…";
    }

    /** 13358 -> "13k"; millions as "M". */
    private static String compact(int n) {
        // Integer division truncates: 9999 stays "9999", 13358 becomes "13k" and 2,500,000 becomes
        // "2M". Values below 10,000, including negatives, are printed as they are.
        if (n < 10_000)    return String.valueOf(n);
        if (n < 1_000_000) return (n / 1000) + "k";
        return (n / 1_000_000) + "M";
    }

    private boolean inBtn(int mx, int my, int bx, int by) {
        return inRect(mx, my, bx, by, 52, 18);
    }

    /**
     * Half-open box: the right and bottom edges are outside, so neighbouring boxes never both
     * claim a pixel.
     */
    private static boolean inRect(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // --------------------------------------------------------------- the input

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 is handled here; every other button goes straight to super.
        if (button == 0) {
            for (int i = 0; i < 2; i++) {
                // The double coordinates are truncated to int, matching the integer boxes used
                // when drawing.
                if (inRect((int) mx, (int) my, f_97735_ + LilyaLayout.tabX(i), f_97736_ + 6,
                        50, 14)) {
                    if (tab != i) { tab = i; Sfx.tab(); }   // a click on the open tab stays silent
                    // Returning true consumes the click even on the tab that is already open, so
                    // super never sees it.
                    return true;
                }
            }
            if (tab == BAY) {
                for (int i = 0; i < tracks.length; i++) {
                    int bx = f_97735_ + 240;
                    int by = f_97736_ + LilyaLayout.buttonY(i);
                    // Every fit button shares x + 240, so only the row whose box holds the cursor
                    // gets past this check.
                    if (!inBtn((int) mx, (int) my, bx, by)) continue;

                    BroomStats.Track t = tracks[i];
                    boolean maxed = f_97732_.levelOf(t) >= 5;
                    // Same test as the drawn button state. A denied click still returns true, so
                    // it never reaches super.
                    if (maxed || !f_97732_.hasBroom() || !f_97732_.canAfford(t)) { Sfx.deny(); return true; }
                    Sfx.reward();
                    press(i);
                    return true;
                }
            } else {
                for (int i = 0; i < LilyaCharts.CHARTS.size(); i++) {
                    int bx = f_97735_ + 240;
                    int by = f_97736_ + LilyaLayout.chartButtonY(i);
                    if (!inBtn((int) mx, (int) my, bx, by)) continue;
                    if (f_97732_.coin() < LilyaCharts.CHARTS.get(i).price()) { Sfx.deny(); return true; }
                    Sfx.page();
                    press(100 + i);   // chart buttons are numbered from 100
                    return true;
                }
            }
        }
        // Clicks outside every tab and button fall through to the default handling.
        return super.m_6375_(mx, my, button);
    }

    private void press(int id) {
        // When either reference is null nothing is sent, though the click sound has already
        // played.
        if (f_96541_ != null && f_96541_.f_91072_ != null)
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // The gantry draws the name; no default labels.
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // m_280273_ is called first and m_280072_ last, with super in between, so the track hover
        // list is added after everything super draws.
        this.m_280273_(g);
        super.m_88315_(g, mx, my, partialTick);
        // Name the hovered track in full, with its description.
        if (tab == BAY) for (int i = 0; i < tracks.length; i++) {
            int ry = f_97736_ + LilyaLayout.rowTop(i);
            // The hotspot runs only from x + 8 to x + 180 across the row, stopping well before the
            // costs right-aligned to 236 and the buttons at 240.
            if (my >= ry && my < ry + 26 && mx >= f_97735_ + 8 && mx < f_97735_ + 180) {
                g.m_280245_(f_96547_, List.of(
                        Component.m_237113_(tracks[i].display()).m_130940_(ChatFormatting.WHITE).m_7532_(),
                        Component.m_237113_(tracks[i].blurb()).m_130940_(ChatFormatting.GRAY).m_7532_()),
                        mx, my);
                // Stops at the first matching row, so at most one hover list is drawn per frame.
                break;
            }
        }
        this.m_280072_(g, mx, my);
    }
}
