/*
 * Tells each client whether the Storm is active as one boolean, which encode writes and decode
 * reads back; handle queues StormClientEffects.setServerStorm on the game thread, and only on the
 * client side.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.handler.StormClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C, to everyone: the Storm began or ended. */
public class StormStatePacket {

    private final boolean active;

    public StormStatePacket(boolean active) {
        this.active = active;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
    }

    public static StormStatePacket decode(FriendlyByteBuf buf) {
        return new StormStatePacket(buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The inner supplier keeps StormClientEffects untouched unless the side is the client, so
        // a server that handles this packet never loads it.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> StormClientEffects.setServerStorm(active)));
        ctx.get().setPacketHandled(true);
    }
}
