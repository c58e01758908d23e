/*
 * Sends two lists of block positions to the client, each written as a count followed by the
 * positions, and on arrival hands both lists to BoxClientCache.set.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.BoxClientCache;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: the boxes and crafting stations linked to the player's suitcase network. */
public class BoxSyncPacket {

    private final List<BlockPos> boxes;
    private final List<BlockPos> stations;

    /**
     * The lists are kept as given, not copied, so changes made to them before encoding are what
     * gets sent.
     */
    public BoxSyncPacket(List<BlockPos> boxes, List<BlockPos> stations) {
        this.boxes = boxes;
        this.stations = stations;
    }

    public void encode(FriendlyByteBuf buf) {
        // Boxes go before stations and decode reads them in that same order; swapping either side
        // would mix the two lists.
        writeList(buf, boxes);
        writeList(buf, stations);
    }

    public static BoxSyncPacket decode(FriendlyByteBuf buf) {
        List<BlockPos> boxes = readList(buf);
        List<BlockPos> stations = readList(buf);
        return new BoxSyncPacket(boxes, stations);
    }

    private static void writeList(FriendlyByteBuf buf, List<BlockPos> list) {
        buf.m_130130_(list.size());
        for (BlockPos p : list) buf.m_130064_(p);
    }

    private static List<BlockPos> readList(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Capacity is capped at 1024 so a large count read from the buffer does not preallocate a
        // huge array; with n = 5000 the list starts at 1024 and grows while the loop still reads
        // all 5000.
        List<BlockPos> out = new ArrayList<>(Math.min(n, 1024));
        for (int i = 0; i < n; i++) out.add(buf.m_130135_());
        return out;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> BoxClientCache.set(boxes, stations)));
        ctx.get().setPacketHandled(true);
    }
}
