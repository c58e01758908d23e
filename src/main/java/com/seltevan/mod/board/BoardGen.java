package com.seltevan.mod.board;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one player's board for one year from every candidate they have unlocked.
 *
 * <p>The board depends only on the seed, the unlocked dimensions and the settings: the same
 * inputs always give the same board.</p>
 */
public final class BoardGen {

	public static final int MIN_POSTINGS = 5;
	public static final int MAX_POSTINGS = 10;
	public static final int ABSOLUTE_MAX_POSTINGS = 30;

	public static final int REWARD_PERCENT = 100;

	private BoardGen() {}

	/** The generator's tunable limits, clamped to sane values on construction. */
	public record Settings(int minPostings, int maxPostings, int rewardPercent) {
		public static final Settings DEFAULT = new Settings(MIN_POSTINGS, MAX_POSTINGS, REWARD_PERCENT);

		public Settings {
			// At least one posting, and the maximum is raised to the minimum if set below it.
			minPostings = Math.max(1, minPostings);
			maxPostings = Math.max(minPostings, maxPostings);
			rewardPercent = Math.max(0, rewardPercent);
		}
	}

	/** An integer hash that behaves, well enough for this. */
	private static int mix(long a, int b, int c) {
		// Folds both halves of the 64-bit seed in; the b and c arguments separate the count roll,
		// each slot's pick and each slot's amount roll.
		int h = ((int) (a ^ (a >>> 32))) * 0x27d4eb2d; // cheap integer mixing
		h ^= (b - 0x61c88647) * 0x85ebca6b;
		h ^= (c + 0x165667B1) * 0xc2b2ae35;
		h ^= h >>> 15;
		h *= 0x2545f491;
		h ^= h >>> 13;
		// Clearing the sign bit keeps the result non-negative, so the % operations that follow
		// stay in range.
		return h & 0x7fff_ffff;
	}

	/** The year is part of the seed so next year's board is a fresh draw, not last year's reshuffled. */
	public static long seedFor(int year, long personalKey) {
		// Year 3 with key 0 gives 3 << 20 = 3145728; key bits at 20 and above are mixed with the
		// year rather than kept apart.
		return (((long) year) << 20) ^ personalKey;
	}

	/**
	 * How many postings this board has: a roll between the configured minimum and maximum,
	 * never more than there are candidates.
	 *
	 * @param available how many distinct postings exist at all
	 */
	public static int count(long seed, int available, Settings cfg) {
		// An empty pool gives an empty board whatever the settings.
		if (available <= 0) {
			return 0;
		}

		int span = cfg.maxPostings() - cfg.minPostings() + 1;
		// With defaults span is 6, so want runs from 5 to 10.
		int want = cfg.minPostings() + mix(seed, 0, 0) % span;

		return Math.min(want, available);
	}

	/**
	 * What is posted this year, for a player who has unlocked these dimensions.
	 *
	 * <p>Drawn by weight, without putting the same quest up twice.</p>
	 */
	public static List<BoardQuest> board(long seed, List<String> unlocked) {
		return board(seed, unlocked, Settings.DEFAULT);
	}

	public static List<BoardQuest> board(long seed, List<String> unlocked, Settings cfg) {
		List<BoardCatalog.Candidate> pool = BoardCatalog.available(unlocked);
		int n = count(seed, pool.size(), cfg);

		List<BoardQuest> out = new ArrayList<>(n);
		// Marks pool indexes already posted, so no candidate appears twice on one board.
		boolean[] taken = new boolean[pool.size()];

		for (int i = 0; i < n; i++) {
			int pick = weightedPick(seed, i, pool, taken);
			// Only reached once every candidate is taken, which count() already prevents; kept as
			// a guard.
			if (pick < 0) {
				break;
			}
			taken[pick] = true;
			out.add(posting(seed, i, pool.get(pick), cfg));
		}

		return out;
	}

	/** Returns the index of the chosen candidate, or -1 if nothing is left. */
	private static int weightedPick(long seed, int slot, List<BoardCatalog.Candidate> pool, boolean[] taken) {
		int total = 0;
		for (int i = 0; i < pool.size(); i++) {
			if (!taken[i]) {
				// Must match the weight used in the second loop, or rolls would land past the last
				// candidate.
				total += Math.max(1, pool.get(i).weight());
			}
		}
		if (total <= 0) {
			return -1;
		}

		// A roll of r lands on the first untaken candidate whose running weight sum passes r; with
		// weights 10, 10, 12 a roll of 15 picks the second.
		int roll = mix(seed, slot, 1) % total;
		for (int i = 0; i < pool.size(); i++) {
			if (taken[i]) {
				continue;
			}
			roll -= Math.max(1, pool.get(i).weight());
			if (roll < 0) {
				return i;
			}
		}
		// the roll picked nothing: take the first one that is left
		for (int i = 0; i < pool.size(); i++) {
			if (!taken[i]) {
				return i;
			}
		}
		return -1;
	}

	private static BoardQuest posting(long seed, int slot, BoardCatalog.Candidate c, Settings cfg) {
		// wanting a bit more or a bit less of something, decided per seed
		int swing = 75 + (mix(seed, slot, 2) % 51); // 75%..125%
		// Base 16 at 75% gives 12; the result is then held within the type's limits.
		int amount = Math.max(1, (c.baseAmount() * swing) / 100);
		amount = Math.max(c.type().minAmount(), Math.min(c.type().maxAmount(), amount));

		// a raid is always a single visit
		if (c.type() == BoardQuestType.RAID) {
			amount = 1;
		}

		// 0 pays nothing at all, 100 the catalog's price, anything else scales it
		long reward = (long) amount * c.rewardPer() * cfg.rewardPercent() / 100L;
		// Any positive percentage pays at least 1 even when rounding gives 0, and the result is
		// capped to fit an int.
		int paid = cfg.rewardPercent() == 0 ? 0 : (int) Math.max(1L, Math.min(Integer.MAX_VALUE, reward));

		return new BoardQuest(c.type(), c.target(), c.dimension(), amount, paid);
	}
}
