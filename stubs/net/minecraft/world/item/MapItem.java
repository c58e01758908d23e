// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem {
    private static int nextId;

    public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.f_42573_);
        int size = 128 * (1 << scale);
        int cx = Math.floorDiv(x + 64, size) * size + size / 2 - 64;
        int cz = Math.floorDiv(z + 64, size) * size + size / 2 - 64;
        int id = nextId++;
        if (level instanceof ServerLevel server) server.m_7654_().m_129783_().m_8895_().m_164855_("map_" + id, new MapItemSavedData(cx, cz, scale));
        stack.m_41784_().m_128405_("map", id);
        return stack;
    }

    /**
     * Empty here; the game fills the map's pixels with a biome preview.
     */
    public static void m_42850_(ServerLevel level, ItemStack stack) { }
}
