/*
 * Shows a fixed 230×200 green terminal panel listing the log entries held by the menu. m_7286_
 * paints the frame, separators, log area and scan lines, then m_280003_ draws the title, numbered
 * entries, a blinking prompt and the close hint on top. The only state the screen keeps is the
 * cursor blink, advanced once per tick in m_181908_ and read by m_280003_ when it draws the
 * prompt.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.menu.VisitorLogMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Terminal-style readout: the menu holds the log lines, the screen renders
 * them.
 */
public class VisitorLogScreen extends AbstractContainerScreen<VisitorLogMenu> {

    private static final int W = 230;
    private static final int H = 200;
    private static final int ROW_H = 11;

    /**
     * Ticks since the last blink toggle, and whether the prompt currently shows its underscore
     * cursor.
     */
    private int cursorTimer = 0;
    private boolean cursorVisible = true;

    public VisitorLogScreen(VisitorLogMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        // Toggles every 10 ticks, so the cursor stays on for 10 ticks, then off for 10.
        if (++cursorTimer >= 10) {
            cursorTimer = 0;
            cursorVisible = !cursorVisible;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Order matters: the dimmed backdrop goes first, super draws the panel and labels over it,
        // and tooltips go last so nothing covers them.
        this.m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        this.m_280072_(g, mx, my);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        // Soft drop shadow.
        g.m_280509_(x + 4, y + 4, x + W + 4, y + H + 4, 0x55000000);

        // Double pixel border.
        g.m_280509_(x - 1, y - 1, x + W + 1, y + H + 1, 0x3344CC44);
        // The border is a larger fill that these two inner fills overdraw, leaving a one-pixel
        // outline around the panel.
        g.m_280509_(x, y, x + W, y + H, 0xFF050905);
        g.m_280509_(x + 1, y + 1, x + W - 1, y + H - 1, 0xFF080D08);

        // Bevel: light top/left, dark bottom/right.
        g.m_280509_(x, y, x + W, y + 1, 0xFF1A5A1A);
        g.m_280509_(x, y + H - 1, x + W, y + H, 0xFF0A2A0A);
        g.m_280509_(x, y + 1, x + 1, y + H - 1, 0xFF1A5A1A);
        g.m_280509_(x + W - 1, y + 1, x + W, y + H - 1, 0xFF0A2A0A);

        // Corner accents.
        int c = 3;
        g.m_280509_(x, y, x + c, y + c, 0xFF44CC44);
        g.m_280509_(x + W - c, y, x + W, y + c, 0xFF44CC44);
        g.m_280509_(x, y + H - c, x + c, y + H, 0xFF227722);
        g.m_280509_(x + W - c, y + H - c, x + W, y + H, 0xFF227722);

        // Title bar separator.
        g.m_280509_(x + 4, y + 35, x + W - 4, y + 36, 0xFF1E5A1E);
        g.m_280509_(x + 4, y + 36, x + W - 4, y + 37, 0xFF0A1A0A);

        // Hint bar separator.
        g.m_280509_(x + 4, y + H - 26, x + W - 4, y + H - 25, 0xFF1E5A1E);

        // Log area background.
        g.m_280509_(x + 6, y + 40, x + W - 6, y + H - 28, 0xFF050B05);

        // Scan line texture.
        for (int sy = y + 2; sy < y + H - 1; sy += 4) {
            // A faint one-pixel line every 4 rows gives the scan-line texture without hiding the
            // text.
            g.m_280509_(x + 1, sy, x + W - 1, sy + 1, 0x10000000);
        }
    }

    /**
     * Coordinates here are relative to the panel's top-left corner, so they use f_97726_ and
     * f_97727_ rather than absolute screen positions.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // ── Title
        g.m_280056_(this.f_96547_, "§2VISITOR LOG", 8, 8, 0xFFFFFF, false);

        // ── Tag (right-aligned)
        String tag = "[island_dim]";
        g.m_280056_(this.f_96547_, "§a" + tag,
                this.f_97726_ - 8 - this.f_96547_.m_92895_(tag), 8, 0xFFFFFF, false);

        // ── Version / meta
        g.m_280056_(this.f_96547_, "§2v1.0  //  access record", 8, 21, 0xFFFFFF, false);

        // ── Log entries
        List<String> entries = this.f_97732_.getEntries();
        // Starts 2 pixels below the top of the log area, which begins at y + 40.
        int ty = 42;
        if (entries.isEmpty()) {
            g.m_280056_(this.f_96547_, "§8> no entries recorded.", 10, ty + 2, 0xFFFFFF, false);
        } else {
            int n = 1;
            for (String entry : entries) {
                // Pads the index to two digits, so entry 1 shows as "01" and entry 12 as "12".
                String idx = "§2" + String.format("%02d", n) + " §a>";
                // Clamped to 214 pixels, which fits between the 10-pixel left margin and the
                // panel's right padding.
                ReUi.textClamped(g, this.f_96547_, idx + " §7" + entry, 10, ty, 214, 0xFFFFFF);
                ty += ROW_H;
                n++;
            }
        }

        // ── Input line
        String prompt = cursorVisible ? "§a> _" : "§2>  ";
        g.m_280056_(this.f_96547_, prompt, 8, this.f_97727_ - 21, 0xFFFFFF, false);

        // ── Hint (right-aligned)
        String hint = "[ESC] close";
        // Width is measured on the hint without its colour code, so the right-aligned text ends 8
        // pixels from the edge.
        g.m_280056_(this.f_96547_, "§8" + hint,
                this.f_97726_ - 8 - this.f_96547_.m_92895_(hint), this.f_97727_ - 21, 0xFFFFFF, false);
    }
}
