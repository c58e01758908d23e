// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.entity;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.level.ChunkPos;

public class ChunkEntities<T> {
    private final ChunkPos pos;
    private final List<T> entities;

    public ChunkEntities(ChunkPos pos, List<T> entities) {
        this.pos = pos;
        this.entities = entities;
    }

}
