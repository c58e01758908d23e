/*
 * Sends two integers, present and off, to the client, where IslandPresenceClientData.accept takes
 * them in that order. They are written and read in one fixed order with no other framing.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.IslandPresenceClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class IslandPresenceSyncPacket {

    public static final String[] ROSTER = {
            "vertin", "sonetto", "matilda", "druvis", "regulus", "lilya", "sotheby", "newbabel"
    };

    private final int present;
    private final int off;

    public IslandPresenceSyncPacket(int present, int off) {
        this.present = present;
        this.off = off;
    }


    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(present);
        buf.m_130130_(off);
    }

    public static IslandPresenceSyncPacket decode(FriendlyByteBuf buf) {
        // Reads present before off, because Java evaluates the arguments left to right.
        return new IslandPresenceSyncPacket(buf.m_130242_(), buf.m_130242_());
    }


    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> IslandPresenceClientData.accept(present, off)));
        ctx.get().setPacketHandled(true);
    }
}
