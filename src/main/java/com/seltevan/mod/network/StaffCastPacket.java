package com.seltevan.mod.network;

import com.seltevan.mod.item.AnimusStaffItem;
import com.seltevan.mod.item.GlasfederItem;
import com.seltevan.mod.item.GuidingStaffItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: cast with the staff held in the main hand.
 *
 * Carries only the cast mode; the server reads the held stack itself, so a client
 * cannot choose which item casts.
 */
public class StaffCastPacket {

    private final boolean well;

    public StaffCastPacket(final boolean well) {
        this.well = well;
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeBoolean(this.well);
    }

    public static StaffCastPacket decode(final FriendlyByteBuf buf) {
        return new StaffCastPacket(buf.readBoolean());
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            final ServerPlayer player = ctx.get().getSender();
            // Spectators cannot cast.
            if (player == null || player.m_5833_()) return;

            // The stack comes from the server-side main hand and is never sent by the client.
            final ItemStack stack = player.m_21205_();
            // AnimusStaffItem casts with no cooldown set here. The other two staves get 4 ticks
            // before casting.
            if (stack.m_41720_() instanceof AnimusStaffItem) {
                AnimusStaffItem.cast(player, stack, this.well);
            } else if (stack.m_41720_() instanceof GuidingStaffItem) {
                // Short cooldown on the item before casting.
                if (player.m_36335_().m_41519_(stack.m_41720_())) return;
                player.m_36335_().m_41524_(stack.m_41720_(), 4);
                GuidingStaffItem.cast(player, stack, this.well);
            } else if (stack.m_41720_() instanceof GlasfederItem) {
                if (player.m_36335_().m_41519_(stack.m_41720_())) return;
                player.m_36335_().m_41524_(stack.m_41720_(), 4);
                GlasfederItem.cast(player, stack, this.well);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
