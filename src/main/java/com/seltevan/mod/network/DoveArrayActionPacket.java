/*
 * Applies a player's promote, rename or forget order to one dove of a dove array. handle checks
 * that the sender is in the dove dimension, within reach of the dove they viewed the array from,
 * and that this block is still a protection dove. It also checks that the target belongs to that
 * same array. It then changes WorldRevertData, resyncs the chunk revert state, and sends the
 * player a fresh DoveArrayViewPacket for the same viewed dove.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.stormmod.ChunkRevertState;
import com.seltevan.mod.stormmod.DoveArrayView;
import com.seltevan.mod.stormmod.DoveArrays;
import com.seltevan.mod.stormmod.DoveCoverage;
import com.seltevan.mod.stormmod.WorldRevertData;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DoveArrayActionPacket {

    /**
     * A squared distance: 64 allows 8 blocks from the viewed block's centre, so 7 blocks away (49)
     * passes and 9 (81) is refused.
     */
    private static final double REACH_SQ = 64.0;

    public enum Action { PROMOTE, RENAME, FORGET }

    private final Action action;
    private final BlockPos viewedFrom;
    private final BlockPos target;
    private final String name;

    public DoveArrayActionPacket(Action action, BlockPos viewedFrom, BlockPos target, String name) {
        this.action = action;
        this.viewedFrom = viewedFrom;
        this.target = target;
        this.name = name;
    }

    public void encode(FriendlyByteBuf buf) {
        // The enum goes over the wire by ordinal, so reordering Action constants changes what sent
        // values mean.
        buf.m_130068_(action);
        buf.m_130064_(viewedFrom);
        buf.m_130064_(target);
        // Always sent, capped at 32 characters, though only RENAME uses it.
        buf.m_130072_(name, 32);
    }

    public static DoveArrayActionPacket decode(FriendlyByteBuf buf) {
        return new DoveArrayActionPacket(buf.m_130066_(Action.class),
                buf.m_130135_(), buf.m_130135_(), buf.m_130136_(32));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;
            // Only in the dove dimension, and only within reach of the dove viewed from.
            if (!DoveCoverage.isDoveDimension(player.m_9236_())) return;
            // The +0.5 offsets measure to the block's centre rather than its corner.
            if (player.m_20275_(viewedFrom.m_123341_() + 0.5,
                    viewedFrom.m_123342_() + 0.5,
                    viewedFrom.m_123343_() + 0.5) > REACH_SQ) return;
            // Authorise against the dove the array was viewed from, not the target.
            if (!player.m_9236_().m_8055_(viewedFrom).m_60713_(ModBlocks.PROTECTION_DOVE.get())) return;
            DoveArrays.Array array = DoveArrays.containing(server, viewedFrom);
            if (array == null) return;
            // The target must be a member of THIS array, not merely a dove
            // somewhere in the world.
            if (!array.members().contains(target)) return;
            WorldRevertData data = WorldRevertData.get(server);
            switch (action) {
                case PROMOTE -> data.setPrimaryDove(target, array.members());
                case RENAME -> data.setDoveName(target, name);
                case FORGET -> {
                    // A dove still standing in a loaded chunk cannot be forgotten.
                    if (player.m_9236_().m_46749_(target)
                            && player.m_9236_().m_8055_(target).m_60713_(ModBlocks.PROTECTION_DOVE.get())) return;
                    data.removeDove(target);
                }
            }
            // Reached only by accepted actions; every refusal above returns before this resync and
            // the refreshed view.
            ChunkRevertState.syncFromServer(server);
            ModNetwork.sendToPlayer(player,
                    new DoveArrayViewPacket(viewedFrom, DoveArrayView.of(server, viewedFrom)));
        });
        ctx.get().setPacketHandled(true);
    }
}
