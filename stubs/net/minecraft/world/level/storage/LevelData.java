// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean m_5466_();

    boolean m_6533_();
}
