// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.inventory;

public interface ContainerData {
    int m_6413_(int index);

    void m_8050_(int index, int value);

    int m_6499_();
}
