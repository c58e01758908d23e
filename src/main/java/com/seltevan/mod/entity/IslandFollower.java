package com.seltevan.mod.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * An Island companion that can be ordered to follow a player.
 */
public interface IslandFollower {

    @Nullable
    Player getFollowPlayer();

    @Nullable
    UUID getFollowUUID();

    void setFollowUUID(@Nullable UUID uuid);

    /** Toggles following this player; returns true if now following. */
    default boolean toggleFollow(Player player) {
        // Following only counts when the UUID matches and the player resolves. If the stored UUID
        // no longer resolves to a player, it is overwritten with this player's.
        boolean followingThem = player.m_20148_().equals(this.getFollowUUID())
                && this.getFollowPlayer() != null;

        if (followingThem) {
            this.setFollowUUID(null);
            if (this instanceof Mob mob) {
                // Stopping navigation keeps the mob from walking on along its old path.
                mob.m_21573_().m_26573_();
            }
            return false;
        }

        this.setFollowUUID(player.m_20148_());
        return true;
    }
}
