// Plain stand-in for Minecraft's client: an inventory screen that shows effects.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.GuiGraphics;
import java.util.Collection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Render stays the container screen's; the game's also draws the player's active effects beside
 * the inventory.
 */
public class EffectRenderingInventoryScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    public EffectRenderingInventoryScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** The player's effects beside the inventory (draws nothing). */
    private void renderEffects(GuiGraphics graphics, int mouseX, int mouseY) {
        LocalPlayer player = this.f_96541_ == null ? null : this.f_96541_.f_91074_;
        if (player == null) return;
        Collection<MobEffectInstance> effects = player.m_21220_();
        if (effects.isEmpty()) return;
    }
}
