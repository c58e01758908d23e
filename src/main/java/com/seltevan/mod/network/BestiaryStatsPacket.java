/*
 * Ships bestiary rows from server to client. encode writes at most MAX_ROWS entries, each as id,
 * seen flag, kills, bonded, bestRoll and bestLevel. decode rebuilds BestiaryData.Entry records in
 * the same field order, and handle hands the list to BestiaryClientData.set on the main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.BestiaryClientData;
import com.seltevan.mod.event.BestiaryData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: bestiary rows for the client. */
public class BestiaryStatsPacket {

    /** Upper bound on rows written or read in one packet. */
    private static final int MAX_ROWS = 512;

    private final List<BestiaryData.Entry> rows;

    public BestiaryStatsPacket(List<BestiaryData.Entry> rows) {
        this.rows = rows;
    }

    public void encode(FriendlyByteBuf buf) {
        // The header carries the capped count, so with 600 rows it says 512 and rows 512..599 are
        // not sent.
        int n = Math.min(rows.size(), MAX_ROWS);
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) {
            BestiaryData.Entry e = rows.get(i);
            buf.m_130072_(e.id(), 128);
            buf.writeBoolean(e.seen());
            buf.m_130130_(e.kills());
            buf.m_130130_(e.bonded());
            // bestRoll travels as a single byte, so only its low eight bits reach the client, and
            // readByte returns it signed.
            buf.writeByte(e.bestRoll());
            buf.m_130130_(e.bestLevel());
        }
    }

    public static BestiaryStatsPacket decode(FriendlyByteBuf buf) {
        // A header above 512 still yields at most 512 rows read.
        int n = Math.min(buf.m_130242_(), MAX_ROWS);
        List<BestiaryData.Entry> rows = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            rows.add(new BestiaryData.Entry(
                    buf.m_130136_(128),
                    buf.readBoolean(),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.readByte(),
                    buf.m_130242_()));
        }
        return new BestiaryStatsPacket(rows);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> BestiaryClientData.set(rows)));
        ctx.get().setPacketHandled(true);
    }
}
