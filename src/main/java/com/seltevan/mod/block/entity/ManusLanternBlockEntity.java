package com.seltevan.mod.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lantern block entity that tracks, on the client, which lanterns are loaded.
 */
public class ManusLanternBlockEntity extends BlockEntity {

    /** Packed positions of lantern block entities currently loaded on the
     *  client. Concurrent set so it can be read safely from other threads. */
    public static final java.util.Set<Long> CLIENT_LOADED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public ManusLanternBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MANUS_LANTERN.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Positions are only tracked on the client side. The server-side instances of this block
        // entity never add themselves to the set.
        if (f_58857_ != null && f_58857_.m_5776_()) CLIENT_LOADED.add(f_58858_.m_121878_());
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // The entry is removed when the block entity is removed, so a lantern that is broken or
        // unloaded does not stay in the set.
        if (f_58857_ != null && f_58857_.m_5776_()) CLIENT_LOADED.remove(f_58858_.m_121878_());
    }
}
