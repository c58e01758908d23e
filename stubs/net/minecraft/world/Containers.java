// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.m_41619_() || level.m_5776_()) return;
        // Drops one motionless entity, while Minecraft splits and scatters the stack.
        ItemEntity e = new ItemEntity(level, x, y, z, stack.m_41620_(stack.m_41613_()));
        level.m_7967_(e);
    }
}
