/*
 * Lays out the gift-wrapping window for a KeepsakeMenu at a fixed 176 by 166, with one raised
 * slot, a 3 by 9 grid and a row of nine below it. The text under the slot depends on what the
 * menu's keepsake holds. The label pass reads those contents on every call, so the text follows
 * the slot with no state of its own.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.KeepsakeGifts;
import com.seltevan.mod.item.WrappedKeepsakeItem;
import com.seltevan.mod.menu.KeepsakeMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The gift-wrapping window: one item slot in the middle, the player's
 * inventory under it.
 */
public class KeepsakeScreen extends AbstractContainerScreen<KeepsakeMenu> {

    public KeepsakeScreen(KeepsakeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // f_97731_ becomes 166 - 94 = 72, so it moves whenever the 166 above changes.
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        VintageUi.window(g, x, y, f_97726_, f_97727_);
        VintageUi.divider(g, x + 6, y + 20, x + f_97726_ - 6);

        VintageUi.slot(g, x + 79, y + 34, 18, true, false); // the wrapping slot
        // Three rows of nine, 18 pixels apart, start 83 down, so the grid ends at 83 + 3 * 18 =
        // 137.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                VintageUi.slot(g, x + 7 + c * 18, y + 83 + r * 18, 18, false, false);
        // This single row sits at 141, which leaves a 4-pixel gap below the grid.
        for (int c = 0; c < 9; c++)
            VintageUi.slot(g, x + 7 + c * 18, y + 141, 18, false, false);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        ItemStack keepsake = f_97732_.keepsake();
        ItemStack held = WrappedKeepsakeItem.contents(keepsake);

        g.m_280614_(f_96547_, f_96539_, 8, 5, 0xFFEADFC8, false);

        // Empty contents mean nothing is wrapped yet, so only the hint and the warning show and
        // the tier readout is skipped.
        if (held.m_41619_()) {
            String hint = "Place one item to wrap it";
            g.m_280056_(f_96547_, hint, (f_97726_ - f_96547_.m_92895_(hint)) / 2, 58, 0xFF9C8E71, false);
            String warn = "§cThis cannot be undone";
            g.m_280056_(f_96547_, warn, (f_97726_ - f_96547_.m_92895_(warn)) / 2, 69, 0xFFFFFF, false);
            return;
        }

        int tier = KeepsakeGifts.tier(held);
        // Filled stars for the tier and hollow ones for the rest of five, so tier 3 gives three
        // filled and two hollow.
        String stars = "§d" + "★".repeat(tier) + "§8" + "☆".repeat(5 - tier);
        g.m_280056_(f_96547_, stars, (f_97726_ - f_96547_.m_92895_(stars)) / 2, 58, 0xFFFFFF, false);

        int hearts = KeepsakeGifts.bonusHearts(held);
        String note = hearts > 0 ? "§cSealed  -  +" + hearts + " ❤ while held" : "§7Sealed";
        g.m_280056_(f_96547_, note, (f_97726_ - f_96547_.m_92895_(note)) / 2, 69, 0xFFFFFF, false);
    }
}
