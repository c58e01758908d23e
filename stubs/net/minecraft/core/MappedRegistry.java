// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Plumbing: puts a value under an id and returns the value. */
    public <V extends T> V register(ResourceLocation id, V value) {
        // Registering an id again rebinds its holder without any check, and nothing here is ever
        // frozen; Minecraft's registry throws on a duplicate key and rejects registration once
        // frozen.
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null) {
            ref = new Holder.Reference<>(this, ResourceKey.m_135785_(key, id));
            byId.put(id, ref);
        }
        ref.bindValue(value);
        byValue.put(value, ref);
        return value;
    }

    /** Plumbing: sets the members of a tag (as loaded from data). */
    public void setTag(TagKey<T> tag, Collection<T> members) {
        List<Holder<T>> list = new ArrayList<>();
        for (T t : members) { Holder.Reference<T> h = byValue.get(t); if (h != null) list.add(h); }
        tags.put(tag, new HolderSet.Named<>(tag, list));
    }

    /** Plumbing: the holder of a registered value, or null. */
    public Holder.Reference<T> holder(T value) { return byValue.get(value); }

    boolean inTag(TagKey<T> tag, Holder<T> holder) {
        HolderSet.Named<T> set = tags.get(tag);
        return set != null && set.contains(holder);
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.key().m_135782_();
    }
    @Override public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> r = id == null ? null : byId.get(id);
        return r == null || !r.isBound() ? null : r.m_203334_();
    }
    @Override public T m_6246_(ResourceKey<T> k) { return k == null ? null : m_7745_(k.m_135782_()); }
    @Override public Holder.Reference<T> m_246971_(ResourceKey<T> k) {
        Holder.Reference<T> r = byId.get(k.m_135782_());
        if (r == null) throw new IllegalStateException("Missing key in " + key + ": " + k);
        return r;
    }
    @Override public HolderLookup.RegistryLookup<T> m_255303_() {
        return new HolderLookup.RegistryLookup<T>() {
            @Override public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> k) {
                return Optional.ofNullable(byId.get(k.m_135782_()));
            }
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
            @Override public Stream<Holder.Reference<T>> m_214062_() {
                return new ArrayList<>(byId.values()).stream().filter(Holder.Reference::isBound);
            }
        };
    }
    @Override public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id) && byId.get(id).isBound(); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> r : byId.values()) if (r.isBound()) values.add(r.m_203334_());
        return values.iterator();
    }
}
