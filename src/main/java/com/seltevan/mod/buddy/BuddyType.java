package com.seltevan.mod.buddy;

/**
 * The Buddy roster. Only Mr. Apple exists right now.
 */
public enum BuddyType {
    APPLE("apple", "Mr. Apple", 45f, 1.0f, 200f, 1.25f);

    /** Levels run 1..MAX_LEVEL. */
    public static final int MAX_LEVEL = 10;

    public final String key;
    public final String display;
    /** Base max HP. */
    public final float baseHp;
    public final float baseSpellPower;
    public final float baseMana;
    /** Movement-speed multiplier. */
    public final float speedMult;

    BuddyType(String key, String display, float baseHp, float baseSpellPower, float baseMana, float speedMult) {
        this.key = key;
        this.display = display;
        this.baseHp = baseHp;
        this.baseSpellPower = baseSpellPower;
        this.baseMana = baseMana;
        this.speedMult = speedMult;
    }

    public static BuddyType byKey(String key) {
        // Linear scan; a null or unmatched key returns null.
        for (BuddyType t : values()) if (t.key.equals(key)) return t;
        return null;
    }

    /** The scroll (if any) newly unlocked when reaching {@code level}. */
    public String scrollUnlockedAt(int level) {
        // Levels 2, 4, 6, 8 and 9 unlock nothing and return null.
        if (this == APPLE) {
            return switch (level) {
                case 1 -> "Guiding Bolt Scroll";
                case 3 -> "Wisp Scroll";
                case 5 -> "Divine Smite Scroll";
                case 7 -> "Fortify Scroll";
                case 10 -> "Haste Scroll";
                default -> null;
            };
        }
        return null;
    }
}
