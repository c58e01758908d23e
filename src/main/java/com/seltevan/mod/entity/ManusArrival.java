/*
 * Spawns manus groups around players at two fixed tick values. On the band tick, each leader gets
 * two or three thralls. On the party tick, each leader gets a boss, a larva, an animus or an
 * amazon. Leaders are picked greedily so that nearby players share one arrival. Every spawn lands
 * on dry ground 18 to 26 blocks from the leader and carries the storm-mob mark.
 */
package com.seltevan.mod.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Manus arrivals near players: a band of thralls on the phase-2 tick, and a
 * party (or, rarely, a boss) on the phase-3 tick. Players close together share
 * one arrival.
 */
public final class ManusArrival {

    /**
     * With no boss nearby the odds are: boss 0.2, larva 0.8×0.3 = 0.24, animus 0.24, amazon 0.32.
     */
    static final float BOSS_CHANCE = 0.2f;
    static final float LARVA_SHARE = 0.3f;
    static final float ANIMUS_SHARE = 0.3f;
    /**
     * A player within this radius of an earlier leader is covered by that leader's arrival.
     */
    private static final double CROWD_RADIUS = 32.0;
    /**
     * Inflates the leader's bounding box by this much on every side, so any boss in that cube
     * blocks a second boss.
     */
    private static final double BOSS_EXCLUSION = 96.0;

    private ManusArrival() {}

    public static void tick(ServerLevel level, int tick, int phase2, int phase3) {
        // Clamping to 1 means a phase value of 0 or below fires on tick 1.
        boolean band = tick == Math.max(1, phase2);
        boolean party = tick == Math.max(1, phase3);
        if (!band && !party) return;
        for (ServerPlayer player : leaders(level)) {
            // When both phases fall on the same tick, only the party arrives.
            if (party) arriveParty(level, player); else arriveBand(level, player);
        }
    }

    private static List<ServerPlayer> leaders(ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_())
            if (!p.m_7500_() && !p.m_5833_()) {
                boolean covered = false;
                // Distance is measured only to chosen leaders, compared squared (1024). For
                // example, players 30 blocks apart in a chain A–B–C make both A and C leaders.
                for (ServerPlayer l : out) if (l.m_20280_(p) < CROWD_RADIUS * CROWD_RADIUS) { covered = true; break; }
                if (!covered) out.add(p);
            }
        return out;
    }

    private static void arriveBand(ServerLevel level, ServerPlayer player) {
        BlockPos at = groundNear(level, player);
        // No dry spot in eight tries means this leader gets nothing and no message.
        if (at == null) return;
        // nextInt(2) is 0 or 1, giving 2 or 3 thralls.
        int count = 2 + level.f_46441_.m_188503_(2);
        for (int i = 0; i < count; i++)
            spawn(level, ModEntities.MASKED_FOLLOWER_THRALL.get(),
                    at.m_7918_(level.f_46441_.m_188503_(5) - 2, 0, level.f_46441_.m_188503_(5) - 2));
        tell(player, "seltevan.manus.arrival.band");
    }

    private static void arriveParty(ServerLevel level, ServerPlayer player) {
        BlockPos at = groundNear(level, player);
        if (at == null) return;
        boolean bossNear = !level.m_45976_(ForgetMeNotEntity.class,
                player.m_20191_().m_82400_(BOSS_EXCLUSION)).isEmpty();
        // The boss roll is skipped entirely when one is near, so the remaining rolls then split
        // 0.3, 0.3 and 0.4.
        if (!bossNear && level.f_46441_.m_188501_() < BOSS_CHANCE) {
            spawn(level, ModEntities.FORGET_ME_NOT.get(), at);
            tell(player, "seltevan.manus.arrival.boss");
            return;
        }
        float roll = level.f_46441_.m_188501_();
        if (roll < LARVA_SHARE) {
            spawn(level, ModEntities.LARVA.get(), at);
            tell(player, "seltevan.manus.arrival.larva");
        } else if (roll < LARVA_SHARE + ANIMUS_SHARE) {
            spawn(level, ModEntities.ANIMUS.get(), at);
            tell(player, "seltevan.manus.arrival.animus");
        } else {
            spawn(level, ModEntities.MASKED_FOLLOWER_AMAZON.get(), at);
            tell(player, "seltevan.manus.arrival.party");
        }
    }

    private static BlockPos groundNear(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // The radius is 18 to 26 blocks, so arrivals land outside immediate reach but stay
            // close.
            double dist = 18 + level.f_46441_.m_188500_() * 8;
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * dist);
            // Unloaded columns are skipped so the heightmap read has chunk data.
            if (!level.m_46805_(new BlockPos(x, 0, z))) continue;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            if (level.m_6425_(pos.m_7495_()).m_76178_()) return pos; // no wading
        }
        return null;
    }

    private static void spawn(ServerLevel level, EntityType<? extends Monster> type, BlockPos pos) {
        Monster mob = type.m_20615_(level);
        if (mob == null) return;
        // Takes the surface height again at the given column, since callers may pass offset
        // positions whose y is stale.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
        // Centers the mob on the block with a random yaw.
        mob.m_7678_(pos.m_123341_() + 0.5, y, pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360f, 0);
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()),
                MobSpawnType.EVENT, null, null);
        mob.getPersistentData().m_128379_("seltevan.stormMob", true); // mark as a storm mob
        level.m_7967_(mob);
    }

    private static void tell(ServerPlayer player, String key) {
        player.m_213846_(Component.m_237115_(key)
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
