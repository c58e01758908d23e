/*
 * Asks the client to play an effect picked by kind for the entity whose id is caster, at the
 * position at, by passing all three to FateVfx.fx. The kind goes as one byte and the position as
 * three doubles, read back in the order they were written.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.renderer.FateVfx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FateFxPacket {
    /**
     * Effect codes sent as the first byte; FateVfx decides what each code shows.
     */
    public static final byte START = 0;
    public static final byte RETURN = 1;
    public static final byte SNAP = 2;
    public static final byte START_WHEEL = 3;

    private final byte kind;
    private final int caster;
    private final Vec3 at;

    public FateFxPacket(byte kind, int caster, Vec3 at) {
        this.kind = kind; this.caster = caster; this.at = at;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind); buf.m_130130_(caster);
        // The three Vec3 fields are written in the order decode passes them to the Vec3
        // constructor, so the position arrives as the same full-precision doubles.
        buf.writeDouble(at.f_82479_); buf.writeDouble(at.f_82480_); buf.writeDouble(at.f_82481_);
    }

    public static FateFxPacket decode(FriendlyByteBuf buf) {
        return new FateFxPacket(buf.readByte(), buf.m_130242_(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> FateVfx.fx(kind, caster, at)));
        ctx.get().setPacketHandled(true);
    }
}
