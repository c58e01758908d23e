package com.seltevan.mod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Keeps a retired packet id registered so the other ids stay where they were.
 * It carries no data and does nothing.
 */
public class RetiredPacket {

    /**
     * The method must still exist so the registration keeps its slot in the id sequence.
     */
    public void encode(final FriendlyByteBuf buf) {
        // Carries no data.
    }

    public static RetiredPacket decode(final FriendlyByteBuf buf) {
        return new RetiredPacket();
    }

    /**
     * The packet is marked handled even though it does nothing, so it is not reported as
     * unhandled.
     */
    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
    }
}
