// Plain stand-in for Minecraft's client: the creative inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab f_98507_;
    private float f_98508_;

    private CreativeModeInventoryScreen(ItemPickerMenu menu, Inventory inventory) {
        super(menu, inventory, Component.m_237119_());
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> f_98639_ = NonNullList.m_122779_();
        private float scroll;

        private ItemPickerMenu() {
            super(null, 0);
        }

        /**
         * Only stores the value; the game's scrollTo refills the grid's slots from the item list
         * at that row.
         */
        public void m_98642_(float scroll) { this.scroll = scroll; }

        @Override
        public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

        @Override
        public boolean m_6875_(Player player) { return true; }
    }
}
