// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.level;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

/** The chunk map of a level (target of a mod mixin); the stand-in keeps no chunks of its own. */
public class ChunkMap {
    final ServerLevel f_140133_;

    /** Plumbing. */
    public ChunkMap(ServerLevel level) {
        this.f_140133_ = level;
    }

    /** The saved data of a chunk (the stand-in saves no chunks: none). */
    private CompletableFuture<Optional<CompoundTag>> readChunk(ChunkPos pos) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
