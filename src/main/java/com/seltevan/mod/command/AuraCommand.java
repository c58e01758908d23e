/*
 * Registers the /seltevan admin command tree when Forge fires its command registration event,
 * limited to sources with permission level 2, and sends each branch to a static handler. Most
 * subcommands act on the executing player unless a player or players selector follows, in which
 * case they act on those players instead. Each handler reads its parsed arguments from the
 * context, reads or writes state through ArcanistData, AffinityData, PassiveData, BuddyData or the
 * tablet helpers, then reports through the command source. A success returns 1 or the number of
 * players handled; rejected input sends a failure message and returns 0.
 */
package com.seltevan.mod.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.buddy.BuddyData;
import com.seltevan.mod.buddy.BuddyType;
import com.seltevan.mod.buddy.BuddyUpgrade;
import com.seltevan.mod.event.AffinityData;
import com.seltevan.mod.event.PassiveData;
import com.seltevan.mod.event.ProgressData;
import com.seltevan.mod.item.SuitcaseTabletAccess;
import com.seltevan.mod.item.SuitcaseTabletItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /seltevan ... — admin commands (permission level 2).
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AuraCommand {

    /**
     * Selects which stored Arcanist value a level or exp subcommand works on; apply and get branch
     * on it.
     */
    private enum Field { LEVEL, EXP }
    /**
     * Sets how apply combines the typed amount with the current value: SET replaces it, ADD adds
     * to it, REMOVE subtracts from it.
     */
    private enum Op { SET, ADD, REMOVE }

    /**
     * Builds and registers the whole tree in one dispatcher call, so every subcommand becomes
     * available at the same moment.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Each action literal executes with the caller's own player and also carries a nested
        // target argument for another player, so the same literal serves both forms.
        event.getDispatcher().register(
                Commands.m_82127_("seltevan")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("aura")
                                .then(Commands.m_82127_("on")
                                        .executes(ctx -> set(ctx.getSource(), ctx.getSource().m_81375_(), true))
                                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                .executes(ctx -> set(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), true))))
                                .then(Commands.m_82127_("off")
                                        .executes(ctx -> set(ctx.getSource(), ctx.getSource().m_81375_(), false))
                                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                .executes(ctx -> set(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), false))))
                                .then(Commands.m_82127_("color")
                                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.m_82981_(
                                                        Arrays.stream(AuraColor.values()).map(AuraColor::key), b))
                                                .executes(ctx -> setColor(ctx.getSource(), ctx.getSource().m_81375_(),
                                                        StringArgumentType.getString(ctx, "color")))
                                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                        .executes(ctx -> setColor(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"),
                                                                StringArgumentType.getString(ctx, "color"))))))
                                .then(fieldNode("level", Field.LEVEL))
                                .then(fieldNode("exp", Field.EXP)))
                        .then(Commands.m_82127_("install")
                                .then(Commands.m_82127_("skip")
                                        .executes(ctx -> installSkip(ctx.getSource(), ctx.getSource().m_81375_()))
                                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                .executes(ctx -> installSkip(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"))))))
                        .then(affinityNode())
                        .then(passiveNode())
                        .then(buddyNode())
        );
    }

    // ════════════════════════════════════════════════════════════════════════
    //  BUDDY — ownership, level and upgrade info
    // ════════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buddyNode() {
        return Commands.m_82127_("buddy")
                .then(Commands.m_82127_("own")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            BuddyData.setOwned(p, BuddyType.APPLE, true);
                            BuddyData.setSelected(p, BuddyType.APPLE);
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("§b[Buddy] §aApple owned + selected."), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("info")
                        .executes(ctx -> buddyInfo(ctx.getSource().m_81375_(), ctx)))
                .then(Commands.m_82127_("level")
                        .then(Commands.m_82129_("n", IntegerArgumentType.integer(1, 10))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            int n = IntegerArgumentType.getInteger(ctx, "n");
                            BuddyData.setLevel(p, BuddyType.APPLE, n);
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("§b[Buddy] §aApple level = " + n), false);
                            return 1;
                        })));
    }

    /**
     * Prints two lines for the APPLE buddy: level, stat multiplier and next unlock, then the item
     * cost of the next upgrade.
     */
    private static int buddyInfo(ServerPlayer p, CommandContext<CommandSourceStack> ctx) {
        BuddyType t = BuddyType.APPLE;
        int lvl = BuddyData.getLevel(p, t);
        float mult = BuddyUpgrade.statMultiplier(lvl);
        // Whether the regulus_400 passive is active is passed into the cost lookup, so the cost
        // shown matches the one that applies to this player.
        boolean r400 = PassiveData.isActive(p, "regulus_400");
        Map<Item, Integer> cost =
                BuddyUpgrade.cost(t, lvl, r400);
        StringBuilder sb = new StringBuilder();
        // Entries with a count of zero are left out. For {A: 3, B: 0} the text is "A x3  ". If
        // every count is zero, the cost line shows a dash instead.
        cost.forEach((it, c) -> {
            if (c > 0) sb.append("§f").append(it.m_41466_().getString())
                    .append(" §7x").append(c).append("  ");
        });
        // Looks one level ahead, capped at 10. At level 4 it asks for the level 5 unlock, and at
        // level 10 it asks for 10 again. A null result drops the "next unlock" suffix.
        String scroll = t.scrollUnlockedAt(Math.min(lvl + 1, 10));
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§b[Buddy] §f" + t.display + " §7Lv " + lvl + "§8/10"
                + " §7- stats §fx" + String.format("%.1f", mult)
                + (scroll != null ? " §7- next unlock: §d" + scroll : "")), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§7Upgrade cost: " + (sb.length() == 0 ? "§8—" : sb.toString())), false);
        return 1;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  PASSIVES — equipped passive abilities
    // ════════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> passiveNode() {
        // Brigadier tries literal children before argument children, so typing list or resetcd
        // runs those commands and never reaches the id toggle.
        return Commands.m_82127_("passive")
                // list selected + slot count
                .then(Commands.m_82127_("list")
                        .executes(ctx -> passiveList(ctx, ctx.getSource().m_81375_())))
                // /seltevan passive resetcd [target] — clear all passive cooldowns
                .then(Commands.m_82127_("resetcd")
                        .executes(ctx -> passiveResetCd(ctx, ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> passiveResetCd(ctx, EntityArgument.m_91474_(ctx, "target")))))
                // /seltevan passive <id>  — toggle selection
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(PassiveData.ALL, b))
                        .executes(ctx -> passiveToggle(ctx, ctx.getSource().m_81375_())));
    }

    /**
     * Toggles one passive for the caller, re-syncs the selection to the client, and reports how
     * the toggle ended using the code PassiveData returns.
     */
    private static int passiveToggle(CommandContext<CommandSourceStack> ctx,
                                     ServerPlayer target) {
        String id = StringArgumentType.getString(ctx, "id");
        // From the messages below, 1 means selected, 0 deselected, -1 locked by affinity tier, and
        // any other code means no free slot.
        int r = PassiveData.toggle(target, id);
        // Sent as PassiveTogglePacket does, so the bonds screen shows the new selection.
        PassiveData.sync(target);
        // Every code other than 1, 0 and -1 falls through to the no-free-slot message.
        String msg = switch (r) {
            case 1  -> "§aSelected §f" + id;
            case 0  -> "§7Deselected §f" + id;
            case -1 -> "§cLocked — raise affinity to its tier first.";
            default -> "§cNo free passive slot (level up to unlock more).";
        };
        ctx.getSource().m_288197_(() -> Component.m_237113_("§b[Passive] §r" + msg), false);
        // Negative codes give the command result 0. Both select and deselect count as success.
        return r >= 0 ? 1 : 0;
    }

    /**
     * Clears every passive cooldown for the target. The true flag also echoes the message to other
     * operators, as other state-changing commands here do.
     */
    private static int passiveResetCd(CommandContext<CommandSourceStack> ctx,
                                      ServerPlayer target) {
        PassiveData.resetCooldowns(target);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§b[Passive] §aAll passive cooldowns reset for §f"
                        + target.m_7755_().getString()), true);
        return 1;
    }

    /**
     * Shows the used slot count against the player's total, followed by the selected ids joined
     * with commas. The text is empty when nothing is selected.
     */
    private static int passiveList(CommandContext<CommandSourceStack> ctx,
                                   ServerPlayer target) {
        Set<String> sel = PassiveData.selected(target);
        int slots = PassiveData.slots(target);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§b[Passive] §7Slots §e" + sel.size() + "/" + slots
                        + "§7 - Selected: §f" + String.join(", ", sel)), false);
        return 1;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  AFFINITY — dev tool to set an NPC affinity value
    // ════════════════════════════════════════════════════════════════════════

    private static final String[] AFF_NPCS = ProgressData.NPC_IDS;

    /**
     * NPC ids are only suggested from ProgressData.NPC_IDS. Any single word is accepted and passed
     * to AffinityData unchanged.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> affinityNode() {
        return Commands.m_82127_("affinity")
                .then(Commands.m_82129_("npc", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(AFF_NPCS, b))
                        // get
                        .then(Commands.m_82127_("get")
                                .executes(ctx -> affGet(ctx, ctx.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> affGet(ctx, EntityArgument.m_91474_(ctx, "target")))))
                        // set / add / remove <amount>
                        .then(affOp("set"))
                        .then(affOp("add"))
                        .then(affOp("remove")));
    }

    /**
     * The amount argument has a minimum of 0, so the direction of the change comes from the
     * literal's name; affApply negates the amount for remove.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> affOp(String name) {
        return Commands.m_82127_(name)
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                        .executes(ctx -> affApply(ctx, name, ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> affApply(ctx, name,
                                        EntityArgument.m_91474_(ctx, "target")))));
    }

    /**
     * Applies set, add or remove to one NPC's affinity for the target, then reads the value back
     * for the feedback message.
     */
    private static int affApply(CommandContext<CommandSourceStack> ctx,
                                String op, ServerPlayer target) {
        String npc = StringArgumentType.getString(ctx, "npc");
        int amt = IntegerArgumentType.getInteger(ctx, "amount");
        // Only the three names that affinityNode passes to affOp reach this switch.
        switch (op) {
            case "set"    -> AffinityData.set(target, npc, amt);
            // Add and remove both go through addExact; remove just flips the sign, so remove 5
            // becomes addExact(npc, -5).
            case "add"    -> AffinityData.addExact(target, npc, amt);
            case "remove" -> AffinityData.addExact(target, npc, -amt);
        }
        // Reading the value back makes the message show what AffinityData stored, not the amount
        // that was typed.
        int now = AffinityData.get(target, npc);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§b[Affinity] §f" + npc + " §7= §e" + now + " §7for §f"
                        + target.m_7755_().getString()), true);
        return 1;
    }

    /**
     * A read-only lookup; its feedback is not echoed to other operators.
     */
    private static int affGet(CommandContext<CommandSourceStack> ctx,
                              ServerPlayer target) {
        String npc = StringArgumentType.getString(ctx, "npc");
        int now = AffinityData.get(target, npc);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§b[Affinity] §f" + npc + " §7= §e" + now), false);
        return 1;
    }

    // ── install skip ────────────────────────────────────────────────────────

    private static int installSkip(CommandSourceStack source, ServerPlayer target) {
        // Searches the target for any Suitcase Tablet. An empty stack is treated as finding none.
        ItemStack stack =
                SuitcaseTabletAccess.any(target);
        if (stack.m_41619_()) {
            source.m_81352_(Component.m_237113_(
                    "§c" + target.m_7755_().getString()
                            + " isn't carrying a Suitcase Tablet."));
            return 0;
        }
        // A tablet with no bound computer has not started installing, so there is nothing to
        // complete.
        if (SuitcaseTabletItem.getBoundComputer(stack) == null) {
            source.m_81352_(Component.m_237113_(
                    "§cThat tablet hasn't begun installing — bind it to a Computer Suitcase first."));
            return 0;
        }
        // Only reached once the tablet exists and is bound. Completion is forced on that stack
        // directly.
        SuitcaseTabletItem.forceComplete(stack);
        source.m_288197_(() -> Component.m_237113_(
                "§b[Tablet] §aInstall completed §7for §f"
                        + target.m_7755_().getString()), true);
        return 1;
    }

    /**
     * Forces the aura on or off for the target. It does not check the current state first.
     */
    private static int set(CommandSourceStack source, ServerPlayer target, boolean on)
            throws CommandSyntaxException {
        if (on) ArcanistData.forceActivateAura(target);
        else    ArcanistData.forceDeactivateAura(target);
        String state = on ? "§aon" : "§coff";
        source.m_288197_(() -> Component.m_237113_(
                "§b[Arcanist] §7Aura " + state + " §7for §f"
                        + target.m_7755_().getString()), true);
        return 1;
    }

    /**
     * Validates the typed color, stores it, and restarts a running aura. An unknown key sends a
     * failure and returns 0 without changing anything.
     */
    private static int setColor(CommandSourceStack source, ServerPlayer target, String key) {
        // Lowercasing with Locale.ROOT keeps the key lookup independent of the server's default
        // locale.
        AuraColor color = AuraColor.byKey(key.toLowerCase(Locale.ROOT));
        if (color == null) {
            source.m_81352_(Component.m_237113_("§cUnknown aura color: " + key));
            return 0;
        }
        ArcanistData.setAuraColor(target, color);
        // Only an active aura is cycled off and then on, after the new color is stored, so it
        // restarts with that color. An inactive aura keeps the stored color until it is next
        // activated.
        if (ArcanistData.isAuraActive(target)) {
            ArcanistData.forceDeactivateAura(target);
            ArcanistData.forceActivateAura(target);
        }
        source.m_288197_(() -> Component.m_237113_(
                "§b[Arcanist] §7Aura color set to §f" + color.displayName
                        + " §7for §f" + target.m_7755_().getString()), true);
        return 1;
    }

    /**
     * Builds the set, add, remove and get branches for one field. They share opNode so level and
     * exp take the same syntax.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> fieldNode(String name, Field field) {
        return Commands.m_82127_(name)
                .then(opNode("set", field, Op.SET))
                .then(opNode("add", field, Op.ADD))
                .then(opNode("remove", field, Op.REMOVE))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> get(ctx, field, self(ctx)))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(ctx -> get(ctx, field,
                                        EntityArgument.m_91477_(ctx, "targets")))));
    }

    /**
     * The amount cannot be negative, so REMOVE is the only way to lower a value; the direction
     * comes from op, not from the sign of the number.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> opNode(String name, Field field, Op op) {
        return Commands.m_82127_(name)
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                        .executes(ctx -> apply(ctx, field, op, self(ctx)))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(ctx -> apply(ctx, field, op,
                                        EntityArgument.m_91477_(ctx, "targets")))));
    }

    /**
     * Wraps the caller in a one-element collection so apply and get handle the caller and selector
     * forms the same way. It throws when the source is not a player.
     */
    private static Collection<ServerPlayer> self(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        return Collections.singleton(ctx.getSource().m_81375_());
    }

    /**
     * Applies one operation to every target in turn, then sends one summary message. It returns
     * the number of players handled.
     */
    private static int apply(CommandContext<CommandSourceStack> ctx,
                             Field field, Op op, Collection<ServerPlayer> targets) {
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        for (ServerPlayer p : targets) {
            // Level always computes an absolute value and writes it with cmdSetLevel. For current
            // level 7, REMOVE 3 gives 4 and ADD 3 gives 10.
            if (field == Field.LEVEL) {
                int cur = ArcanistData.getLevel(p);
                int nv = switch (op) {
                    case SET -> amount;
                    case ADD -> cur + amount;
                    case REMOVE -> cur - amount;
                };
                ArcanistData.cmdSetLevel(p, nv);
            } else {
                // For exp, ADD goes through addExp, while SET and REMOVE compute an absolute value
                // for cmdSetExp. For current exp 50, REMOVE 20 writes 30.
                if (op == Op.ADD) {
                    ArcanistData.addExp(p, amount);
                } else {
                    int cur = ArcanistData.getExp(p);
                    int nv = op == Op.SET ? amount : cur - amount;
                    ArcanistData.cmdSetExp(p, nv);
                }
            }
        }
        int amt = amount;
        int n = targets.size();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§d[Aura] §r" + field.name().toLowerCase() + " " + op.name().toLowerCase()
                        + " " + amt + " §7→ " + n + " player(s)"), true);
        // The count of players handled becomes the command result, as in get.
        return n;
    }

    /**
     * Sends one line per player with that player's level or exp, not echoed to other operators. It
     * returns the number of players listed.
     */
    private static int get(CommandContext<CommandSourceStack> ctx,
                           Field field, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            int v = field == Field.LEVEL ? ArcanistData.getLevel(p) : ArcanistData.getExp(p);
            String pname = p.m_7755_().getString();
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "§d[Aura] §7" + pname + ": " + field.name().toLowerCase() + " = §f" + v), false);
        }
        return targets.size();
    }
}
