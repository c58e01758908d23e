/*
 * Server-to-client progress counts: items found out of total and mobs found out of total. The
 * client handler copies the four numbers into ProgressClientData unchanged.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.ProgressClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Writer of {@link ProgressClientData}. */
public class ProgressSyncPacket {

    private final int itemsFound;
    private final int itemsTotal;
    private final int mobsFound;
    private final int mobsTotal;

    public ProgressSyncPacket(final int itemsFound, final int itemsTotal,
            final int mobsFound, final int mobsTotal) {
        this.itemsFound = itemsFound;
        this.itemsTotal = itemsTotal;
        this.mobsFound = mobsFound;
        this.mobsTotal = mobsTotal;
    }

    /**
     * Four ints in a fixed order: items found, items total, mobs found, mobs total. decode must
     * read them in the same order.
     */
    public void encode(final FriendlyByteBuf buf) {
        buf.m_130130_(this.itemsFound);
        buf.m_130130_(this.itemsTotal);
        buf.m_130130_(this.mobsFound);
        buf.m_130130_(this.mobsTotal);
    }

    public static ProgressSyncPacket decode(final FriendlyByteBuf buf) {
        // Left-to-right argument evaluation maps each read onto the constructor parameter in the
        // position it was written.
        return new ProgressSyncPacket(
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        // Runs only on the client distribution, so the client data class is never touched on a
        // server.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> ProgressClientData.set(
                                this.itemsFound, this.itemsTotal, this.mobsFound, this.mobsTotal)));
        ctx.get().setPacketHandled(true);
    }
}
