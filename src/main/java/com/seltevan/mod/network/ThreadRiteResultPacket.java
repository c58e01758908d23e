package com.seltevan.mod.network;

import com.seltevan.mod.menu.ThreadRiteMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: the thread rite's pull ended, pulled through ({@code success}) or frayed. The server's
 * open rite menu judges the report; without one nothing happens.
 */
public class ThreadRiteResultPacket {

    private final boolean success;

    public ThreadRiteResultPacket(boolean success) {
        this.success = success;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(success);
    }

    public static ThreadRiteResultPacket decode(FriendlyByteBuf buf) {
        return new ThreadRiteResultPacket(buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            final ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            // The report goes on only when f_36096_ is a ThreadRiteMenu; otherwise it is dropped.
            // The menu decides what the success flag counts for.
            if (p.f_36096_ instanceof ThreadRiteMenu rite) rite.report(p, success);
        });
        ctx.get().setPacketHandled(true);
    }
}
