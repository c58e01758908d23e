// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Plumbing: the host calls this on (re)load with the current resources (stands in for the async reload). */
    default void reloadNow(ResourceManager manager) {
    }
}
