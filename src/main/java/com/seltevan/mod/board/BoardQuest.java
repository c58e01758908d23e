package com.seltevan.mod.board;

/**
 * One posting on this year's board: a specific job in a specific place.
 *
 * <p>These are derived, not stored: the board is generated from the year, the player and what
 * they have unlocked, so regenerating it gives the same postings.</p>
 */
public record BoardQuest(BoardQuestType type, String target, String dimension, int amount, int reward) {

	/** Stable across regenerations within a year: this is what progress is keyed by. */
	public String key() {
		return key(type, dimension, target);
	}

	public static String key(BoardQuestType type, String dimension, String target) {
		// For example "hunt/minecraft:overworld/minecraft:zombie".
		return type.id() + "/" + dimension + "/" + target;
	}
}
