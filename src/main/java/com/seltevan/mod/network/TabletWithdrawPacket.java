package com.seltevan.mod.network;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.item.SuitcaseNetworkOps;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: the terminal clicked an aggregated item — pull up
 * to {@code amount} out of the bound suitcase's boxes and hand the
 * stack to the player, overflow dropped.
 *
 * <p>The BE must be a ComputerSuitcase and the boxes are looked up
 * fresh through {@link SuitcaseNetworkOps}.</p>
 */
public class TabletWithdrawPacket {
    private final BlockPos computer;
    private final ItemStack rep;
    private final int amount;

    public TabletWithdrawPacket(BlockPos computer, ItemStack rep, int amount) {
        this.computer = computer;
        this.rep = rep;
        this.amount = amount;
    }

    /**
     * Field order is position, stack, amount. Decode must read them in the same order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(computer);
        buf.m_130055_(rep);
        buf.m_130130_(amount);
    }

    public static TabletWithdrawPacket decode(FriendlyByteBuf buf) {
        return new TabletWithdrawPacket(buf.m_130135_(), buf.m_130267_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!(player.m_9236_() instanceof ServerLevel level)) return;
            if (!SuitcaseNetworkOps.mayAccess(player, computer)) return;
            if (!(level.m_7702_(computer) instanceof ComputerSuitcaseBlockEntity)) return;

            // An empty stack or an amount of zero or less returns before any box is touched.
            if (rep.m_41619_() || amount <= 0) return;
            // At most one stack per request.
            int n = Math.min(amount, rep.m_41741_());
            ItemStack got = SuitcaseNetworkOps.extract(level,
                    SuitcaseNetworkOps.boxesOf(player, computer), rep, n, player);
            if (!got.m_41619_()) {
                ItemHandlerHelper.giveItemToPlayer(player, got);
            }
            // Refresh the terminal either way.
            SuitcaseNetworkOps.sendContents(player, level, computer);
        });
        ctx.get().setPacketHandled(true);
    }
}
