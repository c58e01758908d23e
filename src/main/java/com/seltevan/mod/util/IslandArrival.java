package com.seltevan.mod.util;

import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.event.IslandControlData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Where players touch down when sent to the island. Three layers, checked in order:
 *
 * <ol>
 *   <li><b>Personal warp pad</b>: the player's own Suitcase Warp Pad, remembered per player.</li>
 *   <li><b>Shared warp pad</b>: the single world-level pad ({@link SelteVanCommonConfig#ISLAND_SHARED_PAD}).</li>
 *   <li><b>Fallback</b>: the fixed dock position.</li>
 * </ol>
 *
 * <p>Live pads also need two passable blocks above them; otherwise the player gets a status line and
 * lands elsewhere.</p>
 */
public final class IslandArrival {

    /** Fallback landing position at the dock. */
    public static final double DEFAULT_X = 70.5;
    /**
     * The dock fallback is not checked for standing room or a pad.
     */
    public static final double DEFAULT_Y = 171.0;
    public static final double DEFAULT_Z = 57.5;

    /**
     * These keys sit in the player's persistent data, so the pad is remembered across sessions.
     */
    private static final String KEY_SET = "seltevan.arrivalSet";
    private static final String KEY_X = "seltevan.arrivalX";
    private static final String KEY_Y = "seltevan.arrivalY";
    private static final String KEY_Z = "seltevan.arrivalZ";

    private IslandArrival() {}

    public static void set(ServerPlayer player, BlockPos pos) {
        CompoundTag nbt = player.getPersistentData();
        nbt.m_128379_(KEY_SET, true);
        nbt.m_128405_(KEY_X, pos.m_123341_());
        nbt.m_128405_(KEY_Y, pos.m_123342_());
        nbt.m_128405_(KEY_Z, pos.m_123343_());
    }

    public static void clear(ServerPlayer player) {
        // Only the flag is reset; the stale coordinates stay behind but are ignored while the flag
        // is false.
        player.getPersistentData().m_128379_(KEY_SET, false);
    }

    public static boolean hasPad(ServerPlayer player) {
        return player.getPersistentData().m_128471_(KEY_SET);
    }

    /** The remembered personal-pad position, or null. */
    public static BlockPos storedPos(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.m_128471_(KEY_SET)) return null;
        // Coordinates are block positions; the half-block centering is added only in teleporter.
        return new BlockPos(nbt.m_128451_(KEY_X), nbt.m_128451_(KEY_Y), nbt.m_128451_(KEY_Z));
    }

    /**
     * The player's remembered pad if it is still a warp pad with room to stand on — null otherwise.
     */
    public static BlockPos livePad(ServerPlayer player, ServerLevel island) {
        return liveAt(storedPos(player), island);
    }

    /**
     * The shared warp pad, if enabled, set and still a valid, accessible warp pad — null otherwise. Used as
     * the second layer {@link #teleporter} consults before the fallback.
     */
    public static BlockPos liveSharedPad(ServerLevel island) {
        if (!SelteVanCommonConfig.ISLAND_SHARED_PAD.get()) return null;
        return liveAt(IslandControlData.get(island).getSharedArrivalPos(), island);
    }

    /**
     * {@code pos} if it is a warp pad with room to stand on — null otherwise. Loads the chunk first.
     */
    private static BlockPos liveAt(BlockPos pos, ServerLevel island) {
        if (pos == null) return null;
        // Loads the chunk, so a pad in an unloaded chunk is still found rather than read as
        // missing.
        island.m_46745_(pos); // load the chunk before reading the block
        if (!island.m_8055_(pos).m_60713_(ModBlocks.SUITCASE_WARP_PAD.get())) return null;
        if (!standingRoom(island, pos)) return null;
        return pos;
    }

    /**
     * True when the two blocks above {@code pad} have no collision shape (room for the body).
     */
    private static boolean standingRoom(ServerLevel island, BlockPos pad) {
        for (int dy = 1; dy <= 2; dy++) {
            BlockPos p = pad.m_6630_(dy);
            // Uses collision shape, not air, so grass, torches and other blocks with no collision
            // still count as room.
            if (!island.m_8055_(p).m_60812_(island, p).m_83281_()) return false;
        }
        return true;
    }

    /**
     * Resolve where the player lands on the island, in priority order: personal pad → shared pad → fallback
     * dock position. A blocked personal pad falls through to the shared pad rather than the fallback.
     */
    public static FixedPosTeleporter teleporter(ServerPlayer player, ServerLevel island) {
        BlockPos live = livePad(player, island);
        // Centered on the block and one above the pad's base, so the player stands on top of the
        // pad.
        if (live != null) return new FixedPosTeleporter(live.m_123341_() + 0.5, live.m_123342_() + 1.0, live.m_123343_() + 0.5);
        // The flag is set but the pad is not live: either it is blocked or it has been removed.
        if (hasPad(player)) {
            // Tell the player why their pad was skipped; forget it if the pad block is gone.
            BlockPos stored = storedPos(player);
            // A blocked pad is kept for next time; only a missing pad block clears the stored
            // position.
            boolean stillThere = stored != null
                    && island.m_8055_(stored).m_60713_(ModBlocks.SUITCASE_WARP_PAD.get());
            if (!stillThere) clear(player);
            player.m_213846_(Component.m_237113_(stillThere
                    ? "\u00A75[Timekeeper] \u00A7rYour warp pad is blocked. \u00A78Landing at the dock this time."
                    : "\u00A75[Timekeeper] \u00A7rYour warp pad is gone. \u00A78Landing at the dock."));
        }
        BlockPos shared = liveSharedPad(island);
        // A personal pad that fails still falls through to the shared pad, even though the message
        // mentions the dock.
        if (shared != null) return new FixedPosTeleporter(shared.m_123341_() + 0.5, shared.m_123342_() + 1.0, shared.m_123343_() + 0.5);
        return new FixedPosTeleporter(DEFAULT_X, DEFAULT_Y, DEFAULT_Z);
    }
}
