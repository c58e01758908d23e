/*
 * Takes mobs away while the storm is active and gives them back once it ends. Once per 20 ticks,
 * during a storm, each eligible mob builds up exposure. Those that pass their own threshold are
 * saved as NBT into the storm data's held list, which holds at most 400 entries, and are then
 * removed. After the storm, held mobs are recreated 12 per pass, newest first. The class also
 * cancels most spawns in the Level.f_46428_ dimension during a storm and tells tracking clients
 * when a player dies from StormSyndrome.DAMAGE.
 */
package com.seltevan.mod.stormmod;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.IslandFollower;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.StormUnmadePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StormUnmaking {
    private StormUnmaking() {}

    /**
     * Types with this tag are never taken by the storm, and their spawns are never cancelled
     * during it.
     */
    public static final TagKey<EntityType<?>> SPARED =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("seltevan", "spared_by_the_storm"));
    /**
     * Types with this tag may still spawn during a storm, but unlike SPARED the tag does not stop
     * existing mobs of that type from being taken.
     */
    public static final TagKey<EntityType<?>> SPAWNS_IN_THE_STORM =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("seltevan", "spawns_in_the_storm"));

    /**
     * Keys in each mob's persistent data: exposure counted in ticks, and the tick at which it was
     * last counted.
     */
    private static final String EXPOSURE     = "seltevan.stormUnmaking";
    private static final String EXPOSURE_AT  = "seltevan.stormUnmakingAt";
    /**
     * The cap is checked before a scan and again before each mob is taken, so this class never
     * grows the held list past it.
     */
    private static final int MAX_HELD        = 400;
    /**
     * The most held mobs respawned in one pass; skipped entries do not count toward it.
     */
    private static final int RETURN_PER_SECOND = 12;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerLevel level = server.m_129783_();
        // Work runs only every 20 ticks, so each pass below adds one second, that is 20 ticks, of
        // exposure.
        if (level.m_46467_() % 20L != 0L) return;

        StormMod.StormData data = StormMod.StormData.get(level);

        if (data.isStormActive()) {
            // With the option off, no new mobs are taken, but mobs already held still wait for the
            // storm to end before they come back.
            if (!SelteVanCommonConfig.STORM_UNMAKES_MOBS.get()) return;
            expose(level, data);
        } else if (!data.unmade().isEmpty()) {
            giveBack(level, data);
        }
    }

    private static void expose(ServerLevel level, StormMod.StormData data) {
        if (data.unmade().size() >= MAX_HELD) return;

        int min = SelteVanCommonConfig.STORM_UNMAKE_SECONDS_MIN.get() * 20;
        int max = Math.max(min, SelteVanCommonConfig.STORM_UNMAKE_SECONDS_MAX.get() * 20);

        // Due mobs are collected first and taken after the scan, so no entity is discarded while
        // the level's entities are being iterated.
        List<Mob> due = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            if (!(e instanceof Mob mob) || !spareable(mob)) continue;

            CompoundTag tag = mob.getPersistentData();
            long now = level.m_46467_();
            // If the last count is more than 100 ticks old, exposure restarts at 20; otherwise it
            // grows by 20. A missing timestamp reads as 0, so a mob seen for the first time starts
            // at 20.
            int exposure = (now - tag.m_128454_(EXPOSURE_AT)) > 100L
                    ? 20
                    : tag.m_128451_(EXPOSURE) + 20;
            tag.m_128405_(EXPOSURE, exposure);
            tag.m_128356_(EXPOSURE_AT, now);

            // Each mob gets its own threshold between min and max, derived from its UUID.
            int limit = min + (int) (Math.floorMod(mob.m_20148_().getLeastSignificantBits(), 1000L)
                    / 1000.0 * (max - min));
            // Example: with min 1200 and max 2400, low UUID bits that give 250 modulo 1000 yield a
            // limit of 1200 + 0.25 × 1200 = 1500. That mob is taken after 75 passes in a row.
            // floorMod keeps the result in 0..999 even for negative bits.
            if (exposure >= limit) {
                due.add(mob);
            }
        }

        for (Mob mob : due) {
            // The scan may find more due mobs than there is room for, so the cap is checked again
            // for each one.
            if (data.unmade().size() >= MAX_HELD) break;
            unmake(level, data, mob);
        }
    }

    /**
     * Returns false, so the mob stays, when it fails either state check, has the SPARED tag, is
     * flagged seltevan.stormMob, is an IslandFollower, or stands in a chunk that ChunkRevertState
     * reports as dove-sheltered.
     */
    private static boolean spareable(Mob mob) {
        if (!mob.m_6084_() || mob.m_20159_()) return false;
        if (mob.m_6095_().m_204039_(SPARED)) return false;
        if (mob.getPersistentData().m_128471_("seltevan.stormMob")) return false;
        if (mob instanceof IslandFollower) return false;
        return !ChunkRevertState.isDoveSheltered(new ChunkPos(mob.m_20183_()));
    }

    private static void unmake(ServerLevel level, StormMod.StormData data, Mob mob) {
        mob.m_20153_();
        // Exposure keys are removed before saving, so a returned mob starts counting from zero.
        mob.getPersistentData().m_128473_(EXPOSURE);
        mob.getPersistentData().m_128473_(EXPOSURE_AT);

        CompoundTag saved = new CompoundTag();
        // The mob joins the held list only if the save call succeeds; otherwise it is removed and
        // nothing is kept.
        if (mob.m_20223_(saved)) {
            data.unmade().add(saved);
            data.markChanged();
        }

        // Sent before removal, while clients still track the id; byte 0 marks a mob, and onDeath
        // uses 1 for a player.
        ModNetwork.sendToTracking(mob, new StormUnmadePacket(mob.m_19879_(), (byte) 0));
        mob.m_146870_();
    }

    private static void giveBack(ServerLevel level, StormMod.StormData data) {
        ListTag held = data.unmade();
        int returned = 0;

        // Walks backward, so removing index i leaves the lower indices still to be visited where
        // they are; this also returns the newest entries first.
        for (int i = held.size() - 1; i >= 0 && returned < RETURN_PER_SECOND; i--) {
            CompoundTag saved = held.m_128728_(i);
            ListTag pos = saved.m_128437_("Pos", 6);
            // An entry without three position values can never be placed, so it is dropped without
            // counting toward the limit.
            if (pos.size() < 3) {
                held.remove(i);
                continue;
            }

            BlockPos at = BlockPos.m_274561_(
                    pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
            // If that position is not loaded, the entry stays held for a later pass.
            if (!level.m_46749_(at)) continue;

            Entity back = EntityType.m_20645_(saved, level, (e) -> e);
            // The entry is removed and counted even when creation returns null, so a bad entry is
            // not retried on every pass.
            held.remove(i);
            returned++;

            if (back != null) {
                if (back instanceof Mob mob) {
                    mob.m_21153_(mob.m_21233_());
                }
                back.getPersistentData().m_128473_(EXPOSURE);
                back.getPersistentData().m_128473_(EXPOSURE_AT);
                if (!level.m_7967_(back)) {
                    SelteVanMod.LOGGER.debug(
                            "[SelteVan] A mob the Storm took could not be returned: {}", back);
                }
            }
        }

        // Marked once, and only when something was returned; dropping malformed entries alone does
        // not mark it.
        if (returned > 0) data.markChanged();
    }

    @SubscribeEvent
    public static void onSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!SelteVanCommonConfig.STORM_UNMAKES_MOBS.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!Level.f_46428_.equals(level.m_46472_())) return;

        MobSpawnType why = event.getSpawnType();
        // Spawns from eggs, commands, dispensers, buckets, conversions and triggers go ahead;
        // other causes, such as natural spawning, fall through to the storm check.
        if (why == MobSpawnType.SPAWN_EGG
                || why == MobSpawnType.COMMAND
                || why == MobSpawnType.DISPENSER
                || why == MobSpawnType.BUCKET
                || why == MobSpawnType.CONVERSION
                || why == MobSpawnType.TRIGGERED) return;

        EntityType<?> type = event.getEntity().m_6095_();
        if (type.m_204039_(SPAWNS_IN_THE_STORM) || type.m_204039_(SPARED)) return;

        // The storm state is checked last, after the cheaper filters above.
        if (!StormMod.StormWeatherHandler.isStormActive(level)) return;
        event.setSpawnCancelled(true);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only players are handled here, and only when the damage source matches
        // StormSyndrome.DAMAGE.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getSource().m_276093_(StormSyndrome.DAMAGE)) return;

        ModNetwork.sendToTrackingAndSelf(player,
                new StormUnmadePacket(player.m_19879_(), (byte) 1));
    }
}
