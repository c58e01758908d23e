// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.core.registries;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new ConcurrentHashMap<>();

    /**
     * These registries start empty and are never frozen, unlike Minecraft's built-in ones, which
     * hold the vanilla entries and are frozen after bootstrap.
     */
    public static final MappedRegistry<SoundEvent> f_256894_ = make(Registries.f_256840_);
    public static final MappedRegistry<MobEffect> f_256974_ = make(Registries.f_256929_);
    public static final MappedRegistry<Block> f_256975_ = make(Registries.f_256747_);
    public static final MappedRegistry<EntityType<?>> f_256780_ = make(Registries.f_256939_);
    public static final MappedRegistry<Item> f_257033_ = make(Registries.f_256913_);
    public static final MappedRegistry<ParticleType<?>> f_257034_ = make(Registries.f_256890_);
    public static final MappedRegistry<RecipeType<?>> f_256990_ = make(Registries.f_256954_);
    public static final MappedRegistry<Attribute> f_256951_ = make(Registries.f_256728_);

    private BuiltInRegistries() {}

    private static <T> MappedRegistry<T> make(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> r = new MappedRegistry<>(key);
        ALL.put(key, r);
        return r;
    }

    /** Plumbing: loads the tags of every registry from data/&lt;ns&gt;/tags/&lt;registry&gt;/ (ids and #tag references). */
    public static void loadTags(ResourceManager resources) {
        for (java.lang.reflect.Field f : Registries.class.getFields()) {
            try {
                if (f.get(null) instanceof ResourceKey<?> key) registry((ResourceKey) key);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Map.Entry<ResourceKey<?>, MappedRegistry<?>> e : ALL.entrySet()) loadTags(resources, e.getKey().m_135782_().m_135815_(), e.getValue());
    }

    private static <T> void loadTags(ResourceManager resources, String registryPath, MappedRegistry<T> registry) {
        String dir = "tags/" + switch (registryPath) {
            case "item", "block", "entity_type", "fluid", "game_event" -> registryPath + "s";
            default -> registryPath;
        };
        Map<ResourceLocation, JsonArray> files = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> f : resources.m_214159_(dir, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            String path = f.getKey().m_135815_();
            ResourceLocation tagId = new ResourceLocation(f.getKey().m_135827_(), path.substring(dir.length() + 1, path.length() - 5));
            try (Reader r = new InputStreamReader(f.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                // Only values is read: replace is ignored and one file per tag path is used, where
                // Minecraft's tag loader merges the files of all packs unless replace is set.
                if (o.has("values")) files.put(tagId, o.getAsJsonArray("values"));
            } catch (IOException | RuntimeException ex) {
                throw new IllegalStateException("Couldn't read tag " + tagId + " of " + registryPath, ex);
            }
        }
        for (ResourceLocation tagId : files.keySet()) {
            Set<T> members = new LinkedHashSet<>();
            collect(tagId, files, registry, members, new HashSet<>());
            registry.setTag(TagKey.m_203882_(registry.key(), tagId), members);
        }
    }

    private static <T> void collect(ResourceLocation tagId, Map<ResourceLocation, JsonArray> files, MappedRegistry<T> registry,
                                    Set<T> out, Set<ResourceLocation> seen) {
        if (!seen.add(tagId) || !files.containsKey(tagId)) return;
        for (JsonElement v : files.get(tagId)) {
            String entry = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
            if (entry.startsWith("#")) {
                collect(new ResourceLocation(entry.substring(1)), files, registry, out, seen);
            } else {
                T value = registry.m_7745_(new ResourceLocation(entry));
                // Unknown ids and missing #references are dropped silently and the required flag
                // is never read; Minecraft fails to load a tag with missing required entries.
                if (value != null) out.add(value);
            }
        }
    }

    /** Plumbing: the registry with this key; registries not built in (damage types, biomes, structures,
     *  dimensions, mod registries) are made empty on first request and filled by whoever loads them. */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<? extends T>> key) {
        return (MappedRegistry<T>) ALL.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey) k));
    }
}
