package com.seltevan.mod.craft;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * {@code data/<namespace>/craft_stations/*.json} overrides for
 * {@link CraftStations}: which recipe types a block runs, optionally its
 * grid shape (each side clamped to 1–3) and whether it may be linked as
 * storage.
 *
 * Schema:
 *   { "block": "minecraft:crafting_table",
 *     "recipe_types": [ "minecraft:crafting" ],
 *     "width": 3, "height": 3,
 *     "storage": false }
 *
 * Blocks are resolved by registry id.
 */
public class CraftStationLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    /**
     * These maps are replaced whole on each reload and never mutated, so readers always see one
     * complete set.
     */
    private static Map<ResourceLocation, List<ResourceLocation>> types = Map.of();
    private static Map<ResourceLocation, int[]> shapes = Map.of();
    private static Map<ResourceLocation, Boolean> storage = Map.of();

    public CraftStationLoader() {
        super(GSON, "craft_stations");
    }

    /** Block id → the recipe type ids it processes, or null (use defaults). */
    @Nullable
    public static List<ResourceLocation> typesFor(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        // A null result means no data-pack file names this block; an empty list means a file names
        // it with no recipe types.
        return id == null ? null : types.get(id);
    }

    /** Whether the data pack explicitly declared {@code "storage"} for this block. */
    @Nullable
    public static Boolean storageFor(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        // Null means undeclared, so the built-in storage rule applies; true or false overrides it.
        return id == null ? null : storage.get(id);
    }

    /** Whether some station declares this recipe type. */
    public static boolean declares(ResourceLocation recipeType) {
        for (List<ResourceLocation> l : types.values()) {
            // Counts a type even if it is not registered, since files are not checked against the
            // registry.
            if (l.contains(recipeType)) return true;
        }
        return false;
    }

    /** Block id → grid shape, if the pack resized this station, else null. */
    @Nullable
    public static int[] shapeFor(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? null : shapes.get(id);
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager rm, ProfilerFiller profiler) {
        var typeMap = new HashMap<ResourceLocation, List<ResourceLocation>>();
        var shapeMap = new HashMap<ResourceLocation, int[]>();
        var storageMap = new HashMap<ResourceLocation, Boolean>();
        for (var file : files.entrySet()) {
            try {
                JsonObject obj = file.getValue().getAsJsonObject();
                // A missing "block" key throws, and the whole file is skipped with a warning.
                ResourceLocation blockId = new ResourceLocation(obj.get("block").getAsString());
                java.util.List<ResourceLocation> list = new java.util.ArrayList<>();
                if (obj.has("recipe_types")) {
                    for (JsonElement e : obj.getAsJsonArray("recipe_types")) {
                        list.add(new ResourceLocation(e.getAsString()));
                    }
                }
                // A file without "recipe_types" still registers the block, with no processes,
                // hiding any vanilla or auto-discovered ones.
                typeMap.put(blockId, java.util.List.copyOf(list));
                if (obj.has("storage")) {
                    // When two files name the same block, the one applied last replaces the
                    // earlier entries.
                    storageMap.put(blockId, obj.get("storage").getAsBoolean());
                }
                // optional grid shape, each side clamped to 1..3
                if (obj.has("width") && obj.has("height")) {
                    int w = obj.get("width").getAsInt(), h = obj.get("height").getAsInt();
                    shapeMap.put(blockId, new int[] {
                            Math.max(1, Math.min(3, w)), Math.max(1, Math.min(3, h)) });
                }
            } catch (Exception e) {
                com.seltevan.mod.SelteVanMod.LOGGER.warn(
                        "[Craft] bad craft_stations file {} — skipped", file.getKey(), e);
            }
        }
        // All three maps are swapped only after every file is read, so a failing file never leaves
        // a half-built state.
        types = Map.copyOf(typeMap);
        shapes = Map.copyOf(shapeMap);
        storage = Map.copyOf(storageMap);
        // a reload gives quarantined recipes a clean slate
        com.seltevan.mod.craft.RecipeRunner.resetQuarantine();
        if (!types.isEmpty()) {
            com.seltevan.mod.SelteVanMod.LOGGER.info(
                    "[Craft] {} craft-station override(s) loaded", types.size());
        }
        // warn about vanilla recipe types that no station covers
        java.util.List<ResourceLocation> gaps = CraftStations.uncoveredVanillaTypes();
        if (!gaps.isEmpty()) {
            com.seltevan.mod.SelteVanMod.LOGGER.warn(
                    "[Craft] {} vanilla recipe type(s) have no station: {}", gaps.size(), gaps);
        }
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        apply(files, manager, filler);
    }
}
