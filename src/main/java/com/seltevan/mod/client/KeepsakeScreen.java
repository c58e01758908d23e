/*
 * Draws the keepsake wrapping window and the state of its single wrapped item. The background pass
 * lays out the window, a divider, one highlighted slot and the player's 3×9 inventory plus hotbar
 * row. The label pass reads the menu's keepsake, takes its contents through
 * WrappedKeepsakeItem.contents and picks one of two text layouts, so the text follows the menu's
 * stack on every frame.
 */
package com.seltevan.mod.client;

import com.seltevan.mod.KeepsakeMenu;
import com.seltevan.mod.item.KeepsakeGifts;
import com.seltevan.mod.item.WrappedKeepsakeItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Keepsake wrapping screen: one slot to wrap an item in. Once sealed, the
 *  gift's tier is shown as filled/hollow stars. */
public class KeepsakeScreen extends AbstractContainerScreen<KeepsakeMenu> {
    public KeepsakeScreen(KeepsakeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // 176 and 166 are the size passed to VintageUi.window and used to centre each line of
        // text.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // Kept relative to the height: 166 - 94 = 72.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = this.f_97735_, y = this.f_97736_;
        VintageUi.window(g, x, y, f_97726_, f_97727_);
        VintageUi.divider(g, x + 6, y + 20, x + f_97726_ - 6);
        // x = 79 centres the 18-px slot in the 176-px window, since 79 + 9 = 88.
        VintageUi.slot(g, x + 79, y + 34, 18, true, false);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                VintageUi.slot(g, x + 7 + col * 18, y + 83 + row * 18, 18, false, false);
        // The hotbar sits at 141, four pixels below the last inventory row, which spans 119 to
        // 137.
        for (int col = 0; col < 9; col++)
            VintageUi.slot(g, x + 7 + col * 18, y + 141, 18, false, false);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        ItemStack keepsake = f_97732_.keepsake();
        ItemStack gift = WrappedKeepsakeItem.contents(keepsake);
        g.m_280614_(this.f_96547_, this.f_96539_, 8, 5, 0xFFEADFC8, false);
        if (gift.m_41619_()) {
            String hint = "Place one item to wrap it";
            g.m_280056_(this.f_96547_, hint, (this.f_97726_ - this.f_96547_.m_92895_(hint)) / 2, 58, 0xFF9C8E71, false);
            String warn = "§cThis cannot be undone";
            g.m_280056_(this.f_96547_, warn, (this.f_97726_ - this.f_96547_.m_92895_(warn)) / 2, 69, 0xFFFFFF, false);
            return;
        }
        int tier = KeepsakeGifts.tier(gift);
        // Tier 3 gives ★★★☆☆; the tier has to stay between 0 and 5, because String.repeat throws
        // on the negative count that 5 - tier gives above 5.
        String stars = "§d" + "★".repeat(tier) + "§8" + "☆".repeat(5 - tier);
        g.m_280056_(this.f_96547_, stars, (this.f_97726_ - this.f_96547_.m_92895_(stars)) / 2, 58, 0xFFFFFF, false);
        int hearts = KeepsakeGifts.bonusHearts(gift);
        String note = hearts > 0 ? "§cSealed  ·  +" + hearts + " ❤ while held" : "§7Sealed";
        g.m_280056_(this.f_96547_, note, (this.f_97726_ - this.f_96547_.m_92895_(note)) / 2, 69, 0xFFFFFF, false);
    }
}
