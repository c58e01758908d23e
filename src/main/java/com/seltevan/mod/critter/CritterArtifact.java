package com.seltevan.mod.critter;

import javax.annotation.Nullable;

/**
 * Artifacts a carbunclew can carry. The first four constants are the tags.
 */
public enum CritterArtifact {
    /**
     * isTag compares ordinals, so the tag constants must come first and match TAGS. New tags go
     * before EMBER.
     */
    CRIMSON("crimson_tag"),
    SERRATED("serrated_tag"),
    IRON("iron_tag"),
    TONIC("tonic_tag"),
    EMBER("ember_bell"),
    THORN("thorn_collar"),
    CLOCKWORK("clockwork_heart"),
    TRUFFLE("truffle_snout"),
    BUBBLE("bubble_scarf"),
    CLOVER("lucky_clover");

    /**
     * The tag artifacts. {@link #isTag} relies on these being the first constants.
     */
    public static final CritterArtifact[] TAGS =
            { CRIMSON, SERRATED, IRON, TONIC };

    /**
     * Capsule weight: tags are the most common, clockwork and clover the rarest.
     */
    public int capsuleWeight() {
        // The weights add up to 4*6 + 2*2 + 4*3 = 40, which is what capsuleTotal returns.
        return isTag() ? 6 : (this == CLOCKWORK || this == CLOVER ? 2 : 3);
    }

    public static int capsuleTotal() {
        int total = 0;
        for (CritterArtifact a : values()) total += a.capsuleWeight();
        return total;
    }

    public static final float LIFESTEAL = 0.20f;
    public static final double DAMAGE_BONUS = 0.2;
    public static final double ARMOUR_BONUS = 4.0;
    public static final double TOUGHNESS_BONUS = 2.0;
    public static final int EMBER_SECONDS = 3;
    public static final float THORN_REFLECT = 0.3f;
    /** Clockwork Heart: 5 * 60 * 20. */
    public static final int CLOCKWORK_COOLDOWN = 6000;
    public static final float CLOCKWORK_HEALTH = 0.3f;
    public static final int TRUFFLE_MIN = 3600;
    public static final int TRUFFLE_MAX = 7200;
    public static final double BUBBLE_RADIUS = 8.0;
    public static final float CLOVER_DOUBLE = 0.50f;
    public static final float CLOVER_EMERALD = 0.05f;
    public static final double PACK_LEADER_BONUS = 0.10;

    private final String id;

    CritterArtifact(String id) {
        this.id = id;
    }

    /** The artifact's id. */
    public String id() {
        return id;
    }

    /** True for the tag artifacts. */
    public boolean isTag() {
        // Correct only while the TAGS constants occupy ordinals 0 to 3.
        return ordinal() < TAGS.length;
    }

    /** The artifact for an ordinal, or null if out of range. */
    @Nullable
    public static CritterArtifact of(int ordinal) {
        CritterArtifact[] all = values();
        // A negative or too-large ordinal gives null instead of throwing, for example when an
        // ordinal was saved from a longer list of constants.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : null;
    }
}
