/*
 * Carries one int, the acknowledged board year, from server to client and stores it in
 * BoardSeenClientData.seenYear.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.BoardSeenClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: the board year this player last acknowledged (0 if never). */
public class BoardSeenPacket {

    private final int seenYear;

    public BoardSeenPacket(int seenYear) {
        this.seenYear = seenYear;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(seenYear);
    }

    public static BoardSeenPacket decode(FriendlyByteBuf buf) {
        return new BoardSeenPacket(buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the store to the game thread, and DistExecutor runs it only on
        // Dist.CLIENT, where the nested lambda touches the client class. A zero overwrites an
        // earlier value like any other year.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> BoardSeenClientData.seenYear = seenYear));
        ctx.get().setPacketHandled(true);
    }
}
