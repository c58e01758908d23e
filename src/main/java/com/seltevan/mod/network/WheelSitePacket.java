/*
 * Tells the client which block is the current wheel site, or that there is none, and passes that
 * position to WheelSiteClientData.set on the client's main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.WheelSiteClientData;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the current wheel site, or clear when {@code null}.
 */
public class WheelSitePacket {
    @Nullable
    private final BlockPos pos;

    public WheelSitePacket(@Nullable BlockPos pos) {
        this.pos = pos;
    }

    public void encode(FriendlyByteBuf buf) {
        // A presence flag goes first so that null can travel: decode reads the flag and reads a
        // position only when it is true, otherwise passing null to clear the site.
        buf.writeBoolean(pos != null);
        if (pos != null) buf.m_130064_(pos);
    }

    public static WheelSitePacket decode(FriendlyByteBuf buf) {
        return new WheelSitePacket(buf.readBoolean() ? buf.m_130135_() : null);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> WheelSiteClientData.set(pos)));
        ctx.get().setPacketHandled(true);
    }
}
