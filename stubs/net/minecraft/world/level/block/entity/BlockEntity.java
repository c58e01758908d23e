// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity extends net.minecraftforge.common.capabilities.CapabilityProvider<BlockEntity> {
    private final BlockEntityType<?> type;
    @Nullable protected Level f_58857_;
    protected final BlockPos f_58858_;
    private boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(BlockEntity.class);
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    @Nullable
    public Level m_58904_() { return f_58857_; }

    public void m_142339_(Level level) { this.f_58857_ = level; }

    public void m_142466_(CompoundTag tag) { }

    protected void m_183515_(CompoundTag tag) { }

    /**
     * This is empty here, while Minecraft marks the chunk as needing a save and updates
     * neighbouring comparators when a level is set.
     */
    public void m_6596_() { }

    public BlockPos m_58899_() { return f_58858_; }

    public BlockState m_58900_() { return blockState; }

    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    public CompoundTag m_5995_() { return new CompoundTag(); }

    public boolean m_58901_() { return remove; }

    public void m_7651_() { this.remove = true; }

    public void m_6339_() { this.remove = false; }

    public BlockEntityType<?> m_58903_() { return type; }

    public void m_155250_(BlockState state) { this.blockState = state; }

    // Forge additions
    public net.minecraft.world.phys.AABB getRenderBoundingBox() { return new net.minecraft.world.phys.AABB(f_58858_); }

    public void onLoad() { }

    public void onDataPacket(net.minecraft.network.Connection net, net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) m_142466_(tag);
    }

}
