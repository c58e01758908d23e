package com.seltevan.mod.block.entity;

import com.seltevan.mod.block.ExitDoorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Exit door block entity: holds the door's disguise block state
 * ({@code disguise}), persisted and synced to the client.
 */
public class ExitDoorBlockEntity extends BlockEntity {

    private static final String KEY = "Disguise";

    /** the disguise; {@code null} = none. */
    private BlockState disguise;

    public ExitDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EXIT_DOOR.get(), pos, state);
    }

    public BlockState getDisguise() {
        return disguise;
    }

    public void setDisguise(BlockState state) {
        this.disguise = state;
        m_6596_();
        sync();
    }

    /**
     * Re-shape the disguise to match the given state; marks changed and
     * resyncs when that alters it.
     */
    public void reorient(BlockState ours) {
        // Without a disguise there is nothing to re-shape.
        if (disguise == null) return;
        BlockState next = ExitDoorBlock.matchTo(disguise, ours);
        // Only a real change marks dirty and resyncs, avoiding needless block updates.
        if (!next.equals(disguise)) {
            this.disguise = next;
            m_6596_();
            sync();
        }
    }

    private void sync() {
        // Server side only; the client gets the new disguise through the update packet.
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            // Same old and new state with flag 3 forces a block update and client notification so
            // the disguise data is resent.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (disguise != null) {
            // Nothing is written when there is no disguise; load treats the missing key as none.
            tag.m_128365_(KEY, NbtUtils.m_129202_(disguise));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_(KEY)) {
            // Uses the level's block lookup when attached, otherwise the built-in block registry,
            // since load can run before the level is set.
            BlockState read = NbtUtils.m_247651_(
                    this.f_58857_ != null
                            ? this.f_58857_.m_246945_(Registries.f_256747_)
                            : BuiltInRegistries.f_256975_.m_255303_(),
                    tag.m_128469_(KEY));
            // A stored air state is treated the same as no disguise.
            this.disguise = read.m_60795_() ? null : read;
        } else {
            this.disguise = null;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Full save data goes into the update tag so a client joining the chunk sees the disguise.
        m_183515_(tag);
        if (disguise == null) {
            // An air state marks no disguise, so the tag is never empty and the client clears its copy.
            tag.m_128365_(KEY, NbtUtils.m_129202_(Blocks.f_50016_.m_49966_()));
        }
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is built from the update tag, carrying the disguise on each sync.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
