/*
 * Plays a suitcase effect on nearby clients. On the server, send builds the packet and routes it
 * through ModNetwork.sendToNear. Encode and decode carry the kind byte, the point as three doubles
 * and the size, and handle calls SuitcaseFx.fx on the client's main thread.
 */
package com.seltevan.mod.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C — plays a suitcase's client-only effect of the given kind (open, shut, pickup, depart, arrive)
 * at a point, scaled by a size.
 */
public class SuitcaseFxPacket {
    /**
     * Kind codes travel as a single byte, and decode passes the raw byte on without checking it
     * against these five values.
     */
    public static final byte OPEN = 0;
    public static final byte SHUT = 1;
    public static final byte PICKUP = 2;
    public static final byte DEPART = 3;
    public static final byte ARRIVE = 4;

    private final byte kind;
    private final Vec3 at;
    private final float size;

    public SuitcaseFxPacket(byte kind, Vec3 at, float size) {
        this.kind = kind;
        this.at = at;
        this.size = size;
    }

    /** Sends the effect to everyone near the point. */
    public static void send(ServerLevel level, byte kind, Vec3 at, float size) {
        // sendToNear receives a BlockPos derived from the point and the value 64.0, while the
        // packet itself keeps the exact Vec3 for the effect.
        ModNetwork.sendToNear(level, BlockPos.m_274446_(at), 64.0, new SuitcaseFxPacket(kind, at, size));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind);
        // The coordinates are written as doubles, so the client gets the point at full precision,
        // while the size goes as a float.
        buf.writeDouble(at.f_82479_);
        buf.writeDouble(at.f_82480_);
        buf.writeDouble(at.f_82481_);
        buf.writeFloat(size);
    }

    public static SuitcaseFxPacket decode(FriendlyByteBuf buf) {
        return new SuitcaseFxPacket(buf.readByte(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> com.seltevan.mod.client.renderer.SuitcaseFx.fx(kind, at, size)));
        ctx.get().setPacketHandled(true);
    }
}
