package com.seltevan.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Draws the current year as a single line of text in a configurable screen corner. No panel.
 */
public final class YearHudOverlay {
    private YearHudOverlay() {}

    public static final IGuiOverlay OVERLAY = (gui, g, partialTick, screenW, screenH) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return;   // F1 — hidden GUI
        if (mc.f_91066_.f_92063_) return; // F3 — debug screen
        if (YearClientData.reelRunning) return; // the reel has the floor

        if (!com.seltevan.mod.config.SelteVanClientConfig.YEAR_HUD_SHOW.get()) return;
        // The color prefix is part of the measured string, so w is the width of exactly what gets
        // drawn.
        String text = "\u00A78" + YearClientData.year;
        int w = mc.f_91062_.m_92895_(text);
        int ox = com.seltevan.mod.config.SelteVanClientConfig.YEAR_HUD_OFFSET_X.get();
        int oy = com.seltevan.mod.config.SelteVanClientConfig.YEAR_HUD_OFFSET_Y.get();
        com.seltevan.mod.config.SelteVanClientConfig.Corner corner =
                com.seltevan.mod.config.SelteVanClientConfig.YEAR_HUD_CORNER.get();

        // For right corners, x subtracts the text width so the text ends ox pixels from the edge.
        // In every corner, ox counts inward.
        boolean right = corner == com.seltevan.mod.config.SelteVanClientConfig.Corner.TOP_RIGHT
                || corner == com.seltevan.mod.config.SelteVanClientConfig.Corner.BOTTOM_RIGHT;
        boolean bottom = corner == com.seltevan.mod.config.SelteVanClientConfig.Corner.BOTTOM_LEFT
                || corner == com.seltevan.mod.config.SelteVanClientConfig.Corner.BOTTOM_RIGHT;

        // In the y expression below, the inner corner check is always true when bottom is set, so
        // bottom corners always get the extra 36 px. For example, with screenH 240 and oy 2, y =
        // 240 - 9 - 2 - 36 = 193.
        int x = right ? screenW - w - ox : ox;
        // lift off the hotbar for bottom corners; negative oy pushes it down
        int y = bottom
                ? screenH - 9 - oy - ((corner
                        == com.seltevan.mod.config.SelteVanClientConfig.Corner.BOTTOM_RIGHT
                        || corner
                        == com.seltevan.mod.config.SelteVanClientConfig.Corner.BOTTOM_LEFT) ? 36 : 0)
                : oy;

        g.m_280056_(mc.f_91062_, text, x, y, 0xFFFFFF, false);
    };
}
