// Plain stand-in for Minecraft (common side): a structure set from data (worldgen/structure_set), for the host and ChunkGenerator.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Random;
import net.minecraft.world.level.ChunkPos;

/** Its structures and their random_spread placement (linear spread, frequency 1; the only placement the data uses). */
public record StructureSet(List<Structure> structures, int spacing, int separation, int salt) {

    /** The candidate chunk of the region that holds chunk (x, z), as random_spread picks it: a large-feature
     *  random seeded by the region and the salt draws the offset twice (java.util.Random is the same generator). */
    public ChunkPos potentialChunk(long seed, int chunkX, int chunkZ) {
        int rx = Math.floorDiv(chunkX, spacing), rz = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(rx * 341873128712L + rz * 132897987541L + seed + salt);
        int room = spacing - separation;
        return new ChunkPos(rx * spacing + random.nextInt(room), rz * spacing + random.nextInt(room));
    }
}
