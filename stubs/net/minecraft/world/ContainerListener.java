// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    void m_5757_(Container container);
}
