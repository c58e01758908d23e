package com.seltevan.mod.critter;

/**
 * What a critter is currently told to do by its owner.
 *
 * <p>Modes are stored per critter and set by the whistle.
 */
public enum CritterMode {

    /** Stays where it is and does not travel with its owner. */
    SIT("sit", "Sit", false),

    /** Stays where it is, but travels with its owner into another dimension. */
    STAND("stand", "Stand", true),

    /** Follows its owner. */
    FOLLOW("follow", "Follow", true),

    /** Wanders freely; does not travel with its owner. */
    ROAM("roam", "Roam", false),

    /** Attacks a target. */
    ATTACK("attack", "Attack", true),

    /** Guards its spot. */
    GUARD("guard", "Guard", true);

    /**
     * The id is the stable string for byId; label is the display text.
     */
    private final String id;
    private final String label;

    /** Whether it follows its owner into another dimension. */
    private final boolean travels;

    CritterMode(String id, String label, boolean travels) {
        this.id = id;
        this.label = label;
        this.travels = travels;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public boolean travels() {
        return travels;
    }

    /** Holds its place. */
    public boolean rooted() {
        // STAND is rooted yet still travels; SIT is rooted and stays behind.
        return this == SIT || this == STAND;
    }

    /** Whether it may engage targets on its own. */
    public boolean hunts() {
        // Every mode except SIT and STAND may pick targets on its own.
        return this == FOLLOW || this == ATTACK || this == GUARD || this == ROAM;
    }

    /**
     * Out-of-range values, e.g. -1 or 6, fall back to FOLLOW rather than throwing.
     */
    public static CritterMode of(int ordinal) {
        CritterMode[] all = values();
        return ordinal < 0 || ordinal >= all.length ? FOLLOW : all[ordinal];
    }

    /**
     * Unknown or null-free mismatched ids fall back to FOLLOW; a null id throws from equals.
     */
    public static CritterMode byId(String id) {
        for (CritterMode m : values()) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return FOLLOW;
    }
}
