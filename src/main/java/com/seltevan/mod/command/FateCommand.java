/*
 * Adds a fate branch under the shared seltevan root with two subcommands, reset and get. Each runs
 * either on the executing player alone or on a targets argument. Both forms of a subcommand end in
 * one helper that loops over the players, calls into FateRite, sends one message per player and
 * returns how many players it handled.
 */
package com.seltevan.mod.command;

import com.seltevan.mod.fate.FateRite;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Op tools for the Fate rite's cooldown.
 *
 * <p>{@code reset} clears the cooldown and {@code get} reports the time left, for the executing
 * player or for the given targets.</p>
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FateCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Without an argument, the executing source's player is wrapped in a one-element list, so
        // the bare form and the targets form share the same helper.
        event.getDispatcher().register(Commands.m_82127_("seltevan")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("fate")
                        .then(Commands.m_82127_("reset")
                                .executes(ctx -> reset(ctx.getSource(), List.of(ctx.getSource().m_81375_())))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(ctx -> reset(ctx.getSource(), EntityArgument.m_91477_(ctx, "targets")))))
                        .then(Commands.m_82127_("get")
                                .executes(ctx -> get(ctx.getSource(), List.of(ctx.getSource().m_81375_())))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(ctx -> get(ctx.getSource(), EntityArgument.m_91477_(ctx, "targets")))))));
    }

    /**
     * Clears each target's cooldown in turn and reports it per player. The result is the number of
     * players, so a selection that matches nobody returns 0.
     */
    private static int reset(CommandSourceStack src, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            FateRite.resetCooldown(p);
            src.m_288197_(() -> Component.m_237110_("commands.seltevan.fate.reset", p.m_7755_()), true);
        }
        return targets.size();
    }

    private static int get(CommandSourceStack src, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            // The time left is read once, before the message lambda, so the reply uses this value.
            // Any value of zero or below is reported as ready rather than as waiting.
            long left = FateRite.msLeft(p);
            src.m_288197_(() -> left > 0
                    ? Component.m_237110_("commands.seltevan.fate.waiting", p.m_7755_(), FateRite.format(left))
                    : Component.m_237110_("commands.seltevan.fate.ready", p.m_7755_()), false);
        }
        return targets.size();
    }
}
