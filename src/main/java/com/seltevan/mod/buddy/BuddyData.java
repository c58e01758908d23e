package com.seltevan.mod.buddy;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Buddy ownership, level, selection and the summoned entity id are stored in a nested
 * tag of the player's persistent data.
 *
 * <p>Every read/write goes through {@code getPersistentData()} directly, so the nested
 * tag is mutated in place and never needs re-putting.
 */
public final class BuddyData {
    private BuddyData() {}

    private static final String ROOT = "seltevan.buddy";

    /** The buddy tag, created and attached on first use. */
    private static CompoundTag root(Player player) {
        CompoundTag pd = player.getPersistentData();
        // The check keeps an existing tag from being replaced with an empty one on every call.
        if (!pd.m_128441_(ROOT)) pd.m_128365_(ROOT, new CompoundTag());
        return pd.m_128469_(ROOT);
    }

    /* ---- ownership ---- */

    public static boolean isOwned(Player player, BuddyType type) {
        return root(player).m_128471_("own." + type.key);
    }

    public static void setOwned(Player player, BuddyType type, boolean owned) {
        root(player).m_128379_("own." + type.key, owned);
    }

    /* ---- level 1-10 ---- */

    public static int getLevel(Player player, BuddyType type) {
        int l = root(player).m_128451_("lvl." + type.key);
        // An unset key reads as 0 and maps to level 1, so a buddy never reported below 1; stored
        // values above MAX_LEVEL are capped on read.
        return l <= 0 ? 1 : Math.min(l, BuddyType.MAX_LEVEL);
    }

    public static void setLevel(Player player, BuddyType type, int level) {
        // Clamps into 1..MAX_LEVEL, so a negative delta from addLevel cannot push the level below
        // 1.
        root(player).m_128405_("lvl." + type.key, Mth.m_14045_(level, 1, BuddyType.MAX_LEVEL));
    }

    /** Adds to the level (clamped to {@link BuddyType#MAX_LEVEL}); returns the new level. */
    public static int addLevel(Player player, BuddyType type, int delta) {
        // Reads the current level rather than the raw tag, so a missing entry starts from 1; level
        // 10 plus 3 stores 10.
        int next = getLevel(player, type) + delta;
        setLevel(player, type, next);
        // Re-reads after the clamp so the caller gets the stored value, not the unclamped sum.
        return getLevel(player, type);
    }

    /* ---- selected buddy ---- */

    /** May be null when no buddy is selected. */
    public static BuddyType getSelected(Player player) {
        // An empty or unknown key matches no constant, so this yields null.
        return BuddyType.byKey(root(player).m_128461_("selected"));
    }

    public static void setSelected(Player player, BuddyType type) {
        // Null is stored as an empty string, which byKey maps back to null.
        root(player).m_128359_("selected", type == null ? "" : type.key);
    }

    /* ---- live summoned Buddy ---- */

    /** UUID of the buddy entity currently summoned for {@code player}, or null. */
    public static UUID getSummonedId(Player player) {
        // Only a stored UUID counts; anything else under the key reads as no summon.
        return root(player).m_128403_("summonedId") ? root(player).m_128342_("summonedId") : null;
    }

    public static void setSummonedId(Player player, UUID id) {
        if (id == null) root(player).m_128473_("summonedId");
        else root(player).m_128362_("summonedId", id);
    }
}
