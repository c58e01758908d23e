// Plain stand-in for Minecraft (common side): the kinds of slot click a container screen sends (the host's click verb).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
