package com.seltevan.mod.network;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.item.SuitcaseNetworkOps;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * Client → server: the tablet asks to open a linked Computer Suitcase's
 * panel. This is a plain menu open; both suitcases stay where they are.
 *
 * <p>The position is checked through {@link SuitcaseNetworkOps#mayAccess}
 * before anything is opened.</p>
 */
public class TabletOpenComputerPacket {
    private final BlockPos computer;

    public TabletOpenComputerPacket(BlockPos computer) {
        this.computer = computer;
    }

    /**
     * Field order must match decode: only the position is written.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(computer);
    }

    public static TabletOpenComputerPacket decode(FriendlyByteBuf buf) {
        return new TabletOpenComputerPacket(buf.m_130135_());
    }

    /**
     * Runs on the server thread through enqueueWork. Checks go from cheap to specific: sender,
     * server level, access rule, block entity, lock, distance. Nothing opens unless all pass.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!(player.m_9236_() instanceof ServerLevel level)) return;
            // Access is checked before the block entity is read, so a rejected position is never
            // looked up.
            if (!SuitcaseNetworkOps.mayAccess(player, computer)) return;

            if (!(level.m_7702_(computer) instanceof ComputerSuitcaseBlockEntity cse)) {
                player.m_213846_(Component.m_237113_(
                        "§b[Tablet] §7The bound Computer Suitcase is missing."));
                return;
            }

            if (!cse.isUnlocked()) {
                player.m_213846_(Component.m_237113_(
                        "§b[Tablet] §7The Computer Suitcase is locked."));
                return;
            }

            // Too far from the block's centre → no panel.
            double d2 = player.m_20275_(computer.m_123341_() + 0.5,
                    computer.m_123342_() + 0.5, computer.m_123343_() + 0.5);
            // The squared distance is compared, so 8 blocks becomes 64. At 8.1 blocks the value is
            // 65.61 and the panel is refused.
            if (d2 > 64.0D) {   // 8 blocks
                player.m_213846_(Component.m_237113_(
                        "§b[Tablet] §7Too far from the Computer Suitcase to open its panel."));
                return;
            }

            // Plain menu open — same flow as clicking the block.
            NetworkHooks.openScreen(player, cse,
                    (b) -> b.m_130064_(computer));
        });
        // Marked handled outside the queued work. Failed checks still count as handled.
        ctx.get().setPacketHandled(true);
    }
}
