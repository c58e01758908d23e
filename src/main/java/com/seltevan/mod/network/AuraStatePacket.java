package com.seltevan.mod.network;

import com.seltevan.mod.client.sound.AuraMusicHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C, to everyone: a player's Arcanist Aura started or ended. Carries the player, the state, the
 * colour key and an order (the game time it started) that picks which nearby aura's music wins.
 */
public class AuraStatePacket {

    private final UUID player;
    private final boolean active;
    private final String colorKey;
    private final long order;

    public AuraStatePacket(UUID player, boolean active, String colorKey, long order) {
        this.player = player;
        this.active = active;
        // A null colour key becomes an empty string, so the string write in encode always gets a
        // value.
        this.colorKey = colorKey == null ? "" : colorKey;
        this.order = order;
    }

    public void encode(FriendlyByteBuf buf) {
        // The write order here must match the read order in decode: UUID, boolean, string, long.
        buf.m_130077_(player);
        buf.writeBoolean(active);
        buf.m_130070_(colorKey);
        buf.writeLong(order);
    }

    public static AuraStatePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads happen in the order encode wrote
        // them.
        return new AuraStatePacket(buf.m_130259_(), buf.readBoolean(), buf.m_130277_(), buf.readLong());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor keeps the client-only AuraMusicHandler from being loaded on a dedicated
        // server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AuraMusicHandler.onAuraState(player, active, colorKey, order)));
        ctx.get().setPacketHandled(true);
    }
}
