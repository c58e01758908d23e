// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);

    @Override default void reloadNow(ResourceManager manager) { m_6213_(manager); }
}
