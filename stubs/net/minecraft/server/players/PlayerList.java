// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Plumbing. */
    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Plumbing: a player joins. */
    public void add(ServerPlayer player) { players.add(player); }
    /** Plumbing: a player leaves. */
    public void remove(ServerPlayer player) { players.remove(player); }

    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }
    public int m_11309_() { return players.size(); }
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
