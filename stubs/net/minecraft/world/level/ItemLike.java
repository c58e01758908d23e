// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
