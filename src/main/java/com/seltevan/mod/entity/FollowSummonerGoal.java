/*
 * A movement goal that keeps a mob near the player named by its IslandFollower side, re-reading
 * that player on every check. It starts once the player is at least 4 blocks away and runs until
 * the mob is within 2.5 blocks. The gap between the two thresholds keeps it from flickering on and
 * off. While running it faces the player, re-paths every 10 ticks, and jumps to a spot beside the
 * player once the distance reaches 22 blocks.
 */
package com.seltevan.mod.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Follows the entity's {@link IslandFollower} follow player: starts tailing
 * beyond a start distance, stops once close, and teleports next to the player
 * when too far away. The mob must implement IslandFollower.
 */
public class FollowSummonerGoal extends Goal {

    private static final double START_SQ = 16.0;   // start tailing (4 blocks)
    private static final double STOP_SQ  = 6.25;   // stand once this close (2.5)
    private static final double TELEPORT_SQ = 484.0; // teleport beyond 22 blocks

    private final PathfinderMob mob;
    private final IslandFollower follower;
    private final double speed;
    private Player target;
    private int pathCooldown;

    public FollowSummonerGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        // The cast fails at construction for a mob that does not implement IslandFollower.
        this.follower = (IslandFollower) mob;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean isValid(Player p) {
        return p != null && !p.m_5833_() && !p.m_21224_()
                && p.m_9236_() == mob.m_9236_();
    }

    @Override
    public boolean m_8036_() {
        Player p = follower.getFollowPlayer();
        if (!isValid(p)) return false;
        if (mob.m_20280_(p) < START_SQ) return false;
        target = p;
        return true;
    }

    @Override
    public boolean m_8045_() {
        Player p = follower.getFollowPlayer();
        if (!isValid(p)) return false;
        target = p;
        return mob.m_20280_(p) > STOP_SQ;
    }

    @Override
    public void m_8056_() {
        // Zero makes the first tick's decrement reach -1, so the mob paths at once.
        pathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        target = null;
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // Teleporting replaces pathing on that tick; if every attempt fails, the next tick tries
        // again.
        if (mob.m_20280_(target) >= TELEPORT_SQ) {
            tryTeleport();
            return;
        }

        if (--pathCooldown <= 0) {
            pathCooldown = 10;
            mob.m_21573_().m_5624_(target, speed);
        }
    }

    /** Teleports to a walkable spot within ~2 of the player. */
    private void tryTeleport() {
        BlockPos base = target.m_20183_();
        for (int i = 0; i < 10; i++) {
            int dx = mob.m_217043_().m_188503_(5) - 2;
            int dy = mob.m_217043_().m_188503_(3) - 1;
            int dz = mob.m_217043_().m_188503_(5) - 2;
            BlockPos pos = base.m_7918_(dx, dy, dz);
            // Offsets span -2 to 2 horizontally and -1 to 1 vertically. The player's own column is
            // skipped, and after ten misses the method gives up without moving the mob.
            if ((dx != 0 || dz != 0) && canStandAt(pos)) {
                mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(),
                        pos.m_123343_() + 0.5, mob.m_146908_(), mob.m_146909_());
                mob.m_21573_().m_26573_();
                return;
            }
        }
    }

    private boolean canStandAt(BlockPos pos) {
        Level lvl = mob.m_9236_();
        // Needs ground below that the mob can stand on, plus no collision at the spot and at the
        // block above it, which leaves room for a two-block-high body.
        return lvl.m_46575_(pos.m_7495_(), mob)
                && lvl.m_8055_(pos).m_60812_(lvl, pos).m_83281_()
                && lvl.m_8055_(pos.m_7494_()).m_60812_(lvl, pos.m_7494_()).m_83281_();
    }
}
