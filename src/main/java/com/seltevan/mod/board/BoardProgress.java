/*
 * Stores each player's quest progress and claim flags as two compound tags in the player's
 * persistent data. Progress is keyed by quest key, and claims are keyed by year plus quest key.
 * add accumulates credit up to a cap, and markClaimed sets the flag and carries only the surplus
 * forward.
 */
package com.seltevan.mod.board;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * What a player has done toward board quests, and which ones they have claimed.
 *
 * <p>Progress is keyed by posting key rather than by list position.</p>
 */
public final class BoardProgress {

	private static final String PROGRESS = "seltevan.board.progress";
	private static final String CLAIMED = "seltevan.board.claimed";

	private BoardProgress() {}

	/**
	 * The first read creates and stores an empty compound, so even readers leave the tag in place.
	 */
	private static CompoundTag tag(Player player, String which) {
		CompoundTag data = player.getPersistentData();
		if (!data.m_128441_(which)) {
			data.m_128365_(which, new CompoundTag());
		}
		return data.m_128469_(which);
	}

	public static int count(Player player, BoardQuest quest) {
		return countByKey(player, quest.key());
	}

	public static int countByKey(Player player, String key) {
		return Math.max(0, tag(player, PROGRESS).m_128451_(key));
	}

	public static void add(ServerPlayer player, String key, int amount) {
		if (amount <= 0 || key == null || key.isEmpty()) {
			return;
		}

		CompoundTag t = tag(player, PROGRESS);

		// The sum is widened to long so it cannot overflow before the cap. A stored 999,990 plus
		// 20 gives 1,000,010, which is clamped to 1,000,000.
		long now = (long) Math.max(0, t.m_128451_(key)) + amount;
		t.m_128405_(key, (int) Math.min(1_000_000L, now));

		player.getPersistentData().m_128365_(PROGRESS, t);
	}

	public static boolean isComplete(Player player, BoardQuest quest) {
		return count(player, quest) >= quest.amount();
	}

	public static boolean isClaimed(Player player, int year, BoardQuest quest) {
		// A missing claim key reads as false.
		return tag(player, CLAIMED).m_128471_(year + "/" + quest.key());
	}

	public static void markClaimed(ServerPlayer player, int year, BoardQuest quest) {
		CompoundTag c = tag(player, CLAIMED);
		c.m_128379_(year + "/" + quest.key(), true);
		player.getPersistentData().m_128365_(CLAIMED, c);

		// keep only what went beyond the required amount
		CompoundTag p = tag(player, PROGRESS);
		// With 20 counted toward a quest needing 16, 4 remain after claiming.
		p.m_128405_(quest.key(), Math.max(0, count(player, quest) - quest.amount()));
		player.getPersistentData().m_128365_(PROGRESS, p);
	}

	public static void wipe(ServerPlayer player) {
		player.getPersistentData().m_128365_(PROGRESS, new CompoundTag());
		player.getPersistentData().m_128365_(CLAIMED, new CompoundTag());
	}
}
