// Plain stand-in for Forge: a handle to a registry entry that exists once its registry has been filled.
package net.minecraftforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    private RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new RegistryObject<>(name, registryKey);
    }

    @SuppressWarnings("unchecked")
    private T lookup() {
        // Caches the first non-null lookup and never refreshes it, while Forge's RegistryObject
        // re-resolves its value whenever its registry is updated.
        if (value == null) {
            value = (T) BuiltInRegistries.registry((ResourceKey) registryKey).m_7745_(name);
        }
        return value;
    }

    @Override
    public T get() {
        T v = lookup();
        if (v == null) throw new NullPointerException("Registry Object not present: " + name);
        return v;
    }

    public ResourceLocation getId() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public Optional<Holder<T>> getHolder() {
        T v = lookup();
        if (v == null) return Optional.empty();
        Holder<T> h = (Holder<T>) BuiltInRegistries.registry((ResourceKey) registryKey).holder(v);
        return Optional.ofNullable(h);
    }

    public boolean isPresent() {
        return lookup() != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegistryObject<?> r && r.name.equals(name) && r.registryKey.equals(registryKey);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
