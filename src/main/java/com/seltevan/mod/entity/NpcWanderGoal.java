package com.seltevan.mod.entity;

import com.seltevan.mod.event.NpcZoneData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Roaming that stays anchored to home: a wander stroll around the spot the NPC
 * first wandered from, leashed so they never drift off exploring. Paused during a
 * talk pause; the leash is lifted while following a player.
 */
public class NpcWanderGoal extends WaterAvoidingRandomStrollGoal {

    /**
     * Leash radius in blocks, tested against squared horizontal distance from the anchor.
     */
    private static final int LEASH = 15;

    public NpcWanderGoal(PathfinderMob mob) {
        // A stroll chance of 0.004 per check keeps strolls sparse.
        super(mob, 1.0, 0.004F);
    }

    private boolean talkPaused() {
        return f_25725_.getPersistentData().m_128454_("seltevan.talkPause")
                > f_25725_.m_9236_().m_46467_();
    }

    @Override
    public boolean m_8036_() {
        return !talkPaused() && super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return !talkPaused() && super.m_8045_();
    }

    @Override
    public void m_8056_() {
        // a calmer, more natural stroll pace
        double speed = 0.85 + f_25725_.m_217043_().m_188500_() * 0.4;
        f_25725_.m_21573_().m_26519_(f_25726_, f_25727_, f_25728_, speed);
    }

    @Override
    @Nullable
    protected Vec3 m_7037_() {
        Vec3 pos = super.m_7037_();

        // Pacing zone, if one is set: stroll inside it.
        AABB zone = NpcZoneData.zoneFor(this.f_25725_);
        if (zone != null) {
            // keep a chosen target if it's inside, else nudge home toward the middle
            if (pos != null && zone.m_82390_(pos)) return pos;
            double x = Mth.m_14008_(f_25725_.m_20185_(), zone.f_82288_ + 1, zone.f_82291_ - 1);
            double z = Mth.m_14008_(f_25725_.m_20189_(), zone.f_82290_ + 1, zone.f_82293_ - 1);
            double cx = (zone.f_82288_ + zone.f_82291_) / 2.0;
            double cz = (zone.f_82290_ + zone.f_82293_) / 2.0;
            // Clamps to one block inside each edge, then moves halfway to the centre; for a zone
            // spanning x 0..20 with the NPC at x 30 this gives 19 then 14.5.
            return new Vec3(x + (cx - x) * 0.5, f_25725_.m_20186_(), z + (cz - z) * 0.5);
        }

        // While following, the leash is off and whatever target the parent chose stands, null
        // included.
        if (isFollowing()) return pos;
        BlockPos a = anchor();
        double ax = a.m_123341_() + 0.5, az = a.m_123343_() + 0.5;
        if (pos != null) {
            double dx = pos.f_82479_ - ax, dz = pos.f_82481_ - az;
            // For the 15-block leash this compares against 225.
            if (dx * dx + dz * dz <= LEASH * LEASH) return pos;
        }
        // otherwise head 60% of the way back toward the anchor
        double fx = f_25725_.m_20185_() + (ax - f_25725_.m_20185_()) * 0.6;
        double fz = f_25725_.m_20189_() + (az - f_25725_.m_20189_()) * 0.6;
        return new Vec3(fx, f_25725_.m_20186_(), fz);
    }

    private BlockPos anchor() {
        CompoundTag pd = f_25725_.getPersistentData();
        if (!pd.m_128441_("seltevan.anchor")) {
            // Where the NPC stands on first use becomes a permanent anchor, kept in persistent
            // data.
            pd.m_128356_("seltevan.anchor", f_25725_.m_20183_().m_121878_());
        }
        return BlockPos.m_122022_(pd.m_128454_("seltevan.anchor"));
    }

    private boolean isFollowing() {
        return f_25725_ instanceof IslandFollower f && f.getFollowPlayer() != null;
    }
}
