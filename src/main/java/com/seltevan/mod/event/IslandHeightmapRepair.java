package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.block.DimensionPortalBlock;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rebuilds stale height maps on island chunks as they load, so rain lands on the ground instead of
 * above it.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IslandHeightmapRepair {
    private IslandHeightmapRepair() {}

    private static final EnumSet<Heightmap.Types> REBUILD = EnumSet.of(
            Heightmap.Types.MOTION_BLOCKING,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Heightmap.Types.OCEAN_FLOOR,
            Heightmap.Types.WORLD_SURFACE);

    private static int repaired = 0;

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only island chunks are inspected; all other dimensions are left untouched.
        if (!level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        ChunkAccess chunk = event.getChunk();
        if (!isStale(chunk)) return;
        Heightmap.m_64256_(chunk, REBUILD);
        // Without this the corrected maps are not saved with the chunk.
        chunk.m_8092_(true);
        // Logs the 1st, 51st, 101st … repair. The counter is static, so it keeps growing across
        // level loads until the server process ends.
        if (++repaired % 50 == 1) {
            SelteVanMod.LOGGER.info(
                    "[SelteVan] Rebuilt stale height maps on island chunk {} ({} so far). "
                    + "Rain was landing above the ground there.",
                    chunk.m_7697_(), repaired);
        }
    }

    /**
     * A chunk is stale when some column's motion-blocking height is above the chunk floor but the
     * block just under that height neither blocks motion nor holds any fluid.
     */
    private static boolean isStale(ChunkAccess chunk) {
        // A negative value is treated as a chunk with nothing to check.
        if (chunk.m_280525_() < 0) return false;
        int floor = chunk.m_141937_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int height = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, x, z);
                // At or below the floor there is no block under the height to test.
                if (height <= floor) continue; // nothing under the floor to check
                BlockState below = chunk.m_8055_(pos.m_122178_(x, height - 1, z));
                // Stale means the block just under the top is neither motion-blocking nor holding
                // fluid, for example air left under a recorded height.
                if (!below.m_280555_() && below.m_60819_().m_76178_()) return true;
            }
        }
        return false;
    }
}
