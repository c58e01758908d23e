// Plain stand-in for Minecraft's client: biome tint lookups (a fixed foliage green, as no biome colours are loaded).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class BiomeColors {
    public static int m_108804_(BlockAndTintGetter level, BlockPos pos) { return 0x48B518; }
}
