/*
 * Asks the client to play one of seven ink effects through InkVfx.fx. Each packet carries the
 * effect kind, an entity id, a tick count, two positions a and b, a second entity id named other
 * and a tint; encode and decode share one fixed field order. The shorter constructor fills other
 * with -1 and tint with 0 for callers that need neither.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.renderer.InkVfx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class InkFxPacket {
    public static final byte VEIL = 0;
    public static final byte STEP = 1;
    public static final byte SNARE = 2;
    public static final byte MEND = 3;
    public static final byte FLARE = 4;
    public static final byte LIFT = 5;
    public static final byte GLIDE = 6;

    private final byte kind;
    private final int entity;
    private final int ticks;
    private final Vec3 a;
    private final Vec3 b;
    private final int other;
    private final int tint;

    /**
     * Same as the full constructor with other = -1 and tint = 0.
     */
    public InkFxPacket(byte kind, int entity, int ticks, Vec3 a, Vec3 b) {
        this(kind, entity, ticks, a, b, -1, 0);
    }

    public InkFxPacket(byte kind, int entity, int ticks, Vec3 a, Vec3 b, int other, int tint) {
        this.kind = kind; this.entity = entity; this.ticks = ticks; this.a = a; this.b = b;
        this.other = other; this.tint = tint;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind); buf.m_130130_(entity); buf.m_130130_(ticks);
        // Both positions go as three doubles each, in the order decode passes them to the Vec3
        // constructor.
        buf.writeDouble(a.f_82479_); buf.writeDouble(a.f_82480_); buf.writeDouble(a.f_82481_);
        buf.writeDouble(b.f_82479_); buf.writeDouble(b.f_82480_); buf.writeDouble(b.f_82481_);
        // "other" is shifted by one so the -1 sentinel is sent as 0
        buf.m_130130_(other + 1); buf.writeInt(tint);
    }

    public static InkFxPacket decode(FriendlyByteBuf buf) {
        byte kind = buf.readByte();
        int entity = buf.m_130242_();
        int ticks = buf.m_130242_();
        Vec3 a = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 b = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        // Undoes the shift made in encode: other = -1 is sent as 0 and decoded as 0 - 1 = -1,
        // while other = 5 is sent as 6 and decoded back to 5.
        int other = buf.m_130242_() - 1;
        // tint uses readInt, a fixed four bytes matching the writeInt in encode, so any 32-bit
        // value, negative ones included, comes back unchanged.
        int tint = buf.readInt();
        return new InkFxPacket(kind, entity, ticks, a, b, other, tint);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> InkVfx.fx(kind, entity, ticks, a, b, other, tint)));
        ctx.get().setPacketHandled(true);
    }
}
