/*
 * Tells a client to start a gesture on one NPC by sending the entity's network id and the
 * gesture's ordinal. handle() maps the ordinal back through NpcGesture.byOrdinal and starts it in
 * NpcGestureClient on the client's main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.NpcGestureClient;
import com.seltevan.mod.event.NpcGesture;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: start a gesture on one NPC. */
public class NpcGesturePacket {

    private final int entityId;
    /**
     * Sent as an ordinal rather than the enum, so server and client need the same NpcGesture
     * order.
     */
    private final int gesture;   // NpcGesture ordinal

    public NpcGesturePacket(int entityId, int gesture) {
        this.entityId = entityId;
        this.gesture = gesture;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130130_(gesture);
    }

    public static NpcGesturePacket decode(FriendlyByteBuf buf) {
        return new NpcGesturePacket(buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NpcGestureClient.start(entityId, NpcGesture.byOrdinal(gesture))));
        ctx.get().setPacketHandled(true);
    }
}
