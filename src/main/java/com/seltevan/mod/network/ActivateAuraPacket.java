package com.seltevan.mod.network;

import com.seltevan.mod.arcanist.ArcanistData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: the Arcanist Aura key was pressed. Carries nothing; the server runs every check (level,
 * unlock, cooldown, storm) and starts the aura if they pass.
 */
public class ActivateAuraPacket {

    public ActivateAuraPacket() {}

    public void encode(final FriendlyByteBuf buf) {
        // Carries no data.
    }

    public static ActivateAuraPacket decode(final FriendlyByteBuf buf) {
        return new ActivateAuraPacket();
    }

    /**
     * The handler body is queued onto the main thread; the packet is marked handled right away.
     */
    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            final ServerPlayer p = ctx.get().getSender();
            // Without a sending player there is nobody to activate, so the packet is dropped.
            if (p == null) return;
            ArcanistData.tryActivateAura(p);
        });
        ctx.get().setPacketHandled(true);
    }
}
