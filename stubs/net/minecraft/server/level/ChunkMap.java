// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.level;

/** The chunk map of a level (target of a mod mixin); the stand-in keeps no chunks of its own. */
public class ChunkMap {
    final ServerLevel f_140133_;

    /** Plumbing. */
    public ChunkMap(ServerLevel level) {
        this.f_140133_ = level;
    }
}
