// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: entity (or none for the console), position, level, permission level and server.
 *  Every success and failure message is kept in order; a player source also gets them as system messages. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final MinecraftServer server;
    /** Plumbing: every message sent to this source, successes and failures, in order. */
    public final List<Component> messages = new ArrayList<>();
    /** Plumbing: the failure messages only. */
    public final List<Component> failures = new ArrayList<>();

    /** Plumbing: a command source for an entity (null for the console). */
    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permission, MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.server = server;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    public Entity m_81373_() { return entity; }
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Vec3 m_81371_() { return position; }
    public ServerLevel m_81372_() { return level; }
    public MinecraftServer m_81377_() { return server; }

    /**
     * broadcastToAdmins is ignored here; Minecraft also relays the message to operators when it is
     * true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        Component c = message.get();
        messages.add(c);
        if (entity instanceof ServerPlayer p) p.m_213846_(c);
    }

    public void m_81352_(Component message) {
        Component c = Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED);
        messages.add(c);
        failures.add(c);
        if (entity instanceof ServerPlayer p) p.m_213846_(c);
    }
}
