package com.seltevan.mod.depth;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.util.FixedPosTeleporter;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Moving between the surface and the Depth of Myth.
 * <ul>
 *   <li>A mural takes you down to depth 10.</li>
 *   <li>Fragments take you down ten more at a time.</li>
 *   <li>Surfacing brings you back to where you came in, or to your spawn.</li>
 * </ul>
 * <p>
 * All trips go through {@link PendingTravel}, which waits for the destination
 * chunk before moving the player.
 */
public final class DepthOfMythTravel {

    /**
     * Game time, in ticks, before which the mural refuses this player; stored in persistent data
     * and set by queueSurface.
     */
    private static final String COOLDOWN_UNTIL = "seltevan.muralCooldownUntil";
    /**
     * Also the minimum gap, in ticks, between two refusal log lines for the same player.
     */
    private static final int COOLDOWN_TICKS = 100; // 5 seconds
    private static final String LAST_REFUSAL_LOG = "seltevan.muralRefusalLogAt";

    private DepthOfMythTravel() {}

    /**
     * A player stepped into the painting: take them down to the sea floor below
     * where they stand.
     */
    static void enterThroughMural(ServerPlayer player, MythMuralEntity mural) {
        // A player already down or with a trip queued is ignored silently, so standing in the
        // mural does not log every tick.
        if (DepthOfMyth.isIn(player.m_9236_())) return; // already down
        if (PendingTravel.isPending(player)) return;

        if (player.m_5833_()) {
            refuse(player, "spectator");
            return;
        }
        if (player.m_20159_()) {
            refuse(player, "riding " + player.m_20202_());
            return;
        }
        // A missing cooldown key reads as 0, so a player who has never surfaced is never held back
        // by it.
        long now = player.m_9236_().m_46467_();
        long cooldownUntil = player.getPersistentData().m_128454_(COOLDOWN_UNTIL);
        if (now < cooldownUntil) {
            refuse(player, "cooldown, " + (cooldownUntil - now) + " ticks left");
            return;
        }

        Direction facing = mural.facing();
        // Worked example: facing east gives a step of (+0.6, 0, 0), so the return point is 0.6
        // blocks out from the player, away from the wall.
        Vec3 destination = player.m_20182_().m_82520_(facing.m_122429_() * 0.6, 0, facing.m_122431_() * 0.6);
        // The collision check moves the player's own box by the same offset, so a partly blocked
        // spot falls back to the player's current position.
        if (!player.m_9236_().m_45756_(player,
                player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_())))) {
            // return point a little out in front of the mural, unless that spot is blocked
            destination = player.m_20182_();
        }

        enter(player, destination, facing.m_122435_(), "mural at " + mural.m_20183_());
    }

    /**
     * Sends someone down to the sea floor below where they stand, remembering
     * the given point and yaw to return them to. Returns true if the trip was
     * queued.
     */
    public static boolean enter(ServerPlayer player, Vec3 destination, float yaw, String via) {
        // Returns false without queueing when the dimension is not loaded, so callers can refund
        // or stay put.
        ServerLevel deep = player.f_8924_.m_129880_(DepthOfMyth.DIMENSION);
        if (deep == null) {
            SelteVanMod.LOGGER.error("[SelteVan] Depth of Myth: dimension {} is not loaded; cannot enter ({})",
                    DepthOfMyth.DIMENSION.m_135782_(), via);
            return false;
        }

        // The sea floor column is the player's own block column; the return point is only used to
        // come back.
        int x = player.m_146903_();
        int z = player.m_146907_();

        boolean accepted = PendingTravel.queue(player, deep, x, z,
                p -> arriveInDepth(p, deep, x, z, destination, yaw, via),
                p -> p.m_5661_(
                        Component.m_237115_("message.seltevan.depth_of_myth.timeout"), true));

        if (accepted) {
            player.m_5661_(
                    Component.m_237115_("message.seltevan.depth_of_myth.pulling"), true);
        }
        return accepted;
    }

    private static void arriveInDepth(ServerPlayer player, ServerLevel deep, int x, int z,
                                      Vec3 fallbackReturn, float fallbackYaw, String via) {
        // Runs later, once the chunk is loaded, so the player's state is checked again instead of
        // trusted from queue time.
        if (DepthOfMyth.isIn(player.m_9236_())) return; // made it down some other way meanwhile

        // The return point is recorded before the dimension change, so it names the dimension the
        // player is leaving.
        DepthProgress.setReturn(player, player.m_9236_().m_46472_(), fallbackReturn, fallbackYaw);

        BlockPos landing = seaFloor(deep, x, z);

        // a real dimension change, so other mods see the travel event
        try {
            player.changeDimension(deep, new FixedPosTeleporter(
                    landing.m_123341_() + 0.5, landing.m_123342_(), landing.m_123343_() + 0.5));
        } catch (RuntimeException e) {
            SelteVanMod.LOGGER.error("[SelteVan] Depth of Myth: changeDimension threw for {} ({})",
                    player.m_36316_().getName(), via, e);
            return;
        }

        // Depth is only set after checking the player really arrived, so a cancelled change leaves
        // depth and the synced value untouched.
        if (!DepthOfMyth.isIn(player.m_9236_())) {
            // changeDimension returned without moving us, most likely cancelled
            // by another mod. Say so rather than setting a depth that is not true.
            SelteVanMod.LOGGER.warn(
                    "[SelteVan] Depth of Myth: {} was sent to {} but is still in {} ({}). "
                            + "Another mod probably cancelled the dimension change "
                            + "(EntityTravelToDimensionEvent).",
                    player.m_36316_().getName(), DepthOfMyth.DIMENSION.m_135782_(),
                    player.m_9236_().m_46472_().m_135782_(), via);
            return;
        }

        SelteVanMod.LOGGER.info("[SelteVan] Depth of Myth: {} entered at {} ({})",
                player.m_36316_().getName(), landing, via);

        // Every mural entry starts at depth 10, whatever depth was recorded before.
        DepthProgress.setDepth(player, 10);
        arrivalEffects(player);
    }

    private static void refuse(ServerPlayer player, String why) {
        long now = player.m_9236_().m_46467_();
        long last = player.getPersistentData().m_128454_(LAST_REFUSAL_LOG);
        // Worked example: a refusal at tick 1000 and another at tick 1050 is silent, but one at
        // tick 1100 is logged again.
        if (now - last < COOLDOWN_TICKS) return; // log frequently-touched mural once per 5 seconds
        player.getPersistentData().m_128356_(LAST_REFUSAL_LOG, now);
        SelteVanMod.LOGGER.info("[SelteVan] Depth of Myth: {} touched a mural but was not taken in: {}",
                player.m_36316_().getName(), why);
    }

    // --- descending by item ---------------------------------------------------

    /**
     * Fragments needed to sink from the given depth: goes linearly from the
     * configured top cost at depth 10 to the floor cost at depth 90, clamped.
     */
    public static int sinkCost(int fromDepth) {
        int top = SelteVanCommonConfig.DEPTH_FRAGMENTS_TOP.get();
        int floor = SelteVanCommonConfig.DEPTH_FRAGMENTS_FLOOR.get();
        // Worked example: top 2, floor 10, depth 50 gives f = 0.5 and a cost of round(2 + 8 * 0.5)
        // = 6.
        float f = (fromDepth - 10) / 80f; // 0 at depth 10, 1 at depth 90
        // Clamping keeps depths outside 10 to 90 at the top or floor cost; a floor below top makes
        // the cost fall with depth.
        return Math.round(top + (floor - top) * Math.max(0f, Math.min(1f, f)));
    }

    /**
     * Sinks the player ten deeper, landing on the sea floor the configured
     * distance away in a random direction. {@code refund} runs if the trip
     * times out or the player is no longer where the request left them.
     */
    public static boolean sink(ServerPlayer player, Runnable refund) {
        // Callers only use this from inside the depth, so the current level is taken to be the
        // deep dimension.
        ServerLevel deep = (ServerLevel) player.m_9236_();
        // The depth at queue time, compared on arrival to catch a trip that was overtaken.
        int before = DepthProgress.depth(player);

        double angle = player.m_217043_().m_188500_() * Math.PI * 2;
        int distance = SelteVanCommonConfig.DEPTH_SINK_DISTANCE.get();
        // Worked example: distance 32 and angle 0 moves x by +32 and z by 0; rounding can make a
        // diagonal step a block short or long.
        int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * distance);
        int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * distance);

        boolean accepted = PendingTravel.queue(player, deep, x, z, p -> {
            boolean sameLeg = DepthOfMyth.isIn(p.m_9236_()) && DepthProgress.depth(p) == before;
            if (!sameLeg) {
                // They left the depth or changed depth while we waited. Refund
                // rather than granting depth that was never earned.
                refund.run();
                return;
            }
            BlockPos landing = seaFloor(deep, x, z);
            int to = before + 10;
            p.m_8999_(deep, landing.m_123341_() + 0.5, landing.m_123342_(), landing.m_123343_() + 0.5,
                    p.m_146908_(), p.m_146909_());
            // Resets fall distance so a drop onto the floor does no damage.
            p.f_19789_ = 0;
            DepthProgress.setDepth(p, to);
            arrivalEffects(p);
        }, p -> {
            refund.run();
            p.m_5661_(
                    Component.m_237115_("message.seltevan.depth_of_myth.timeout"), true);
        });

        if (accepted)
            player.m_5661_(
                    Component.m_237115_("message.seltevan.depth_of_myth.pulling"), true);
        return accepted;
    }

    // --- coming back up -------------------------------------------------------

    /**
     * Brings the player back up to their recorded return point, or to their
     * respawn point if there is none.
     *
     * @param fromDeath   the player need not still be in the depth, and no
     *                    "rising" message is shown.
     * @param refund      runs if the trip does not happen.
     */
    public static boolean surface(ServerPlayer player, boolean fromDeath, Runnable refund) {
        ResourceKey<Level> returnDim = DepthProgress.returnDim(player);
        // A recorded dimension that is no longer loaded is treated the same as no return point.
        ServerLevel from = returnDim == null ? null : player.f_8924_.m_129880_(returnDim);

        if (from == null) {
            // No usable return point: fall back to the respawn point, or the world spawn.
            ServerLevel spawnLevel = player.f_8924_.m_129880_(player.m_8963_());
            ServerLevel dest = spawnLevel != null ? spawnLevel : player.f_8924_.m_129783_();
            // The respawn dimension is used when it exists, but with no respawn position the world
            // spawn position is used in it.
            net.minecraft.core.BlockPos spawn = player.m_8961_() != null
                    ? player.m_8961_()
                    : dest.m_220360_();
            return queueSurface(player, dest, spawn.m_123341_(), spawn.m_123343_(), fromDeath, refund,
                    // ground height is looked up once the chunk is there
                    () -> Vec3.m_82539_(
                            dest.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn)),
                    player.m_146908_());
        }

        // Return coordinates are floored to pick the chunk to wait for; the exact point is still
        // used for the landing.
        Vec3 back = DepthProgress.returnPos(player);
        int x = (int) Math.floor(back.f_82479_);
        int z = (int) Math.floor(back.f_82481_);
        return queueSurface(player, from, x, z, fromDeath, refund, () -> back, DepthProgress.returnYaw(player));
    }

    private static boolean queueSurface(ServerPlayer player, ServerLevel dest, int x, int z, boolean fromDeath,
                                        Runnable refund, Supplier<Vec3> where, float yaw) {
        // Both trip outcomes, arrival and timeout, run refund on failure, so a caller's payment is
        // returned once either way.
        boolean accepted = PendingTravel.queue(player, dest, x, z, p -> {
            // A normal trip up only happens if they are still in the depth;
            // otherwise they get their Fragment back.
            if (!fromDeath && !DepthOfMyth.isIn(p.m_9236_())) {
                refund.run();
                return;
            }
            // worked out now, once the chunk is there
            Vec3 landing = where.get();

            // keeps the mural from taking them straight back down
            p.getPersistentData().m_128356_(COOLDOWN_UNTIL, dest.m_46467_() + COOLDOWN_TICKS);

            // changeDimension is only used across dimensions; the teleport below places the player
            // exactly, with the recorded yaw.
            if (p.m_9236_() != dest) {
                p.changeDimension(dest, new FixedPosTeleporter(landing.f_82479_, landing.f_82480_, landing.f_82481_));
            }
            p.f_8906_.m_9774_(landing.f_82479_, landing.f_82480_, landing.f_82481_, yaw, 0.0F);
            p.f_19789_ = 0;

            // Set after the move, so the sync sees the player outside the depth and sends 0.
            DepthProgress.setDepth(p, 0);

            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12278_,
                    SoundSource.PLAYERS, 0.8F, 1.2F);
        }, p -> {
            refund.run();
            p.m_5661_(
                    Component.m_237115_("message.seltevan.depth_of_myth.timeout"), true);
        });

        if (accepted && !fromDeath)
            player.m_5661_(
                    Component.m_237115_("message.seltevan.depth_of_myth.rising"), true);
        return accepted;
    }

    private static BlockPos seaFloor(ServerLevel deep, int x, int z) {
        // top of the ocean floor heightmap in this column
        int y = deep.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z);
        // A heightmap at or just above the bottom of the world means an empty column.
        if (y <= deep.m_141937_() + 1) {
            // no floor here: land at sea level rather than the bottom of the world
            SelteVanMod.LOGGER.warn("[SelteVan] Depth of Myth: no sea floor at {} {} (heightmap {}); landing at sea level instead",
                    x, z, y);
            y = deep.m_5736_();
        }
        return new BlockPos(x, y, z);
    }

    private static void arrivalEffects(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 50, 0, false, false, false));
        player.m_6330_(SoundEvents.f_11777_, SoundSource.PLAYERS, 1.0F, 0.6F);
        player.m_6330_(SoundEvents.f_12537_, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    // --- the floor --------------------------------------------------------------

    /** Shown when the player is already at the floor. */
    static Component floorMessage() {
        return Component.m_237115_("message.seltevan.depth_of_myth.floor");
    }
}
