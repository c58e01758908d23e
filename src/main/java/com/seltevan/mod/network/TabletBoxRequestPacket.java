/*
 * Lets a client ask for the boxes and stations behind a computer, and the packet carries only the
 * computer's position. On the server thread, handle checks the sender, access and the block
 * entity. It then replies with a BoxSyncPacket built from SuitcaseNetworkOps.boxesOf and
 * stationsOf.
 */
package com.seltevan.mod.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S — the tablet asks for the boxes and stations reachable from a computer; the server answers
 * with a {@link BoxSyncPacket}.
 */
public class TabletBoxRequestPacket {
    private final BlockPos computer;

    public TabletBoxRequestPacket(BlockPos computer) {
        this.computer = computer;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(computer);
    }

    public static TabletBoxRequestPacket decode(FriendlyByteBuf buf) {
        return new TabletBoxRequestPacket(buf.m_130135_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A missing sender, or a level that is not a ServerLevel, ends handling silently with
            // no reply.
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
            if (!com.seltevan.mod.item.SuitcaseNetworkOps.mayAccess(player, computer)) return;
            // The position comes from the client, so the block there must still be a
            // ComputerSuitcaseBlockEntity, or else nothing is sent.
            if (!(level.m_7702_(computer) instanceof com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity)) return;
            // Both lookups are copied into new ArrayList instances before being handed to the
            // reply.
            ModNetwork.sendToPlayer(player, new BoxSyncPacket(
                    new java.util.ArrayList<>(com.seltevan.mod.item.SuitcaseNetworkOps.boxesOf(player, computer)),
                    new java.util.ArrayList<>(com.seltevan.mod.item.SuitcaseNetworkOps.stationsOf(player, computer))));
        });
        ctx.get().setPacketHandled(true);
    }
}
