// Plain stand-in for Minecraft's client: the player inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    /** The inventory key opens it; the game's shows the player's own inventory menu, here a menu over the same inventory. */
    public InventoryScreen(Player player) {
        this(new InventoryMenu(player.m_150109_(), true, player), player.m_150109_());
    }

    private InventoryScreen(InventoryMenu menu, Inventory inventory) {
        super(menu, inventory, Component.m_237115_("container.crafting"));
    }

    /** Named as the mod calls it (the Mojang name). */
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x, int y, int scale, float angleX, float angleY, LivingEntity entity) {
    }

    /**
     * Draws nothing here; the game's draws the entity facing the mouse.
     */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
    }
}
