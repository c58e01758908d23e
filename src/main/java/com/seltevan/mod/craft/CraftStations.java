package com.seltevan.mod.craft;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.item.SuitcaseNetworkOps;
import com.seltevan.mod.network.CraftSyncPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The discovered set of <b>craft processes</b>, keyed by block. Decides which
 * blocks are stations, which processes they run, what grid size those
 * processes use, and whether a block may be linked as suitcase storage.
 *
 * <h3>Discovery rules, in order</h3>
 * <ol>
 *   <li><b>Data override</b>: a {@code craft_stations/} file may declare
 *       a station's process set explicitly. See {@link CraftStationLoader}.</li>
 *   <li><b>Vanilla</b>: each known vanilla block → the vanilla recipe
 *       type its recipes use. Hand-mapped once, never guessed.</li>
 *   <li><b>Auto-discovery</b>: a block in a modded namespace that has a
 *       block entity runs every recipe type registered in its namespace.</li>
 *   <li>Everything else: no process.</li>
 * </ol>
 */
public final class CraftStations {

    /** Most inputs a process grid can hold (3×3). */
    public static final int MAX_INPUTS = 9;

    private CraftStations() {}

    /** Vanilla block → the recipe-type ID its processes run. Hand-mapped once. */
    private static final Map<Block, ResourceLocation> VANILLA = new HashMap<>();

    /**
     * Blocks never linked as storage unless a data pack declares
     * {@code "storage"} for them.
     */
    private static final Set<Block> NEVER_STORAGE = Set.of(
            Blocks.f_50332_, Blocks.f_50286_, Blocks.f_50061_, Blocks.f_50255_, Blocks.f_50131_,
            Blocks.f_50624_, Blocks.f_244299_, Blocks.f_271197_);

    /** Is this block allowed as linked suitcase storage? */
    public static boolean isLinkableStorage(BlockState state) {
        // a data-pack declaration wins
        Boolean declared = CraftStationLoader.storageFor(state.m_60734_());
        // A declared value wins over the never-storage list, in either direction.
        if (declared != null) return declared;
        return !NEVER_STORAGE.contains(state.m_60734_());
    }

    /** The grid shape a vanilla process draws: crafting is 3×3, smithing a
     *  3×1 row, everything else a single slot. */
    private static int[] shapeOf(ResourceLocation typeId) {
        String p = typeId.m_135815_();
        // Only the path is checked, so a modded type named "crafting" in another namespace would
        // also match; only vanilla ids reach here from build.
        if (p.equals("crafting")) return new int[] {3, 3};
        if (p.equals("smithing")) return new int[] {3, 1};
        return new int[] {1, 1};
    }

    static {
        // the vanilla stations and the recipe type each one runs
        registerVanilla(Blocks.f_50091_, RecipeType.f_44107_);
        registerVanilla(Blocks.f_50094_, RecipeType.f_44108_);
        registerVanilla(Blocks.f_50620_, RecipeType.f_44109_);
        registerVanilla(Blocks.f_50619_, RecipeType.f_44110_);
        registerVanilla(Blocks.f_50683_, RecipeType.f_44111_);
        registerVanilla(Blocks.f_50684_, RecipeType.f_44111_);
        registerVanilla(Blocks.f_50679_, RecipeType.f_44112_);
        registerVanilla(Blocks.f_50625_, RecipeType.f_44113_);
    }

    private static void registerVanilla(Block block, RecipeType<?> type) {
        // Fails at class load if the recipe type has no registry id, through typeId.
        VANILLA.put(block, typeId(type));
    }

    /**
     * Every vanilla recipe type that no station covers: neither hand-mapped
     * here nor declared by a data pack.
     */
    public static List<ResourceLocation> uncoveredVanillaTypes() {
        List<ResourceLocation> out = new ArrayList<>();
        for (RecipeType<?> type : ForgeRegistries.RECIPE_TYPES) {
            ResourceLocation id = ForgeRegistries.RECIPE_TYPES.getKey(type);
            if (id == null || !id.m_135827_().equals("minecraft")) continue;
            // A linear search of the map's values; the map holds only eight entries.
            if (VANILLA.containsValue(id)) continue; // hand-mapped
            if (CraftStationLoader.declares(id)) continue; // data pack covers it
            out.add(id);
        }
        return out;
    }

    private static ResourceLocation typeId(RecipeType<?> type) {
        ResourceLocation k = ForgeRegistries.RECIPE_TYPES.getKey(type);
        if (k == null) throw new IllegalStateException("RecipeType has no registry id: " + type);
        return k;
    }

    /**
     * Every craft process this block can run. One block can run several (a
     * data-pack override, or every type sharing a modded namespace).
     * Data-pack overrides take precedence over everything.
     */
    public static List<CraftProcess> processesFor(BlockState state) {
        Block block = state.m_60734_();

        // data-pack override first — wins over all auto-discovery rules
        List<ResourceLocation> override = CraftStationLoader.typesFor(block);
        // An override replaces the vanilla mapping and auto-discovery completely, even when its
        // list is empty.
        if (override != null) {
            List<CraftProcess> out = new ArrayList<>();
            for (ResourceLocation id : override) {
                // Declared types that are not registered are skipped silently, so an override can
                // still yield no processes.
                if (ForgeRegistries.RECIPE_TYPES.getValue(id) == null) continue;
                // The pack shape applies to every process of this block, vanilla ones included.
                out.add(build(id, VANILLA.containsValue(id), CraftStationLoader.shapeFor(block)));
            }
            return out;
        }

        // vanilla hand-map
        ResourceLocation vanilla = VANILLA.get(block);
        if (vanilla != null) {
            return List.of(build(vanilla, true, null));
        }

        // auto-discovery: a modded block with a block entity runs every
        // recipe type registered in its namespace
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
        // Vanilla blocks never reach auto-discovery; only the hand-map above can make them
        // stations.
        if (blockId == null || blockId.m_135827_().equals("minecraft")) return List.of();
        if (!state.m_155947_()) return List.of(); // no block entity = not a station

        List<CraftProcess> out = new ArrayList<>();
        for (RecipeType<?> type : ForgeRegistries.RECIPE_TYPES) {
            ResourceLocation id = ForgeRegistries.RECIPE_TYPES.getKey(type);
            if (id == null || !id.m_135827_().equals(blockId.m_135827_())) continue;
            out.add(build(id, false, null));
        }
        return out;
    }

    /** True if this block runs any process. */
    public static boolean isStation(BlockState state) {
        return !processesFor(state).isEmpty();
    }

    /** Cheap check for auto-discovered stations only: a block-entity block in a
     *  modded namespace, with no data-pack override and no vanilla mapping,
     *  whose namespace registers at least one recipe type. */
    public static boolean couldBeStation(BlockState state) {
        Block b = state.m_60734_();
        if (CraftStationLoader.typesFor(b) != null) return false; // overridden by a data pack
        if (VANILLA.containsKey(b)) return false;                 // hand-mapped vanilla station
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(b);
        if (blockId == null || blockId.m_135827_().equals("minecraft")) return false;
        if (!state.m_155947_()) return false;                     // needs a block entity
        // does its namespace register any recipe type?
        for (RecipeType<?> type : ForgeRegistries.RECIPE_TYPES) {
            ResourceLocation id = ForgeRegistries.RECIPE_TYPES.getKey(type);
            if (id != null && id.m_135827_().equals(blockId.m_135827_())) return true;
        }
        return false;
    }

    /** The process for a recipe type id, or null if the type isn't registered. */
    @Nullable
    public static CraftProcess byId(ResourceLocation id) {
        RecipeType<?> t = ForgeRegistries.RECIPE_TYPES.getValue(id);
        if (t == null) return null;
        // No pack shape is passed here, so a job's process always has the default shape for its
        // type, whatever the station's override.
        return build(id, VANILLA.containsValue(id), null);
    }

    private static CraftProcess build(ResourceLocation id, boolean vanilla, @Nullable int[] packShape) {
        RecipeType<?> type = ForgeRegistries.RECIPE_TYPES.getValue(id);
        // The shape comes from the pack first, then the vanilla table, and defaults to 3×3 for
        // modded types.
        int[] wh = packShape != null ? packShape : (vanilla ? shapeOf(id) : new int[] {3, 3});
        Component title = vanilla
                ? Component.m_237115_("seltevan.craft." + id.m_135815_())
                : Component.m_237113_(id.m_135815_().replace('_', ' '));
        return new CraftProcess(id, type, wh[0], wh[1], title, vanilla);
    }

    /**
     * Push {@code player} the process list and cook-queue state of the
     * suitcase computer at {@code computer}. The lists stay empty when
     * crafting is disabled, {@code computer} is null, or no suitcase
     * computer is there.
     *
     * @param computer the suitcase computer's position, or {@code null}
     */
    public static void sync(ServerPlayer player, @Nullable BlockPos computer) {
        List<ResourceLocation> ids = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<Boolean> usable = new ArrayList<>();
        // Packed as w*4+h, so each side fits in two bits; e.g. 3×1 sends 13. Sides never exceed 3,
        // so this stays unambiguous.
        List<Integer> shapes = new ArrayList<>(); // w*4+h

        int pending = 0;
        boolean stalled = false;
        // The pattern check covers both a missing block entity and one of another kind.
        if (CraftFeature.enabled() && computer != null
                && player.m_9236_().m_7702_(computer) instanceof ComputerSuitcaseBlockEntity cse) {
            pending = cse.pendingBatches();
            stalled = cse.isCookStalled();
            // the processes the computer's linked stations can run, once a bench is linked
            for (CraftProcess p : unlocked(player.m_9236_(), SuitcaseNetworkOps.stationsOf(player, computer))) {
                ids.add(p.id());
                titles.add(p.title().getString());
                usable.add(!com.seltevan.mod.craft.RecipeRunner.isQuarantined(p));
                shapes.add(p.width() * 4 + p.height());
            }
        }
        ModNetwork.sendToPlayer(player, new CraftSyncPacket(ids, titles, usable, shapes, pending, stalled, computer));
    }

    /**
     * All of {@link #available} across {@code stations}, or NOTHING until a
     * crafting table is among them — stations that run only cook processes
     * still unlock nothing.
     */
    public static List<CraftProcess> unlocked(Level level, Iterable<BlockPos> stations) {
        List<CraftProcess> all = available(level, stations);
        for (CraftProcess p : all) {
            // Compared by id string, so a data pack that gives another block the crafting type
            // unlocks the list as well.
            if (p.id().toString().equals(BENCH_PROCESS)) return all;
        }
        return List.of();
    }

    private static final String BENCH_PROCESS = "minecraft:crafting";

    /** Is a crafting table among the stations? */
    public static boolean hasBench(Level level, Iterable<BlockPos> stations) {
        for (CraftProcess p : available(level, stations)) {
            if (p.id().toString().equals(BENCH_PROCESS)) return true;
        }
        return false;
    }

    /**
     * Every craft process the loaded {@code stations} can run, deduplicated
     * by process id so two tables don't list the same process twice.
     */
    public static List<CraftProcess> available(Level level, Iterable<BlockPos> stations) {
        Map<ResourceLocation, CraftProcess> seen = new LinkedHashMap<>();
        for (BlockPos pos : stations) {
            // Checks without loading the chunk, so a station's processes disappear while its chunk
            // is unloaded.
            if (!level.m_46749_(pos)) continue; // skip unloaded positions
            for (CraftProcess p : processesFor(level.m_8055_(pos))) {
                // The first station to offer an id keeps it, so its shape wins over later stations
                // with the same process.
                seen.putIfAbsent(p.id(), p);
            }
        }
        return List.copyOf(seen.values());
    }
}
