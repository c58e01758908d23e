// Plain stand-in for Forge: finds the Forge view of any registry by its key.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();
    private final Map<ResourceKey<?>, ForgeRegistry<?>> views = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        // Unlike Forge, which gives null for an unknown key, any key gets a view here.
        return (ForgeRegistry<V>) views.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<Object>>) k));
    }
}
