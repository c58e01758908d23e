package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.block.DimensionPortalBlock;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Entity types, by id, that may not spawn on the island.
 *
 * Only spawns that look natural are turned away; a spawn egg, a command, a
 * bucket or a dispenser still works. The first time the island is checked,
 * each banned id is looked up in the registry and the result is logged, so a
 * missing mod or a wrong id shows up in the log.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IslandSpawnBans {

    private IslandSpawnBans() {}

    public static final Set<ResourceLocation> BANNED = Set.of(
            new ResourceLocation("alexsmobs", "fly"));

    private static final Set<MobSpawnType> DELIBERATE = Set.of(
            MobSpawnType.SPAWN_EGG, MobSpawnType.COMMAND,
            MobSpawnType.BUCKET, MobSpawnType.DISPENSER);

    /**
     * Set once and never reset, so the report is logged once per run however many spawns follow.
     */
    private static boolean reported = false;

    @SubscribeEvent
    public static void onSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
        // The ban is applied both at placement and at finalize, since a spawn can reach the second
        // without the first.
        if (!banned(event.getLevel(), event.getEntityType(), event.getSpawnType())) return;
        event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!banned(event.getLevel(), event.getEntity().m_6095_(), event.getSpawnType())) return;
        event.setSpawnCancelled(true);
    }

    private static boolean banned(ServerLevelAccessor level,
                                  EntityType<?> type, MobSpawnType how) {
        // Deliberate spawn types are never banned, in any dimension.
        if (DELIBERATE.contains(how)) return false;
        Level l = level.m_6018_();
        if (!l.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return false;

        // Runs on the first island spawn check and not at load, so the registry is filled by then.
        report();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // A type with no registry key is never banned.
        return id != null && BANNED.contains(id);
    }

    private static void report() {
        if (reported) return;
        reported = true;
        for (ResourceLocation id : BANNED) {
            if (ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
                SelteVanMod.LOGGER.info(
                        "[SelteVan] island spawn ban active for {}", id);
            } else {
                SelteVanMod.LOGGER.warn(
                        "[SelteVan] island spawn ban lists {}, which no loaded mod registers. "
                        + "Either that mod is absent, or the id is wrong and the ban does nothing.", id);
            }
        }
    }
}
