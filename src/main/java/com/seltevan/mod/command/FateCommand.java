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
        event.getDispatcher().register(Commands.literal("seltevan")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("fate")
                        .then(Commands.literal("reset")
                                .executes(ctx -> reset(ctx.getSource(), List.of(ctx.getSource().getPlayerOrException())))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> reset(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets")))))
                        .then(Commands.literal("get")
                                .executes(ctx -> get(ctx.getSource(), List.of(ctx.getSource().getPlayerOrException())))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> get(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets")))))));
    }

    /**
     * Returns the number of players affected, which becomes the command result for command blocks
     * and execute store.
     */
    private static int reset(CommandSourceStack src, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            FateRite.resetCooldown(p);
            // Passing true broadcasts the reset to other ops and the server log, unlike the
            // read-only get.
            src.sendSuccess(() -> Component.translatable("commands.seltevan.fate.reset", p.getName()), true);
        }
        return targets.size();
    }

    private static int get(CommandSourceStack src, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            // The time left is read once, outside the message supplier, so the branch and the
            // formatted time use the same value.
            long left = FateRite.msLeft(p);
            // Any value of zero or below reads as ready.
            src.sendSuccess(() -> left > 0
                    ? Component.translatable("commands.seltevan.fate.waiting", p.getName(), FateRite.format(left))
                    : Component.translatable("commands.seltevan.fate.ready", p.getName()), false);
        }
        return targets.size();
    }
}
