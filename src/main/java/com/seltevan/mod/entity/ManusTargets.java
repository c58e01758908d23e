package com.seltevan.mod.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;

/**
 * Who manus hunt: players and islanders (followers and any NPCs), never other
 * manus.
 */
public final class ManusTargets {

    private ManusTargets() {}

    /** Islander-shaped, but never a manus: no hunting our own kind. */
    public static boolean isNpc(LivingEntity e) {
        // Manus are excluded first, so a manus that is also an Npc is never hunted.
        return e.m_6084_() && !Manus.is(e) && (e instanceof IslandFollower || e instanceof Npc);
    }

    /** Adds a goal targeting the nearest islander at {@code priority}. */
    public static void huntNpcs(PathfinderMob mob, GoalSelector targets, int priority) {
        // Checks every 10 ticks and needs sight; the predicate also rejects dead entities.
        targets.m_25352_(priority, new NearestAttackableTargetGoal<>(
                mob, LivingEntity.class, 10, true, false, ManusTargets::isNpc));
    }

    /** The standard target goals: hurt-by first, then players, then
     *  {@link #huntNpcs}. */
    public static void add(PathfinderMob mob, GoalSelector targets) {
        targets.m_25352_(1, new HurtByTargetGoal(mob));
        targets.m_25352_(2, new NearestAttackableTargetGoal<>(mob, Player.class, true));
        huntNpcs(mob, targets, 3);
    }

    /** Summon {@code count} mobs of {@code type} beside a leader. They inherit
     *  the leader's storm-mob mark. */
    public static void escort(ServerLevel level, Mob leader,
                              EntityType<? extends Mob> type, int count) {
        for (int i = 0; i < count; i++) {
            Mob m = type.m_20615_(level);
            if (m == null) continue;
            // Spread within 2 blocks either way on x and z, at the leader's height with no ground
            // check.
            double x = leader.m_20185_() + (leader.m_217043_().m_188500_() - 0.5) * 4.0;
            double z = leader.m_20189_() + (leader.m_217043_().m_188500_() - 0.5) * 4.0;
            m.m_7678_(x, leader.m_20186_(), z,
                    leader.m_217043_().m_188501_() * 360f, 0);
            m.m_6518_(level, level.m_6436_(m.m_20183_()),
                    MobSpawnType.MOB_SUMMONED, null, null);
            // The copy runs before the mob is added, so it is tagged from its first tick.
            if (leader.getPersistentData().m_128471_("seltevan.stormMob"))
                m.getPersistentData().m_128379_("seltevan.stormMob", true);
            level.m_7967_(m);
        }
    }
}
