/*
 * Delivers four integers, kind, value, cap and readyAt, to the client, where
 * EuphoriaClientData.set receives them in that order. encode and decode share one fixed field
 * order with no tags or lengths, so both must change together.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.EuphoriaClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class EuphoriaResourcePacket {

    private final int kind;
    private final int value;
    private final int cap;
    private final int readyAt;

    public EuphoriaResourcePacket(int kind, int value, int cap, int readyAt) {
        this.kind = kind; this.value = value; this.cap = cap; this.readyAt = readyAt;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(kind); buf.m_130130_(value); buf.m_130130_(cap); buf.m_130130_(readyAt);
    }

    public static EuphoriaResourcePacket decode(FriendlyByteBuf buf) {
        // The four reads run left to right as Java evaluates arguments, giving kind, value, cap
        // and readyAt exactly as encode wrote them.
        return new EuphoriaResourcePacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> EuphoriaClientData.set(kind, value, cap, readyAt)));
        ctx.get().setPacketHandled(true);
    }
}
