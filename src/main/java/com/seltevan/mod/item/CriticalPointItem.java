/*
 * Starts the storm in two steps from a held item. Using it on a block resolves the click to a
 * Spinning Wheel core and runs the ready checks. If they pass, it sends the player a confirm
 * packet and spends nothing. summon is the public second step for a confirmed request: it repeats
 * the same checks, starts the storm, tethers and spins the wheel, and spends one item. Use in the
 * air only sends a hint, and the tooltip lines are translation keys.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.block.SpinningWheelBlock;
import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.StormConfirmPacket;
import com.seltevan.mod.stormmod.StormMod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Critical Point. Used on a Spinning Wheel it asks the player to confirm,
 * then starts the Storm in the overworld and is consumed.
 */
public class CriticalPointItem extends Item {

    public CriticalPointItem(Properties properties) {
        super(properties);
    }

    // Used in the air it only points the player to the Spinning Wheel.
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The hint is sent from the server side only, so it appears once.
        if (!level.m_5776_()) {
            player.m_213846_(Component.m_237113_(
                    "§c[Critical Point] §7The Storm has to be drawn through the §6Spinning Wheel§7 on the island."));
        }

        // The held stack is returned unchanged; nothing is spent.
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockPos pos = context.m_8083_();

        // Without a player there is no one to check or message, so the use passes.
        if (player == null) return InteractionResult.PASS;
        // The client reports success without acting; the server makes every decision.
        if (level.m_5776_()) return InteractionResult.SUCCESS;

        if (player instanceof ServerPlayer serverPlayer) {
            // Resolve the clicked block to the wheel's core position.
            BlockPos core = SpinningWheelBlock.coreAt(level, pos);
            if (core == null) {
                player.m_213846_(Component.m_237113_(
                        "§c[Critical Point] §7Only a §6Spinning Wheel§7 can take the Storm."));
                return InteractionResult.FAIL;
            }
            // ready sends its own failure message, so this branch only returns.
            if (!ready(serverPlayer, core)) return InteractionResult.FAIL;
            pos = core;

            // The storm is only summoned once the player confirms on the client.
            ModNetwork.sendToPlayer(serverPlayer, new StormConfirmPacket(pos));
            return InteractionResult.CONSUME;
        }

        // A server-side player that is not a ServerPlayer gets a pass.
        return InteractionResult.PASS;
    }

    /**
     * Checks that must pass before the storm is started; shared by the first
     * use on the wheel and the confirmed summon.
     */
    private static boolean ready(ServerPlayer player, BlockPos pos) {
        // The checks run in a fixed order and stop at the first failure, each with its own
        // message, so the player sees only one reason.
        Level level = player.m_9236_();
        // The block at the position is read again because summon runs later, when the wheel may
        // already be gone.
        if (!(level.m_8055_(pos).m_60734_() instanceof SpinningWheelBlock)) {
            player.m_213846_(Component.m_237113_(
                    "§c[Critical Point] §7Only a §6Spinning Wheel§7 can take the Storm."));
            return false;
        }
        // Within 8 blocks of the wheel.
        if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 64.0) {
            // The check compares squared distance to the block centre, so 64 stands for 8 blocks
            // squared. A player 9 blocks away gives 81 and ends up here.
            player.m_213846_(Component.m_237113_(
                    "§c[Critical Point] §7You are too far from the wheel."));
            return false;
        }
        // Either hand counts, and summon relies on this when it picks the hand to spend from.
        if (!holdsOne(player)) {
            player.m_213846_(Component.m_237113_(
                    "§c[Critical Point] §7You are not holding one."));
            return false;
        }
        // With no server the level stays null, and the check below fails.
        ServerLevel sky = player.m_20194_() == null ? null
                : player.m_20194_().m_129880_(Level.f_46428_);
        if (sky == null) {
            player.m_213846_(Component.m_237113_(
                    "§c[Critical Point] §7There is no sky on the other side to break."));
            return false;
        }
        // A storm that is already active blocks a second start.
        if (StormMod.StormData.get(sky).isStormActive()) {
            player.m_213846_(Component.m_237113_(
                    "§c[Critical Point] The Storm is already consuming the sky."));
            return false;
        }
        return true;
    }

    private static boolean holdsOne(ServerPlayer player) {
        return player.m_21205_().m_150930_(ModItems.CRITICAL_POINT.get())
                || player.m_21206_().m_150930_(ModItems.CRITICAL_POINT.get());
    }

    /**
     * Starts the storm after the player has confirmed: the wheel is tethered
     * to the player and spun hard, and one Critical Point is spent unless the
     * player is in creative.
     */
    public static void summon(ServerPlayer player, BlockPos pos) {
        // The checks are repeated because time passes between the first use and the confirmation.
        // The player may have walked off or dropped the item, or a storm may have started.
        if (!ready(player, pos)) return;
        ServerLevel sky = player.m_20194_().m_129880_(Level.f_46428_);
        // If the storm does not start, nothing else happens: the wheel is left alone and no item
        // is spent.
        if (sky == null || !StormMod.StormWeatherHandler.tryStartStorm(sky)) return;

        Level level = player.m_9236_();
        if (level.m_7702_(pos) instanceof SpinningWheelBlockEntity wheel) {
            // The tether point is the player's position raised by 0.6 of the player's height.
            wheel.tether(player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0));
            wheel.spinHard();
        }
        level.m_5594_(null, pos, SoundEvents.f_12090_, SoundSource.BLOCKS, 0.7F, 1.4F);

        // Consumed unless in creative.
        if (!player.m_150110_().f_35937_) {
            // The main hand is used if it holds one; otherwise the offhand, which ready has
            // confirmed holds one in that case.
            ItemStack held = player.m_21205_().m_150930_(ModItems.CRITICAL_POINT.get())
                    ? player.m_21205_()
                    : player.m_21206_();
            held.m_41774_(1);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
            TooltipFlag flag) {
        // These keys are resolved through the language files, so the text is not in this code.
        tooltip.add(Component.m_237115_("item.seltevan.critical_point.tooltip")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.critical_point.tooltip2")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.seltevan.critical_point.tooltip3")
                .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237115_("item.seltevan.critical_point.tooltip4")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
