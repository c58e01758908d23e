/*
 * Carries from server to client a list of crafting processes plus a suitcase's queue state. Each
 * process is an id with a title, a usable flag and a shape value, kept in four index-aligned
 * lists. Beside them go a pending count, a stalled flag and an optional suitcase position. encode
 * writes the position flag and position first, then the two queue values, then a count and one
 * record per index, and decode reads them back in that order. handle runs on the main thread and,
 * only on the client, passes the whole packet to CraftClientData.accept.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.CraftClientData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the unlocked crafting process ids with their display data, plus the
 * furnace-queue state of a suitcase.
 */
public class CraftSyncPacket {

    /**
     * Sets the row count: encode loops over ids.size() and reads the other three lists at the same
     * index, so each must be at least as long as ids.
     */
    public final List<ResourceLocation> ids;
    /** Titles, index-aligned with {@link #ids}. */
    public final List<String> titles;
    /** Usable flags, index-aligned with {@link #ids}. */
    public final List<Boolean> usable;
    /** Shape values, index-aligned with {@link #ids}. */
    public final List<Integer> shapes;
    /**
     * Part of the suitcase's furnace-queue state; this packet only carries it through, sent right
     * after the optional position.
     */
    public final int pending;
    public final boolean stalled;
    /** The suitcase this is about, or null. */
    @Nullable public final BlockPos computer;

    /**
     * The lists are stored as given, not copied, so changing them after construction changes what
     * encode writes.
     */
    public CraftSyncPacket(List<ResourceLocation> ids, List<String> titles, List<Boolean> usable,
                           List<Integer> shapes, int pending, boolean stalled, @Nullable BlockPos computer) {
        this.ids = ids;
        this.titles = titles;
        this.usable = usable;
        this.shapes = shapes;
        this.pending = pending;
        this.stalled = stalled;
        this.computer = computer;
    }

    public void encode(FriendlyByteBuf buf) {
        // The presence flag goes before the position so decode knows whether a position follows; a
        // null computer is sent as a lone false.
        buf.writeBoolean(computer != null);
        if (computer != null) buf.m_130064_(computer);
        buf.m_130130_(pending);
        buf.writeBoolean(stalled);
        buf.m_130130_(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            buf.m_130085_(ids.get(i));
            // The 64-character limit here must match the one decode reads with.
            buf.m_130072_(titles.get(i), 64);
            buf.writeBoolean(usable.get(i));
            buf.m_130130_(shapes.get(i));
        }
    }

    public static CraftSyncPacket decode(FriendlyByteBuf buf) {
        BlockPos computer = buf.readBoolean() ? buf.m_130135_() : null;
        int pending = buf.m_130242_();
        boolean stalled = buf.readBoolean();
        // Clamps the count to 0..256 before the lists are sized, so a corrupt length cannot size
        // huge lists; a count of 1000 reads only 256 records.
        int n = Math.max(0, Math.min(256, buf.m_130242_()));
        List<ResourceLocation> ids = new ArrayList<>(n);
        List<String> titles = new ArrayList<>(n);
        List<Boolean> usable = new ArrayList<>(n);
        List<Integer> shapes = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            ids.add(buf.m_130281_());
            titles.add(buf.m_130136_(64));
            usable.add(buf.readBoolean());
            shapes.add(buf.m_130242_());
        }
        return new CraftSyncPacket(ids, titles, usable, shapes, pending, stalled, computer);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier runs only on Dist.CLIENT, so the client-only CraftClientData is
        // never touched on a server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CraftClientData.accept(this)));
        ctx.get().setPacketHandled(true);
    }
}
