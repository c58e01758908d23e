/*
 * Empties the saved entities of chunks marked for revert. The constructor hook records the
 * dimension key of the ServerLevel this EntityStorage belongs to. loadEntities then asks
 * ChunkRevertState.consumeEntityWipe with that key and the chunk position. When the answer is
 * true, the hook returns an empty entity list instead of reading the stored entities.
 */
package com.seltevan.mod.mixin;

import com.seltevan.mod.stormmod.ChunkRevertState;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.EntityStorage;
import net.minecraft.world.level.entity.ChunkEntities;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Saved entities of chunks marked for revert are not loaded: the chunk gets an empty
 * entity list instead.
 */
@Mixin(EntityStorage.class)
public abstract class StormEntityRevertMixin {

    /** The dimension whose entities this storage holds, so a mark only empties its own chunk. */
    @Unique private ResourceKey<Level> seltevan$dimension;

    /**
     * argsOnly with RETURN in the constructor reads the ServerLevel argument after construction
     * has finished.
     */
    @ModifyVariable(method = "<init>", at = @At("RETURN"), argsOnly = true, require = 0)
    private ServerLevel seltevan$keepDimension(ServerLevel level) {
        seltevan$dimension = level.m_46472_();
        // The level is returned unchanged; the hook only exists to capture its key.
        return level;
    }

    @Inject(method = "loadEntities", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$dropStaleEntities(ChunkPos pos,
                                              CallbackInfoReturnable<CompletableFuture<ChunkEntities<Entity>>> cir) {
        // The check runs at HEAD, so a true answer skips vanilla loading entirely for this chunk.
        if (ChunkRevertState.consumeEntityWipe(seltevan$dimension, pos)) {
            // An already completed future matches the method's return type, so callers get an
            // empty ChunkEntities for pos with no disk read.
            cir.setReturnValue(CompletableFuture.completedFuture(new ChunkEntities<>(pos, Stream.<Entity>of().toList())));
        }
    }
}
