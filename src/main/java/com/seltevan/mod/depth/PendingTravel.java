package com.seltevan.mod.depth;

import com.seltevan.mod.SelteVanMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds a player's trip until the chunks around the destination are loaded.
 * The destination is kept ticketed and polled once per server tick; the trip
 * runs its ready callback once the chunks are present, or its timeout callback
 * after {@link #TIMEOUT_TICKS}.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PendingTravel {
    private PendingTravel() {
    }

    /**
     * Tickets of this type carry a 300-tick lifetime and are ordered by the packed chunk position.
     */
    private static final TicketType<ChunkPos> TICKET = TicketType.m_9465_(
            "seltevan_depth_travel", Comparator.comparingLong(ChunkPos::m_45588_), 300);
    private static final int TICKET_RADIUS = 2;
    /**
     * One minute at 20 ticks a second.
     */
    private static final int TIMEOUT_TICKS = 20 * 60;

    private record Trip(ServerLevel level, ChunkPos center, int startTick, Consumer<ServerPlayer> onReady,
                        Consumer<ServerPlayer> onTimeout) {
    }

    /**
     * Plain HashMap: only touched from the server thread, one trip per player UUID.
     */
    private static final Map<UUID, Trip> TRIPS = new HashMap<>();

    public static boolean isPending(Player player) {
        return TRIPS.containsKey(player.m_20148_());
    }

    /**
     * Queue a trip to the chunk holding the given block coordinates. Returns
     * false if the player already has a trip pending.
     */
    public static boolean queue(ServerPlayer player, ServerLevel level, int x, int z,
                                Consumer<ServerPlayer> onReady, Consumer<ServerPlayer> onTimeout) {
        if (isPending(player)) {
            return false;
        }
        // Block to chunk coordinates; the arithmetic shift floors negatives, so x = -1 lands in
        // chunk -1.
        ChunkPos center = new ChunkPos(x >> 4, z >> 4);
        ServerChunkCache cache = level.m_7726_();
        // Radius 2 covers more than the 3x3 ring that loaded() checks.
        cache.m_8387_(TICKET, center, TICKET_RADIUS, center);
        TRIPS.put(player.m_20148_(), new Trip(level, center, player.f_8924_.m_129921_(),
                onReady, onTimeout));
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Polls once per tick, at the end phase only; an empty map costs nothing.
        if (event.phase != TickEvent.Phase.END || TRIPS.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        // Walk a copy so finished trips can be removed, and callbacks may queue trips, meanwhile.
        Iterator<Map.Entry<UUID, Trip>> it = new ArrayList<>(TRIPS.entrySet()).iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Trip> entry = it.next();
            Trip trip = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // A player who logged off loses the trip silently; neither callback runs.
            if (player == null) {
                TRIPS.remove(entry.getKey());
                continue;
            }
            // Renew the ticket each tick so it does not expire while waiting.
            ChunkPos center = trip.center();
            trip.level().m_7726_().m_8387_(TICKET, center, TICKET_RADIUS, center);
            if (loaded(trip.level(), center)) {
                // Removed before the callback, so a callback may queue a fresh trip without it
                // being wiped.
                TRIPS.remove(entry.getKey());
                trip.onReady().accept(player);
            } else if (server.m_129921_() - trip.startTick() > TIMEOUT_TICKS) {
                TRIPS.remove(entry.getKey());
                SelteVanMod.LOGGER.warn(
                        "[SelteVan] Depth of Myth: {}'s trip to {} in {} timed out after {} ticks",
                        player.m_36316_().getName(), center,
                        trip.level().m_46472_().m_135782_(), TIMEOUT_TICKS);
                trip.onTimeout().accept(player);
            }
        }
    }

    /** Whether the 3x3 block of chunks round {@code center} is loaded. */
    private static boolean loaded(ServerLevel level, ChunkPos center) {
        ServerChunkCache cache = level.m_7726_();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // A null from the cache means the chunk is not yet present, so the trip waits
                // another tick.
                if (cache.m_7131_(center.f_45578_ + dx, center.f_45579_ + dz) == null) {
                    return false;
                }
            }
        }
        return true;
    }
}
