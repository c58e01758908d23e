package com.seltevan.mod.network;

import com.seltevan.mod.entity.BroomJetEntity;
import com.seltevan.mod.menu.BroomJetMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: a broom rider tried to open the inventory. The server opens the broom's own screen
 * instead, but only while the sender really rides a broom.
 */
public class OpenBroomScreenPacket {

    public OpenBroomScreenPacket() {}

    public void encode(final FriendlyByteBuf buf) {
        // Carries no data.
    }

    public static OpenBroomScreenPacket decode(final FriendlyByteBuf buf) {
        return new OpenBroomScreenPacket();
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        // The lambda runs later on the server thread. The handled flag below is set at once, so
        // the packet counts as handled before the work runs.
        ctx.get().enqueueWork(() -> {
            final ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            // The screen opens only when m_20202_ is a BroomJetEntity; in any other case nothing
            // happens and no reply is sent.
            if (p.m_20202_() instanceof BroomJetEntity broom) {
                BroomJetMenu.open(p, broom);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
