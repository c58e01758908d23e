package com.seltevan.mod.network;

import com.seltevan.mod.entity.BroomJetEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: rider tells the server which mode they want.
 * Server forwards to {@link BroomJetEntity#setFlightMode(boolean)} after
 * verifying they're the one currently riding it.
 */
public class BroomModePacket {

    private final boolean flight;

    public BroomModePacket(boolean flight) {
        this.flight = flight;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(flight);
    }

    public static BroomModePacket decode(FriendlyByteBuf buf) {
        return new BroomModePacket(buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Work is queued onto the server thread before any entity state is read.
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            Entity vehicle = p.m_20202_();
            // Dropped if the sender is not riding a broom.
            if (!(vehicle instanceof BroomJetEntity broom)) return;
            // Only the driver may switch this broom's mode — reject if someone
            // else is on it or the rider has changed.
            if (broom.m_6688_() != p) return;
            // Unlike controls and crash, the mode switch is accepted in both modes so the driver
            // can enter or leave flight.
            broom.setFlightMode(flight);
        });
        ctx.get().setPacketHandled(true);
    }
}
