package com.seltevan.mod.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.depth.DepthOfMyth;
import com.seltevan.mod.depth.DepthOfMythTravel;
import com.seltevan.mod.depth.DepthProgress;
import com.seltevan.mod.depth.MythMuralEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Depth's command tree: {@code /seltevan depth <enter|sink|surface|status|probe>}.
 *
 * <p>{@code enter}, {@code sink} and {@code surface} queue trips into, down through and out of
 * the Depth. {@code status} and {@code probe} report what is loaded, where the player stands,
 * and the state of the nearest Myth Mural.</p>
 *
 * <p>Every command shows its result in chat and also logs it, so search the log for
 * {@code [SelteVan]}.</p>
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DepthCommand {

    /**
     * Holds only static command handlers, so it is never instantiated.
     */
    private DepthCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // All five subcommands sit under one literal, and the requires check on it gates the whole
        // tree at permission level 2. FateCommand and ManusCommand register the same root, and
        // Brigadier merges their branches into it.
        event.getDispatcher().register(Commands.m_82127_("seltevan")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("depth")
                        .then(Commands.m_82127_("enter").executes(DepthCommand::enter))
                        .then(Commands.m_82127_("sink").executes(DepthCommand::sink))
                        .then(Commands.m_82127_("surface").executes(DepthCommand::surface))
                        .then(Commands.m_82127_("status").executes(DepthCommand::status))
                        .then(Commands.m_82127_("probe").executes(DepthCommand::probe))));
    }

    // ---- trips --------------------------------------------------------------

    /**
     * Step into the Depth from where you stand. The trip is queued and happens once the landing
     * has loaded.
     */
    private static int enter(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Every handler needs a player, so running one from the console or a command block throws
        // and reports an error instead of running.
        ServerPlayer player = ctx.getSource().m_81375_();

        // Entering while already inside is refused before anything is queued. The message still
        // reports the current depth in metres.
        if (DepthOfMyth.isIn(player.m_9236_())) {
            return fail(ctx, "Already in the Depth (" + DepthProgress.depth(player) + "m).");
        }

        // The player's current position and facing are handed over as the return point.
        boolean queued = DepthOfMythTravel.enter(player, player.m_20182_(), player.m_146908_(),
                "/seltevan depth enter");

        // The result is 1 when queued and 0 when refused. A queued trip can still fail later while
        // loading, so the success text points at the log.
        return queued
                ? say(ctx, "Queued: you will be moved once the landing has loaded. If nothing "
                + "happens, search the log for \"Depth of Myth\".")
                : fail(ctx, "Could not queue the trip (one already underway, or the dimension "
                + "is missing — see the log).");
    }

    /**
     * Sink further into the Depth without taking any fragments. Refused at the zone floor (100m).
     */
    private static int sink(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();

        if (!DepthOfMyth.isIn(player.m_9236_())) {
            return fail(ctx, "Not in the Depth.");
        }
        // A depth of 100 or more counts as the floor, so a sink that would start at or below it is
        // refused before anything is queued.
        if (DepthProgress.depth(player) >= 100) {
            return fail(ctx, "Already at the zone floor (100m).");
        }

        // Nothing further to do once the trip is done.
        boolean queued = DepthOfMythTravel.sink(player, () -> {
        });

        // The depth is read after queueing but before the trip runs, so the message shows the
        // starting depth rather than the one reached.
        return queued
                ? say(ctx, "Sinking from " + DepthProgress.depth(player) + "m once the landing "
                + "loads (no fragments taken).")
                : fail(ctx, "A trip is already underway.");
    }

    /**
     * Surface from the Depth once the way back has loaded.
     */
    private static int surface(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();

        if (!DepthOfMyth.isIn(player.m_9236_())) {
            return fail(ctx, "Not in the Depth.");
        }

        // The false argument and the empty callback are passed as they stand. The callback has no
        // follow-up work for this command.
        boolean queued = DepthOfMythTravel.surface(player, false, () -> {
        });

        return queued ? say(ctx, "Surfacing once the way back has loaded.")
                : fail(ctx, "A trip is already underway.");
    }

    // ---- "did the feature get registered / is the mural broken" -------------

    /** What is loaded, and where the player currently stands and would return to. */
    private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        MinecraftServer server = player.f_8924_;

        // A null level here means the server never created the dimension, which is different from
        // the player simply not being in it.
        boolean dimensionLoaded = server.m_129880_(DepthOfMyth.DIMENSION) != null;

        say(ctx, "Dimension " + DepthOfMyth.DIMENSION.m_135782_()
                + (dimensionLoaded ? " is loaded." : " is NOT loaded."));
        say(ctx, "In the Depth: " + DepthOfMyth.isIn(player.m_9236_())
                + ", depth " + DepthProgress.depth(player) + "m"
                + ", deepest " + DepthProgress.deepest(player) + "m.");

        ResourceKey<Level> returnDim = DepthProgress.returnDim(player);
        // A null return dimension is taken to mean no return point was stored. In that case the
        // position is never read or formatted.
        return say(ctx, returnDim == null
                ? "No return point (never entered through a mural)."
                : "Return point: " + returnDim.m_135782_() + " " + fmt(DepthProgress.returnPos(player)));
    }

    /**
     * Report on the nearest Myth Mural: what entity it is, how long it has existed, whether its
     * own tick is running, and where you stand against its walk-in box.
     *
     * <p>{@code f_19797_} advancing while {@code muralTicks} stays at zero means the mural's own
     * tick is not running.</p>
     */
    private static int probe(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        ServerLevel level = player.m_284548_();

        // Searches a box that extends 48 blocks from the player's bounding box on every side, not
        // a sphere, so corners reach farther than 48.
        List<MythMuralEntity> murals = level.m_45976_(
                MythMuralEntity.class, player.m_20191_().m_82400_(48.0));

        // With no mural found, the nearby plain paintings are listed to show what sits there
        // instead. The command still returns 0.
        if (murals.isEmpty()) {
            // List the plain paintings nearby instead, with their type and variant.
            List<Painting> nearby = level.m_45976_(
                    Painting.class, player.m_20191_().m_82400_(48.0));
            fail(ctx, "No Myth Mural within 48 blocks.");
            for (Painting p : nearby) {
                say(ctx, "  a painting here is " + ForgeRegistries.ENTITY_TYPES.getKey(p.m_6095_())
                        + " (" + p.getClass().getName() + "), variant "
                        + p.m_28554_().m_203543_().map(k -> k.m_135782_().toString()).orElse("?"));
            }
            return 0;
        }

        // The list is non-empty here, so orElseThrow cannot fire. The closest mural is chosen by
        // squared distance.
        MythMuralEntity mural = murals.stream()
                .min(Comparator.comparingDouble(m -> m.m_20280_(player)))
                .orElseThrow();

        AABB canvas = mural.canvas();

        say(ctx, "Mural at " + mural.m_20183_() + " facing " + mural.facing()
                + ", type " + ForgeRegistries.ENTITY_TYPES.getKey(mural.m_6095_())
                + ", variant " + mural.m_28554_().m_203543_()
                .map(k -> k.m_135782_().toString()).orElse("?"));
        // The warning needs more than 20 level ticks with zero mural ticks, so a mural that has
        // only just spawned is not flagged.
        say(ctx, "Ticks: level counted " + mural.f_19797_ + ", its own tick ran "
                + mural.muralTicks
                + (mural.f_19797_ > 20 && mural.muralTicks == 0
                ? "  <- its tick is NOT running" : ""));
        // Integer division by 16 turns the two sizes into whole blocks. For example, 32 by 48 is
        // shown as 2x3.
        say(ctx, "Size " + mural.m_7076_() / 16 + "x" + mural.m_7068_() / 16
                + ", walk-in box " + fmt(canvas));

        // Standing inside the box is judged by overlap with the player's bounding box. The
        // distance below is measured from the player's feet position, so it can be nonzero while
        // touching.
        boolean within = canvas.m_82381_(player.m_20191_());
        double dist = Math.sqrt(canvas.m_272282_(player.m_20182_()));
        return say(ctx, "You are " + (within
                ? "touching it" : "NOT touching it — walk flat against the canvas")
                + " (" + String.format("%.2f", dist) + " blocks from the box).");
    }

    private static String fmt(Vec3 v) {
        return String.format("%.1f %.1f %.1f", v.f_82479_, v.f_82480_, v.f_82481_);
    }

    private static String fmt(AABB b) {
        return String.format("[%.2f %.2f %.2f .. %.2f %.2f %.2f]",
                b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_);
    }

    /**
     * Sends the text to chat without broadcasting it to other ops, logs it, and returns 1 so
     * Brigadier counts the command as a success.
     */
    private static int say(CommandContext<CommandSourceStack> ctx, String text) {
        ctx.getSource().m_288197_(() -> Component.m_237113_(text), false);
        SelteVanMod.LOGGER.info("[SelteVan] /seltevan depth: {}", text);
        return 1;
    }

    /**
     * Logs at info level like a success, so every outcome shows up when searching the log for the
     * tag. Returns 0.
     */
    private static int fail(CommandContext<CommandSourceStack> ctx, String text) {
        ctx.getSource().m_81352_(Component.m_237113_(text));
        SelteVanMod.LOGGER.info("[SelteVan] /seltevan depth: {}", text);
        return 0;
    }
}
