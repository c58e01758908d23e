package com.seltevan.mod;

import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.seltevan.mod.network.ModNetwork;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** A bare server with an overworld and a player in it, for rule tests that need one. */
public final class TestWorld {

    /**
     * Every TestWorld uses the same directory, relative to the working directory.
     */
    public final MinecraftServer server = new MinecraftServer(Path.of("build-test-world"));
    public final Clock level = new Clock(server);
    public final ServerPlayer player;

    public TestWorld() {
        ModNetwork.register();
        server.addLevel(Level.f_46428_, level);
        // A random UUID gives each world a new player, so per-player defaults vary between runs.
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Tester"));
    }

    /** An overworld whose game time the test sets. */
    public static final class Clock extends ServerLevel {
        Clock(MinecraftServer server) {
            // Game time starts at 0 until setTime changes it.
            super(server, Level.f_46428_, 0L, null);
        }

        public void setTime(long ticks) {
            gameTime = ticks;
        }
    }
}
