/*
 * Client-to-server request to toggle one island presence, named by its position in
 * IslandPresenceSyncPacket.ROSTER. On the server thread the index is bounds-checked and the
 * matching roster entry is passed to IslandPresence.toggle for the sender.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.event.IslandPresence;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C→S: toggle the island presence at the given roster index. */
public class PresenceTogglePacket {

    /**
     * A position in the shared roster, so both sides must use the same roster order.
     */
    private final int index;

    public PresenceTogglePacket(final int index) {
        this.index = index;
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.m_130130_(this.index);
    }

    public static PresenceTogglePacket decode(final FriendlyByteBuf buf) {
        return new PresenceTogglePacket(buf.m_130242_());
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            final ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            // Out-of-range indexes, negative ones included, are dropped silently. With four roster
            // entries, index 4 is ignored.
            if (this.index < 0 || this.index >= IslandPresenceSyncPacket.ROSTER.length) return;
            IslandPresence.toggle(p, IslandPresenceSyncPacket.ROSTER[this.index]);
        });
        ctx.get().setPacketHandled(true);
    }
}
