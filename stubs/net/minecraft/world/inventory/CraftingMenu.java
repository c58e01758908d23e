// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CraftingMenu extends AbstractContainerMenu {
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);

    public CraftingMenu(int containerId, Inventory inventory) {
        super(null, containerId);
        // Unlike Minecraft, no result slot takes index 0; the grid holds menu slots 0–8.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++) m_38897_(new Slot(craftSlots, c + r * 3, 30 + c * 18, 17 + r * 18));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, 142));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) { return true; }
}
