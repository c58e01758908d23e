/*
 * Runs the server-side game hooks for the mod's island dimension. It copies bundled map files in
 * before levels load. It moves players out of the island through a saved Dimension Portal, a
 * player carrying one, a suitcase holder's answer, or spawn, and PortalData records each
 * dimension's single portal block. A chat-driven island reset keeps requests in
 * activeResetRequests: onServerChat records the secret and the votes, and onServerTick judges each
 * request once it expires. Other handlers cover delayed suitcase opening, the hardcore revive,
 * portal anchoring on death, join gifts and syncs, NPC dialogue and gifts, progress discovery,
 * island fishing loot and monster spawn blocking.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.DruvisEntity;
import com.seltevan.mod.entity.LilyaEntity;
import com.seltevan.mod.entity.MatildaEntity;
import com.seltevan.mod.entity.NewbabelEntity;
import com.seltevan.mod.entity.RegulusEntity;
import com.seltevan.mod.entity.SonettoEntity;
import com.seltevan.mod.entity.SothebyEntity;
import com.seltevan.mod.entity.VertinEntity;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.OpenDialoguePacket;
import com.seltevan.mod.stormmod.ModGameRules;
import com.seltevan.mod.stormmod.StormMod;
import com.seltevan.mod.util.FixedPosTeleporter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModEvents {
    // ── Computer Suitcase In-World Reset ─────────────────────────────────────
    private static class ResetRequest {
        /**
         * Matched against chat senders so that only this player's typed secret sets
         * initiatorConfirmed.
         */
        public final UUID initiator;
        public final String initiatorName;
        /**
         * Compared case-insensitively with the initiator's chat line; handleResetRequest fills it
         * from randomSecret.
         */
        public final String secret;
        /**
         * Wall-clock milliseconds rather than game ticks, so a request lapses after real time even
         * when the server lags.
         */
        public final long createdAt;
        /**
         * Keyed by voter UUID, so a second vote from the same player replaces the first; true
         * means yes.
         */
        public final Map<UUID, Boolean> votes = new java.util.HashMap<>();
        /**
         * Set by onServerChat; evaluateResetRequest refuses the reset while it is still false.
         */
        public boolean initiatorConfirmed = false;
        /**
         * Kept so evaluation can reach the levels and player list after the request has left
         * activeResetRequests.
         */
        public MinecraftServer server;
        
        public ResetRequest(UUID initiator, String initiatorName, String secret, MinecraftServer server) {
            this.initiator = initiator;
            this.initiatorName = initiatorName;
            this.secret = secret;
            this.createdAt = System.currentTimeMillis();
            this.server = server;
        }
        
        public boolean isExpired() {
            // Strictly greater than 20000 ms: a request created at t=1000 is still live at t=21000
            // and expired from t=21001.
            return System.currentTimeMillis() - createdAt > 20000; // 20 seconds
        }
    }

    /**
     * Keyed by the island dimension's id string, so a new request for the same island replaces a
     * pending one before it is judged.
     */
    private static final Map<String, ResetRequest> activeResetRequests = new ConcurrentHashMap<>();

    // ── SavedData: remember where the Dimension Portal was placed in this dimension ──

    public static class PortalData extends SavedData {
        /**
         * The defaults (0, 64, 0) are what hasSavedPortal reads as "no portal recorded", so a
         * portal whose block sits at exactly 0, 64, 0 also counts as unsaved.
         */
        public double portalX = 0, portalY = 64, portalZ = 0;
        /**
         * World-wide flag, read from the overworld's instance by onPlayerLogin, that the single
         * Dimension Portal item has been handed out.
         */
        public boolean hardcoreGifted = false;

        /**
         * Reads the same four keys that m_7176_ writes, so the key strings must stay identical in
         * both methods.
         */
        public static PortalData load(CompoundTag tag) {
            PortalData data = new PortalData();
            data.portalX = tag.m_128459_("portal_x");
            data.portalY = tag.m_128459_("portal_y");
            data.portalZ = tag.m_128459_("portal_z");
            data.hardcoreGifted = tag.m_128471_("hardcore_gifted");
            return data;
        }

        /**
         * Writes the position and the gift flag under the keys load expects.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128347_("portal_x", portalX);
            tag.m_128347_("portal_y", portalY);
            tag.m_128347_("portal_z", portalZ);
            tag.m_128379_("hardcore_gifted", hardcoreGifted);
            return tag;
        }

        public boolean isHardcoreGifted() { return hardcoreGifted; }
        /**
         * Marking the data dirty after the change is what gets it written on the next world save.
         */
        public void setHardcoreGifted(boolean gifted) { this.hardcoreGifted = gifted; m_77762_(); }

        /**
         * Callers pass whole block coordinates; the doubles only hold those integers.
         */
        public void updatePosition(double x, double y, double z) {
            this.portalX = x; this.portalY = y; this.portalZ = z;
            m_77762_();
        }

        public BlockPos getPortalPos() {
            // The int casts truncate, which is exact for the whole-number values stored by
            // onBlockPlace, e.g. 12.0 becomes 12.
            return new BlockPos((int) portalX, (int) portalY, (int) portalZ);
        }

        public boolean hasSavedPortal() {
            return portalX != 0 || portalY != 64 || portalZ != 0;
        }

        public static PortalData get(ServerLevel level) {
            // One instance per level under "seltevan_portal_data", built empty by the no-arg
            // constructor when nothing is saved, so each dimension remembers its own portal.
            return level.m_8895_().m_164861_(PortalData::load, PortalData::new, "seltevan_portal_data");
        }
    }

    // ── Copy pre-built map files before server world loads ────────────────────

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Runs before any level loads, so files copied here are present when the island dimension
        // is first read.
        Path worldPath = event.getServer().m_129843_(LevelResource.f_78182_);
        if (worldPath != null) {
            copyRegionFiles(worldPath);
        }
    }

    /**
     * Fills region, entities and poi of the island dimension from jar resources, one folder at a
     * time.
     */
    private static void copyRegionFiles(Path worldPath) {
        String[] folders = { "region", "entities", "poi" };

        for (String folder : folders) {
            Path destFolder = worldPath.resolve("dimensions")
                    .resolve("seltevan").resolve("island_dim").resolve(folder);
            // Any folder that already holds files is skipped, so existing island progress is kept
            // on later starts and only missing or empty folders are filled.
            if (Files.exists(destFolder)
                    && destFolder.toFile().list() != null
                    && destFolder.toFile().list().length > 0) {
                continue;
            }

            // An I/O failure is logged for that folder only and the loop goes on to the next
            // folder.
            try {
                Files.createDirectories(destFolder);
                copyFromResources(folder, destFolder);
                SelteVanMod.LOGGER.info("[SelteVan] Copied pre-built map files for: {}", folder);
            } catch (IOException e) {
                SelteVanMod.LOGGER.error("[SelteVan] Failed to copy map data {}: {}", folder, e.getMessage());
            }
        }
    }

    /**
     * Expects a resource filelist.txt naming one file per line next to the files themselves; a
     * missing list is logged and copies nothing.
     */
    private static void copyFromResources(String folder, Path destFolder) throws IOException {
        InputStream listStream = ModEvents.class.getResourceAsStream(
                "/seltevan_world/" + folder + "/filelist.txt");
        if (listStream == null) {
            SelteVanMod.LOGGER.warn("[SelteVan] Could not find filelist.txt for folder: {}", folder);
            return;
        }

        // The list is decoded with the platform default charset and the stream is closed before
        // the copies start.
        String fileList = new String(listStream.readAllBytes());
        listStream.close();

        // Splitting on "\n" and then trimming also strips a trailing "\r", so lists saved with
        // CRLF endings still match.
        for (String filename : fileList.split("\n")) {
            filename = filename.trim();
            // Only .mca names are copied; blank lines and any other entries are ignored.
            if (filename.isEmpty() || !filename.endsWith(".mca")) continue;

            try (InputStream in = ModEvents.class.getResourceAsStream(
                    "/seltevan_world/" + folder + "/" + filename)) {
                // A listed file missing from the jar is skipped; an existing file of the same name
                // is overwritten.
                if (in == null) continue;
                Files.copy(in, destFolder.resolve(filename), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ── Island exits ──────────────────────────────────────────────────────────

    /** Leave the island straight to the overworld spawn point. */
    public static void handleIslandExitToSpawn(ServerPlayer player, ServerLevel islandLevel, ServerLevel overworld) {
        // Exits are only honoured from inside the island; elsewhere the player just gets a
        // message.
        if (!player.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
            player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.exit_island_only"));
            return;
        }

        // Logs the exit in the island's visitor log, stamped with the island level's time value.
        VisitorLogData.get(islandLevel).addEntry(player.m_7755_().getString(), "EXITED", islandLevel.m_46468_());
        teleportToOverworldSpawn(player, overworld);
        player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.exit_to_spawn"));
    }

    /**
     * Primary exit path: if a Dimension Portal is anchored in the player's source
     * dimension, return there directly. Otherwise surface beside a random player in
     * that dimension who carries one. Failing that, file an exit request for overworld
     * players holding the computer suitcase, and fall back to the overworld spawn if
     * nobody holds one.
     */
    public static void handleIslandExitToPortal(ServerPlayer player, ServerLevel islandLevel, ServerLevel overworld) {
        if (!player.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
            player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.exit_island_only"));
            return;
        }

        // Read the portal data of the dimension the player entered from.
        ServerLevel sourceDim = resolvePortalSourceDim(player, overworld);
        // PortalData comes from the dimension the player entered from, which
        // resolvePortalSourceDim sets to the overworld when nothing usable is stored.
        PortalData portalData = PortalData.get(sourceDim);
        BlockPos portalPos = portalData.getPortalPos();
        // Both checks are needed: saved coordinates can outlive the block, so
        // overworldPortalExists confirms a portal still stands there before the player is sent.
        if (portalData.hasSavedPortal() && overworldPortalExists(sourceDim, portalPos)) {
            VisitorLogData.get(islandLevel).addEntry(player.m_7755_().getString(), "EXITED", islandLevel.m_46468_());
            teleportToOverworldPortal(player, sourceDim, portalPos);
            return;
        }

        // No placed portal there — surface beside a player in that dimension carrying one.
        ServerPlayer carrier = pickRandomPortalCarrier(sourceDim, player);
        // The carrier comes from the source dimension, and the player arrives 0.1 above the
        // carrier's feet.
        if (carrier != null) {
            VisitorLogData.get(islandLevel).addEntry(player.m_7755_().getString(), "EXITED", islandLevel.m_46468_());
            teleportToOverworldPos(player, sourceDim, carrier.m_20185_(), carrier.m_20186_() + 0.1, carrier.m_20189_());
            player.m_213846_(Component.m_237113_("\u00a75[Timekeeper] \u00a7rYou surface beside \u00a7f"
                    + carrier.m_7755_().getString() + "\u00a7r."));
            return;
        }

        // The request lives in the island's saved data so that a later suitcase placement, handled
        // in onBlockPlace, can answer it.
        IslandControlData islandData = IslandControlData.get(islandLevel);
        islandData.setExitRequest(player.m_20148_(), player.m_7755_().getString());
        player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.exit_request_sent"));

        // With nobody in the overworld holding a suitcase, the request cannot be answered, so the
        // player is sent to spawn at once and the stored request is cleared.
        if (!notifyOverworldSuitcaseCarriers(overworld, player)) {
            // Clearing it stops a later suitcase placement from pulling a player who has already
            // left.
            islandData.clearExitRequest();
            player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.exit_request_no_carrier"));
            VisitorLogData.get(islandLevel).addEntry(player.m_7755_().getString(), "EXITED", islandLevel.m_46468_());
            teleportToOverworldSpawn(player, overworld);
            player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.exit_spawn_fallback"));
        }
    }

    /** Send the player to the overworld's saved Dimension Portal, if it still stands. */
    public static boolean teleportToSavedSuitcase(ServerPlayer player) {
        // Returns false without moving the player when there is no server, no overworld, or no
        // standing portal at the overworld's saved spot.
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) return false;

        PortalData data = PortalData.get(overworld);
        BlockPos pos = data.getPortalPos();
        if (!data.hasSavedPortal() || !overworldPortalExists(overworld, pos)) return false;

        // A player already in the overworld is moved in place; changeDimension is only used when a
        // dimension change is needed.
        if (player.m_9236_() == overworld) {
            // The player is taken off any mount first so that the move applies to the player
            // alone.
            if (player.m_20159_()) player.m_8127_();
            player.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5);
            // Fall distance is cleared so that the height dropped before the move cannot hurt on
            // landing.
            player.f_19789_ = 0f;
            protectExitedPlayer(player);
        } else {
            teleportToOverworldPortal(player, overworld, pos);
        }
        return true;
    }

    /** Loads the chunk and checks that a Dimension Portal block is still at the position. */
    private static boolean overworldPortalExists(ServerLevel overworld, BlockPos portalPos) {
        // The chunk is loaded first so that the block check reads the real block even when nobody
        // is nearby.
        overworld.m_46745_(portalPos);
        return overworld.m_8055_(portalPos).m_60713_(ModBlocks.DIMENSION_PORTAL.get());
    }

    /** Teleport a player to a saved portal position using FixedPosTeleporter. */
    private static void teleportToOverworldPortal(ServerPlayer player, ServerLevel overworld, BlockPos portalPos) {
        // Dismounting first lets changeDimension move the player alone.
        if (player.m_20159_()) player.m_8127_();
        // +0.5 centres on the block and +1.0 stands on top; a portal at (10, 64, -3) puts the
        // player at (10.5, 65.0, -2.5).
        player.changeDimension(overworld,
            new FixedPosTeleporter(
                portalPos.m_123341_() + 0.5, portalPos.m_123342_() + 1.0, portalPos.m_123343_() + 0.5));
        protectExitedPlayer(player);
    }

    /** Grant slow fall and temporary invulnerability after an unexpected exit. */
    private static void protectExitedPlayer(ServerPlayer player) {
        // 100 ticks is five seconds; both effects have ambient and visible set to false, so no
        // particles show.
        player.f_19789_ = 0f;
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.f_19591_, 100, 0, false, false)); // Slow Falling
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.f_19606_, 100, 4, false, false)); // Resistance V
    }

    /**
     * Returns the dimension the player entered the island from, as stored in their
     * persistent data. Returns {@code fallback} when nothing is stored, the dimension
     * is unknown, or it is the island itself.
     */
    private static ServerLevel resolvePortalSourceDim(ServerPlayer player, ServerLevel fallback) {
        // Without a server no level can be looked up, so the fallback is used.
        if (player.m_20194_() == null) return fallback;
        var data = player.getPersistentData();
        // A missing key reads as an empty string, which the next line turns into the fallback.
        String s = data.m_128461_("seltevan.portalSrcDim");
        if (s.isEmpty()) return fallback;
        // A malformed id yields null rather than throwing, and falls back.
        ResourceLocation rl = ResourceLocation.m_135820_(s);
        if (rl == null) return fallback;
        ServerLevel lvl = player.m_20194_().m_129880_(
            net.minecraft.resources.ResourceKey.m_135785_(
                net.minecraft.core.registries.Registries.f_256858_, rl));
        // The island itself is rejected so that an exit can never lead back into the island.
        return (lvl == null || lvl.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) ? fallback : lvl;
    }

    /**
     * Pick a random player in the given level carrying a Dimension Portal Item, if any,
     * excluding the requester.
     */
    private static ServerPlayer pickRandomPortalCarrier(ServerLevel overworld, ServerPlayer exclude) {
        // Collects each other player in the level who holds a Dimension Portal item anywhere in
        // the inventory.
        java.util.List<ServerPlayer> carriers = new java.util.ArrayList<>();
        for (ServerPlayer p : overworld.m_6907_()) {
            // Compared by reference, so the requester is never picked as their own carrier.
            if (p == exclude) continue;
            Inventory inv = p.m_150109_();
            // Checks every slot the inventory exposes and stops at the first match, so each player
            // is added at most once.
            for (int i = 0; i < inv.m_6643_(); i++)
                if (inv.m_8020_(i).m_150930_(ModItems.DIMENSION_PORTAL_ITEM.get())) { carriers.add(p); break; }
        }
        if (carriers.isEmpty()) return null;
        // Uniform pick using the level's random source; null when nobody carries one.
        return carriers.get(overworld.f_46441_.m_188503_(carriers.size()));
    }

    /** Teleport the player to a specific overworld position using FixedPosTeleporter. */
    private static void teleportToOverworldPos(ServerPlayer player, ServerLevel overworld,
                                                double x, double y, double z) {
        // Dismounting first lets changeDimension move the player alone.
        if (player.m_20159_()) player.m_8127_();
        player.changeDimension(overworld, new FixedPosTeleporter(x, y, z));
        protectExitedPlayer(player);
    }

    /** Fall back to the overworld spawn point. */
    private static void teleportToOverworldSpawn(ServerPlayer player, ServerLevel overworld) {
        if (player.m_20159_()) player.m_8127_();
        // Uses the overworld's spawn position, centred on the block and raised one block as in the
        // portal case.
        BlockPos spawnPos = overworld.m_220360_();
        player.changeDimension(overworld,
            new FixedPosTeleporter(
                spawnPos.m_123341_() + 0.5, spawnPos.m_123342_() + 1.0, spawnPos.m_123343_() + 0.5));
        protectExitedPlayer(player);
    }

    /** Notifies overworld players who are holding the computer suitcase item. */
    private static boolean notifyOverworldSuitcaseCarriers(ServerLevel overworld, ServerPlayer requester) {
        // Only players in the overworld are checked; the result tells the caller whether anyone
        // can answer the request.
        boolean notified = false;
        for (ServerPlayer overworldPlayer : overworld.m_6907_()) {
            if (isHoldingComputerSuitcaseItem(overworldPlayer)) {
                overworldPlayer.m_213846_(Component.m_237110_("message.seltevan.computer_suitcase.exit_request_received", requester.m_7755_().getString()));
                notified = true;
            }
        }
        return notified;
    }

    /** Returns true only if the player is holding the computer suitcase item. */
    private static boolean isHoldingComputerSuitcaseItem(ServerPlayer player) {
        // Only the main hand and the off hand count; a suitcase stored elsewhere in the inventory
        // does not.
        return player.m_21205_().m_150930_(ModItems.COMPUTER_SUITCASE_ITEM.get()) ||
            player.m_21206_().m_150930_(ModItems.COMPUTER_SUITCASE_ITEM.get());
    }

    /** Safety net: if a player falls below the island, return them through their
     *  saved dimension portal when one exists, otherwise to the overworld spawn. */
    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Filtering to the END phase runs the check once per tick instead of twice.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!player.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        // Anything at or above y = -64 is left alone; only a player below that is pulled out.
        if (player.m_20186_() > -64.0) return;

        ServerLevel overworld = player.m_20194_().m_129880_(Level.f_46428_);
        if (overworld == null) return;

        ServerLevel sourceDim = resolvePortalSourceDim(player, overworld);
        PortalData portalData = PortalData.get(sourceDim);
        BlockPos portalPos = portalData.getPortalPos();
        ServerLevel islandLevel = (ServerLevel) player.m_9236_();
        // The fall is logged before the teleport, while the player is still counted in the island.
        VisitorLogData.get(islandLevel).addEntry(player.m_7755_().getString(), "EXITED (fell)", islandLevel.m_46468_());

        // Returns through the source dimension's portal when it still stands, otherwise to the
        // overworld spawn even if the player came from another dimension.
        if (portalData.hasSavedPortal() && overworldPortalExists(sourceDim, portalPos)) {
            teleportToOverworldPortal(player, sourceDim, portalPos);
        } else {
            teleportToOverworldSpawn(player, overworld);
        }
    }

    // ── Suitcase / portal block placement auto-save ──────────────────

    @SubscribeEvent
    public static void onBlockPlace(net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent event) {
        // Only placements by a server-side player are handled; other placing entities pass
        // through.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (event.getPlacedBlock().m_60713_(ModBlocks.DIMENSION_PORTAL.get())) {
            ServerLevel placeLevel = player.m_284548_();
            // Placing a portal inside the island is cancelled, so the island never gets its own
            // saved portal.
            if (placeLevel.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("§c✗ A Dimension Portal can't be placed inside the island."));
                return;
            }

            PortalData data = PortalData.get(placeLevel);
            BlockPos existing = data.getPortalPos();
            // One portal per dimension: a placement is refused only while the saved spot still
            // holds a portal and is a different position; once the old block is gone, the new spot
            // replaces it.
            if (data.hasSavedPortal()
                    && placeLevel.m_8055_(existing).m_60713_(ModBlocks.DIMENSION_PORTAL.get())
                    && !existing.equals(event.getPos())) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("§c✗ There is already a Dimension Portal in this dimension at "
                    + existing.m_123344_()));
                return;
            }

            BlockPos placedPos = event.getPos();
            // The position is saved for this dimension, which exits and teleportToSavedSuitcase
            // later read.
            data.updatePosition(placedPos.m_123341_(), placedPos.m_123342_(), placedPos.m_123343_());
            SelteVanMod.LOGGER.info("[SelteVan] Saved portal position {} in dimension {}", placedPos.m_123344_(), placeLevel.m_46472_().m_135782_());
            return;
        }

        // Past this point only suitcase placements matter, and only while the island holds an exit
        // request.
        if (!event.getPlacedBlock().m_60713_(ModBlocks.COMPUTER_SUITCASE.get())) return;

        ServerLevel overworld = player.m_20194_().m_129880_(Level.f_46428_);
        if (overworld == null) return;

        ServerLevel islandLevel = player.m_20194_().m_129880_(DimensionPortalBlock.ISLAND_DIM);
        if (islandLevel == null) return;

        IslandControlData islandData = IslandControlData.get(islandLevel);
        if (!islandData.hasExitRequest()) return;

        // Only an online requester is moved; if none matches, the request stays for a later
        // placement.
        islandData.getExitRequestPlayerId().ifPresent(requesterId -> {
            for (ServerPlayer p : player.m_20194_().m_6846_().m_11314_()) {
                if (p.m_20148_().equals(requesterId)) {
                    VisitorLogData.get(islandLevel).addEntry(p.m_7755_().getString(), "EXITED", islandLevel.m_46468_());
                    // The requester lands one block above the placed suitcase's coordinates, taken
                    // in the overworld level.
                    teleportToOverworldPortal(p, overworld, event.getPos());
                    p.m_213846_(Component.m_237110_("message.seltevan.computer_suitcase.exit_request_fulfilled", player.m_7755_().getString()));
                    islandData.clearExitRequest();
                    break;
                }
            }
        });
    }
    
    // ── Chat Event Handler for Reset Voting ───────────────────────────────
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        // Trimmed so that stray spaces around the secret or a vote still match.
        String msg = event.getMessage().getString().trim();
        ServerPlayer player = event.getPlayer();
        
        // Without a server no reset request can be acted on, so chat passes through unchanged.
        if (player.m_20194_() == null) return;
        
        // Check all active reset requests
        for (Map.Entry<String, ResetRequest> entry : activeResetRequests.entrySet()) {
            ResetRequest req = entry.getValue();
            
            // Expired requests that the tick handler has not yet removed are ignored here.
            if (req.isExpired()) continue;
            
            // Handle initiator secret confirmation
            if (player.m_20148_().equals(req.initiator) && msg.equalsIgnoreCase(req.secret)) {
                req.initiatorConfirmed = true;
                event.setCanceled(true);
                player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.reset_secret_confirmed"));
                return;
            }
            
            // Handle voting responses
            String lower = msg.toLowerCase();
            // Accepted vote forms are "vote:yes", "vote yes", "vote:no" and "vote no" in any case;
            // any other chat passes through.
            boolean isYes = lower.equals("vote:yes") || lower.equals("vote yes");
            boolean isNo = lower.equals("vote:no") || lower.equals("vote no");
            
            if (isYes || isNo) {
                // The vote goes to the first live request the loop reaches, and the initiator may
                // vote too.
                req.votes.put(player.m_20148_(), isYes);
                event.setCanceled(true);
                player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.vote_recorded"));
                return;
            }
        }
    }
    
    // ── Delayed computer suitcase opening ─────────────────────────────────
    private static final Map<net.minecraft.server.level.ServerLevel, Map<net.minecraft.core.BlockPos, Integer>> pendingOpens = new ConcurrentHashMap<>();
    /** Persistent-data flag set once the Dimension Portal item has been given to the player. */
    private static final String NBT_HARDCORE_PORTAL_GIVEN = "seltevan.hardcorePortalGiven";
    /** Persistent-data flag set once the Tome of the Eon has been given to the player. */
    private static final String NBT_TOME_GIVEN = "seltevan.tomeGiven";
    /**
     * Holds the game-time tick until which an NPC stays paused for talk; onNpcInteract writes it
     * and it is public so other code can read it.
     */
    public static final String NBT_TALK_PAUSE = "seltevan.talkPause";

    /**
     * Scheduling the same position again overwrites its remaining countdown rather than adding a
     * second one.
     */
    public static void scheduleComputerOpen(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, int ticks) {
        pendingOpens.computeIfAbsent(level, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(pos, ticks);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Filtering to the END phase keeps the countdowns to one step per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        // ── Reset request timeouts ─────────────────────────────────────────────
        for (Map.Entry<String, ResetRequest> entry : new java.util.HashMap<>(activeResetRequests).entrySet()) {
            ResetRequest req = entry.getValue();
            if (req.isExpired()) {
                activeResetRequests.remove(entry.getKey());
                evaluateResetRequest(entry.getKey(), req);
            }
        }

        // ── Computer open countdowns ───────────────────────────────────────────
        for (var levelEntry : new java.util.HashMap<>(pendingOpens).entrySet()) {
            net.minecraft.server.level.ServerLevel lvl = levelEntry.getKey();
            var map = levelEntry.getValue();
            // Snapshot of the positions so the inner map can be changed while stepping through it.
            var it = new java.util.ArrayList<>(map.entrySet()).iterator();
            while (it.hasNext()) {
                var pe = it.next();
                net.minecraft.core.BlockPos p = pe.getKey();
                // A position scheduled with 3 is stored as 2 and then 1, and opens on the third
                // tick; a value of 1 or less opens on the next tick.
                int ticks = pe.getValue() - 1;
                if (ticks <= 0) {
                    map.remove(p);
                    net.minecraft.world.level.block.state.BlockState st = lvl.m_8055_(p);
                    // If the block is no longer a suitcase by then, the entry is simply dropped.
                    if (st.m_60713_(ModBlocks.COMPUTER_SUITCASE.get())) {
                        // Sets the boolean state property to true and sends the change with
                        // block-update flag 3.
                        lvl.m_7731_(p, st.m_61124_(BlockStateProperties.f_61446_, true), 3);
                    }
                } else {
                    map.put(p, ticks);
                }
            }
            // Empty per-level maps are dropped so that idle levels are not scanned each tick.
            if (map.isEmpty()) pendingOpens.remove(lvl);
        }
    }
    
    /**
     * Initiate an in-world reset request via the Suitcase Reset Card.
     * Tells the player they need the card if they are not holding it.
     */
    public static void handleResetRequest(ServerPlayer player, ServerLevel islandLevel, ServerLevel overworld) {
        // A reset needs the server for the player list and for later evaluation.
        if (player.m_20194_() == null) return;
        
        // Check for reset card
        boolean hasCard = player.m_21205_().m_150930_(ModItems.SUITCASE_RESET_CARD.get()) ||
                         player.m_21206_().m_150930_(ModItems.SUITCASE_RESET_CARD.get());
        
        if (!hasCard) {
            player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.reset_requires_card"));
            return;
        }
        
        // Generate secret word
        String secret = randomSecret(6);
        ResetRequest req = new ResetRequest(player.m_20148_(), player.m_7755_().getString(), secret, player.m_20194_());
        String key = islandLevel.m_46472_().m_135782_().toString();
        // Replaces any pending request for the same island.
        activeResetRequests.put(key, req);
        
        // Only the initiator is sent the secret, which they must type back in chat within 20
        // seconds.
        player.m_213846_(Component.m_237110_("message.seltevan.computer_suitcase.reset_initiated", secret));
        
        // Counts every online player, the initiator included; with more than one, everyone is
        // asked to vote.
        int totalPlayers = player.m_20194_().m_6846_().m_11314_().size();
        if (totalPlayers > 1) {
            for (ServerPlayer p : player.m_20194_().m_6846_().m_11314_()) {
                p.m_213846_(Component.m_237110_("message.seltevan.computer_suitcase.reset_vote_request", player.m_7755_().getString()));
            }
        } else {
            player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.reset_singleplayer_prompt"));
        }
    }
    
    /**
     * Evaluate a reset request after timeout.
     */
    private static void evaluateResetRequest(String key, ResetRequest req) {
        // Both levels must exist, otherwise the request is dropped with no message.
        if (req == null || req.server == null) return;
        
        ServerLevel islandLevel = req.server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
        ServerLevel overworld = req.server.m_129880_(Level.f_46428_);
        
        if (islandLevel == null || overworld == null) return;
        
        // Count votes
        int totalPlayers = req.server.m_6846_().m_11314_().size();
        // Counts only yes votes; players who did not vote count against passing because the total
        // is the whole online list at evaluation time.
        long yes = req.votes.values().stream().filter(v -> v).count();
        // Needs strictly more than 70%: with 10 players, 7 yes votes (0.70) fail and 8 pass; one
        // player alone always passes.
        boolean passVoting = totalPlayers <= 1 || ((double) yes / totalPlayers) > 0.70;
        
        // A missing confirmation fails the request before the vote result is considered.
        if (!req.initiatorConfirmed) {
            ServerPlayer initiator = req.server.m_6846_().m_11314_().stream()
                .filter(p -> p.m_20148_().equals(req.initiator)).findFirst().orElse(null);
            if (initiator != null) {
                initiator.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.reset_failed_no_confirm"));
            }
            return;
        }
        
        // A failed vote only notifies the initiator, and only if they are still online.
        if (!passVoting) {
            ServerPlayer initiator = req.server.m_6846_().m_11314_().stream()
                .filter(p -> p.m_20148_().equals(req.initiator)).findFirst().orElse(null);
            if (initiator != null) {
                initiator.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.reset_failed_no_vote"));
            }
            return;
        }
        
        // Execute reset
        performIslandReset(req.server, islandLevel);
        
        // Remove reset card from initiator
        ServerPlayer initiator = req.server.m_6846_().m_11314_().stream()
            .filter(p -> p.m_20148_().equals(req.initiator)).findFirst().orElse(null);
        // The card is taken only after the reset, from the main hand if it holds one, else the off
        // hand; if neither holds it, nothing is removed.
        if (initiator != null) {
            if (initiator.m_21205_().m_150930_(ModItems.SUITCASE_RESET_CARD.get())) {
                initiator.m_21205_().m_41774_(1);
            } else if (initiator.m_21206_().m_150930_(ModItems.SUITCASE_RESET_CARD.get())) {
                initiator.m_21206_().m_41774_(1);
            }
            initiator.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.reset_complete"));
        }
    }
    
    /**
     * Teleport all visiting players back to overworld spawn, then replace the island
     * world files with the pre-built copies.
     */
    private static void performIslandReset(MinecraftServer server, ServerLevel islandLevel) {
        // Players are sent out before the island files are replaced.
        try {
            // Teleport all players out
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            if (overworld != null) {
                // Iterates over a copy of the player list while players change dimension.
                for (ServerPlayer p : new java.util.ArrayList<>(server.m_6846_().m_11314_())) {
                    if (p.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
                        teleportToOverworldSpawn(p, overworld);
                    }
                }
            }
            
            // Delete island region files
            Path worldPath = server.m_129843_(LevelResource.f_78182_);
            // Without a world folder nothing is deleted, and no broadcast is sent.
            if (worldPath == null) return;

            Path destBase = worldPath.resolve("dimensions").resolve("seltevan").resolve("island_dim");
            String[] folders = { "region", "entities", "poi" };
            
            for (String folder : folders) {
                Path destFolder = destBase.resolve(folder);
                // Deletion errors are ignored per folder, and the fresh copy is still attempted
                // afterwards.
                if (Files.exists(destFolder)) {
                    try {
                        for (Path p : Files.list(destFolder).toArray(Path[]::new)) {
                            Files.deleteIfExists(p);
                        }
                    } catch (IOException e) {
                        // Ignore deletion errors
                    }
                } else {
                    // A missing folder is created so that copyFromResources has a destination.
                    Files.createDirectories(destFolder);
                }
                
                // Re-copy from resources
                copyFromResources(folder, destFolder);
            }
            
            // Broadcast message
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                // Every online player is told the island was reset.
                p.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.reset_broadcast"));
            }
            
        } catch (IOException e) {
            // An I/O failure stops the remaining folders and the broadcast, and is only logged.
            SelteVanMod.LOGGER.error("[SelteVan] Failed to reset island: {}", e.getMessage());
        }
    }
    
    /** Generate a random alphanumeric secret. */
    private static String randomSecret(int length) {
        // 36 symbols; a 6-character secret has 36^6 = 2,176,782,336 possible values.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random r = new java.security.SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(r.nextInt(chars.length())));
        }
        return sb.toString();
    }
    
    /** When sleep finishes on the island, advance the overworld to the start of the next day. */
    @SubscribeEvent
    public static void onIslandSleepFinished(SleepFinishedTimeEvent event) {
        // Only the island's sleep end is handled; sleep in other dimensions is left to vanilla.
        if (!(event.getLevel() instanceof ServerLevel island)) return;
        if (!island.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;

        ServerLevel overworld = island.m_7654_() == null ? null : island.m_7654_().m_129880_(Level.f_46428_);
        if (overworld == null) return;
        // Rounds up to the next multiple of 24000: a time of 30000 gives 54000, minus 6000, which
        // is 48000.
        long next = overworld.m_46468_() + 24000L;
        overworld.m_8615_(next - (next % 24000L));
    }

    // ── Vertin soul hourglass: one-shot fatal revive ─────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onVertinRevive(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.m_20194_();
        if (server == null || !server.m_129792_()) return;
        // Beyond the server check, the level's data must report hardcore, as the inline note says.
        if (!player.m_284548_().m_6106_().m_5466_()) return; // hardcore only

        // The hourglass is one server-wide charge, spent by the first eligible player death.
        VertinSoulData data = VertinSoulData.get(server);
        if (!data.hasHourglass()) return;
        // The charge is cleared before the death is cancelled, so a second death at once cannot
        // use it again.
        data.setHasHourglass(false);

        // HIGHEST priority lets this cancel run first, and handlers that skip cancelled events,
        // such as onPortalHolderDeath, then do not run for this death.
        event.setCanceled(true);
        // Health becomes half of max health but never below 2; a 20-health player wakes with 10.
        player.m_21153_(Math.max(2.0F, player.m_21233_() * 0.5F));
        player.m_20095_();
        // The rest is queued on the server thread so that effects and the dimension change happen
        // after death handling finishes.
        server.execute(() -> {
            player.m_21219_();
            // Hunger is refilled to 20 and motion is zeroed so that the player does not carry a
            // fall into the arrival.
            player.m_36324_().m_38705_(20);
            player.m_20334_(0, 0, 0);
            player.f_19789_ = 0f;
            // 10 s of Regeneration II.
            player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19605_, 200, 1));
            // 200 ticks with amplifier 3, i.e. Resistance IV for ten seconds.
            player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19606_, 200, 3));
            ServerLevel island = server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
            // If the island level is missing, the player is revived where they died.
            if (island != null)
                player.changeDimension(island, com.seltevan.mod.util.IslandArrival.teleporter(player, island));
            player.m_213846_(Component.m_237113_(
                "§5[Vertin] §rThe hourglass turns back. You wake on the island."));
        });
    }

    // ── Portal anchoring: carrier dies outside the island, portal is placed at the death spot ──

    @SubscribeEvent
    public static void onPortalHolderDeath(LivingDeathEvent event) {
        // Only player deaths can anchor a portal.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();

        // keepInventory keeps the suitcase in the pack — nothing to place.
        if (level.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) return;
        // No anchoring inside the island, matching the block-placement rule in onBlockPlace.
        if (level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        Inventory inv = player.m_150109_();
        // Takes the first slot holding a Dimension Portal item; -1 means none, and the method
        // stops.
        int slot = -1;
        for (int i = 0; i < inv.m_6643_(); i++)
            if (inv.m_8020_(i).m_150930_(ModItems.DIMENSION_PORTAL_ITEM.get())) {
                slot = i;
                break;
            }
        if (slot < 0) return;

        BlockPos pos = findPortalPlacement(level, player.m_20183_());
        // With no valid spot nearby, the item stays in the inventory and drops with the rest.
        if (pos == null) return;
        // The portal faces opposite to the player's facing at death.
        level.m_46597_(pos, ModBlocks.DIMENSION_PORTAL.get().m_49966_()
            .m_61124_(DimensionPortalBlock.FACING, player.m_6350_().m_122424_()));
        // One item is removed so that the drop does not also include the suitcase that was just
        // placed.
        inv.m_8020_(slot).m_41774_(1);
        player.m_213846_(Component.m_237113_(
            "§5[Timekeeper] §rYour suitcase anchored itself where you fell."));
    }

    /**
     * Scans up to 27 spots: layers 0, 1 and 2 above the origin, each trying the centre, then the
     * four sides, then the four corners. It returns the first spot that is replaceable and where
     * the portal can survive; e.g. a blocked origin with a free east side gives origin + (1, 0,
     * 0). It returns null when none fits.
     */
    private static BlockPos findPortalPlacement(ServerLevel level, BlockPos origin) {
        BlockState portal = ModBlocks.DIMENSION_PORTAL.get().m_49966_();
        int[][] offsets = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                           {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};
        for (int dy = 0; dy <= 2; dy++)
            for (int[] o : offsets) {
                BlockPos p = origin.m_7918_(o[0], dy, o[1]);
                if (level.m_8055_(p).m_247087_() && portal.m_60710_(level, p)) return p;
            }
        return null;
    }

    // ── Item Gifting on Join ──────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        var nbt = player.getPersistentData();

        // Sync storm state, year and other client-side data.
        ServerLevel ow = player.m_20194_() == null ? null : player.m_20194_().m_129880_(Level.f_46428_);
        // Client-side state is resent at every login, so a rejoining client is never stale.
        if (ow != null)
            com.seltevan.mod.network.ModNetwork.sendToPlayer(player,
                new com.seltevan.mod.network.StormStatePacket(
                    com.seltevan.mod.stormmod.StormMod.StormWeatherHandler.isStormActive(ow)));
        if (player.m_20194_() != null)
            com.seltevan.mod.network.ModNetwork.sendToPlayer(player,
                com.seltevan.mod.network.YearPacket.sync(
                    com.seltevan.mod.year.YearData.get(player.m_20194_()).year()));
        // These syncs run for every login, whatever the gift rules say.
        com.seltevan.mod.stormmod.StormMod.StormWeatherHandler.syncProtectionTo(player);
        NpcZoneData.syncTo(player);
        ProgressData.sync(player);
        AffinityData.sync(player);
        PassiveData.sync(player);

        // ── Tome Gift ───────────────────────────────────────────────────────
        if (SelteVanCommonConfig.ONBOARDING_GIVE_TOME.get()
                && level.m_46469_().m_46207_(ModGameRules.GIVE_TOME_ON_JOIN)
                && !nbt.m_128471_(NBT_TOME_GIVEN)) {
            // The tome flag lives in player data, so each player gets their own tome once.
            ItemStack tome = new ItemStack(ModItems.TOME_OF_THE_EON.get(), 1);
            // If the inventory cannot take the item, it is dropped at the player instead.
            if (!player.m_150109_().m_36054_(tome)) {
                player.m_36176_(tome, false);
            }
            // The flag is set even when the item was dropped, so it is never given twice.
            nbt.m_128379_(NBT_TOME_GIVEN, true);
            player.m_213846_(Component.m_237113_(
                "§5[The Storm] §rA §6Tome of the Eon §rappeared in your pack. §8Right-click it to begin."));
        }

        // ── Portal Item Gift ───────────────────────────────────────────────
        // Only one suitcase is ever given per world.
        if (SelteVanCommonConfig.ONBOARDING_GIVE_SUITCASE.get()
                && level.m_46469_().m_46207_(ModGameRules.GIVE_SUITCASE_ON_JOIN)) {
            // Check persistent NBT flag first
            if (nbt.m_128471_(NBT_HARDCORE_PORTAL_GIVEN)) return;
            // The early returns here end the method, which is safe because this is its last
            // section.
            ServerLevel overworldForGift = player.m_20194_() == null ? null : player.m_20194_().m_129880_(Level.f_46428_);
            PortalData giftData = overworldForGift == null ? null : PortalData.get(overworldForGift);
            if (giftData == null) return;
            // World-wide flag kept in the overworld's SavedData
            if (giftData.isHardcoreGifted()) {
                // The player is flagged too, so their later logins stop at the player-data check.
                nbt.m_128379_(NBT_HARDCORE_PORTAL_GIVEN, true);
                return;
            }
            // A full inventory drops the item at the player instead.
            ItemStack gift = new ItemStack(ModItems.DIMENSION_PORTAL_ITEM.get(), 1);
            if (!player.m_150109_().m_36054_(gift)) {
                player.m_36176_(gift, false);
            }
            // Update flags in both player NBT and SavedData
            nbt.m_128379_(NBT_HARDCORE_PORTAL_GIVEN, true);
            // The world-wide flag ensures only one portal item is given across all players.
            giftData.setHardcoreGifted(true);
            player.m_213846_(Component.m_237113_(
                "§5[The Storm] §rA §6Timekeeper Suitcase §rwas placed in your pack. §8There is only one in this world — look after it."));
        }
    }

    // ── Island NPC interaction: dialogue and gifts ────────────────────────

    @SubscribeEvent
    public static void onNpcInteract(PlayerInteractEvent.EntityInteract event) {
        // Interaction is handled only on the server side.
        if (event.getLevel().m_5776_()) return;

        Entity target = event.getTarget();
        // Carbunclew is not in this list, so it gets no dialogue here even though npcIdOf names
        // it.
        boolean isIslandNpc = target instanceof VertinEntity || target instanceof SonettoEntity
                || target instanceof MatildaEntity || target instanceof DruvisEntity
                || target instanceof RegulusEntity || target instanceof LilyaEntity
                || target instanceof SothebyEntity || target instanceof NewbabelEntity;
        if (!isIslandNpc || !(target instanceof net.minecraft.world.entity.Mob mob)) return;

        // Pause movement so the NPC stands still to talk (~30 s, refreshed each interaction).
        mob.getPersistentData().m_128356_(NBT_TALK_PAUSE, mob.m_9236_().m_46467_() + 600L);
        // Current navigation is stopped and the NPC turns to look at the player.
        mob.m_21573_().m_26573_();
        mob.m_21563_().m_148051_(event.getEntity());

        // Sneaking still pauses the NPC but skips the dialogue, so vanilla interaction goes ahead.
        if (event.getEntity().m_36341_()) return; // sneak bypasses everything

        // Gift reaction or greeting, shown in the dialogue screen.
        if (event.getEntity() instanceof ServerPlayer sp) {
            String id = npcIdOf(target);
            if (id != null) {
                // Progress is synced only when this NPC is newly discovered.
                if (com.seltevan.mod.event.ProgressData.discoverEntity(sp, id))
                    com.seltevan.mod.event.ProgressData.sync(sp);
                // Uses the stack in the interacting hand; a null result means no special reaction.
                String giftLine = handleAffinity(sp, id, event.getItemStack());
                // The broom greeting.
                if (giftLine == null && "lilya".equals(id)) {
                    String broomLine = LilyaBondEvents.onGreetedWithBroom(sp, mob);
                    if (broomLine != null) giftLine = broomLine;
                }
                if (giftLine != null) {
                    NpcEmote.trigger(mob, NpcEmote.Mood.GIFT);
                } else {
                    NpcEmote.triggerAmbient(mob, NpcEmote.Mood.TALK);
                    NpcGestures.trigger(mob, NpcGesture.WAVE, sp);
                }
                // Cancelling with SUCCESS stops the vanilla interaction from also running.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                // Falls back to the NPC's normal greeting when there is no special line.
                String line = giftLine != null ? giftLine : NpcDialogue.greeting(id, sp);
                ModNetwork.sendToPlayer(sp, OpenDialoguePacket.to(sp, id, line));
            }
        }
    }

    // ── Integrations: log which cross-mod compat hooks actually bound ───────
    @SubscribeEvent
    public static void onServerStartedIsCheck(net.minecraftforge.event.server.ServerStartedEvent event) {
        // Runs once the server has fully started.
        com.seltevan.mod.compat.IronsCompat.logStatus();
    }

    /** Public accessor so other handlers can map an NPC entity to its stable lowercase id. */
    public static String publicNpcId(net.minecraft.world.entity.Entity e) { return npcIdOf(e); }

    /** Gift favourites for affinity; wither-rose breakdown; max-bond reward.
     *  Returns a special reaction line (favourite thank-you or max-bond) or null. */
    private static String handleAffinity(ServerPlayer sp, String npc, ItemStack held) {
        // Favourite gift, when the gift cooldown is ready.
        if (NpcGifts.isFavorite(npc, held) && AffinityData.giftReady(sp, npc)) {
            // Marks the gift cooldown, so a second favourite soon after gives nothing.
            AffinityData.markGift(sp, npc);
            // Creative players keep the item.
            if (!sp.m_150110_().f_35937_) held.m_41774_(1);
            AffinityData.add(sp, npc, NpcGifts.favoriteAmount());
            AffinityData.sync(sp);
            // Returning here means the wither-rose and bond checks wait for a later interaction.
            return NpcGifts.thanks(npc);
        }
        // Wither rose -> affinity penalty.
        if (held.m_150930_(net.minecraft.world.item.Items.f_41951_)) {
            // d is the value returned by AffinityData.add; a result of 0 sends no message, but the
            // rose is still used up.
            int d = AffinityData.add(sp, npc, -AffinityData.witherAmount());
            if (!sp.m_150110_().f_35937_) held.m_41774_(1);
            if (d != 0) sp.m_213846_(Component.m_237113_(
                "§c" + d + " affinity §7with §f" + cap(npc) + "§7."));
        }
        // Max bond reached -> one-time reward + special line.
        if (AffinityData.get(sp, npc) >= AffinityData.max()
                && !sp.getPersistentData().m_128471_("seltevan.bond." + npc)) {
            // A per-NPC flag in player data ensures the bond reward is given once.
            sp.getPersistentData().m_128379_("seltevan.bond." + npc, true);
            ItemStack reward = NpcGifts.maxBondReward(npc);
            // An empty reward gives nothing; one that does not fit is dropped at the player.
            if (!reward.m_41619_() && !sp.m_150109_().m_36054_(reward))
                sp.m_36176_(reward, false);
            com.seltevan.mod.event.ProgressData.grant(sp, "npc/first_bond");
            // The all-bonds milestone needs every islander in ProgressData.ISLANDERS at max
            // affinity.
            boolean all = true;
            for (String n : com.seltevan.mod.event.ProgressData.ISLANDERS)
                if (AffinityData.get(sp, n) < AffinityData.max()) { all = false; break; }
            if (all) com.seltevan.mod.event.ProgressData.grant(sp, "milestones/all_bonds");
            return NpcGifts.maxBondLine(npc);
        }
        return null;
    }

    /**
     * Capitalises the first letter only: "lilya" becomes "Lilya", and an empty string stays empty.
     */
    private static String cap(String s) { return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1); }

    /**
     * Maps the nine NPC types to lowercase ids and returns null for any other entity; callers
     * treat null as "not an NPC".
     */
    private static String npcIdOf(Entity e) {
        if (e instanceof VertinEntity) return "vertin";
        if (e instanceof SonettoEntity) return "sonetto";
        if (e instanceof MatildaEntity) return "matilda";
        if (e instanceof DruvisEntity) return "druvis";
        if (e instanceof RegulusEntity) return "regulus";
        if (e instanceof LilyaEntity) return "lilya";
        if (e instanceof SothebyEntity) return "sotheby";
        if (e instanceof NewbabelEntity) return "newbabel";
        if (e instanceof CarbunclewEntity) return "carbunclew";
        return null;
    }

    // ── Progress discovery: inventory items + nearby NPCs ───────────────────
    @SubscribeEvent
    public static void onProgressTick(TickEvent.PlayerTickEvent event) {
        // Filtering to the END phase runs the check once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Runs every 40 ticks of the player's own tick count, about every two seconds, on the
        // server only.
        if (!(event.player instanceof ServerPlayer p) || p.f_19797_ % 40 != 0) return;
        boolean changed = false;
        var inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            // |= keeps changed true once any discovery is new.
            if (!st.m_41619_()) changed |= ProgressData.discoverItem(p, st.m_41720_());
        }
        // Finds other entities whose boxes touch the player's box grown by 16 blocks on each side.
        for (Entity e : p.m_9236_().m_45933_(
                p, p.m_20191_().m_82400_(16.0))) {
            String id = npcIdOf(e);
            if (id != null) changed |= ProgressData.discoverEntity(p, id);
        }
        // Challenge milestones ride this same cheap tick.
        ProgressData.checkChallenges(p);
        // Syncs once per check, and only when something new was found.
        if (changed) ProgressData.sync(p);
    }

    // ── Island fishing loot ─────────────────────────────────────────────────
    @SubscribeEvent
    public static void onIslandFishing(net.minecraftforge.event.entity.player.ItemFishedEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        // Without a hook entity no position is known for the wheel distance check.
        if (event.getHookEntity() == null) return;
        // Every island catch: a faint chance of a key turning up.
        if (level.f_46441_.m_188500_() < 0.0025) {
            event.getDrops().add(new ItemStack(level.f_46441_.m_188499_()
                ? ModItems.KEY_OF_THOUGHT.get() : ModItems.OVERGROWN_KEY.get()));
            event.getEntity().m_213846_(net.minecraft.network.chat.Component.m_237113_(
                "§aThe island's waters surrender a §rkey§a…"));
        }
        // Wheel hook, within ~20 blocks of the occupied seat.
        BlockPos wheel = com.seltevan.mod.block.entity.SpinningWheelSite.get(level).occupiedBy(level, null);
        // No occupied wheel means no hourglass chance.
        if (wheel == null) return;
        // The limit of 400 is the squared distance, i.e. 20 blocks, measured from the hook to a
        // point 3 above the wheel block.
        if (event.getHookEntity().m_20275_(wheel.m_123341_() + 0.5, wheel.m_123342_() + 3, wheel.m_123343_() + 0.5) > 400) return;
        // 0.6% per catch, doubled to 1.2% during an overworld storm; it is rolled separately from
        // the key, so both can drop on one catch.
        double chance = 0.006;
        net.minecraft.server.MinecraftServer server = level.m_7654_();
        ServerLevel overworld = server == null ? null : server.m_129880_(net.minecraft.world.level.Level.f_46428_);
        if (overworld != null && StormMod.StormWeatherHandler.isStormActive(overworld)) chance *= 2.0;
        if (level.f_46441_.m_188500_() < chance) {
            event.getDrops().add(new ItemStack(ModItems.SOUL_HOURGLASS.get()));
            event.getEntity().m_213846_(Component.m_237113_(
                "§5The wheel's tide yields a §6Soul Hourglass§5…"));
        }
    }

    // ── Island monster spawn gate ────────────────────────────────────────────

    /** Cancel world-driven monster spawns on the island unless monster spawning
     *  has been enabled there. */
    @SubscribeEvent
    public static void onIslandSpawn(MobSpawnEvent.FinalizeSpawn event) {
        ServerLevelAccessor acc = event.getLevel();
        // Spawns in any level other than the island are left alone.
        ServerLevel islandLevel = acc.m_6018_();
        if (!islandLevel.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        // IslandControlData flag lifts monster spawning on the island.
        if (IslandControlData.get(islandLevel).isMonsterSpawningEnabled()) return;
        // Only world-driven spawn types are blocked; others, such as spawn eggs or commands, still
        // go through.
        MobSpawnType type = event.getSpawnType();
        boolean worldSpawn = type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION
            || type == MobSpawnType.SPAWNER || type == MobSpawnType.PATROL
            || type == MobSpawnType.REINFORCEMENT;
        if (!worldSpawn) return;
        net.minecraft.world.entity.EntityType<?> entityType = event.getEntity().m_6095_();
        // A mob counts when its type's category is MONSTER or its class extends Monster.
        if (entityType.m_20674_() == MobCategory.MONSTER || event.getEntity() instanceof Monster) {
            event.setSpawnCancelled(true);
        }
    }
}
