/*
 * Sends a whole list of DoveCoverage anchors to the client, which hands it to DoveClientState.set.
 * A leading anchor count is followed by each anchor's position, radius, number of secondary
 * positions and those positions, and decode rebuilds the nested lists by reading in that same
 * order.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.DoveClientState;
import com.seltevan.mod.stormmod.DoveCoverage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class DoveSyncPacket {

    private final List<DoveCoverage.Anchor> anchors;

    public DoveSyncPacket(List<DoveCoverage.Anchor> anchors) {
        this.anchors = anchors;
    }


    public void encode(FriendlyByteBuf buf) {
        // Example: two anchors, the first with three secondaries and the second with none, go out
        // as 2, pos, radius, 3, three positions, pos, radius, 0.
        buf.m_130130_(anchors.size());
        for (DoveCoverage.Anchor a : anchors) {
            buf.m_130064_(a.pos());
            buf.m_130130_(a.radiusChunks());
            buf.m_130130_(a.secondaries().size());
            for (BlockPos s : a.secondaries()) buf.m_130064_(s);
        }
    }

    public static DoveSyncPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<DoveCoverage.Anchor> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            BlockPos pos = buf.m_130135_();
            int radius = buf.m_130242_();
            int links = buf.m_130242_();
            // links presizes the list; a count of zero still yields an empty list rather than
            // null, so the Anchor always gets a list.
            List<BlockPos> secondaries = new ArrayList<>(links);
            for (int k = 0; k < links; k++) secondaries.add(buf.m_130135_());
            out.add(new DoveCoverage.Anchor(pos, radius, secondaries));
        }
        return new DoveSyncPacket(out);
    }


    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DoveClientState.set(anchors)));
        ctx.get().setPacketHandled(true);
    }
}
