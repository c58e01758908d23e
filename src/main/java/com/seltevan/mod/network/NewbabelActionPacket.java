/*
 * Carries a menu action from a player to the server, where handle passes it with the sending
 * player to NewbabelMenu.handle. One class covers two shapes: critter builds an action about a
 * UUID and fills the other fields with placeholders, while buy builds one with an index, an
 * expected id, an expected price and a count but no UUID. The UUID is optional on the wire and
 * sits behind a presence flag.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.menu.NewbabelMenu;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class NewbabelActionPacket {

    private final int action;
    @Nullable
    private final UUID id;
    private final int index;
    private final String expectId;
    private final int expectPrice;
    private final int count;

    public NewbabelActionPacket(int action, @Nullable UUID id, int index,
                                String expectId, int expectPrice, int count) {
        this.action = action;
        this.id = id;
        this.index = index;
        this.expectId = expectId;
        this.expectPrice = expectPrice;
        this.count = count;
    }

    public static NewbabelActionPacket critter(int action, UUID id) {
        // index -1, an empty expectId and zeros fill the fields a UUID action does not use, so
        // every field still has a value to write.
        return new NewbabelActionPacket(action, id, -1, "", 0, 0);
    }

    public static NewbabelActionPacket buy(int action, int index,
                                           String expectId, int expectPrice, int count) {
        return new NewbabelActionPacket(action, null, index, expectId, expectPrice, count);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        // The flag tells decode whether a UUID follows; without it decode could not tell the two
        // shapes apart in the byte stream.
        buf.writeBoolean(id != null);
        if (id != null) buf.m_130077_(id);
        buf.m_130130_(index);
        buf.m_130072_(expectId, 96);
        buf.m_130130_(expectPrice);
        buf.m_130130_(count);
    }

    public static NewbabelActionPacket decode(FriendlyByteBuf buf) {
        int action = buf.m_130242_();
        UUID id = buf.readBoolean() ? buf.m_130259_() : null;
        // After the flag the reads run index, expectId with the same limit of 96 encode used,
        // expectPrice, then count, relying on left-to-right argument evaluation.
        return new NewbabelActionPacket(action, id, buf.m_130242_(),
                buf.m_130136_(96),
                buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // getSender gives no player for a packet that arrived on the client, so the menu call
            // happens only on the server, with the player who sent it.
            if (ctx.get().getSender() != null) {
                NewbabelMenu.handle(ctx.get().getSender(), action, id, index,
                        expectId, expectPrice, count);
            }
        });
        // Marked handled at once, even though the queued work runs later on the main thread.
        ctx.get().setPacketHandled(true);
    }
}
