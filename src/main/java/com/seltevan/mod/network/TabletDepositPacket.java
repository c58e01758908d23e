/*
 * Moves items from one inventory slot into a computer's boxes at a client's request. On the server
 * thread, handle re-checks the sender, access, block entity and slot, then passes a copy of up to
 * amount items to SuitcaseNetworkOps.deposit. It removes only what was accepted from the slot and
 * finally resends the box contents.
 */
package com.seltevan.mod.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S — the tablet deposits up to {@code amount} items from one of the player's inventory slots into
 * the boxes reachable from a computer. The server moves the items itself and answers with the fresh
 * contents.
 */
public class TabletDepositPacket {
    private final BlockPos computer;
    private final int playerSlot;
    private final int amount;

    public TabletDepositPacket(BlockPos computer, int playerSlot, int amount) {
        this.computer = computer;
        this.playerSlot = playerSlot;
        this.amount = amount;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(computer);
        buf.m_130130_(playerSlot);
        buf.m_130130_(amount);
    }

    public static TabletDepositPacket decode(FriendlyByteBuf buf) {
        return new TabletDepositPacket(buf.m_130135_(), buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
            if (!com.seltevan.mod.item.SuitcaseNetworkOps.mayAccess(player, computer)) return;
            if (!(level.m_7702_(computer) instanceof com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity)) return;
            net.minecraft.world.entity.player.Inventory inv = player.m_150109_();
            // The slot index is client input, so it is bounds-checked against the inventory size
            // before any read.
            if (playerSlot < 0 || playerSlot >= inv.m_6643_()) return;
            net.minecraft.world.item.ItemStack inSlot = inv.m_8020_(playerSlot);
            if (inSlot.m_41619_()) return;

            // The request is clamped to what the slot holds: an amount of 64 with 10 items in the
            // slot offers 10.
            int move = Math.min(amount, inSlot.m_41613_());
            // Deposit works on a copy, so the real slot stays untouched until the accepted count
            // is known.
            net.minecraft.world.item.ItemStack toDeposit = inSlot.m_41777_();
            toDeposit.m_41764_(move);
            java.util.Set<BlockPos> boxes = com.seltevan.mod.item.SuitcaseNetworkOps.boxesOf(player, computer);
            net.minecraft.world.item.ItemStack leftover =
                    com.seltevan.mod.item.SuitcaseNetworkOps.deposit(level, boxes, toDeposit, player);
            // With 10 items offered and 3 returned as leftover, 7 were deposited and the slot
            // shrinks by 7; if nothing was accepted, the slot is left alone.
            int deposited = move - leftover.m_41613_();
            if (deposited > 0) {
                inSlot.m_41774_(deposited);
                inv.m_6836_(playerSlot, inSlot.m_41619_() ? net.minecraft.world.item.ItemStack.f_41583_ : inSlot);
            }
            // The contents are resent even when nothing moved, so the client's view is refreshed
            // either way.
            com.seltevan.mod.item.SuitcaseNetworkOps.sendContents(player, level, computer);
        });
        ctx.get().setPacketHandled(true);
    }
}
