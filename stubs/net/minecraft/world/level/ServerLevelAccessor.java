// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();

    /**
     * Passengers are not added here, unlike Minecraft.
     */
    default void m_47205_(net.minecraft.world.entity.Entity entity) { m_7967_(entity); }
}
