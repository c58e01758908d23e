// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> stored = new HashMap<>();

    public DimensionDataStorage() { }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        T data = get(loader, name);
        if (data != null) return data;
        T created = factory.get();
        m_164855_(name, created);
        return created;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private <T extends SavedData> T get(Function<CompoundTag, T> loader, String name) {
        SavedData d = cache.get(name);
        if (d == null && stored.containsKey(name)) {
            d = loader.apply(stored.get(name).m_128469_("data"));
            cache.put(name, d);
        }
        return (T) d;
    }

    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** Saves every dirty data into its NBT form ({"data": ...}, as on disk). */
    private void saveAll() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            // Minecraft writes only dirty data. This stub also saves data not yet stored, even
            // when it is clean.
            if (!e.getValue().m_77764_() && stored.containsKey(e.getKey())) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            stored.put(e.getKey(), root);
            e.getValue().m_77760_(false);
        }
    }

    /** Plumbing: the saved NBT of a data by name (after {@link #saveAll}), or null. */
    @Nullable
    public CompoundTag savedTag(String name) { return stored.get(name); }

    /** Plumbing: drops the live objects, so the next lookup loads them again from the saved NBT. */
    public void reloadFromSaved() {
        saveAll();
        cache.clear();
    }
}
