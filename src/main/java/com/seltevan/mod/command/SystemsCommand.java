/*
 * Registers the remaining operator branches under the seltevan root: board reset and show, Sotheby
 * purse reset and show, island presence reset, one gesture subcommand per NpcGesture value, and a
 * year reroll. Each branch hands the work to the class that owns the state and reports the outcome
 * only through say. The reset branches act on the sender or named players and return the player
 * count. The show, gesture and year branches return the figure they report.
 */
package com.seltevan.mod.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.seltevan.mod.board.BoardLedgerSync;
import com.seltevan.mod.board.BoardProgress;
import com.seltevan.mod.board.BoardQuest;
import com.seltevan.mod.board.BoardSeen;
import com.seltevan.mod.board.BoardService;
import com.seltevan.mod.event.IslandPresence;
import com.seltevan.mod.event.NpcEmote;
import com.seltevan.mod.event.NpcGesture;
import com.seltevan.mod.event.NpcGestures;
import com.seltevan.mod.money.SothebyDesk;
import com.seltevan.mod.network.YearPacket;
import com.seltevan.mod.year.YearData;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Operator commands for the board, Sotheby's purse, island presence,
 * NPC gestures and the year.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SystemsCommand {
    /**
     * Private constructor; the class is used only through its static methods.
     */
    private SystemsCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The gesture branch comes from gestureTree at registration time, so its subcommands
        // follow NpcGesture.values() as they stand then.
        event.getDispatcher().register(
            Commands.m_82127_("seltevan").requires(s -> s.m_6761_(2))

                // ---- the wall ------------------------------------------
                .then(Commands.m_82127_("board")
                    .then(Commands.m_82127_("reset")
                        .executes(c -> boardReset(c.getSource(),
                                List.of(c.getSource().m_81375_())))
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                            .executes(c -> boardReset(c.getSource(),
                                    EntityArgument.m_91477_(c, "players")))))
                    .then(Commands.m_82127_("show")
                        .executes(c -> boardShow(c.getSource()))))

                // ---- the purse -----------------------------------------
                .then(Commands.m_82127_("sotheby")
                    .then(Commands.m_82127_("reset")
                        .executes(c -> sothebyReset(c.getSource(),
                                List.of(c.getSource().m_81375_())))
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                            .executes(c -> sothebyReset(c.getSource(),
                                    EntityArgument.m_91477_(c, "players")))))
                    .then(Commands.m_82127_("show")
                        .executes(c -> sothebyShow(c.getSource()))))

                // ---- the islands you are off ---------------------------
                .then(Commands.m_82127_("presence")
                    .then(Commands.m_82127_("reset")
                        .executes(c -> presenceReset(c.getSource(),
                                List.of(c.getSource().m_81375_())))
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                            .executes(c -> presenceReset(c.getSource(),
                                    EntityArgument.m_91477_(c, "players"))))))

                // ---- gestures ------------------------------------------
                .then(gestureTree())

                // ---- the year ------------------------------------------
                .then(Commands.m_82127_("year")
                    .then(Commands.m_82127_("random")
                        .executes(c -> yearRandom(c.getSource())))));
    }

    // ---- the wall ------------------------------------------------------

    private static int boardReset(CommandSourceStack src, Collection<ServerPlayer> targets) {
        // Three separate stores are cleared per player: progress, seen state and ledger sync.
        // Skipping any one would leave part of that player's board state in place.
        for (ServerPlayer p : targets) {
            BoardProgress.wipe(p);
            BoardSeen.forget(p);
            BoardLedgerSync.forget(p);
        }
        // A single summary line covers all targets and is sent with the broadcast flag set.
        say(src, "\u00A7e[Board] \u00A7freset for \u00A7e" + targets.size()
                + "\u00A7f player(s) \u2014 progress, claims and their name on the wall cleared, "
                + "and the frame lights up again.", true);
        return targets.size();
    }

    /**
     * Works only for a player sender. The player lookup can throw CommandSyntaxException, which
     * this method declares and passes on.
     */
    private static int boardShow(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.m_81375_();
        // The year is read once and passed to isClaimed for every posting, so every row is judged
        // against the same year.
        int year = BoardService.year(p);
        List<BoardQuest> board = BoardService.board(p);
        say(src, "\u00A7e[Board] \u00A77year \u00A7f" + year + "\u00A77, \u00A7f" + board.size()
                + "\u00A77 postings", false);
        for (BoardQuest q : board) {
            // Claimed state and progress count are shown independently, so a claimed posting still
            // shows have/amount.
            boolean done = BoardProgress.isClaimed(p, year, q);
            int have = BoardProgress.count(p, q);
            say(src, "  " + (done ? "\u00A7a\u2714 " : "\u00A78\u2022 ")
                    + "\u00A77" + q.type().id() + " \u00A7f" + q.target()
                    + " \u00A78" + have + "/" + q.amount() + " \u00A76" + q.reward() + "c", false);
        }
        // The result is the number of postings on the board.
        return board.size();
    }

    // ---- the purse -----------------------------------------------------

    private static int sothebyReset(CommandSourceStack src, Collection<ServerPlayer> targets) {
        // The reset is applied to each target through SothebyDesk.
        for (ServerPlayer p : targets)
            SothebyDesk.reset(p);
        say(src, "\u00A76[Sotheby] \u00A7fcounter reset for \u00A7e" + targets.size()
                + "\u00A7f player(s) \u2014 she buys a full day again.", true);
        return targets.size();
    }

    private static int sothebyShow(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.m_81375_();
        // Reports only on the sender, as day, spent, purse and remaining.
        say(src, "\u00A76[Sotheby] \u00A77day \u00A7f" + SothebyDesk.today(p)
                + " \u00A77- spent \u00A7f" + SothebyDesk.spentToday(p)
                + " \u00A77of \u00A7f" + SothebyDesk.purseToday(p)
                + " \u00A77- left \u00A7f" + SothebyDesk.purseLeft(p), false);
        // The result is the remaining purse, fetched again after the message was built.
        return SothebyDesk.purseLeft(p);
    }

    // ---- the islands you are off ----------------------------------------

    /** Switch every island bonus back on for each target. */
    private static int presenceReset(CommandSourceStack src, Collection<ServerPlayer> targets) {
        // Each target has every island bonus turned back on through IslandPresence.
        for (ServerPlayer p : targets)
            IslandPresence.enableAll(p);
        say(src, "\u00A7b[Presence] \u00A7fevery island bonus switched back on for \u00A7e"
                + targets.size() + "\u00A7f player(s).", true);
        return targets.size();
    }

    // ---- gestures ------------------------------------------------------

    /**
     * One subcommand per gesture: makes the islanders near the player play it.
     * The radius is in blocks and defaults to 12.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> gestureTree() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gesture");
        // Each pass makes a new g, so every lambda captures its own gesture. root is reassigned to
        // the builder that then returns, which keeps the chain.
        for (NpcGesture g : NpcGesture.values()) {
            // Without a radius the gesture reaches 12 blocks; an explicit radius must be 1 to 64.
            root = root.then(Commands.m_82127_(g.id())
                    .executes(c -> gesture(c.getSource(), g, 12))
                    .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 64))
                            .executes(c -> gesture(c.getSource(), g,
                                    IntegerArgumentType.getInteger(c, "radius")))));
        }
        return root;
    }

    private static int gesture(CommandSourceStack src, NpcGesture g, int radius)
            throws CommandSyntaxException {
        ServerPlayer p = src.m_81375_();
        // The box is the player's bounding box grown by radius on every side. The reach is
        // therefore a box rather than a sphere, and mobs near its corners count too.
        AABB box = p.m_20191_().m_82400_(radius);
        // Only mobs for which NpcEmote.idOf returns non-null are gathered, so other mobs in range
        // are ignored.
        List<Mob> near = p.m_284548_().m_6443_(
                Mob.class, box, mob -> NpcEmote.idOf(mob) != null);
        // The player is passed along with the gesture to each triggered mob.
        for (Mob m : near)
            NpcGestures.trigger(m, g, p);
        say(src, "\u00A7d[Gesture] \u00A7f" + g.id() + " \u00A77\u2014 \u00A7f" + near.size()
                + "\u00A77 islander(s) within \u00A7f" + radius + "\u00A77 blocks.", false);
        return near.size();
    }

    // ---- the year ------------------------------------------------------

    /** Roll a new year now and announce the change. */
    private static int yearRandom(CommandSourceStack src) {
        YearData d = YearData.get(src.m_81377_());
        // from is read before roll so the announcement and the message can show both the old and
        // the new year.
        int from = d.year();
        // roll takes a random source from the server and returns the newly set year.
        int to = d.roll(src.m_81377_().m_129783_().m_213780_());
        // The change is announced to the server before the sender's confirmation line, with the
        // flag true.
        YearPacket.announce(src.m_81377_(), from, to, true);
        say(src, "\u00A7d[Year] \u00A7f" + from + " \u00A78\u2192 \u00A7f" + to, true);
        // The result is the new year.
        return to;
    }

    private static void say(CommandSourceStack src, String text, boolean broadcast) {
        // Wraps the fixed text in a supplier and passes the broadcast flag through unchanged.
        src.m_288197_(() -> Component.m_237113_(text), broadcast);
    }
}
