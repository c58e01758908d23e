/*
 * Carries the player's Sharpodonty balance from server to client as one integer: encode writes it,
 * decode reads it into a new packet, and handle queues a call that stores it in
 * SharpodontyClientData on the game thread, run only on the client side.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.SharpodontyClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: the player's Sharpodonty balance. */
public class SharpodontySyncPacket {

    private final int balance;

    public SharpodontySyncPacket(int balance) {
        this.balance = balance;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(balance);
    }

    public static SharpodontySyncPacket decode(FriendlyByteBuf buf) {
        return new SharpodontySyncPacket(buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier keeps the client data class from loading unless the side is the
        // client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SharpodontyClientData.set(balance)));
        ctx.get().setPacketHandled(true);
    }
}
