/*
 * Tells the client that the entity with network id entityId has a base block position and a yaw,
 * and starts GuidingArrivalClient with those three values. They travel as an int, a block position
 * and a float in that fixed order, which decode mirrors.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.guiding.GuidingArrivalClient;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class GuidingArrivalPacket {

    private final int entityId;
    private final BlockPos base;
    private final float yaw;

    public GuidingArrivalPacket(int entityId, BlockPos base, float yaw) {
        this.entityId = entityId;
        this.base = base;
        this.yaw = yaw;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130064_(base);
        buf.writeFloat(yaw);
    }

    public static GuidingArrivalPacket decode(FriendlyByteBuf buf) {
        // Arguments are read left to right, matching encode: id, then position, then yaw.
        return new GuidingArrivalPacket(buf.m_130242_(), buf.m_130135_(), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> GuidingArrivalClient.start(entityId, base, yaw)));
        ctx.get().setPacketHandled(true);
    }
}
