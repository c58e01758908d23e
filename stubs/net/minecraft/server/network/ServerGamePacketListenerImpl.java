// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server side of a player's connection: packets sent are kept in a list the launcher may read. */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final MinecraftServer server;
    /** Plumbing: every packet sent to this player, in order. */
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void m_9829_(Packet<?> packet) { sent.add(packet); }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.m_7678_(x, y, z, yRot, xRot);
    }
}
