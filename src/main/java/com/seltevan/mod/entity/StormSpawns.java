package com.seltevan.mod.entity;

import com.seltevan.mod.stormmod.StormMod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Shared spawn gate for the Storm reskins: natural and chunk-generation spawns
 * happen only while a storm is active in the Overworld, and then wherever the
 * vanilla monster rules allow or wherever there is no block light.
 */
public final class StormSpawns {
    private StormSpawns() {}

    public static boolean checkSpawn(ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Only natural and chunk-gen spawns are gated; spawners, eggs and commands always pass.
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) return true;
        // An active storm in the Overworld is the gate; after that, light level decides.
        if (!stormActive(level)) return false;
        // Either the vanilla monster rule or the no-block-light rule suffices; the second ignores
        // sky light.
        return Monster.m_219013_(null, level, reason, pos, random) || lightAndGroundOk(level, pos, random);
    }

    private static boolean stormActive(ServerLevelAccessor level) {
        ServerLevel sl = level.m_6018_();
        // Any dimension other than the Overworld blocks natural spawns outright.
        if (!sl.m_46472_().equals(Level.f_46428_)) return false;
        return StormMod.StormWeatherHandler.isStormActive(sl);
    }

    private static boolean lightAndGroundOk(ServerLevelAccessor level, BlockPos pos, RandomSource random) {
        // Any block light above zero refuses; peaceful difficulty also refuses.
        if (level.m_45517_(LightLayer.BLOCK, pos) > 0) return false;
        return level.m_46791_() != Difficulty.PEACEFUL;
    }
}
