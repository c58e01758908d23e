// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;

/** The integrated server: its levels by dimension key, players, commands and tick count. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameRules gameRules = new GameRules();
    private final LootDataManager lootData = new LootDataManager();
    private final Path worldDir;
    private int tickCount;
    private GameProfile owner;

    /** Plumbing: a server saving into the given world folder. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** Plumbing: adds a level under its dimension key. */
    public void addLevel(ResourceKey<Level> key, ServerLevel level) { levels.put(key, level); }

    /** Plumbing: one server tick passes (the host posts the tick events around it). */
    public void tickServer() { tickCount++; }

    /** Runs the task on the server thread; the stand-in host has one thread, so it runs now. */
    public void execute(Runnable task) { task.run(); }

    /** Plumbing: the profile of the integrated server's owner. */
    public void setSingleplayerProfile(GameProfile profile) { this.owner = profile; }

    public boolean m_129792_() { return owner != null; }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return Collections.unmodifiableCollection(levels.values()); }
    public PlayerList m_6846_() { return playerList; }
    public int m_129921_() { return tickCount; }
    public LootDataManager m_278653_() { return lootData; }
    public GameRules m_129900_() { return gameRules; }
    public Commands m_129892_() { return commands; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()).normalize(); }
}
