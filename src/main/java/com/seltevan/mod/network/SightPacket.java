/*
 * Carries one flag from server to client, whether the glasses are worn; decode reads back the
 * single boolean encode writes, and handle queues a client-only call that stores it in
 * SightClientData.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.SightClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: the Forget-Me-Not glasses went on or came off; sent only on a change. */
public class SightPacket {

    private final boolean worn;

    public SightPacket(boolean worn) {
        this.worn = worn;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(worn);
    }

    public static SightPacket decode(FriendlyByteBuf buf) {
        return new SightPacket(buf.readBoolean());
    }

    /**
     * The packet is marked handled as soon as the work is queued, before the queued work itself
     * has run.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SightClientData.set(worn)));
        ctx.get().setPacketHandled(true);
    }
}
