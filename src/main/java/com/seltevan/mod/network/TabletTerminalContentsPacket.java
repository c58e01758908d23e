/*
 * Carries the bound suitcase's combined item list to the client as two parallel lists, where the
 * stack at index i pairs with the count at index i, plus the box occupancy figures. encode writes
 * the list length, then each stack followed by its count, then boxCount and boxCap; decode reads
 * them back in exactly that order, so the two methods must change together. The handler queues the
 * hand-off to SuitcaseTabletScreen.acceptContents on the main thread and runs it only on the
 * client.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.screen.SuitcaseTabletScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the bound suitcase's combined contents while the
 * tablet terminal is open, as parallel lists (stack + count).
 */
public class TabletTerminalContentsPacket {
    /**
     * Parallel to counts: encode indexes both lists with the same i, so counts needs at least as
     * many entries as reps.
     */
    private final List<ItemStack> reps;
    private final List<Integer> counts;
    // Box occupancy rides along so the Terminal tab can show
    // "boxes used / max"; display only.
    private final int boxCount;
    private final int boxCap;

    public TabletTerminalContentsPacket(List<ItemStack> reps, List<Integer> counts,
                                        int boxCount, int boxCap) {
        this.reps = reps;
        this.counts = counts;
        this.boxCount = boxCount;
        this.boxCap = boxCap;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(reps.size());
        for (int i = 0; i < reps.size(); i++) {
            buf.m_130055_(reps.get(i));
            buf.m_130130_(counts.get(i));
        }
        buf.m_130130_(boxCount);
        buf.m_130130_(boxCap);
    }

    public static TabletTerminalContentsPacket decode(FriendlyByteBuf buf) {
        // This length sizes both lists; for n = 3 the loop reads three stack-and-count pairs
        // before the two box figures.
        int n = buf.m_130242_();
        List<ItemStack> reps = new ArrayList<>(n);
        List<Integer> counts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            reps.add(buf.m_130267_());
            counts.add(buf.m_130242_());
        }
        return new TabletTerminalContentsPacket(reps, counts,
                buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> SuitcaseTabletScreen.acceptContents(
                                reps, counts, boxCount, boxCap)));
        ctx.get().setPacketHandled(true);
    }
}
