// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

/** A server level's chunk source: keeps the region tickets added, hands out the level's chunks. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    /**
     * Tickets are only listed here; unlike the game's, they load and keep no chunks.
     */
    private final List<Object[]> tickets = new ArrayList<>();

    /** Plumbing. */
    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Object[]{type, pos, distance, value});
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.removeIf(t -> t[0] == type && t[1].equals(pos) && (int) t[2] == distance && Objects.equals(t[3], value));
    }

    /** Saves the loaded chunks; the stand-in keeps no chunk data, so there is nothing to write. */
    public void m_8419_(boolean flush) {
    }

    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return level.m_46745_(new BlockPos(chunkX << 4, 0, chunkZ << 4));
    }

    public ChunkGenerator m_8481_() { return generator; }
}
