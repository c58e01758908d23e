/*
 * Sends a world-reroll phase and a seconds value to the client. The handler passes the whole
 * packet to WorldRerollClientHandler.onPacket on the main thread, and only on the client, so that
 * handler reads the values through the phase() and seconds() accessors.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.handler.WorldRerollClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client phase packet for the world reroll:
 * {@link Phase#WARNING} before it, {@link Phase#WELCOME} after it.
 */
public class WorldRerollPacket {
    public enum Phase { WARNING, WELCOME }

    private final Phase phase;
    private final int seconds;

    public WorldRerollPacket(Phase phase, int seconds) {
        this.phase   = phase;
        this.seconds = seconds;
    }

    public Phase phase() { return phase; }
    public int seconds() { return seconds; }

    /**
     * The phase is written before the seconds, and decode reads them in that same order, so the
     * two methods must change together.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(phase);
        buf.m_130130_(seconds);
    }

    public static WorldRerollPacket decode(FriendlyByteBuf buf) {
        return new WorldRerollPacket(buf.m_130066_(Phase.class), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> WorldRerollClientHandler.onPacket(this)));
        ctx.get().setPacketHandled(true);
    }
}
