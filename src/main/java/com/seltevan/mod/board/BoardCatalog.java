/*
 * Holds a fixed table of quest candidates, each tying a quest type and target id to a dimension
 * id, with a base amount, a per-unit reward and a draw weight. Callers read it by index through
 * size and at, or filter it by a list of unlocked dimension ids through available. The dimension
 * order comes from where each dimension first appears in the table. maskOf and fromMask turn
 * unlocked-dimension lists into an int bitmask and back using that order, so changing which
 * dimension appears first would change what any stored mask means.
 */
package com.seltevan.mod.board;

import java.util.ArrayList;
import java.util.List;

/**
 * What a quest can be about, and where.
 *
 * <p>Each candidate belongs to one dimension, and only candidates from dimensions the player has
 * unlocked can be posted.</p>
 */
public final class BoardCatalog {

	public static final String OVERWORLD = "minecraft:overworld";
	public static final String NETHER = "minecraft:the_nether";
	public static final String END = "minecraft:the_end";
	public static final String ISLAND = "seltevan:island_dim";

	private BoardCatalog() {}

	/** A possible posting, before its amount and reward are scaled. */
	public record Candidate(BoardQuestType type, String target, String dimension, int baseAmount, int rewardPer, int weight) {}

	/**
	 * Row order fixes both the dimension bit order and the order in which weighted draws walk the
	 * pool. Weights are relative within whatever subset is unlocked, and every raid row has a base
	 * amount of 1.
	 */
	private static final Candidate[] ALL = {
			// ── overworld ───────────────────────────────────────────────────────────────────────────
			new Candidate(BoardQuestType.HUNT, "minecraft:zombie", OVERWORLD, 16, 3, 10),
			new Candidate(BoardQuestType.HUNT, "minecraft:skeleton", OVERWORLD, 16, 3, 10),
			new Candidate(BoardQuestType.HUNT, "minecraft:spider", OVERWORLD, 12, 3, 10),
			new Candidate(BoardQuestType.HUNT, "minecraft:creeper", OVERWORLD, 10, 5, 8),
			new Candidate(BoardQuestType.HUNT, "minecraft:drowned", OVERWORLD, 10, 5, 6),
			new Candidate(BoardQuestType.HUNT, "minecraft:pillager", OVERWORLD, 12, 6, 6),
			new Candidate(BoardQuestType.HUNT, "minecraft:witch", OVERWORLD, 6, 10, 4),

			new Candidate(BoardQuestType.GATHER, "minecraft:iron_ingot", OVERWORLD, 24, 4, 10),
			new Candidate(BoardQuestType.GATHER, "minecraft:coal", OVERWORLD, 32, 2, 10),
			new Candidate(BoardQuestType.GATHER, "minecraft:wheat", OVERWORLD, 32, 2, 8),
			new Candidate(BoardQuestType.GATHER, "minecraft:leather", OVERWORLD, 16, 5, 8),
			new Candidate(BoardQuestType.GATHER, "minecraft:diamond", OVERWORLD, 6, 30, 3),
			new Candidate(BoardQuestType.GATHER, "minecraft:amethyst_shard", OVERWORLD, 12, 8, 5),

			new Candidate(BoardQuestType.RAID, "minecraft:village", OVERWORLD, 1, 120, 6),
			new Candidate(BoardQuestType.RAID, "minecraft:pillager_outpost", OVERWORLD, 1, 180, 5),
			new Candidate(BoardQuestType.RAID, "minecraft:ocean_monument", OVERWORLD, 1, 260, 3),
			new Candidate(BoardQuestType.RAID, "minecraft:ancient_city", OVERWORLD, 1, 320, 2),
			new Candidate(BoardQuestType.RAID, "minecraft:mineshaft", OVERWORLD, 1, 140, 5),

			// ── the nether ──────────────────────────────────────────────────────────────────────────
			new Candidate(BoardQuestType.HUNT, "minecraft:blaze", NETHER, 10, 12, 8),
			new Candidate(BoardQuestType.HUNT, "minecraft:wither_skeleton", NETHER, 8, 18, 5),
			new Candidate(BoardQuestType.HUNT, "minecraft:piglin", NETHER, 12, 8, 8),
			new Candidate(BoardQuestType.HUNT, "minecraft:ghast", NETHER, 5, 22, 4),
			new Candidate(BoardQuestType.HUNT, "minecraft:hoglin", NETHER, 8, 12, 6),

			new Candidate(BoardQuestType.GATHER, "minecraft:blaze_rod", NETHER, 10, 14, 6),
			new Candidate(BoardQuestType.GATHER, "minecraft:nether_wart", NETHER, 24, 5, 7),
			new Candidate(BoardQuestType.GATHER, "minecraft:quartz", NETHER, 32, 4, 8),
			new Candidate(BoardQuestType.GATHER, "minecraft:ancient_debris", NETHER, 3, 90, 2),

			new Candidate(BoardQuestType.RAID, "minecraft:fortress", NETHER, 1, 340, 4),
			new Candidate(BoardQuestType.RAID, "minecraft:bastion_remnant", NETHER, 1, 420, 3),

			// ── the end ─────────────────────────────────────────────────────────────────────────────
			new Candidate(BoardQuestType.HUNT, "minecraft:enderman", END, 16, 10, 8),
			new Candidate(BoardQuestType.HUNT, "minecraft:shulker", END, 6, 30, 4),
			new Candidate(BoardQuestType.HUNT, "minecraft:wither", END, 1, 900, 1),

			new Candidate(BoardQuestType.GATHER, "minecraft:ender_pearl", END, 12, 14, 6),
			new Candidate(BoardQuestType.GATHER, "minecraft:chorus_fruit", END, 24, 6, 6),
			new Candidate(BoardQuestType.GATHER, "minecraft:shulker_shell", END, 6, 60, 3),

			new Candidate(BoardQuestType.RAID, "minecraft:end_city", END, 1, 520, 4),

			// ── our own worlds ──────────────────────────────────────────────────────────────────────
			new Candidate(BoardQuestType.GATHER, "seltevan:storm_fragment", ISLAND, 8, 40, 4),
			new Candidate(BoardQuestType.GATHER, "seltevan:euphoria", ISLAND, 3, 120, 3),
	};

	public static int size() {
		return ALL.length;
	}

	public static Candidate at(int index) {
		// An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
		return ALL[index];
	}

	/** Every dimension any posting can refer to, in a stable order. Bit n of the mask means index n. */
	public static String[] dimensions() {
		List<String> out = new ArrayList<>();
		for (Candidate c : ALL) {
			// Only the first occurrence is kept, so this table gives overworld, nether, end,
			// island as indices 0 to 3.
			if (!out.contains(c.dimension())) {
				out.add(c.dimension());
			}
		}
		return out.toArray(new String[0]);
	}

	/**
	 * Unlocked ids that no candidate uses add no bit. For example, unlocked nether and island set
	 * bits 1 and 3, giving a mask of 10.
	 */
	public static int maskOf(List<String> unlocked) {
		String[] all = dimensions();
		int mask = 0;
		// Stopping before bit 31 keeps 1 << i below the sign bit, so any dimension past the 31st
		// gets no bit and cannot be expressed in a mask.
		for (int i = 0; i < all.length && i < 31; i++) {
			if (unlocked.contains(all[i])) {
				mask |= 1 << i;
			}
		}
		return mask;
	}

	/**
	 * Reverses maskOf: a mask of 10 yields nether and island, in table order. Bits with no
	 * matching dimension are ignored.
	 */
	public static List<String> fromMask(int mask) {
		String[] all = dimensions();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < all.length && i < 31; i++) {
			if ((mask & (1 << i)) != 0) {
				out.add(all[i]);
			}
		}
		return out;
	}

	/** Every candidate whose dimension is among the unlocked ones. */
	public static List<Candidate> available(List<String> unlocked) {
		List<Candidate> out = new ArrayList<>();
		for (Candidate c : ALL) {
			// Matching uses String.equals, so ids must match exactly. An empty unlocked list gives
			// an empty result.
			if (unlocked.contains(c.dimension())) {
				out.add(c);
			}
		}
		return out;
	}
}
