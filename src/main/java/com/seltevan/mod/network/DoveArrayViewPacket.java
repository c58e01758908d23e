/*
 * Carries one DoveArrayView, plus the block position it was viewed from, to the client, where
 * handle stores both through DoveArrayClientState.set. encode writes the origin, the radius, a
 * member count and then each member's four fields, and decode reads them back in exactly that
 * order, so a field added to one method must be added at the same place in the other.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.DoveArrayClientState;
import com.seltevan.mod.stormmod.DoveArrayView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class DoveArrayViewPacket {

    private final BlockPos viewedFrom;
    private final DoveArrayView view;

    public DoveArrayViewPacket(BlockPos viewedFrom, DoveArrayView view) {
        this.viewedFrom = viewedFrom;
        this.view = view;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(viewedFrom);
        buf.m_130130_(view.radiusChunks());
        // The count goes before the members so decode knows how many records follow; a view with
        // no members is sent as origin, radius and zero.
        buf.m_130130_(view.members().size());
        for (DoveArrayView.Member m : view.members()) {
            buf.m_130064_(m.pos());
            buf.m_130072_(m.name(), 32);
            buf.writeBoolean(m.primary());
            buf.writeBoolean(m.active());
        }
    }

    public static DoveArrayViewPacket decode(FriendlyByteBuf buf) {
        BlockPos from = buf.m_130135_();
        int radius = buf.m_130242_();
        int count = buf.m_130242_();
        List<DoveArrayView.Member> members = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates constructor arguments left to right, so the two booleans come back as
            // primary then active, matching the write order; the name uses the same limit of 32 as
            // encode.
            members.add(new DoveArrayView.Member(buf.m_130135_(), buf.m_130136_(32),
                    buf.readBoolean(), buf.readBoolean()));
        }
        return new DoveArrayViewPacket(from, new DoveArrayView(radius, members));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the update from the network thread onto the main thread, and the
        // nested supplier lets DistExecutor run the DoveArrayClientState call only on the client,
        // so a dedicated server never loads it.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DoveArrayClientState.set(viewedFrom, view)));
        ctx.get().setPacketHandled(true);
    }
}
