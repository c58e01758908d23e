// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) {
        this.tag = tag;
    }

    /** Carries the block entity's update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
        CompoundTag tag = be.m_5995_();
        return new ClientboundBlockEntityDataPacket(tag.m_128456_() ? null : tag);
    }

    public CompoundTag m_131708_() { return tag; }
}
