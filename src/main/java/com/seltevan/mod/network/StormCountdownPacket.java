/*
 * Server-to-client storm state: a mode, the countdown ticks, elapsed ticks, and an intensity and
 * phase for the visuals. The constructor clamps ticks, elapsed and intensity, and that runs again
 * on decode. On the client the handler gives the countdown fields to StormCountdownClient and then
 * the visual fields to StormVfx.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.StormCountdownClient;
import com.seltevan.mod.client.storm.StormVfx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: the storm's countdown state, plus its intensity and phase for the visuals.
 */
public class StormCountdownPacket {

    /**
     * The mode values handle can send, each written as a single byte.
     */
    public static final int MODE_NONE    = 0;
    public static final int MODE_WARNING = 1;
    public static final int MODE_STORM   = 2;

    private final int mode;
    private final int ticks;
    private final int elapsed;
    private final float intensity;
    private final int phase;

    /**
     * The parameter order (mode, ticks, intensity, phase, elapsed) differs from the field order,
     * and decode's argument order depends on it.
     */
    public StormCountdownPacket(final int mode, final int ticks,
                                final float intensity, final int phase, final int elapsed) {
        this.mode = mode;
        // Negative ticks become 0. For example, -5 is stored as 0.
        this.ticks = Math.max(0, ticks);
        // Intensity is kept within 0 to 1, so 1.3 becomes 1.0 and -0.2 becomes 0.0. Phase is not
        // clamped.
        this.intensity = Math.max(0f, Math.min(1f, intensity));
        this.phase = phase;
        this.elapsed = Math.max(0, elapsed);
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeByte(this.mode);
        buf.m_130130_(this.ticks);
        buf.writeFloat(this.intensity);
        buf.writeByte(this.phase);
        buf.m_130130_(this.elapsed);
    }

    public static StormCountdownPacket decode(final FriendlyByteBuf buf) {
        return new StormCountdownPacket(buf.readByte(), buf.m_130242_(),
                buf.readFloat(), buf.readByte(), buf.m_130242_());
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> {
                    // Both receivers get the same mode. The countdown is updated before the
                    // visuals.
                    StormCountdownClient.accept(this.mode, this.ticks, this.elapsed);
                    StormVfx.accept(this.mode, this.intensity, this.phase);
                }));
        ctx.get().setPacketHandled(true);
    }
}
