package com.seltevan.mod.network;

import com.seltevan.mod.item.CriticalPointItem;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: the player confirmed the storm on the wheel at {@code wheel}. The server repeats every
 * check before summoning, since the position comes from the client.
 */
public class StormSummonPacket {

    private final BlockPos wheel;

    public StormSummonPacket(BlockPos wheel) {
        this.wheel = wheel;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(wheel);
    }

    public static StormSummonPacket decode(FriendlyByteBuf buf) {
        // The position is whatever the client sent.
        return new StormSummonPacket(buf.m_130135_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            final ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            // No check happens here; the position goes with the sender to
            // CriticalPointItem.summon, which must do every check itself.
            CriticalPointItem.summon(p, wheel);
        });
        ctx.get().setPacketHandled(true);
    }
}
