package com.seltevan.mod.mixin;

import com.seltevan.mod.stormmod.ChunkRevertState;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drops saved chunk data that has to be reverted, so the chunk generates fresh, and
 * records the content epoch of every chunk read. Reverted chunks are also marked so
 * their saved entities get dropped.
 */
@Mixin(ChunkMap.class)
public abstract class StormChunkRevertMixin {

    /**
     * The level this chunk map belongs to, used for its dimension key.
     */
    @Shadow @Final ServerLevel f_140133_;

    @Inject(method = "readChunk", at = @At("RETURN"), cancellable = true, require = 0)
    private void seltevan$dropStaleChunkData(ChunkPos pos,
                                               CallbackInfoReturnable<CompletableFuture<Optional<CompoundTag>>> cir) {
        // A null future from vanilla passes through untouched.
        CompletableFuture<Optional<CompoundTag>> original = cir.getReturnValue();
        if (original == null) return;
        // The check is chained onto the async read, so it runs once the saved data is available,
        // before the chunk is built.
        cir.setReturnValue(original.thenApply(maybeData -> {
            if (maybeData.isEmpty()) {
                // never written chunk: it generates for the current epoch
                ChunkRevertState.rememberContentEpoch(f_140133_.m_46472_(), pos, ChunkRevertState.currentEpoch());
                return maybeData;
            }
            CompoundTag data = maybeData.get();
            if (!ChunkRevertState.shouldRevert(f_140133_.m_46472_(), pos, data)) {
                // A negative stamp means the data carries no epoch, so the current epoch is
                // recorded instead.
                int stamped = ChunkRevertState.stampedEpoch(data);
                ChunkRevertState.rememberContentEpoch(f_140133_.m_46472_(), pos,
                        stamped >= 0 ? stamped : ChunkRevertState.currentEpoch());
                return maybeData;
            }
            // Returning empty makes vanilla treat the chunk as never saved and generate it fresh;
            // the entity wipe mark is paired with it.
            ChunkRevertState.rememberContentEpoch(f_140133_.m_46472_(), pos, ChunkRevertState.currentEpoch());
            ChunkRevertState.markRevertedForEntities(f_140133_.m_46472_(), pos);
            return Optional.empty();
        }));
    }
}
