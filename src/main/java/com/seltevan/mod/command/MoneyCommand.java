/*
 * Registers an operator-only money command tree with four verbs, get, give, take and set, that
 * read or change balances through Sharpodonty. Every verb runs either on the sender alone or, when
 * targets are named, on each selected player through forEach, which adds up the per-player results
 * into the command's return value. Each verb first calls nobody, so a sender without a player gets
 * an error instead of acting on null. It then calls Sharpodonty and reports the outcome.
 */
package com.seltevan.mod.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.seltevan.mod.money.Sharpodonty;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Admin commands to read and change a player's money: get, give, take and set,
 * for the player running it or for named targets.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MoneyCommand {

    /** Largest amount the command accepts. */
    private static final int MAX = 1_000_000_000;

    /**
     * Each verb has two shapes. Without targets it acts on self(); with targets it repeats for
     * every selected player. give, take and set take the amount before the targets, so the order
     * typed is verb, amount, then targets.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The amount bounds differ by verb. give and take require 1 to MAX, while set also allows
        // 0 so a balance can be cleared. Inside the per-player lambdas the amount is read again
        // from the context, which gives the same parsed value for every target.
        event.getDispatcher().register(
            Commands.m_82127_("seltevan")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("money")

                    .then(Commands.m_82127_("get")
                        .executes(ctx -> get(ctx.getSource(), self(ctx.getSource())))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                            .executes(ctx -> forEach(ctx.getSource(),
                                EntityArgument.m_91477_(ctx, "targets"),
                                (src, p) -> get(src, p)))))

                    .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, MAX))
                            .executes(ctx -> give(ctx.getSource(), self(ctx.getSource()),
                                IntegerArgumentType.getInteger(ctx, "amount")))
                            .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(ctx -> forEach(ctx.getSource(),
                                    EntityArgument.m_91477_(ctx, "targets"),
                                    (src, p) -> give(src, p,
                                        IntegerArgumentType.getInteger(ctx, "amount")))))))

                    .then(Commands.m_82127_("take")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, MAX))
                            .executes(ctx -> take(ctx.getSource(), self(ctx.getSource()),
                                IntegerArgumentType.getInteger(ctx, "amount")))
                            .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(ctx -> forEach(ctx.getSource(),
                                    EntityArgument.m_91477_(ctx, "targets"),
                                    (src, p) -> take(src, p,
                                        IntegerArgumentType.getInteger(ctx, "amount")))))))

                    .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, MAX))
                            .executes(ctx -> set(ctx.getSource(), self(ctx.getSource()),
                                IntegerArgumentType.getInteger(ctx, "amount")))
                            .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(ctx -> forEach(ctx.getSource(),
                                    EntityArgument.m_91477_(ctx, "targets"),
                                    (src, p) -> set(src, p,
                                        IntegerArgumentType.getInteger(ctx, "amount")))))))));
    }

    /** The player who ran it, if they ran it and were a player. */
    private static ServerPlayer self(CommandSourceStack src) {
        // Returns null when the sender's entity is not a ServerPlayer. The verbs rely on nobody()
        // to turn that null into an error message and a result of 0.
        return src.m_81373_() instanceof ServerPlayer p ? p : null;
    }

    /**
     * Sums each action's return value. For example, giving 100 to three players where one is
     * credited only 40 returns 100+100+40 = 240. An empty selection returns 0.
     */
    private static int forEach(CommandSourceStack src, Collection<ServerPlayer> players, Action action) {
        int total = 0;
        for (ServerPlayer p : players) total += action.apply(src, p);
        return total;
    }

    /**
     * Shared shape of get, give, take and set, so forEach can run any of them once per player.
     */
    private interface Action { int apply(CommandSourceStack src, ServerPlayer p); }

    // ---- the four verbs ----------------------------------------------------

    private static boolean nobody(CommandSourceStack src, ServerPlayer p) {
        // Returns false for a real player. Otherwise it sends the error and returns true so the
        // caller stops at once with result 0.
        if (p != null) return false;
        src.m_81352_(Component.m_237113_(
            "Run this as a player, or name who it is for."));
        return true;
    }

    private static int get(CommandSourceStack src, ServerPlayer p) {
        if (nobody(src, p)) return 0;
        // have is final so the message lambda can capture it. With targets, get's results add up
        // to the sum of all their balances.
        final int have = Sharpodonty.get(p);
        src.m_288197_(() -> Component.m_237113_("\u00A76[Money] \u00A7f"
                + p.m_36316_().getName() + " \u00A77has \u00A7e" + have + "c"), false);
        return have;
    }

    private static int give(CommandSourceStack src, ServerPlayer p, int amount) {
        if (nobody(src, p)) return 0;
        // add returns how much was actually credited, which can be less than asked. That credited
        // figure, not the request, becomes the result.
        final int added = Sharpodonty.add(p, amount);
        // The "now" balance is read inside the message supplier after the add, so it shows the
        // updated figure.
        src.m_288197_(() -> Component.m_237113_("\u00A76[Money] \u00A7a+" + added
                + "c \u00A77to \u00A7f" + p.m_36316_().getName()
                + " \u00A78(now " + Sharpodonty.get(p) + "c)"), true);
        // Runs only when the credit fell short, for example 50 added for an amount of 100. It adds
        // a second line that is not broadcast and names the ceiling.
        if (added < amount)
            src.m_288197_(() -> Component.m_237113_("\u00A78  capped: asked for "
                    + amount + ", the ceiling is " + MAX), false);
        return added;
    }

    private static int take(CommandSourceStack src, ServerPlayer p, int amount) {
        if (nobody(src, p)) return 0;
        // When spend returns false, the sender gets an error quoting the current balance and the
        // result is 0.
        if (!Sharpodonty.spend(p, amount)) {
            src.m_81352_(Component.m_237113_(p.m_36316_().getName()
                    + " has only " + Sharpodonty.get(p) + "c"));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("\u00A76[Money] \u00A7c-" + amount
                + "c \u00A77from \u00A7f" + p.m_36316_().getName()
                + " \u00A78(now " + Sharpodonty.get(p) + "c)"), true);
        // On success the result is the requested amount.
        return amount;
    }

    private static int set(CommandSourceStack src, ServerPlayer p, int amount) {
        if (nobody(src, p)) return 0;
        // before must be read prior to set so the message can show the old balance. For example,
        // setting 300 to 0 reports "was 300".
        final int before = Sharpodonty.get(p);
        Sharpodonty.set(p, amount);
        src.m_288197_(() -> Component.m_237113_("\u00A76[Money] \u00A7f"
                + p.m_36316_().getName() + " \u00A77set to \u00A7e" + amount
                + "c \u00A78(was " + before + ")"), true);
        // Returns the new balance, not the size of the change.
        return amount;
    }

}
