package com.seltevan.mod.network;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.event.NpcZoneData;
import com.seltevan.mod.item.SuitcaseTabletAccess;
import com.seltevan.mod.item.SuitcaseTabletItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: start walk-zone marking for an NPC from the
 * tablet. The marking mode is stored on the tablet held in hand;
 * the two corners are then picked by clicking blocks in the world.
 *
 * <p>{@code clear} empties the zone (free roam).</p>
 */
public class TabletZonePacket {
    private final String npcId;
    /**
     * When true, the zone is emptied and marking mode is never armed.
     */
    private final boolean clear;

    public TabletZonePacket(String npcId, boolean clear) {
        this.npcId = npcId;
        this.clear = clear;
    }

    public void encode(FriendlyByteBuf buf) {
        // Field order is npcId then clear. Decode must read them in the same order.
        buf.m_130070_(npcId);
        buf.writeBoolean(clear);
    }

    public static TabletZonePacket decode(FriendlyByteBuf buf) {
        return new TabletZonePacket(buf.m_130277_(), buf.readBoolean());
    }

    /** Whether the player has a tablet available at all. */
    private static boolean holdsTablet(ServerPlayer player) {
        return SuitcaseTabletAccess.hasAny(player);
    }

    /**
     * Owning any tablet is enough to clear a zone. Arming the marking mode also needs the tablet
     * in hand.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // This result is used below to look up the island level, so a null stops here.
            if (player.m_20194_() == null) return;
            if (!holdsTablet(player)) return;

            // Zone data lives in the island level whatever level the player is in. Every player is
            // synced after the clear. The chat message is sent even when the island level is null.
            if (clear) {
                ServerLevel island = player.m_20194_()
                        .m_129880_(DimensionPortalBlock.ISLAND_DIM);
                if (island != null) {
                    NpcZoneData.get(island).clearZone(npcId);
                    NpcZoneData.syncToAll(island);
                }
                player.m_213846_(Component.m_237113_(
                        "§b[Tablet] §7Cleared §e" + npcId + "§7's walk zone (free roam)."));
                return;
            }

            // Arm the marking mode on the tablet in hand.
            ItemStack stack = SuitcaseTabletAccess.inHand(player);
            if (stack.m_41619_()) {
                player.m_213846_(Component.m_237113_(
                        "§b[Tablet] §7Hold the tablet in your §ehand §7to mark a zone — the two corners are picked by clicking blocks."));
                return;
            }
            // Only the mode is stored on the tablet. The two corners come later from block clicks.
            SuitcaseTabletItem.setZoneMode(stack, npcId);
            player.m_213846_(Component.m_237113_(
                    "§b[Tablet] §7Marking §e" + npcId + "§7's zone — click §atwo blocks §7in the world."));
        });
        ctx.get().setPacketHandled(true);
    }
}
