// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    public static void m_64256_(ChunkAccess chunk, Set<Types> types) { }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280296_),
        OCEAN_FLOOR(BlockState::m_280296_),
        MOTION_BLOCKING(s -> s.m_280296_() || !s.m_60819_().m_76178_()),
        /**
         * Counts leaf blocks too, unlike Minecraft, whose MOTION_BLOCKING_NO_LEAVES skips them.
         */
        MOTION_BLOCKING_NO_LEAVES(s -> s.m_280296_() || !s.m_60819_().m_76178_());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }

        public Predicate<BlockState> m_64299_() { return isOpaque; }
    }
}
