package com.seltevan.mod.network;

import com.seltevan.mod.item.SuitcaseTabletAccess;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: the tablet key was pressed with no screen open. The server opens the terminal with the
 * player's installed tablet (or any carried one); without a tablet nothing happens.
 */
public class OpenTabletPacket {

    public OpenTabletPacket() {}

    public void encode(final FriendlyByteBuf buf) {
        // Carries no data.
    }

    public static OpenTabletPacket decode(final FriendlyByteBuf buf) {
        return new OpenTabletPacket();
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        // The work runs on the server thread, where the player and the world can be touched.
        ctx.get().enqueueWork(() -> {
            final ServerPlayer p = ctx.get().getSender();
            // A packet with no sending player is ignored.
            if (p == null) return;
            // This handler does no tablet check of its own; the whole decision rests in
            // SuitcaseTabletAccess.open.
            SuitcaseTabletAccess.open(p);
        });
        ctx.get().setPacketHandled(true);
    }
}
