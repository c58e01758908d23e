/*
 * Ships a list of BoxAuditLog entries to the client for the tablet's history view. Encode writes
 * the count, then eight fields per entry in a fixed order. Decode reads the count and rebuilds
 * each Entry in the same order, and handle passes the list to HistoryClientData.accept on the
 * client's main thread.
 */
package com.seltevan.mod.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C — audit-log entries for the tablet's history view. */
public class TabletHistoryPacket {
    private final java.util.List<com.seltevan.mod.suitcase.BoxAuditLog.Entry> entries;

    public TabletHistoryPacket(java.util.List<com.seltevan.mod.suitcase.BoxAuditLog.Entry> entries) {
        this.entries = entries;
    }

    public void encode(FriendlyByteBuf buf) {
        // The count goes first, so decode can size its list and knows how many entries follow; an
        // empty list sends only the count.
        buf.m_130130_(entries.size());
        for (com.seltevan.mod.suitcase.BoxAuditLog.Entry e : entries) {
            buf.writeLong(e.time());
            buf.m_130077_(e.actor());
            // The name is written with a limit of 32, and decode reads it with the same 32, so the
            // two limits must agree.
            buf.m_130072_(e.name(), 32);
            buf.writeBoolean(e.took());
            buf.m_130055_(e.item());
            buf.m_130130_(e.count());
            buf.m_130130_(e.src());
            buf.m_130064_(e.box());
        }
    }

    public static TabletHistoryPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        java.util.List<com.seltevan.mod.suitcase.BoxAuditLog.Entry> list = new java.util.ArrayList<>(n);
        // Each read here mirrors the write order in encode, and reading one field out of turn
        // misaligns every later entry.
        for (int i = 0; i < n; i++) {
            long time = buf.readLong();
            java.util.UUID actor = buf.m_130259_();
            String name = buf.m_130136_(32);
            boolean took = buf.readBoolean();
            net.minecraft.world.item.ItemStack item = buf.m_130267_();
            int count = buf.m_130242_();
            int src = buf.m_130242_();
            BlockPos box = buf.m_130135_();
            list.add(new com.seltevan.mod.suitcase.BoxAuditLog.Entry(
                    time, actor, name, took, item, count, src, box));
        }
        return new TabletHistoryPacket(list);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> com.seltevan.mod.client.data.HistoryClientData.accept(entries)));
        ctx.get().setPacketHandled(true);
    }
}
