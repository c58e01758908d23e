// Plain stand-in for Forge: an IForgeRegistry that is a view over the MappedRegistry holding the entries.
package net.minecraftforge.registries;

import java.util.Iterator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Forge's ForgeRegistry, which keeps its own id, name and key maps, this stores nothing and
 * forwards every lookup to the vanilla registry.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;

    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    // The storage: the vanilla registry with this key (made empty on first use for Forge/mod registries).
    public MappedRegistry<V> storage() {
        return BuiltInRegistries.registry(key);
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return id != null && storage().containsKey(id);
    }

    @Override
    public V getValue(ResourceLocation id) {
        return id == null ? null : storage().m_7745_(id);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return value == null ? null : storage().m_7981_(value);
    }

    @Override
    public Codec<V> getCodec() {
        return ResourceLocation.f_135803_.comapFlatMap(id -> {
            V v = getValue(id);
            return v != null ? DataResult.success(v) : DataResult.error(() -> "Unknown registry key in " + key + ": " + id);
        }, this::getKey);
    }

    @Override
    public Iterator<V> iterator() {
        return storage().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + key.m_135782_() + "]";
    }
}
