/*
 * Registers one command tree of debug subcommands for the Guiding One, each acting around the
 * player who runs it. The hurt, attack and break subcommands search a box around that player for
 * GuidingCreationEntity instances; hurt and attack act only on the first one found. The puddle and
 * arrive subcommands hand the player's position to GuidingSummoning, GuidingCamp and
 * GuidingArrival. Every subcommand reports through the source's success or failure message and
 * returns 1 or a count on success and 0 otherwise.
 */
package com.seltevan.mod.guiding;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.seltevan.mod.entity.GuidingCreationEntity;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dev commands for the Guiding One, under {@code /seltevan guiding}, requiring permission level 2.
 *
 * {@code attack <name>} makes a fighting Guiding One within 160 blocks cast the named attack;
 * {@code break} breaks the Fonts her fight has standing; {@code puddle} places the summoning Puddle
 * at your feet; {@code arrive} brings her up at the centre of the camp you are standing in, or at
 * your feet; {@code hurt <n>} deals {@code n} damage to her through her first part.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuidingCommand {

    /**
     * Holds only static registration, so no instance is ever made.
     */
    private GuidingCommand() {}

    /**
     * The annotation puts this class on the FORGE bus, so it runs on each command registration
     * event.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so every subcommand below inherits it.
        event.getDispatcher().register(Commands.m_82127_("seltevan")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("guiding")
                .then(Commands.m_82127_("hurt").then(Commands.m_82129_("amount",
                        FloatArgumentType.floatArg(0f)).executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    ServerLevel level = player.m_284548_();
                    float amount = FloatArgumentType.getFloat(ctx, "amount");
                    // The search area is the player's bounding box grown by 160 on each side, a
                    // box rather than a sphere, so a corner can be further than 160 blocks away.
                    List<GuidingCreationEntity> near = level.m_45976_(
                            GuidingCreationEntity.class, player.m_20191_().m_82400_(160.0));
                    if (near.isEmpty()) {
                        ctx.getSource().m_81352_(Component.m_237113_("No Guiding One near."));
                        return 0;
                    }
                    // With several in range, the list's first entry is the one hurt.
                    GuidingCreationEntity her = near.get(0);
                    // Her hurt-cooldown counter is zeroed first so that a hit landing soon after
                    // another is not swallowed.
                    her.f_19802_ = 0;
                    // Damage goes through her first part, cast to GuidingPart, with the player as
                    // the attacking source, the same route a player's blow on that part takes.
                    boolean hit = her.hurtByPart((GuidingPart) her.getParts()[0],
                            level.m_269111_().m_269075_(player), amount);
                    // Health and max health are cast to int, which truncates, so 12.7 of 40.0
                    // shows as "12 / 40".
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            hit ? "Struck her: " + (int) her.m_21223_() + " / "
                                    + (int) her.m_21233_()
                                : "She took nothing (not fighting, or staggered)."), true);
                    return hit ? 1 : 0;
                })))
                .then(Commands.m_82127_("attack").then(Commands.m_82129_("name", StringArgumentType.word())
                    .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(
                            new String[] {"phantasm", "murmurs", "glitch", "wave", "falls", "pause", "resume"}, b))
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        ServerLevel level = player.m_284548_();
                        String name = StringArgumentType.getString(ctx, "name");
                        List<GuidingCreationEntity> near = level.m_45976_(
                                GuidingCreationEntity.class, player.m_20191_().m_82400_(160.0));
                        if (near.isEmpty()) {
                            ctx.getSource().m_81352_(Component.m_237113_("No Guiding One near."));
                            return 0;
                        }
                        GuidingCreationEntity her = near.get(0);
                        // 1 is the fighting state
                        if (her.fightState() != 1) {
                            ctx.getSource().m_81352_(Component.m_237113_("She only attacks while fighting."));
                            return 0;
                        }
                        // Cast the named attack directly, with the phase at least 1.
                        boolean cast = her.fight().attacks().cast(level, name, Math.max(1, her.phase()));
                        if (!cast) {
                            ctx.getSource().m_81352_(Component.m_237113_(
                                    "Nothing cast: unknown attack, the halo is busy, or no player in survival near her."));
                            return 0;
                        }
                        ctx.getSource().m_288197_(() -> Component.m_237113_("She casts " + name + "."), true);
                        return 1;
                    })))
                .then(Commands.m_82127_("break").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    ServerLevel level = player.m_284548_();
                    // Fonts are counted across every Guiding One in range, not just the first.
                    int n = 0;
                    for (GuidingCreationEntity her : level.m_45976_(GuidingCreationEntity.class,
                            player.m_20191_().m_82400_(160.0))) {
                        for (GuidingFontEntity f : her.fight().standingFonts(level)) {
                            // Float.MAX_VALUE damage is meant to break each Font outright; the
                            // result of the hurt call is ignored, so n counts Fonts struck, not
                            // confirmed breaks.
                            f.m_6469_(level.m_269111_().m_269075_(player), Float.MAX_VALUE);
                            n++;
                        }
                    }
                    // The count is copied into a final local so the message lambda can capture it.
                    int broken = n;
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Broke " + broken + " Font(s)."), true);
                    return broken;
                }))
                .then(Commands.m_82127_("puddle").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    // The Puddle goes at the player's block position, with no check of what is
                    // already there.
                    GuidingSummoning.placePuddle(player.m_284548_(), player.m_20183_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "A black puddle wells up at your feet. Drop 19 Black Substance into it."), true);
                    return 1;
                }))
                .then(Commands.m_82127_("arrive").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    ServerLevel level = player.m_284548_();
                    // A null result means the player is not inside a camp, and the player's own
                    // position is used instead.
                    BlockPos camp = GuidingCamp.centreAt(level, player.m_20183_());
                    BlockPos centre = camp != null ? camp : player.m_20183_();
                    // Occupancy is checked at the chosen centre before begin, so a second arrive
                    // at the same spot fails instead of creating another.
                    if (GuidingArrival.campOccupied(level, centre)) {
                        ctx.getSource().m_81352_(Component.m_237113_("She is already here."));
                        return 0;
                    }
                    if (!GuidingArrival.begin(level, centre)) {
                        ctx.getSource().m_81352_(Component.m_237113_("She could not be created."));
                        return 0;
                    }
                    String where = camp != null ? "at the camp's centre" : "where you stand (not in a camp)";
                    ctx.getSource().m_288197_(() -> Component.m_237113_("She rises " + where + "."), true);
                    return 1;
                }))));
    }
}
