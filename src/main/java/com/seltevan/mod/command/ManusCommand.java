/*
 * Adds a manus branch under the seltevan root with outpost, garrison and raid subcommands. outpost
 * looks up the outpost structure set in the level's registry and asks the chunk generator for the
 * nearest match. It replies with a clickable coordinate and returns the horizontal distance.
 * garrison finds the outpost nearest the caller and forces its garrison through ManusOutposts. The
 * three raid subcommands hand the caller's level, and for start also the caller's block position,
 * to ManusRaid and relay its answer in chat.
 */
package com.seltevan.mod.command;

import com.mojang.datafixers.util.Pair;
import com.seltevan.mod.stormmod.ManusRaid;
import com.seltevan.mod.structure.ManusOutposts;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Op tools for the Manus outposts and raids.
 *
 *  <p>{@code outpost} prints the nearest outpost as a click-to-teleport coordinate together with
 *  its distance.</p>
 *
 *  <p>{@code garrison} forces the garrison of the outpost the caller is near.</p>
 *
 *  <p>{@code raid} starts, stops and reports on a Manus raid.</p>
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ManusCommand {

    /** Search radius for the nearest outpost, in chunks. */
    private static final int SEARCH_RADIUS = 100;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("seltevan")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("manus")
                        .then(Commands.m_82127_("outpost")
                                .executes(ctx -> outpost(ctx.getSource())))
                        .then(Commands.m_82127_("garrison")
                                .executes(ctx -> garrison(ctx.getSource())))
                        .then(Commands.m_82127_("raid")
                                .then(Commands.m_82127_("start").executes(ctx -> raidStart(ctx.getSource())))
                                .then(Commands.m_82127_("stop").executes(ctx -> raidStop(ctx.getSource())))
                                .then(Commands.m_82127_("status").executes(ctx -> raidStatus(ctx.getSource()))))));
    }

    private static int outpost(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        // Any level other than the one compared here is refused before the registry lookup and the
        // search.
        if (!level.m_46472_().equals(Level.f_46428_)) {
            src.m_81352_(Component.m_237113_("The Manus build their outposts in the Overworld."));
            return 0;
        }
        // The named set is looked up in the level's registry access. An empty Optional means
        // nothing is registered under ManusOutposts.OUTPOSTS, so the search is skipped.
        Optional<HolderSet.Named<Structure>> set = level.m_9598_()
                .m_175515_(Registries.f_256944_).m_203431_(ManusOutposts.OUTPOSTS);
        if (set.isEmpty()) {
            src.m_81352_(Component.m_237113_("No Manus outpost is registered -- is a datapack overriding it?"));
            return 0;
        }

        // The caller's position is turned into a block position, which is the search origin and
        // also the point the distance is measured from.
        BlockPos from = BlockPos.m_274446_(src.m_81371_());
        Pair<BlockPos, Holder<Structure>> found = level.m_7726_().m_8481_()
                .m_223037_(level, set.get(), from, SEARCH_RADIUS, false);
        // A null result means nothing was found within SEARCH_RADIUS. The message turns those
        // chunks into blocks: 100 × 16 gives 1600.
        if (found == null) {
            src.m_81352_(Component.m_237113_("No Manus outpost within " + (SEARCH_RADIUS * 16) + " blocks."));
            return 0;
        }

        BlockPos at = found.getFirst();
        // The distance target takes the outpost's X and Z but the caller's own Y, so height
        // differences do not count. For example, a caller at (0, 64, 0) and an outpost at (300,
        // -20, 400) give 500 once the square root is taken and rounded.
        int dist = (int) Math.round(Math.sqrt(from.m_123331_(new BlockPos(at.m_123341_(), from.m_123342_(), at.m_123343_()))));

        // Only X and Z of the outpost are used; Y is left to the caller as ~.
        String tp = "/tp @s " + at.m_123341_() + " ~ " + at.m_123343_();
        // The coordinate only suggests the tp command in the chat box on click, with Y left as ~.
        // The caller chooses whether to send it.
        Component coords = Component.m_237113_("[" + at.m_123341_() + ", ~, " + at.m_123343_() + "]")
                .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)
                        .m_131142_(new ClickEvent(
                                ClickEvent.Action.SUGGEST_COMMAND, tp))
                        .m_131144_(new HoverEvent(
                                HoverEvent.Action.f_130831_,
                                Component.m_237113_("Click to teleport"))));

        src.m_288197_(() -> Component.m_237113_("§5[Manus] §fThe nearest outpost is at ").m_7220_(coords)
                .m_7220_(Component.m_237113_(" §7(" + dist + " blocks away)")), false);
        // The command result is the distance in blocks, so standing over the outpost column gives
        // 0, the same value as the failure paths.
        return dist;
    }

    private static int raidStart(CommandSourceStack src) {
        // ManusRaid.start returns null on success. Any other string is the reason for refusal and
        // is shown as the error.
        String why = ManusRaid.start(src.m_81372_(),
                BlockPos.m_274446_(src.m_81371_()));
        if (why != null) {
            src.m_81352_(Component.m_237113_(why));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("§5[Manus] §fA raid has begun."), true);
        return 1;
    }

    private static int raidStop(CommandSourceStack src) {
        // A false return from stop means no raid was running in the caller's level.
        if (!ManusRaid.stop(src.m_81372_())) {
            src.m_81352_(Component.m_237113_("No raid is under way."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("§5[Manus] §fThe raid is called off. The Dove is untouched."), true);
        return 1;
    }

    private static int raidStatus(CommandSourceStack src) {
        // Whatever text status returns is relayed after the prefix, and the command always returns
        // 1.
        String line = ManusRaid.status(src.m_81372_());
        src.m_288197_(() -> Component.m_237113_("§5[Manus] §f" + line), false);
        return 1;
    }

    private static int garrison(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        // If no structure is registered under ManusOutposts.OUTPOST, start stays null. The caller
        // then gets the same "not near" message as when no outpost is close.
        Structure structure = level.m_9598_()
                .m_175515_(Registries.f_256944_).m_6246_(ManusOutposts.OUTPOST);
        StructureStart start = structure == null ? null
                : ManusOutposts.nearest(level, structure, BlockPos.m_274446_(src.m_81371_()));
        if (start == null) {
            src.m_81352_(Component.m_237113_("You are not near a Manus outpost. Find one with /seltevan manus outpost."));
            return 0;
        }
        // Forced, so the garrison arrives now rather than only when it is due.
        ManusOutposts.garrisonIfDue(level, start, true);
        src.m_288197_(() -> Component.m_237113_("§5[Manus] §fThe outpost is garrisoned."), true);
        return 1;
    }
}
