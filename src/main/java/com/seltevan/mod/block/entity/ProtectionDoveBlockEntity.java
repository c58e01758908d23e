/*
 * Records each protection dove's position in the server's WorldRevertData when its block entity
 * loads in a dove dimension, then syncs ChunkRevertState from the server.
 */
package com.seltevan.mod.block.entity;

import com.seltevan.mod.stormmod.ChunkRevertState;
import com.seltevan.mod.stormmod.DoveCoverage;
import com.seltevan.mod.stormmod.WorldRevertData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ProtectionDoveBlockEntity extends BlockEntity {

    public ProtectionDoveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PROTECTION_DOVE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Client-side and level-less loads stop here, so only the server adds doves.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        if (!(f_58857_ instanceof ServerLevel sl)) {
            return;
        }
        if (!DoveCoverage.isDoveDimension(sl)) {
            return;
        }
        MinecraftServer server = sl.m_7654_();
        if (server == null) {
            return;
        }
        // This runs on every load, including each chunk reload of the same dove.
        WorldRevertData.get(server).addDove(f_58858_);
        ChunkRevertState.syncFromServer(server);
    }
}
