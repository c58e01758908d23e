package com.seltevan.mod.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: "send me this player's info" — another player by UUID, or a self-view.
 *
 * The server re-runs every check itself before it sends anything (see
 * {@link PlayerInfoPacket#mayRead}).
 */
public class PlayerInfoRequestPacket {

    /** Target player, or {@code null} for the requester's own sheet. */
    private final UUID target;

    public PlayerInfoRequestPacket(final UUID target) {
        this.target = target;
    }

    public void encode(final FriendlyByteBuf buf) {
        // A presence flag goes first, so a null target, meaning a self-view, costs one boolean.
        buf.writeBoolean(this.target != null);
        if (this.target != null) buf.m_130077_(this.target);
    }

    public static PlayerInfoRequestPacket decode(final FriendlyByteBuf buf) {
        return new PlayerInfoRequestPacket(buf.readBoolean() ? buf.m_130259_() : null);
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            final ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            // A UUID equal to the sender's own is treated the same as a self-view.
            if (this.target != null && !this.target.equals(sender.m_20148_())) {
                // Only entities in the sender's current level are looked up, and only players are
                // answered. mayRead still applies range.
                final Entity e = sender.m_284548_().m_8791_(this.target);
                if (e instanceof ServerPlayer other) PlayerInfoPacket.send(sender, other);
                // Unknown uuid → silently dropped.
                return;
            }
            PlayerInfoPacket.send(sender, sender);
        });
        ctx.get().setPacketHandled(true);
    }
}
