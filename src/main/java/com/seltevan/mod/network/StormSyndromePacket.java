/*
 * Sends the storm-syndrome meter to the client. Encode writes ticks and limit with m_130130_, then
 * the lethal flag, and decode reads them in that order. Handle passes all three to
 * StormSyndromeClient.accept on the client's main thread.
 */
package com.seltevan.mod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C — the storm-syndrome meter's tick count, its limit, and whether it is lethal. */
public class StormSyndromePacket {
    private final int ticks;
    private final int limit;
    private final boolean lethal;

    public StormSyndromePacket(int ticks, int limit, boolean lethal) {
        this.ticks = ticks;
        this.limit = limit;
        this.lethal = lethal;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(ticks);
        buf.m_130130_(limit);
        buf.writeBoolean(lethal);
    }

    public static StormSyndromePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first m_130242_ read is ticks and the
        // second is limit, matching encode.
        return new StormSyndromePacket(buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> com.seltevan.mod.client.storm.StormSyndromeClient.accept(ticks, limit, lethal)));
        ctx.get().setPacketHandled(true);
    }
}
