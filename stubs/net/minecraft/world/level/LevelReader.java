// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter {
    boolean m_5776_();

    default int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        }
        return m_141937_();
    }

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    default boolean m_46749_(BlockPos pos) { return !m_151570_(pos); }

    default boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_(); y < m_151558_(); y++) {
            if (m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60815_()) return false;
        }
        return true;
    }

    default int m_45517_(LightLayer layer, BlockPos pos) {
        // Light here is only 15 or 0 for sky and the block's own value otherwise, with none of
        // Minecraft's spread or falloff between positions.
        return layer == LightLayer.SKY ? (m_45527_(pos) ? 15 : 0) : m_8055_(pos).m_60791_();
    }

    default int m_46803_(BlockPos pos) { return Math.max(m_45517_(LightLayer.SKY, pos), m_45517_(LightLayer.BLOCK, pos)); }

    default int m_45524_(BlockPos pos, int skyDarken) { return Math.max(0, m_46803_(pos) - skyDarken); }

    default boolean m_46805_(BlockPos pos) { return m_46749_(pos); }

    Holder<Biome> m_204166_(BlockPos pos);
}
