/*
 * Renders a console-styled container screen for a visitor log menu. The background pass paints a
 * bevelled green frame, header and footer rules, a dark body well and faint scanlines. The label
 * pass draws the header, one numbered row per entry returned by the menu, and a footer prompt. The
 * tick override toggles the prompt's cursor between frames, and the render override dims the world
 * before the superclass draws.
 */
package com.seltevan.mod.client;

import com.seltevan.mod.VisitorLogMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Console-style screen listing the visitor log entries of the menu, one numbered row each.
 */
public class VisitorLogScreen extends AbstractContainerScreen<VisitorLogMenu> {

    private static final int W = 230;
    private static final int H = 200;
    private static final int ROW_H = 11;

    private int cursorTimer = 0;
    private boolean cursorVisible = true;

    /**
     * W and H are copied into the superclass size fields, which the label pass later reads to
     * right-align text and place the footer.
     */
    public VisitorLogScreen(VisitorLogMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        // The counter resets on each toggle, so it only ever runs from 0 to 10.
        if (++cursorTimer >= 10) { // ~0.5 s blink at 20 TPS
            cursorTimer = 0;
            cursorVisible = !cursorVisible;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // dim the world behind the panel
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        // Every rectangle below is an offset from this origin; each fill takes two corners and an
        // ARGB colour, and later fills paint over earlier ones.
        int x = f_97735_;
        int y = f_97736_;
        g.m_280509_(x + 4, y + 4, x + W + 4, y + H + 4, 0x55000000);      // drop shadow
        // pixel frame: outer glow, dark fill, lit top/left edges, shaded bottom/right edges
        g.m_280509_(x - 1, y - 1, x + W + 1, y + H + 1, 0x3344CC44);
        g.m_280509_(x, y, x + W, y + H, 0xFF050905);
        g.m_280509_(x + 1, y + 1, x + W - 1, y + H - 1, 0xFF080D08);
        g.m_280509_(x, y, x + W, y + 1, 0xFF1A5A1A);
        g.m_280509_(x, y + H - 1, x + W, y + H, 0xFF0A2A0A);
        g.m_280509_(x, y + 1, x + 1, y + H - 1, 0xFF1A5A1A);
        g.m_280509_(x + W - 1, y + 1, x + W, y + H - 1, 0xFF0A2A0A);
        g.m_280509_(x, y, x + 3, y + 3, 0xFF44CC44);   // corner bevels
        g.m_280509_(x + W - 3, y, x + W, y + 3, 0xFF44CC44);
        g.m_280509_(x, y + H - 3, x + 3, y + H, 0xFF227722);
        g.m_280509_(x + W - 3, y + H - 3, x + W, y + H, 0xFF227722);
        g.m_280509_(x + 4, y + 35, x + W - 4, y + 36, 0xFF1E5A1E);       // header rule
        g.m_280509_(x + 4, y + 36, x + W - 4, y + 37, 0xFF0A1A0A);       // header rule shade
        g.m_280509_(x + 4, y + H - 26, x + W - 4, y + H - 25, 0xFF1E5A1E); // footer rule
        g.m_280509_(x + 6, y + 40, x + W - 6, y + H - 28, 0xFF050B05);   // console body
        // With H = 200 this draws 50 one-pixel lines, at offsets 2, 6, … 198. The low alpha of
        // 0x10 keeps them faint.
        for (int sy = y + 2; sy < y + H - 1; sy += 4) {             // CRT scanlines
            g.m_280509_(x + 1, sy, x + W - 1, sy + 1, 0x10000000);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        g.m_280056_(this.f_96547_, "§2VISITOR LOG", 8, 8, 0xFFFFFF, false);
        String tag = "[island_dim]";
        // The width is measured on the plain tag, so with W = 230 its right edge lands 8 px from
        // the panel edge.
        g.m_280056_(this.f_96547_, "§a" + tag, f_97726_ - 8 - this.f_96547_.m_92895_(tag), 8, 0xFFFFFF, false);
        g.m_280056_(this.f_96547_, "§2v1.0  //  access record", 8, 21, 0xFFFFFF, false);

        List<String> entries = this.f_97732_.getEntries();
        // Rows start at y = 42 and move down ROW_H each, so entry 3 draws at 64 labelled "03".
        int ty = 42;
        if (entries.isEmpty()) {
            g.m_280056_(this.f_96547_, "§8> no entries recorded.", 10, ty + 2, 0xFFFFFF, false);
        } else {
            int n = 1;
            for (String entry : entries) {
                // The row gets W - 16 = 214 px of width, starting 10 px in.
                ReUi.textClamped(g, this.f_96547_, "§2" + String.format("%02d", n) + " §a> §7" + entry,
                        10, ty, W - 16, 0xFFFFFF);
                ty += ROW_H;
                n++;
            }
        }

        // footer — blinking console cursor
        g.m_280056_(this.f_96547_, cursorVisible ? "§a> _" : "§2>  ", 8, f_97727_ - 21, 0xFFFFFF, false);
        String hint = "[ESC] close";
        g.m_280056_(this.f_96547_, "§8" + hint, f_97726_ - 8 - this.f_96547_.m_92895_(hint), f_97727_ - 21, 0xFFFFFF, false);
    }
}
