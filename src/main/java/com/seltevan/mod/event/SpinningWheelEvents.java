package com.seltevan.mod.event;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.block.SpinningWheelBlock;
import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;
import com.seltevan.mod.block.entity.SpinningWheelSite;
import com.seltevan.mod.entity.IslandFollower;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event hooks for the spinning wheel.
 *
 * Owns three global hooks:
 *
 *   - {@link PlayerEvent.PlayerLoggedInEvent} / {@link PlayerEvent.PlayerChangedDimensionEvent}
 *     -- re-tell the wheel site to the arriving player via
 *     {@link SpinningWheelSite#tell(ServerPlayer)}.
 *   - {@link TickEvent.LevelTickEvent} (server-side, every 10 ticks) --
 *     recompute whether any non-spectator player in {@link DimensionPortalBlock#ISLAND_DIM}
 *     is currently carrying the Wheel of Life, and flip the placed
 *     {@link SpinningWheelBlock}'s LIT blockstate to match.
 *   - {@link LivingDeathEvent} -- if the dying entity is a player or an
 *     {@link IslandFollower}, call
 *     {@code mournInLevel(level, now)} for every level on the server.
 */
@Mod.EventBusSubscriber(modid = "seltevan")
public final class SpinningWheelEvents {

    /** Cadence for re-evaluating the lit state, in ticks. */
    private static final int LAMP_CHECK_TICKS = 10;

    private SpinningWheelEvents() {}

    // ----- Subscriber lifecycle -----------------------------------------

    /** On login, push the wheel site to this specific player. */
    @SubscribeEvent
    public static void onJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        SpinningWheelSite.tell(sp);
    }

    /** Cross-dimension hop re-tells the wheel site. */
    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        SpinningWheelSite.tell(sp);
    }

    // ----- Wheel-of-Life lamp state flip --------------------------------

    /**
     * Once per {@link #LAMP_CHECK_TICKS} ticks in the island dimension,
     * evaluate whether any non-spectator player there is currently carrying
     * the Wheel of Life. If the answer differs from the placed block's
     * {@link SpinningWheelBlock#LIT} state, flip the blockstate.
     *
     * The flip uses flag 2 (update clients) so the blockstate change reaches
     * connected clients without re-running neighbor updates.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        // Only the island dimension holds the wheel; most ticks are skipped
        // via the LAMP_CHECK_TICKS modulo.
        if (!level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        // Runs at most once every LAMP_CHECK_TICKS ticks of game time, so the lit state can lag a
        // pickup or drop by up to 9 ticks.
        if (level.m_46467_() % LAMP_CHECK_TICKS != 0L) return;

        // A null position means no wheel site is recorded for this level, so there is nothing to
        // light.
        BlockPos wheelPos = SpinningWheelSite.get(level).occupiedBy(level, null);
        if (wheelPos == null) return;
        // Skips unloaded positions so the check never forces a chunk load just to read the wheel's
        // state.
        if (!level.m_46749_(wheelPos)) return;
        BlockState state = level.m_8055_(wheelPos);
        if (!(state.m_60734_() instanceof SpinningWheelBlock)) {
            // Block was broken or replaced; don't set state on a non-wheel block.
            return;
        }

        // Starts unlit; one qualifying player is enough to light the wheel, so the loop stops at
        // the first match.
        boolean shouldLit = false;
        for (ServerPlayer p : level.m_6907_()) {
            // Spectators never light the wheel, even when they hold the Wheel of Life.
            if (p.m_5833_()) continue;
            if (SpinningWheelBlock.holdsWheelOfLife(p)) {
                shouldLit = true;
                break;
            }
        }

        boolean currentLit = state.m_61143_(SpinningWheelBlock.LIT);
        // Writes only on a real change, so a steady state sends nothing to clients.
        if (currentLit != shouldLit) {
            // Flag 2: send the new state to clients only.
            level.m_7731_(wheelPos, state.m_61124_(SpinningWheelBlock.LIT, shouldLit), 2);
        }
    }

    // ----- Mourning hook ------------------------------------------------

    /**
     * On any player or island follower death, let every level's wheels
     * mourn, anchored to the dying entity's game time.
     *
     * Only fires server-side.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        Entity dying = event.getEntity();
        // Client-side deaths are ignored, so mourning runs once, on the server only.
        if (dying.m_9236_().m_5776_()) return;
        if (!(dying instanceof Player) && !(dying instanceof IslandFollower)) return;
        MinecraftServer server = dying.m_20194_();
        if (server == null) return;
        // The time comes from the dying entity's own level and is passed unchanged to every level,
        // even though other levels may have a different game time.
        long now = dying.m_9236_().m_46467_();
        // Every loaded level gets the call, not just the level where the death happened.
        for (Level lvl : server.m_129785_()) {
            SpinningWheelBlockEntity.mournInLevel(lvl, now);
        }
    }
}
