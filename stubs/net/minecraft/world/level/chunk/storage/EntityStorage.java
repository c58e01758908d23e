// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.chunk.storage;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.entity.ChunkEntities;

public class EntityStorage {

    /** Plumbing: the game makes one per level, which a mod mixin reads its dimension from. */
    public EntityStorage(ServerLevel level) {
    }

    /** The saved entities of a chunk (the stand-in saves none). */
    public CompletableFuture<ChunkEntities<Entity>> loadEntities(ChunkPos pos) {
        return CompletableFuture.completedFuture(new ChunkEntities<>(pos, List.of()));
    }
}
