package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.ui.IslandNpcUi;
import com.seltevan.mod.client.ui.SothebyLayout;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.menu.SothebyMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Sotheby's booth: an oak counter with a hanging sign, a shelf of bottles for
 * the goods wanted today, a scrollable paper ledger with per-unit prices and
 * "x16" / "all" sell tags, and a purse gauge with the year's market chalkboard.
 */
public class SothebyScreen extends AbstractContainerScreen<SothebyMenu> {

    // Pixel ledger over an oak plank counter, with clickable tag buttons
    // (x16 / all) and bottles drawn on the booth's shelf.
    private static final int W = 232;
    /**
     * Panel size in GUI pixels; every fixed offset below (ledger 58..168, tags at 152/184, rail at
     * 218, gauge at 174, board at 187) assumes this 232x200 box.
     */
    private static final int H = 200;

    private static final int GILT      = 0xFFE8C88A;
    private static final int LEAF      = 0xFF2F4A37;
    private static final int WOOD_DK   = 0xFF3A2A1C;
    private static final int WOOD      = 0xFF5A4028;
    private static final int WOOD_LT   = 0xFF7A5836;
    private static final int PAPER     = 0xFFE8DFC8;
    private static final int PAPER_SH  = 0xFFCFC4A9;
    private static final int RULE      = 0xFFBBAE8E;
    private static final int RULE_RED  = 0xFFB4685E;
    private static final int INK       = 0xFF3B3428;
    private static final int INK_MUTE  = 0xFF7A7160;
    private static final int SLATE     = 0xFF23281F;
    private static final int GLASS     = 0xFF9FC4C0;
    private static final int GLASS_LT  = 0xFFD5EAE6;
    private static final int CORK      = 0xFFB08A55;

    /** Rendered scroll position, eased toward the target every frame. */
    private float scroll;
    private float scrollTarget;
    private boolean draggingThumb;

    public SothebyScreen(SothebyMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel on screen; with odd leftover space the integer division leaves the
        // extra pixel on the right or bottom.
        f_97735_ = (this.f_96543_ - f_97726_) / 2;
        f_97736_ = (this.f_96544_ - f_97727_) / 2;
    }

    private int scrollPx() {
        return Math.round(scroll);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Ease toward the target; the factor is capped at 1 so it never overshoots.
        scroll += (scrollTarget - scroll) * Math.min(1f, partial * 0.45f);
        // Order matters: background first, then the container contents, then tooltips on top.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        counter(g, x, y);
        shopSign(g, x, y);
        shelf(g, x, y);
        ledger(g, x, y, mouseX, mouseY);
        till(g, x, y);
    }

    /** The oak counter the booth stands on. */
    private void counter(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 2, y - 2, x + W + 2, y + H + 2, 0xFF1A120A);
        g.m_280509_(x, y, x + W, y + H, WOOD);
        for (int px = x + 4; px < x + W - 4; px += 14) {
            g.m_280509_(px, y + 2, px + 1, y + H - 2, VintageUi.dim(WOOD, 0.86f)); // plank seams
        }
        VintageUi.frame(g, x, y, x + W, y + H, WOOD_DK);
        g.m_280509_(x + 1, y + 1, x + W - 1, y + 2, WOOD_LT);
    }

    /** Hanging sign: Sotheby's face, name and the player's balance. */
    private void shopSign(GuiGraphics g, int x, int y) {
        int top = y + 0;
        int bot = y + 26;
        int m = 8;
        // Chain hangers from the top rail.
        for (int cx : new int[]{x + m + 12, x + W - m - 13}) {
            g.m_280509_(cx, top, cx + 1, top + 5, VintageUi.dim(GILT, 0.55f));
        }
        g.m_280509_(x + m, top + 4, x + W - m, bot - 3, LEAF);
        VintageUi.frame(g, x + m, top + 4, x + W - m, bot - 3, GILT);
        // Sotheby's face, left, with the hat layer on top.
        g.m_280411_(IslandNpcUi.SOTHEBY.skin, x + m + 4, top + 7, 12, 12, 8.0F, 8.0F, 8, 8, 64, 64);
        g.m_280411_(IslandNpcUi.SOTHEBY.skin, x + m + 4, top + 7, 12, 12, 40.0F, 8.0F, 8, 8, 64, 64);
        g.m_280056_(f_96547_, "\u00A7lSOTHEBY", x + m + 20, top + 9, GILT, false);
        // Live coin, right.
        String coin = "" + f_97732_.balance();
        int cw = f_96547_.m_92895_(coin);
        g.m_280056_(f_96547_, coin, x + W - m - 6 - cw, top + 9, GILT, false);
        g.m_280509_(x + W - m - 6 - cw - 8, top + 9, x + W - m - 6 - cw - 3, top + 14, GILT);
    }

    /**
     * The shelf: one glass bottle per good wanted today, with the item drawn
     * over it; the lot of the year gets a gilt border.
     */
    private void shelf(GuiGraphics g, int x, int y) {
        int plank = y + 50;
        // Shelf: double-plank lip.
        g.m_280509_(x + 8, plank, x + W - 8, plank + 3, WOOD_LT);
        g.m_280509_(x + 8, plank + 3, x + W - 8, plank + 4, WOOD_DK);
        // "wanted today" label over the shelf's left end.
        g.m_280056_(f_96547_, "\u00A78wanted", x + 8 + 2, y + 26 + 10, INK_MUTE, false);
        g.m_280056_(f_96547_, "\u00A78today", x + 8 + 2, y + 26 + 19, INK_MUTE, false);
        int total = 0;
        // Counts the bottles first so bottleX can spread them over the whole row; it uses the same
        // two filters as the drawing loop below, so n never reaches total.
        for (int good = 0; good < com.seltevan.mod.money.SothebyMarket.count(); good++) {
            if (f_97732_.onBoard(good) && SothebyMenu.itemOf(good) != null) total++;
        }
        int n = 0;
        for (int good = 0; good < com.seltevan.mod.money.SothebyMarket.count(); good++) {
            if (!f_97732_.onBoard(good)) continue;
            var item = SothebyMenu.itemOf(good);
            if (item == null) continue;
            // n advances only for goods that are actually drawn, so skipped goods leave no gaps on
            // the shelf.
            int bx = x + SothebyLayout.bottleX(n++, total);
            bottle(g, bx, plank - 18, f_97732_.isLotOfTheYear(good));
            // The item floats over the bottle like a label.
            g.m_280480_(new net.minecraft.world.item.ItemStack(item),
                    bx - 3, plank - 15);
        }
    }

    private void bottle(GuiGraphics g, int bx, int by, boolean prize) {
        int w = 10;
        int h = 18;
        int body = by + 6;
        g.m_280509_(bx, body, bx + w, by + h, GLASS);                 // body
        g.m_280509_(bx + w - 2, body, bx + w, by + h, VintageUi.dim(GLASS, 0.78f)); // shade
        g.m_280509_(bx + 1, body + 1, bx + 2, by + h - 2, GLASS_LT);  // glint
        g.m_280509_(bx + w / 2 - 1, by + 2, bx + w / 2 + 1, body, GLASS); // neck
        g.m_280509_(bx + w / 2 - 2, by, bx + w / 2 + 2, by + 2, CORK); // cork
        if (prize) VintageUi.frame(g, bx - 1, by - 1, bx + w + 1, by + h + 1, GILT);
    }

    /**
     * The ledger page. Rows scroll with the eased position and are clipped to
     * the page by a scissor, so partly scrolled rows slide under its edges.
     * A scrollbar on the right shows the position.
     */
    private void ledger(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        int top = y + 58;
        int bot = y + 168;
        g.m_280509_(x + 8 - 2, top, x + W - 8 + 2, bot, PAPER);
        g.m_280509_(x + 8 - 2, top, x + W - 8 + 2, top + 1, PAPER_SH);
        g.m_280509_(x + 8 - 2, bot - 1, x + W - 8 + 2, bot, PAPER_SH);
        g.m_280509_(x + 146 + 3, top, x + 146 + 4, bot, RULE_RED); // margin rule

        // Scissor to the page so rows that are partly scrolled are cut off at its top and bottom
        // edges; it must be popped below before the scrollbar is drawn.
        g.m_280588_(x + 8 - 2, top, x + W - 8 + 2, bot);
        int first = SothebyLayout.firstVisible(scrollPx(), com.seltevan.mod.money.SothebyMarket.count());
        // Six slots (0..5): with the 110 px page and 22 px rows, a partly scrolled view can show
        // parts of up to six rows.
        for (int i = 0; i <= 5; i++) {
            int good = first + i;
            // first can fall outside the good range near either end of the list; those slots are
            // skipped and not clamped.
            if (good < 0 || good >= com.seltevan.mod.money.SothebyMarket.count()) continue;
            var item = SothebyMenu.itemOf(good);
            if (item == null) continue;
            row(g, x, y + SothebyLayout.rowTop(i, scrollPx()), good, item, mouseX, mouseY);
        }
        g.m_280618_();

        // Scrollbar: a paper-toned rail with a green thumb that follows the
        // eased scroll.
        int max = SothebyLayout.maxScroll(com.seltevan.mod.money.SothebyMarket.count());
        if (max > 0) {
            int track = bot - top;
            // Thumb height shrinks as the scroll range grows, but never below 14 px. With track
            // 110 and max 44, it is 110*110/154 = 78.
            int thumbH = Math.max(14, track * track / (track + max));
            // Uses the eased float scroll, not the target, so the thumb slides together with the
            // rows.
            int thumbY = Math.round((track - thumbH) * (scroll / max));
            g.m_280509_(x + 218, top, x + 218 + 6, bot, VintageUi.dim(PAPER, 0.82f));
            g.m_280509_(x + 218, top + thumbY, x + 218 + 6, top + thumbY + thumbH, LEAF);
        }
    }

    /** One ledger line whose top edge is at ry. */
    private void row(GuiGraphics g, int x, int ry, int good,
                     net.minecraft.world.item.Item item, int mouseX, int mouseY) {
        int lx = x + 8 - 2;
        int rx = x + W - 8 + 2;
        boolean wanted = f_97732_.onBoard(good);
        boolean prize = f_97732_.isLotOfTheYear(good);
        int have = f_97732_.carrying(good);
        int unit = f_97732_.price(good);
        // The same rule decides on click in m_6375_; if either one changes, the other must change
        // to match, or the tags will look enabled while a click is refused, or the reverse.
        boolean can = have > 0 && f_97732_.purseLeft() >= unit;
        // 22 is the row pitch; rowTop and the click bounds in m_6375_ use the same height.
        boolean hover = mouseX >= lx && mouseX < rx && mouseY >= ry && mouseY < ry + 22;

        // Gilt wash under the wanted rows; gentle hover tint on the rest.
        if (wanted) g.m_280509_(lx, ry, rx, ry + 22 - 1, VintageUi.withAlpha(GILT, 48));
        else if (hover) g.m_280509_(lx, ry, rx, ry + 22 - 1, VintageUi.withAlpha(LEAF, 24));
        // The rule is drawn on the last pixel of the row, so the wash above stops one pixel short
        // to leave it visible.
        g.m_280509_(lx, ry + 22 - 1, rx, ry + 22, RULE);

        g.m_280480_(new net.minecraft.world.item.ItemStack(item), x + 10, ry + 3);
        // Name line.
        String name = com.seltevan.mod.money.SothebyMarket.label(good);
        g.m_280056_(f_96547_, name, x + 26, ry + 3, prize ? INK : INK, false);

        // Carrying count, muted, under the name.
        String held = have > 0 ? "you have " + have : "none";
        g.m_280056_(f_96547_, "\u00A78" + held, x + 26, ry + 12, INK_MUTE, false);
        // Price: right aligned before the margin rule. Prize lots read in red.
        String coin = String.valueOf(unit);
        // Right-aligned so that the last digit ends at x+146, just left of the red margin rule at
        // x+149.
        g.m_280056_(f_96547_, coin, x + 146 - f_96547_.m_92895_(coin), ry + 3,
                prize ? RULE_RED : INK, false);
        if (prize) {
            g.m_280056_(f_96547_, "\u00A7clot", x + 146 - f_96547_.m_92895_("lot"), ry + 12, RULE_RED, false);
        } else if (wanted) {
            g.m_280056_(f_96547_, "\u00A76want", x + 146 - f_96547_.m_92895_("want"), ry + 12,
                    VintageUi.dim(GILT, 0.8f), false);
        }

        // Sell tags. Disabled tags fade to paper.
        int by = SothebyLayout.buttonY(ry);
        tag(g, x + 152, by, "x16", can, hoverBtn(mouseX, mouseY, x + 152, by));
        tag(g, x + 184, by, "all", can, hoverBtn(mouseX, mouseY, x + 184, by));
    }

    /**
     * A price-tag button: stepped notch at the left end, a tie hole and a
     * centred label. Gilt when hovered, faded to paper when disabled.
     */
    private void tag(GuiGraphics g, int tx, int ty, String label, boolean enabled, boolean hover) {
        int w = 30;
        int h = 14;
        int tail = 3;
        int face = !enabled ? VintageUi.dim(PAPER, 0.72f)
                : hover ? GILT : VintageUi.dim(GILT, 0.82f);
        // Tag silhouette: body, stepped notch at left.
        g.m_280509_(tx + tail, ty, tx + w, ty + h, face);
        g.m_280509_(tx + 1, ty + 2, tx + tail, ty + h - 2, face);
        g.m_280509_(tx, ty + tail + 2, tx + 1, ty + h - tail - 2, face);
        g.m_280509_(tx + tail + 1, ty + h / 2 - 1, tx + tail + 3, ty + h / 2 + 1, WOOD_DK); // tie hole
        VintageUi.frame(g, tx + tail, ty, tx + w, ty + h, enabled ? WOOD_DK : VintageUi.dim(WOOD_DK, 1.2f));
        // The label is centred in the space to the right of the tie hole (w - tail - 5 = 22 px).
        // Text is 8 px tall, so (h - 8) / 2 centres it vertically in the 14 px tag.
        g.m_280056_(f_96547_, label, tx + tail + 5 + (w - tail - 5 - f_96547_.m_92895_(label)) / 2,
                ty + (h - 8) / 2, enabled ? WOOD_DK : INK_MUTE, false);
    }

    private boolean hoverBtn(int mouseX, int mouseY, int bx, int by) {
        // 30x14 must match the size that tag() draws, or hover and click will not line up with the
        // drawn tag.
        return mouseX >= bx && mouseX < bx + 30
                && mouseY >= by && mouseY < by + 14;
    }

    /**
     * The purse gauge: fills with what is left of today's purse, and the
     * chalkboard below shows the year, its price trend and its lot.
     */
    private void till(GuiGraphics g, int x, int y) {
        int purse = f_97732_.purse();
        int left = f_97732_.purseLeft();
        // Counter-top gauge.
        int bx = x + 8; int by = y + 174; int bw = W - 16; int bh = 10;
        g.m_280509_(bx, by, bx + bw, by + bh, WOOD_DK);
        // Guards the divide: a purse of zero draws no fill. left is not clamped to purse, so the
        // fill only stays inside the bar while left <= purse.
        if (purse > 0 && left > 0) {
            // Widened to long before multiplying. With bw-2 = 214, left 50 and purse 200, filled
            // is 53 px.
            int filled = (int) ((long) (bw - 2) * left / purse);
            g.m_280509_(bx + 1, by + 1, bx + 1 + filled, by + bh - 1, VintageUi.dim(GILT, 0.6f));
            g.m_280509_(bx + 1, by + 1, bx + 1 + filled, by + 2, GILT);
        }
        VintageUi.frame(g, bx, by, bx + bw, by + bh, WOOD_LT);
        String takings = left > 0
                ? "purse  " + left + " / " + purse
                : "shut until tomorrow";
        g.m_280056_(f_96547_, takings, bx + 4, by + 1,
                left > 0 ? PAPER : VintageUi.dim(RULE_RED, 1.3f), false);
        // Chalked blackboard under the gauge: this year's lot + market trend.
        int sy = y + 187; int sh = 10;
        g.m_280509_(bx, sy, bx + bw, sy + sh, SLATE);
        VintageUi.frame(g, bx, sy, bx + bw, sy + sh, WOOD_LT);
        int year = f_97732_.year();
        int trend = com.seltevan.mod.money.SothebyMarket.yearTrendPercent(year);
        String chalk = year + "  -  prices " + trend + "%  -  lot: "
                + com.seltevan.mod.money.SothebyMarket.label(
                com.seltevan.mod.money.SothebyMarket.lotOfTheYear(year));
        g.m_280056_(f_96547_, chalk, bx + 4, sy + 1, VintageUi.dim(PAPER, 0.86f), false);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Panel supplies all text.
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Sell tags on the ledger lines.
            int first = SothebyLayout.firstVisible(scrollPx(), com.seltevan.mod.money.SothebyMarket.count());
            for (int i = 0; i <= 5; i++) {
                int good = first + i;
                if (good < 0 || good >= com.seltevan.mod.money.SothebyMarket.count()) continue;
                // Click positions must follow the same rowTop and scrollPx that the drawing uses,
                // or clicks will hit the wrong row while scrolling.
                int ry = f_97736_ + SothebyLayout.rowTop(i, scrollPx());
                // Rows above/below the page are clipped, not clickable.
                if (mouseY < ry || mouseY >= ry + 22
                        || mouseY < f_97736_ + 58 || mouseY >= f_97736_ + 168) continue;
                int by = SothebyLayout.buttonY(ry);
                boolean one = hoverBtn((int) mouseX, (int) mouseY, f_97735_ + 152, by);
                boolean all = hoverBtn((int) mouseX, (int) mouseY, f_97735_ + 184, by);
                if (one || all) {
                    boolean can = f_97732_.carrying(good) > 0
                            && f_97732_.purseLeft() >= f_97732_.price(good);
                    // The click is consumed even when refused, so it does not pass through to the
                    // container's slots.
                    if (!can) { com.seltevan.mod.client.sound.Sfx.deny(); return true; }
                    com.seltevan.mod.client.sound.Sfx.click();
                    // Button id: the good's index, plus 64 for "all".
                    send((all ? 64 : 0) + good);
                    return true;
                }
            }
            // Drag the scrollbar thumb; a click on the rail jumps there.
            int barX = f_97735_ + 218;
            if (mouseX >= barX && mouseX < barX + 6
                    && mouseY >= f_97736_ + 58 && mouseY < f_97736_ + 168) {
                draggingThumb = true;
                com.seltevan.mod.client.sound.Sfx.select();
                // Jumps straight to the clicked point; after that, m_7979_ keeps the thumb
                // following the mouse until the button is released.
                dragTo(mouseY);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        if (draggingThumb && button == 0) {
            dragTo(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            draggingThumb = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /** Maps the mouse position along the rail onto the scroll range. */
    private void dragTo(double mouseY) {
        int track = 168 - 58;
        int max = SothebyLayout.maxScroll(com.seltevan.mod.money.SothebyMarket.count());
        // The mouse position along the 110 px rail, as a fraction; it can be below 0 or above 1
        // when dragged past the ends, which the clamp below handles.
        float f = (float) ((mouseY - (f_97736_ + 58)) / Math.max(1, track));
        scrollTarget = net.minecraft.util.Mth.m_14036_(f * max, 0f, max);
        scroll = scrollTarget; // the thumb follows the hand, not the ease
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int max = SothebyLayout.maxScroll(com.seltevan.mod.money.SothebyMarket.count());
        // One notch = one row; the ease carries it home.
        scrollTarget = net.minecraft.util.Mth.m_14036_(
                scrollTarget - (float) delta * 22.0f, 0f, max);
        return true;
    }

    private void send(int buttonId) {
        // Nothing is sent if the client or its game-mode handler is missing.
        if (f_96541_ == null || f_96541_.f_91072_ == null) return;
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, buttonId);
    }
}
