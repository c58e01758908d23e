package com.seltevan.mod.network;

import com.seltevan.mod.entity.BroomJetEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: the rider's client asks for a crash of the broom.
 *
 * The handler re-validates that the sender is still driving a broom in
 * Flight mode before invoking {@link BroomJetEntity#crash(float)}.
 */
public class BroomCrashPacket {

    public BroomCrashPacket() {}

    public void encode(FriendlyByteBuf buf) {
        // No payload — packet presence is the signal.
    }

    public static BroomCrashPacket decode(FriendlyByteBuf buf) {
        return new BroomCrashPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The checks and the crash run together on the server thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            Entity vehicle = p.m_20202_();
            if (!(vehicle instanceof BroomJetEntity broom)) return;
            // Only the controlling passenger may crash the broom, not a second passenger.
            if (broom.m_6688_() != p) return;
            if (!broom.isFlightMode()) return;
            // The broom supplies its own impact speed.
            broom.crash(broom.impactSpeed());
        });
        ctx.get().setPacketHandled(true);
    }
}
