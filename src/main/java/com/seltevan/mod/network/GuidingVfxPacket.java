/*
 * Sends an effect for the entity numbered herId to the client: kind picks one of the ten constants
 * and data is a float array whose meaning depends on kind. The array is prefixed by its length,
 * decode checks that length before allocating, and GuidingVfxClient.receive gets all three values
 * on the main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.guiding.GuidingVfxClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class GuidingVfxPacket {

    /**
     * Effect codes 0 to 9, each sent as a single byte.
     */
    public static final int PHANTASM = 0;
    public static final int HALO_GO = 1;
    public static final int HALO_LOCK = 2;
    public static final int HALO_BEAM = 3;
    public static final int HALO_HOME = 4;
    public static final int WAVE = 5;
    public static final int INK_FALLS = 6;
    public static final int GLITCH = 7;
    public static final int DESCENT = 8;
    public static final int GREAT_FALLS = 9;

    private final int herId;
    private final int kind;
    private final float[] data;

    /**
     * Varargs lets callers pass the floats inline; passing none gives an empty array, which
     * encodes as a length of zero and no floats.
     */
    public GuidingVfxPacket(int herId, int kind, float... data) {
        this.herId = herId;
        this.kind = kind;
        this.data = data;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(herId);
        buf.writeByte(kind);
        buf.m_130130_(data.length);
        for (float f : data) {
            buf.writeFloat(f);
        }
    }

    public static GuidingVfxPacket decode(FriendlyByteBuf buf) {
        int herId = buf.m_130242_();
        // readByte is signed, so a kind written as a byte comes back unchanged only within -128 to
        // 127; all ten constants fit.
        int kind = buf.readByte();
        int n = buf.m_130242_();
        // Reject absurd lengths before allocating the array
        if (n < 0 || n > 4096) {
            // Example: a length of 4096 is read normally, while 4097 or any negative length throws
            // before the array is created, which ends decoding of this packet.
            throw new IllegalArgumentException("GuidingVfxPacket: " + n + " values");
        }
        float[] data = new float[n];
        for (int i = 0; i < n; i++) {
            data[i] = buf.readFloat();
        }
        return new GuidingVfxPacket(herId, kind, data);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> GuidingVfxClient.receive(herId, kind, data)));
        ctx.get().setPacketHandled(true);
    }
}
