/*
 * Sends a crafting process id and a nine-slot item pattern from client to server. encode always
 * writes exactly nine stacks and decode always reads nine. handle applies them to the sender's
 * open SuitcaseTerminalMenu only when CraftFeature.enabled() is true.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.craft.CraftFeature;
import com.seltevan.mod.menu.SuitcaseTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class CraftPatternPacket {

    private final ResourceLocation processId;
    private final ItemStack[] pattern;   // 9 entries, may contain empty stacks

    public CraftPatternPacket(ResourceLocation processId, ItemStack[] pattern) {
        this.processId = processId;
        this.pattern = pattern;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(processId);
        for (int i = 0; i < 9; i++) {
            // Short arrays and null slots are padded with ItemStack.f_41583_, so a four-entry
            // array still sends nine stacks and decode stays aligned.
            buf.m_130055_(i < pattern.length && pattern[i] != null ? pattern[i] : ItemStack.f_41583_);
        }
    }

    public static CraftPatternPacket decode(FriendlyByteBuf buf) {
        ResourceLocation id = buf.m_130281_();
        ItemStack[] p = new ItemStack[9];
        for (int i = 0; i < 9; i++) p[i] = buf.m_130267_();
        return new CraftPatternPacket(id, p);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            AbstractContainerMenu openMenu = player.f_36096_;
            // Any other open menu, or none, leaves the packet with no effect.
            if (openMenu instanceof SuitcaseTerminalMenu menu) {
                // When the feature is off, neither the process nor any slot is changed.
                if (!CraftFeature.enabled()) return;
                menu.setActiveProcess(processId);
                for (int i = 0; i < 9; i++) {
                    menu.setPattern(i, pattern[i] == null ? ItemStack.f_41583_ : pattern[i]);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
