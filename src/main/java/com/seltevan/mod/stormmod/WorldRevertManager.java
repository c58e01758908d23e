/*
 * Runs world reverts and keeps ChunkRevertState's static state in step with WorldRevertData.
 * revertWorld protects the saved portal chunk, advances the epoch, resyncs, requests a chunk
 * ticket at the spawn position, and tells clients and players. Server lifecycle handlers prime
 * that state from the raw file before startup, resync it once the server has started, and clear it
 * on stop. Chunk saves are stamped with a content epoch. Placing the portal block protects its
 * chunk, and breaking it removes that protection, each followed by a resync.
 */
package com.seltevan.mod.stormmod;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.client.data.DoveClientState;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.event.ModEvents;
import com.seltevan.mod.network.DoveSyncPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.WorldRerollPacket;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Unit;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorldRevertManager {
    private WorldRevertManager() {}

    /**
     * Returns without change when the server is null, the config option is off, or the f_46428_
     * level is missing.
     */
    public static void revertWorld(MinecraftServer server) {
        if (server == null) return;
        if (!SelteVanCommonConfig.ENABLE_WORLD_REVERT.get()) return;

        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) return;

        WorldRevertData data = WorldRevertData.get(server);

        ModEvents.PortalData portalData = ModEvents.PortalData.get(overworld);
        // The anchor chunk is protected before the epoch advances, so the sync just after it
        // already includes that chunk.
        if (portalData != null && portalData.hasSavedPortal()) {
            ChunkPos anchorChunk = new ChunkPos(portalData.getPortalPos());
            data.protectChunk(anchorChunk);
            SelteVanMod.LOGGER.info("[SelteVan] Suitcase anchor chunk {} kept safe from the revert.", anchorChunk);
        }

        data.advanceEpoch(overworld.m_46467_());
        // Runs after advanceEpoch so ChunkRevertState sees the new epoch.
        ChunkRevertState.syncFromServer(server);

        overworld.m_7726_().m_8419_(false);

        BlockPos spawnPos = overworld.m_220360_();
        // Requests a ticket of distance 11 around the chunk that holds the spawn position.
        overworld.m_7726_().m_8438_(TicketType.f_9442_, new ChunkPos(spawnPos), 11, Unit.INSTANCE);

        ModNetwork.sendToAll(new WorldRerollPacket(WorldRerollPacket.Phase.WELCOME, 0));

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            p.m_213846_(Component.m_237113_("[The Storm] The world forgets. Everything built here is undone.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }

        SelteVanMod.LOGGER.warn("[SelteVan] World revert: epoch advanced to {}.", data.getRevertEpoch());
    }

    /**
     * Reads seltevan_world_revert.dat from the world's data folder before the server starts, under
     * the same keys WorldRevertData writes inside the root "data" compound, and passes them to
     * ChunkRevertState. A missing file primes nothing; a read error is logged and startup goes on.
     */
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        Path file = event.getServer()
                .m_129843_(LevelResource.f_78182_)
                .resolve("data").resolve("seltevan_world_revert.dat");
        if (!Files.exists(file)) return;
        try {
            CompoundTag root    = NbtIo.m_128937_(file.toFile());
            CompoundTag payload = root.m_128469_("data");
            ChunkRevertState.primeFromDisk(
                    payload.m_128451_("revert_epoch"),
                    payload.m_128467_("protected_chunks"),
                    payload.m_128467_("dove_anchors"),
                    payload.m_128467_("primary_doves"));
        } catch (Exception e) {
            SelteVanMod.LOGGER.error("[SelteVan] Could not pre-read the revert epoch; spawn chunks will not revert this session.", e);
        }
    }

    /**
     * Once started, the state is taken from WorldRevertData itself, replacing the values primed
     * from disk.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ChunkRevertState.syncFromServer(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        // Each joining player gets the current dove anchors.
        ModNetwork.sendToPlayer(player, new DoveSyncPacket(ChunkRevertState.doveAnchors(server)));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static state is cleared so a later server in the same process does not start with old
        // snapshots or epochs; the client-side dove state is cleared only on the client
        // distribution.
        ChunkRevertState.clearSnapshots();
        ChunkRevertState.clearContentEpochs();
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> DoveClientState::clear);
    }

    @SubscribeEvent
    public static void onChunkSave(ChunkDataEvent.Save event) {
        if (!(event.getLevel() instanceof Level level)) return;
        // Writes the chunk's content epoch into the chunk's saved NBT.
        ChunkRevertState.stamp(event.getData(),
                ChunkRevertState.contentEpochOf(level.m_46472_(), event.getChunk().m_7697_()));
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only placing a DIMENSION_PORTAL block protects a chunk.
        if (!event.getPlacedBlock().m_60713_(ModBlocks.DIMENSION_PORTAL.get())) return;

        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        WorldRevertData.get(server).protectChunk(new ChunkPos(event.getPos()));
        ChunkRevertState.syncFromServer(server);
        SelteVanMod.LOGGER.info("[SelteVan] Suitcase placed \u2014 chunk {} is now Storm-proof.", new ChunkPos(event.getPos()));
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!event.getState().m_60713_(ModBlocks.DIMENSION_PORTAL.get())) return;

        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        // Breaking the portal block removes protection from its chunk, even if another portal
        // still stands there.
        WorldRevertData.get(server).unprotectChunk(new ChunkPos(event.getPos()));
        ChunkRevertState.syncFromServer(server);
    }
}
