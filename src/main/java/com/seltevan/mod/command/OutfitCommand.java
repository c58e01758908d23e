/*
 * Adds two report-only branches under the seltevan root. For each player, outfit describes which
 * Vertin pieces are worn, whether the aura is on and how far it reaches, the set's max_mana
 * modifier, and the record cooldown. annuity scans a cube around the sender for Gilded Annuity
 * block entities and prints their costs and each block's own report lines. Neither branch changes
 * state. outfit returns the number of players reported and annuity the number of blocks found. The
 * mana line falls back to a plain message when Iron's Spellbooks or its attribute is absent.
 */
package com.seltevan.mod.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.seltevan.mod.block.entity.GildedAnnuityBlockEntity;
import com.seltevan.mod.event.VertinRecordEvents;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.item.VertinOutfit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Read-only reports: what a player's Vertin outfit is doing (pieces, aura,
 * set mana, record cooldown) and the Gilded Annuity blocks around the source.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OutfitCommand {

    /**
     * Resolved at report time through the Forge attribute registry. When that mod is absent the
     * lookup gives null and manaReport says so.
     */
    private static final ResourceLocation IRONS_MAX_MANA =
            new ResourceLocation("irons_spellbooks", "max_mana");
    /**
     * The same UUID that VertinOutfit gives its modifier, so manaReport can find that exact
     * modifier on the player's attribute instance.
     */
    private static final UUID SET_MANA_UUID = VertinOutfit.SET_MANA_UUID;
    /**
     * Used when annuity is run without a radius. An explicit radius must be 1 to 128.
     */
    private static final int DEFAULT_RADIUS = 16;

    /**
     * Registers onto the same "seltevan" root as the other command classes, so the level 2
     * requirement is declared again here for these branches.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Without arguments, outfit reports only on the sender. Named players are each reported in
        // turn.
        event.getDispatcher().register(
            Commands.m_82127_("seltevan")
                .requires(src -> src.m_6761_(2))

                .then(Commands.m_82127_("outfit")
                    .executes(ctx -> outfit(ctx.getSource(),
                            List.of(ctx.getSource().m_81375_())))
                    .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                        .executes(ctx -> outfit(ctx.getSource(),
                                EntityArgument.m_91477_(ctx, "players"))))
                )

                .then(Commands.m_82127_("annuity")
                    .executes(ctx -> annuity(ctx.getSource(), DEFAULT_RADIUS))
                    .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 128))
                        .executes(ctx -> annuity(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "radius"))))
                )
        );
    }

    // ---- outfit -----------------------------------------------------------

    private static int outfit(CommandSourceStack src, Collection<ServerPlayer> targets) {
        // Each player gets five lines in a fixed order: heading, pieces, aura, set mana and record
        // skips.
        for (ServerPlayer p : targets) {
            final String name = p.m_36316_().getName();
            src.m_288197_(() -> Component.m_237113_("\u00A76" + name + "\u00A77 \u2014 Vertin outfit"), false);

            // full is computed once and reused by the pieces line and the record line, so both
            // lines agree.
            boolean full = VertinOutfit.fullSet(p);
            // Each label's format depends on whether that slot holds the matching item. The suffix
            // reads 4/4 only when fullSet is true.
            src.m_288197_(() -> Component.m_237113_("  "
                    + piece(p, EquipmentSlot.HEAD,  ModItems.VERTIN_HAT.get(),       "hat")
                    + piece(p, EquipmentSlot.CHEST, ModItems.VERTIN_SUIT.get(),      "coat")
                    + piece(p, EquipmentSlot.LEGS,  ModItems.VERTIN_LEGGINGS.get(),  "legs")
                    + piece(p, EquipmentSlot.FEET,  ModItems.VERTIN_BOOTS.get(),     "boots")
                    + (full ? "  \u00A7a4/4" : "  \u00A78partial")), false);

            boolean auraOn = VertinOutfit.wearingHat(p);
            // allyRangeSq is a squared distance, so its square root gives the reach. For example,
            // 64 prints as "8 blocks".
            src.m_288197_(() -> Component.m_237113_("  \u00A77aura: " + (auraOn
                    ? "\u00A7aon\u00A77, reach \u00A7f" + fmt(Math.sqrt(VertinOutfit.allyRangeSq(p))) + "\u00A77 blocks"
                    : "\u00A7coff")), false);

            src.m_288197_(() -> Component.m_237113_("  \u00A77set mana: " + manaReport(p)), false);

            // The branches below are checked in order. Without the full set the cooldown is not
            // shown at all. Otherwise zero or less reads ready, and a positive value is split by
            // 60, so 125 prints "2m 5s".
            long left = VertinRecordEvents.cooldownLeft(p);
            src.m_288197_(() -> Component.m_237113_("  \u00A77record skips: "
                    + (!full ? "\u00A78needs 4/4"
                             : left <= 0 ? "\u00A7aready"
                             : "\u00A7e" + (left / 60) + "m " + (left % 60) + "s")), false);
        }
        // The result is the number of players reported, not a success flag.
        return targets.size();
    }

    /** Describes the set's max_mana modifier and the resulting total. */
    private static String manaReport(ServerPlayer p) {
        // Three checks run in order: the attribute is not registered, the player lacks it, or the
        // set modifier is absent. The last case separates a full set without the modifier from a
        // partial set.
        Attribute maxMana = ForgeRegistries.ATTRIBUTES.getValue(IRONS_MAX_MANA);
        if (maxMana == null)
            return "\u00A78no max_mana attribute \u2014 Iron's Spellbooks is not installed";

        AttributeInstance inst = p.m_21051_(maxMana);
        if (inst == null)
            return "\u00A78the player has no max_mana attribute";

        AttributeModifier mod = inst.m_22111_(SET_MANA_UUID);
        if (mod == null)
            return VertinOutfit.fullSet(p)
                    ? "\u00A7cnot applied, though all four pieces are worn"
                    : "\u00A78none (the full set is not worn)";

        // Show both the modifier and the total value of the attribute.
        return "\u00A7a+" + fmt(mod.m_22218_()) + "\u00A77 of a total \u00A7f" + fmt(inst.m_22135_());
    }

    private static String piece(ServerPlayer p, EquipmentSlot slot, Item want, String label) {
        // The trailing space separates the four labels when they are joined into one line.
        return (p.m_6844_(slot).m_150930_(want) ? "\u00A7a" : "\u00A78") + label + " ";
    }

    // ---- annuity ----------------------------------------------------------

    private static int annuity(CommandSourceStack src, int radius) {
        // Visits every position in a cube of side 2·radius+1 centred on the source. That is 33³ =
        // 35,937 lookups at the default 16, and about 17 million at 128.
        ServerLevel level = src.m_81372_();
        BlockPos origin = BlockPos.m_274446_(src.m_81371_());
        int found = 0;

        for (BlockPos pos : BlockPos.m_121940_(
                origin.m_7918_(-radius, -radius, -radius),
                origin.m_7918_(radius, radius, radius))) {

            BlockEntity be = level.m_7702_(pos);
            // Positions without a Gilded Annuity block entity are skipped and not counted.
            if (!(be instanceof GildedAnnuityBlockEntity cage)) continue;
            found++;

            // at is the position the message lambda captures for this block.
            BlockPos at = pos.m_7949_();
            // The unlock and upgrade costs come from static methods, so they read the same for
            // every block. The three upgrade figures are the scaled costs for arguments 0, 1 and
            // 2.
            src.m_288197_(() -> Component.m_237113_("\u00A76" + at.m_123344_()
                    + "\u00A77 \u2014 unlock \u00A7f" + GildedAnnuityBlockEntity.unlockCost()
                    + "c\u00A77, upgrades \u00A7f"
                    + GildedAnnuityBlockEntity.upgradeCostScaled(0) + "/"
                    + GildedAnnuityBlockEntity.upgradeCostScaled(1) + "/"
                    + GildedAnnuityBlockEntity.upgradeCostScaled(2) + "c"), false);

            // Each string from the block entity's own report is sent as a separate message.
            for (String line : cage.report())
                src.m_288197_(() -> Component.m_237113_(line), false);
        }

        // When nothing was found, an explicit message is sent rather than silence. The result is
        // still the count, here 0.
        if (found == 0)
            src.m_288197_(() -> Component.m_237113_("\u00A77No Gilded Annuity within \u00A7f"
                    + radius + "\u00A77 blocks."), false);
        return found;
    }

    /** Whole numbers without decimals, anything else to two places. */
    private static String fmt(double v) {
        // Comparing against Math.rint detects whole values, which are printed through a long cast.
        // For example, 8.0 prints "8" and 2.5 prints "2.50". String.format uses the default
        // locale, so the decimal separator follows it.
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }
}
