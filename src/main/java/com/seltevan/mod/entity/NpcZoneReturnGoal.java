package com.seltevan.mod.entity;

import com.seltevan.mod.event.NpcZoneData;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Keeps a wandering NPC inside its paced zone. If the NPC ends up more than
 * {@value #SLACK} blocks outside the zone, it is moved back to a valid standing
 * block inside the area. Checked every {@value #INTERVAL} ticks and skipped while
 * the NPC follows a player.
 */
public class NpcZoneReturnGoal extends Goal {

    /** How far (blocks) outside the AABB an NPC may wander before they're snapped back. */
    public static final double SLACK = 12.0;

    /**
     * Checks run every 40 ticks, roughly two seconds.
     */
    private static final int INTERVAL = 40;

    private final PathfinderMob mob;
    private int cooldown;

    public NpcZoneReturnGoal(PathfinderMob mob) {
        this.mob = mob;
    }

    @Override
    public boolean m_8036_() {
        // The cooldown is counted down on every check and reset before the early returns, so a
        // skipped check still waits a full interval.
        if (--cooldown > 0) return false;
        cooldown = INTERVAL;
        // Dead or dying NPCs are left in place.
        if (!mob.m_6084_() || mob.m_21224_()) return false;
        if (mob instanceof IslandFollower f && f.getFollowPlayer() != null) return false;

        AABB zone = NpcZoneData.zoneFor(mob);
        if (zone == null) return false;
        return outsideBy(zone) > SLACK;
    }

    /** Shortest distance from the NPC to the zone AABB (0 when inside). */
    private double outsideBy(AABB zone) {
        // Each axis gives 0 when inside its span, or the distance past the nearer face.
        double dx = Math.max(Math.max(zone.f_82288_ - mob.m_20185_(), 0.0), mob.m_20185_() - zone.f_82291_);
        double dy = Math.max(Math.max(zone.f_82289_ - mob.m_20186_(), 0.0), mob.m_20186_() - zone.f_82292_);
        double dz = Math.max(Math.max(zone.f_82290_ - mob.m_20189_(), 0.0), mob.m_20189_() - zone.f_82293_);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean m_8045_() {
        // The goal teleports once in start, so it never stays active.
        return false;   // one-shot: snap back and end
    }

    @Override
    public void m_8056_() {
        AABB zone = NpcZoneData.zoneFor(mob);
        if (zone == null) return;
        double x = Mth.m_14008_(mob.m_20185_(), zone.f_82288_ + 1.0, zone.f_82291_ - 1.0);
        double z = Mth.m_14008_(mob.m_20189_(), zone.f_82290_ + 1.0, zone.f_82293_ - 1.0);
        // Y is clamped to the zone's full height with no inset, unlike X and Z.
        double y = Mth.m_14008_(mob.m_20186_(), zone.f_82289_, zone.f_82292_);
        BlockPos landing = findGround(x, y, z, zone);
        // When no standable block is found the NPC stays where it is and the goal tries again
        // after the next interval.
        if (landing == null) return;
        mob.m_21573_().m_26573_();
        // Centres the NPC on the block and keeps its current rotation.
        mob.m_7678_(landing.m_123341_() + 0.5, landing.m_123342_(), landing.m_123343_() + 0.5,
                mob.m_146908_(), mob.m_146909_());
        // Clears accumulated fall distance so the teleport can't cause fall damage.
        mob.f_19789_ = 0.0F;
    }

    /** First 2-tall free spot over solid ground at (x,z), scanning down from above. */
    private BlockPos findGround(double x, double y, double z, AABB zone) {
        int bx = Mth.m_14107_(x), bz = Mth.m_14107_(z);
        // Scans from 8 above down to 16 below the clamped height, staying within the zone's
        // vertical bounds.
        int top = Mth.m_14107_(Math.min(zone.f_82292_, y + 8));
        int bottom = Mth.m_14107_(Math.max(zone.f_82289_, y - 16));
        for (int by = top; by >= bottom; by--) {
            BlockPos pos = new BlockPos(bx, by, bz);
            if (standable(pos)) return pos;
        }
        return null;
    }

    private boolean standable(BlockPos pos) {
        Level lvl = mob.m_9236_();
        // A block counts when it has a solid top below and empty collision in both it and the
        // block above, for a two-tall body.
        return lvl.m_46575_(pos.m_7495_(), mob)
                && lvl.m_8055_(pos).m_60812_(lvl, pos).m_83281_()
                && lvl.m_8055_(pos.m_7494_()).m_60812_(lvl, pos.m_7494_()).m_83281_();
    }
}
