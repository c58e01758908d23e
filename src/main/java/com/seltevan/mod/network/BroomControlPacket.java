package com.seltevan.mod.network;

import com.seltevan.mod.entity.BroomJetEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: carries the rider's current control input — {@code roll} and
 * {@code throttle}. The server checks that the sender drives a broom in
 * flight mode and that the roll is finite, then asks
 * {@link BroomJetEntity#setControls(float, int)} to apply them.
 */
public class BroomControlPacket {

    private final float roll;
    private final int throttle;

    public BroomControlPacket(float roll, int throttle) {
        this.roll = roll;
        this.throttle = throttle;
    }

    public void encode(FriendlyByteBuf buf) {
        // Roll is a raw float and throttle a VarInt; decode reads them in this order.
        buf.writeFloat(roll);
        buf.m_130130_(throttle);
    }

    public static BroomControlPacket decode(FriendlyByteBuf buf) {
        float roll = buf.readFloat();
        int throttle = buf.m_130242_();
        return new BroomControlPacket(roll, throttle);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The checks run on the server thread, so the riding state cannot change between them and
        // the call.
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            // The sender must be riding a broom right now; anything else drops the packet.
            Entity vehicle = p.m_20202_();
            if (!(vehicle instanceof BroomJetEntity broom)) return;
            // Only the driver may steer this broom — reject if someone else
            // is on it or the rider has changed.
            if (broom.m_6688_() != p) return;
            // Throttle is passed through without range checks here, so any bounds belong to
            // setControls.
            if (!broom.isFlightMode()) return; // ground mode ignores controls
            // Reject non-finite roll values.
            if (!Float.isFinite(roll)) return;
            broom.setControls(roll, throttle);
        });
        ctx.get().setPacketHandled(true);
    }
}
