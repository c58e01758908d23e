/*
 * Lets a client ask for the audit history of a computer's boxes, and the packet carries only the
 * computer's position. On the server thread, handle checks the sender and access, then collects
 * the reachable boxes. It asks BoxAuditLog for at most LIMIT of their entries and sends them back
 * in a TabletHistoryPacket.
 */
package com.seltevan.mod.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S — asks for the audit history of every box reachable from a computer; the server answers with a
 * {@link TabletHistoryPacket}.
 */
public class TabletHistoryRequestPacket {
    /** Maximum number of entries sent per request. */
    public static final int LIMIT = 80;

    private final BlockPos computer;

    public TabletHistoryRequestPacket(BlockPos computer) {
        this.computer = computer;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(computer);
    }

    public static TabletHistoryRequestPacket decode(FriendlyByteBuf buf) {
        return new TabletHistoryRequestPacket(buf.m_130135_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
            // Here mayAccess is the only gate before the boxes are looked up.
            if (!com.seltevan.mod.item.SuitcaseNetworkOps.mayAccess(player, computer)) return;
            java.util.Set<BlockPos> boxes = com.seltevan.mod.item.SuitcaseNetworkOps.boxesOf(player, computer);
            // LIMIT caps the entries requested from forBoxes at 80, which keeps the reply packet's
            // size bounded.
            java.util.List<com.seltevan.mod.suitcase.BoxAuditLog.Entry> entries =
                    com.seltevan.mod.suitcase.BoxAuditLog.get(level).forBoxes(boxes, LIMIT);
            ModNetwork.sendToPlayer(player, new TabletHistoryPacket(entries));
        });
        // The packet is marked handled at once, and the reply is sent later from the queued work.
        ctx.get().setPacketHandled(true);
    }
}
