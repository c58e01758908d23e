package com.seltevan.mod.board;

import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.year.YearData;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/**
 * One board, one place to read it.
 *
 * <p>The board is generated from the year, the dimensions the player has seen,
 * the number of shares it scales for and the board config.
 */
public final class BoardService {

    private BoardService() {}

    /** Year for this player; 1999 when no server is available. */
    public static int year(Player player) {
        MinecraftServer server = player.m_20194_();
        return server == null ? 1999 : YearData.get(server).year();
    }

    /** Per-player seed key, or {@code 0} for a shared board. */
    public static long personalKey(Player player) {
        // With the personal option off every player gets key 0, so all seeds for a year match and
        // everyone shares one board.
        if (!SelteVanCommonConfig.BOARD_PERSONAL.get()) return 0L;
        // Only the low 64 bits of the UUID feed the seed.
        return player.m_20148_().getLeastSignificantBits();
    }

    /** Board settings from config for a single share. */
    public static BoardGen.Settings settings() {
        return settings(1);
    }

    /** Board settings from config, scaled by the number of players and capped at 30. */
    public static BoardGen.Settings settings(int players) {
        // Zero or negative player counts still scale as one share.
        int share = Math.max(1, players);
        // Scaling happens before the cap: with BOARD_MIN 4 and BOARD_MAX 8 for five shares, 20 and
        // 40 become 20 and 30.
        int min = SelteVanCommonConfig.BOARD_MIN.get() * share;
        int max = SelteVanCommonConfig.BOARD_MAX.get() * share;
        return new BoardGen.Settings(
                Math.min(min, 30), Math.min(max, 30),
                SelteVanCommonConfig.BOARD_REWARD_PERCENT.get());
    }

    /**
     * How many players the board scales for: the peak player count recorded in
     * {@link YearData}, or 1 when no server is available.
     */
    public static int shares(Player player) {
        MinecraftServer server = player.m_20194_();
        // Uses the recorded peak rather than who is online now, so the board does not shrink when
        // players log off.
        return server == null ? 1 : YearData.get(server).peakPlayers();
    }

    /**
     * Convenience: the board for {@code player} now. {@code year} is read from
     * {@link YearData}; {@code dimensionMask} comes from {@link #dimensionMask}.
     */
    public static List<BoardQuest> board(Player player) {
        return board(year(player), dimensionMask(player), player);
    }

    /** Catalog mask built from the dimensions this player has seen. */
    public static int dimensionMask(Player player) {
        return BoardCatalog.maskOf(DimensionVisits.seen(player));
    }

    /** Lower-level entry: build the board from explicit inputs. */
    public static List<BoardQuest> board(int year, int dimensionMask, int shares, Player player) {
        // The seed depends only on year and personal key; dimensions and shares change the pool
        // and counts, not the seed.
        long seed = BoardGen.seedFor(year, personalKey(player));
        return BoardGen.board(seed, BoardCatalog.fromMask(dimensionMask), settings(shares));
    }

    /** Lower-level entry; scales by the player's current shares. */
    public static List<BoardQuest> board(int year, int dimensionMask, Player player) {
        return board(year, dimensionMask, shares(player), player);
    }
}
