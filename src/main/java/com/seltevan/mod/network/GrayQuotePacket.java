/*
 * Sends one quote id string to the client, which plays it through GrayQuoteClientState.play.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.GrayQuoteClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class GrayQuotePacket {

    /**
     * Shared length limit for the id; encode and decode pass the same value so both sides agree on
     * how long an id may be.
     */
    private static final int MAX_CHARS = 32;
    private final String quoteId;

    public GrayQuotePacket(String quoteId) {
        this.quoteId = quoteId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(quoteId, MAX_CHARS);
    }

    public static GrayQuotePacket decode(FriendlyByteBuf buf) {
        return new GrayQuotePacket(buf.m_130136_(MAX_CHARS));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> GrayQuoteClientState.play(quoteId)));
        ctx.get().setPacketHandled(true);
    }
}
