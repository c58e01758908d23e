/*
 * Shows the menu's offers as a stacked list of clickable rows, with a header and a cooldown
 * footer. The panel height is worked out from the offer count. It is set in the constructor and
 * again after the base init, and each row is then placed below the header. Pressing a row sends
 * that row's index to the server as a container button id, but only if the offer is still in range
 * and available. The background method draws the window and header gradients, the labels method
 * draws the text, and each row draws its own plate.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.WishingOrbItem;
import com.seltevan.mod.menu.WishingOrbMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Wishing Orb's offer picker: one clickable row per offer, with a title,
 * a subtitle and a cooldown footer. Drawn with {@code ReUi}.
 */
public class WishingOrbScreen extends AbstractContainerScreen<WishingOrbMenu> {

    private static final int W = 292, LIST_TOP = 46, ROW_H = 32, ROW_GAP = 5;
    private static final int SIDE = 12, FOOT = 26;

    /** Header accent colour. */
    private static final int ACCENT = 0x9B59D0;

    /**
     * A list of n rows has only n-1 gaps, so one gap is taken off again. For 3 rows: 46 + 3*37 - 5
     * + 26 = 178; with no offers the result is 67.
     */
    private static int panelHeight(int rows) {
        return LIST_TOP + rows * (ROW_H + ROW_GAP) - ROW_GAP + FOOT;
    }

    public WishingOrbScreen(WishingOrbMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        // The height is set before init runs, so the base class can position the panel at its real
        // size.
        this.f_97727_ = panelHeight(menu.getOffers().size());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        List<WishingOrbMenu.Offer> offers = f_97732_.getOffers();
        this.f_97727_ = panelHeight(offers.size());
        int x = f_97735_ + SIDE;
        int w = W - SIDE * 2;
        for (int i = 0; i < offers.size(); i++) {
            // The loop index is copied into a final local so that each row's press lambda captures
            // its own index.
            final int id = i;
            WishingOrbMenu.Offer o = offers.get(i);
            // Row i starts 46 + i*37 pixels below the panel top, so row 2 starts at 120.
            m_142416_(new WishRow(x, f_97736_ + LIST_TOP + i * (ROW_H + ROW_GAP), w, ROW_H, o,
                    b -> press(id)));
        }
    }

    private void press(int id) {
        List<WishingOrbMenu.Offer> offers = f_97732_.getOffers();
        // Offers are read again at press time, so an index outside the current list, or an offer
        // that has become unavailable, sends nothing.
        if (id < 0 || id >= offers.size() || !offers.get(id).available()) return;
        if (f_96541_ != null && f_96541_.f_91072_ != null) {
            ReUi.playClick();
            // The menu's container id and the row index go to the game mode as a container button
            // click.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        ReUi.window(g, x, y, f_97726_, f_97727_, ACCENT,
                VintageUi.glass(0x120B1E, 0xBF), VintageUi.glass(0x0C0716, 0xBF));
        g.m_280024_(x + 3, y + 3, x + f_97726_ - 3, y + 39,
                ReUi.dim(ACCENT, 0.30f), VintageUi.glass(0x120B1E, 0xBF));
        g.m_280024_(x + 8, y + 37, x + f_97726_ - 8, y + 39,
                ReUi.rgb(ACCENT), ReUi.alpha(ACCENT, 0x00));
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280056_(f_96547_, "§d§lWISHING ORB", SIDE, 10, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "§7One wish. Then the glass breaks.", SIDE, 23, 0xFFFFFF, false);
        // 1200 ticks make one minute at 20 ticks per second. Integer division rounds down, so 2999
        // ticks shows as 2 min.
        int cd = WishingOrbItem.cooldownTicks() / 1200;
        String footer = "§8Spent either way - next wish in §7" + cd + " min";
        // Clamp the footer to the panel's inner width.
        ReUi.textClamped(g, f_96547_, footer, SIDE, f_97727_ - 16, W - SIDE * 2, 0xFFFFFF);
    }

    /** One offer row; dimmed and inactive when the offer is unavailable. */
    private static class WishRow extends Button {
        private final WishingOrbMenu.Offer offer;

        WishRow(int x, int y, int w, int h, WishingOrbMenu.Offer offer, OnPress press) {
            super(x, y, w, h, Component.m_237113_(offer.wish().title), press, f_252438_);
            this.offer = offer;
            // An unavailable offer makes its row inactive, so clicking it does not fire press.
            this.f_93623_ = offer.available();
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            Font font = Minecraft.m_91087_().f_91062_;
            // Hover only counts for available offers, so a disabled row never lights up under the
            // mouse.
            boolean ok = offer.available(), hov = ok && m_274382_();
            int bx = m_252754_(), by = m_252907_(), bw = f_93618_, bh = f_93619_;
            int ac = offer.wish().accent; // each wish keeps its own accent
            // The border is full accent when hovered, half-dim when available, and faint when
            // unavailable.
            int border = ok ? (hov ? ReUi.rgb(ac) : VintageUi.dim(ac, 0.55f)) : VintageUi.dim(ac, 0.22f);
            int top = hov ? VintageUi.dim(ac, 0.32f) : (ok ? 0xFF1A1029 : 0xFF120C18);
            int bot = hov ? 0xFF241638 : (ok ? 0xFF130C1E : 0xFF0D0912);
            g.m_280024_(bx, by, bx + bw, by + bh, top, bot);
            g.m_280509_(bx, by, bx + bw, by + 1, border);
            g.m_280509_(bx, by + bh - 1, bx + bw, by + bh, border);
            g.m_280509_(bx, by, bx + 1, by + bh, border);
            g.m_280509_(bx + bw - 1, by, bx + bw, by + bh, border);
            // Accent tick + plate text.
            int px = bx + 7, py = by + bh / 2 - 2;
            g.m_280509_(px, py, px + 4, py + 4, ok ? ReUi.rgb(ac) : VintageUi.dim(ac, 0.30f));
            // Text starts 17 px in, which clears the 4 px tick at 7 px, and keeps an 8 px right
            // margin. A 268 px row leaves 243 px of text.
            int tx = bx + 17, textW = bw - 17 - 8;
            ReUi.textClamped(g, font, (ok ? "" : "§8") + offer.wish().title,
                    tx, by + 7, textW, ok ? ReUi.rgb(ac) : 0xFF6A5F78);
            // An available offer shows its blurb in grey; an unavailable one shows its reason in
            // dark grey.
            ReUi.textClamped(g, font, (ok ? "§7" : "§8") + (ok ? offer.wish().blurb : offer.reason()),
                    tx, by + 19, textW, 0xFFFFFF);
        }
    }

}
