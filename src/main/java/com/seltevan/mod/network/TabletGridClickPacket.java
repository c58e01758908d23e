package com.seltevan.mod.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S — the grid was clicked with a representative stack; the server re-derives everything.
 * {@code TAKE_STACK} takes up to a full stack onto the cursor, {@code TAKE_HALF} half a stack;
 * {@code PUT_CARRIED} deposits the carried stack; {@code DROP} drops up to a full stack at the
 * player; {@code TAKE_TO_INVENTORY} moves up to a full stack into the player's inventory.
 */
public class TabletGridClickPacket {
    private final net.minecraft.world.item.ItemStack rep;
    private final Action action;

    public enum Action { TAKE_STACK, TAKE_HALF, PUT_CARRIED, DROP, TAKE_TO_INVENTORY }

    public TabletGridClickPacket(net.minecraft.world.item.ItemStack rep, Action action) {
        this.rep = rep;
        this.action = action;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130055_(rep);
        buf.m_130068_(action);
    }

    public static TabletGridClickPacket decode(FriendlyByteBuf buf) {
        return new TabletGridClickPacket(buf.m_130267_(), buf.m_130066_(Action.class));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            // The request is honoured only while the player has the terminal menu open, and the
            // computer comes from that menu, not the packet.
            if (!(p.f_36096_ instanceof com.seltevan.mod.menu.SuitcaseTerminalMenu menu)) return;
            BlockPos computer = menu.computer();
            if (computer == null || !com.seltevan.mod.item.SuitcaseNetworkOps.mayAccess(p, computer)) return;
            if (!(p.m_9236_().m_7702_(computer)
                    instanceof com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity)) return;
            // The packet's stack only selects which item to take; counts are decided here from the
            // boxes.
            if (rep.m_41619_()) return;

            java.util.Set<BlockPos> boxes = com.seltevan.mod.item.SuitcaseNetworkOps.boxesOf(p, computer);
            switch (action) {
                case TAKE_STACK, TAKE_HALF -> {
                    if (!menu.m_142621_().m_41619_()) return; // never take over a carried stack
                    int want = action == Action.TAKE_HALF
                            ? Math.max(1, rep.m_41741_() / 2) : rep.m_41741_();
                    net.minecraft.world.item.ItemStack got = com.seltevan.mod.item.SuitcaseNetworkOps
                            .extract(p.m_9236_(), boxes, rep, want, p);
                    if (!got.m_41619_()) menu.m_142503_(got);
                }
                case PUT_CARRIED -> {
                    net.minecraft.world.item.ItemStack carried = menu.m_142621_();
                    if (carried.m_41619_()) return;
                    net.minecraft.world.item.ItemStack leftover = com.seltevan.mod.item.SuitcaseNetworkOps
                            .deposit(p.m_9236_(), boxes, carried.m_41777_(), p);
                    menu.m_142503_(leftover);
                }
                case DROP -> {
                    net.minecraft.world.item.ItemStack got = com.seltevan.mod.item.SuitcaseNetworkOps
                            .extract(p.m_9236_(), boxes, rep, rep.m_41741_(), p);
                    // Taken items are thrown from the player as an ordinary drop.
                    if (!got.m_41619_()) p.m_36176_(got, false);
                }
                case TAKE_TO_INVENTORY -> {
                    net.minecraft.world.item.ItemStack got = com.seltevan.mod.item.SuitcaseNetworkOps
                            .extract(p.m_9236_(), boxes, rep, rep.m_41741_(), p);
                    if (got.m_41619_()) return;
                    p.m_150109_().m_36054_(got); // adding shrinks the stack: what didn't fit stays in it
                    if (!got.m_41619_()) { // inventory full: put the rest back into the boxes
                        net.minecraft.world.item.ItemStack back =
                                com.seltevan.mod.item.SuitcaseNetworkOps.deposit(p.m_9236_(), boxes, got, p);
                        if (!back.m_41619_()) p.m_36176_(back, false); // boxes are full too: drop it at the player
                    }
                }
            }
            // Every action may have changed the boxes: resend their contents.
            com.seltevan.mod.item.SuitcaseNetworkOps.sendContents(p, (ServerLevel) p.m_9236_(), computer);
            menu.m_38946_(); // sync the menu and carried stack to the client
        });
        ctx.get().setPacketHandled(true);
    }
}
