/*
 * Lets a client request removal of a buddy by entity id. The server resolves the id for the sender
 * and ignores it unless it is an AppleBuddyEntity. It then compares the buddy's m_20148_() with
 * the id BuddyData records as the sender's summon. On a match the buddy gets m_146870_() and the
 * record is cleared; otherwise the sender is told the buddy isn't theirs.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.buddy.BuddyData;
import com.seltevan.mod.entity.AppleBuddyEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: asks to dismiss a buddy entity. Only the sender's own summoned
 * buddy is removed; any other buddy gets a refusal message.
 */
public class BuddyDismissPacket {

    private final int entityId;

    public BuddyDismissPacket(int entityId) {
        this.entityId = entityId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
    }

    public static BuddyDismissPacket decode(FriendlyByteBuf buf) {
        return new BuddyDismissPacket(buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            Entity e = p.m_284548_().m_6815_(entityId);
            if (e instanceof AppleBuddyEntity buddy) {
                UUID summoned = BuddyData.getSummonedId(p);
                // A sender with no recorded summon (null) always gets the refusal.
                if (summoned != null && summoned.equals(buddy.m_20148_())) {
                    buddy.m_146870_();
                    // Clearing the record means a repeated request for the same id no longer
                    // matches.
                    BuddyData.setSummonedId(p, null);
                    p.m_213846_(Component.m_237113_(
                            "§8[§9Regulus§8] §rApple's off the air. Call it back any time."));
                } else {
                    p.m_213846_(Component.m_237113_(
                            "§8[§9Regulus§8] §7That one isn't yours to send home."));
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
