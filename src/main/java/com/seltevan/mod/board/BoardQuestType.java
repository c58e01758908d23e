package com.seltevan.mod.board;

/**
 * The min and max clamp the scaled amount of every posting of that type.
 */
public enum BoardQuestType {

	/** Stand inside a specific structure. */
	RAID("raid", 1, 1),

	/** Pick up, craft or smelt a number of an item. */
	GATHER("gather", 8, 64),

	/** Kill a number of a given mob. */
	HUNT("hunt", 4, 32);

	private final String id;
	private final int minAmount;
	private final int maxAmount;

	BoardQuestType(String id, int minAmount, int maxAmount) {
		this.id = id;
		this.minAmount = minAmount;
		this.maxAmount = maxAmount;
	}

	public String id() {
		return id;
	}

	public int minAmount() {
		return minAmount;
	}

	public int maxAmount() {
		return maxAmount;
	}

	/**
	 * Returns null for an unknown id.
	 */
	public static BoardQuestType byId(String id) {
		for (BoardQuestType t : values()) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}
}
