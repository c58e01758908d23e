// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** Plumbing: the one registry access of the stand-in game (all registries live in BuiltInRegistries). */
    RegistryAccess GLOBAL = new RegistryAccess() {};

    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return BuiltInRegistries.registry(key);
    }
}
