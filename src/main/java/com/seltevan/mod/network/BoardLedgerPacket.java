/*
 * Sends the client, for each key, a total count and a list of board names. encode writes each key
 * with its count, the list length and the names. decode reads every name so the buffer stays
 * aligned, but keeps only the first eight per key. handle swaps both maps into
 * BoardLedgerClientData on the client thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.BoardLedgerClientData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: board names per key together with a total count per key. The client
 * keeps at most eight names per key.
 */
public class BoardLedgerPacket {

    private final Map<String, List<String>> names;
    private final Map<String, Integer> counts;

    public BoardLedgerPacket(Map<String, List<String>> names, Map<String, Integer> counts) {
        this.names = names;
        this.counts = counts;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(names.size());
        for (var e : names.entrySet()) {
            buf.m_130072_(e.getKey(), 128);
            // A key missing from counts falls back to its list size, so the count is never absent
            // on the wire.
            buf.m_130130_(counts.getOrDefault(e.getKey(), e.getValue().size()));
            buf.m_130130_(e.getValue().size());
            for (String n : e.getValue()) {
                buf.m_130072_(n, 64);
            }
        }
    }

    public static BoardLedgerPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // LinkedHashMap keeps the keys in the order they were written.
        Map<String, List<String>> names = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < n; i++) {
            String key = buf.m_130136_(128);
            int count = buf.m_130242_();
            int size = buf.m_130242_();
            List<String> list = new ArrayList<>(Math.min(size, 8));
            for (int j = 0; j < size; j++) {
                String v = buf.m_130136_(64);
                // Names past the eighth are still read and then dropped. With size 11, all 11
                // strings are consumed, 8 are kept, and count still carries the full total.
                if (j < 8) list.add(v);
            }
            names.put(key, list);
            counts.put(key, count);
        }
        return new BoardLedgerPacket(names, counts);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> {
                    // Both static fields are replaced with the new maps rather than merged, so
                    // keys absent from this packet disappear on the client.
                    BoardLedgerClientData.names  = names;
                    BoardLedgerClientData.counts = counts;
                }));
        ctx.get().setPacketHandled(true);
    }
}
