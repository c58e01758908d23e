/*
 * Registers an operator command tree under seltevan → year with get, roll and set branches, each
 * working on the server-wide YearData. Roll and set capture the old year, change it, broadcast the
 * change through YearPacket.announce, and then echo old and new values to the caller; get only
 * reports.
 */
package com.seltevan.mod.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.seltevan.mod.network.YearPacket;
import com.seltevan.mod.year.YearData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class YearCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The requires check at level 2 sits on the root literal, so it gates all three branches;
        // set's argument rejects values outside 1900–1999 before set is ever called.
        event.getDispatcher().register(Commands.m_82127_("seltevan")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("year")
                        .then(Commands.m_82127_("get").executes(c -> get(c.getSource())))
                        .then(Commands.m_82127_("roll").executes(c -> roll(c.getSource())))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("year", IntegerArgumentType.integer(1900, 1999))
                                        .executes(c -> set(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "year")))))));
    }

    private static int get(CommandSourceStack src) {
        MinecraftServer server = src.m_81377_();
        YearData d = YearData.get(server);
        src.m_288197_(() -> Component.m_237113_(
                "§d[Year] §f" + d.year() + " §8(was " + d.previousYear() + ")"), false);
        // The year itself becomes the command result, e.g. 1950 returns 1950.
        return d.year();
    }

    private static int roll(CommandSourceStack src) {
        MinecraftServer server = src.m_81377_();
        YearData d = YearData.get(server);
        // Read before rolling so the packet and message can show both ends; the message lambda
        // also needs this effectively final copy.
        int from = d.year();
        int to = d.roll(server.m_129783_().m_213780_());
        YearPacket.announce(server, from, to, true);
        src.m_288197_(() -> Component.m_237113_(
                "§d[Year] §f" + from + " §8→ §f" + to + " §8(" + Math.abs(to - from) + " steps)"), true);
        return to;
    }

    private static int set(CommandSourceStack src, int year) {
        MinecraftServer server = src.m_81377_();
        YearData d = YearData.get(server);
        int from = d.year();
        d.set(year);
        // The new value is read back from d after set rather than taken from the argument, and the
        // false flag marks this as a set rather than a roll.
        YearPacket.announce(server, from, d.year(), false);
        src.m_288197_(() -> Component.m_237113_("§d[Year] §f" + from + " §8→ §f" + d.year()), true);
        return d.year();
    }
}
