// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Unlike Minecraft, saving keeps only the centre and scale, and a target decoration never sets the
 * item's display map color.
 */
public class MapItemSavedData extends SavedData {
    private final int centerX;
    private final int centerZ;
    private final byte scale;

    public MapItemSavedData(int x, int z, byte scale) {
        this.centerX = x;
        this.centerZ = z;
        this.scale = scale;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("xCenter", centerX);
        tag.m_128405_("zCenter", centerZ);
        tag.m_128344_("scale", scale);
        return tag;
    }

    public static void m_77925_(ItemStack stack, BlockPos pos, String id, MapDecoration.Type type) {
        ListTag list = stack.m_41784_().m_128425_("Decorations", 9) ? stack.m_41784_().m_128437_("Decorations", 10) : new ListTag();
        CompoundTag d = new CompoundTag();
        d.m_128344_("type", type.m_77803_());
        d.m_128359_("id", id);
        d.m_128347_("x", pos.m_123341_());
        d.m_128347_("z", pos.m_123343_());
        d.m_128347_("rot", 180.0);
        list.add(d);
        stack.m_41784_().m_128365_("Decorations", list);
    }
}
