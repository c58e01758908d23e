/*
 * Sends one int, the depth, from server to client, where it is handed to DepthClientState.set.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.DepthClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: the player's depth in the Depth of Myth (0 outside it). */
public class DepthSyncPacket {

    private final int depth;

    public DepthSyncPacket(int depth) {
        this.depth = depth;
    }

    public void encode(FriendlyByteBuf buf) {
        // Written and read with the matching int methods of FriendlyByteBuf, so a change to one
        // needs the same change to the other.
        buf.m_130130_(depth);
    }

    public static DepthSyncPacket decode(FriendlyByteBuf buf) {
        return new DepthSyncPacket(buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DepthClientState.set(depth)));
        ctx.get().setPacketHandled(true);
    }
}
