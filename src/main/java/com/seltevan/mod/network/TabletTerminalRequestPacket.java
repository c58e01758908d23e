package com.seltevan.mod.network;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.craft.CraftStations;
import com.seltevan.mod.item.SuitcaseNetworkOps;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: the tablet's Terminal tab just opened — send the
 * bound suitcase's aggregated contents. Re-checks {@code mayAccess} and
 * that the block really is a ComputerSuitcase, so the view can't be
 * used on other containers.
 */
public class TabletTerminalRequestPacket {
    private final BlockPos computer;

    public TabletTerminalRequestPacket(BlockPos computer) {
        this.computer = computer;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(computer);
    }

    public static TabletTerminalRequestPacket decode(FriendlyByteBuf buf) {
        return new TabletTerminalRequestPacket(buf.m_130135_());
    }

    /**
     * The block must be a ComputerSuitcase. Otherwise the terminal view could be aimed at any
     * container the access rule allows.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!(player.m_9236_() instanceof ServerLevel level)) return;
            if (!SuitcaseNetworkOps.mayAccess(player, computer)) return;
            if (!(level.m_7702_(computer) instanceof ComputerSuitcaseBlockEntity)) return;
            // Contents are sent first, then craft data. Both go to this player only.
            SuitcaseNetworkOps.sendContents(player, level, computer);
            // Same open-trigger for the Craft tab's data.
            CraftStations.sync(player, computer);
        });
        // Marked handled even when a check returns early.
        ctx.get().setPacketHandled(true);
    }
}
