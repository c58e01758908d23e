/*
 * Implements a consumable item that, when used on the server during an active storm, turns on
 * StormWeatherHandler's protection for the player and uses up one item. Use checks in order:
 * client side, a real ServerPlayer in a ServerLevel, storm active, and not yet protected. Only
 * once all of these pass is protection activated, one item removed, a sound played and a
 * confirmation sent.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.stormmod.StormMod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Der Hofmann-Knoten.
 *
 * Rechtsklick während eines aktiven Sturms: der Knoten wird verbraucht und schützt
 * den Spieler, bis der Sturm vorüber ist.
 */
public class HofmannKnotItem extends Item {

    public HofmannKnotItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The client reports success at once without checking the storm, and the server makes the
        // real decision.
        if (level.m_5776_()) {
            return net.minecraft.world.InteractionResultHolder.m_19090_(stack);
        }

        if (!(player instanceof net.minecraft.server.level.ServerPlayer serverPlayer)) {
            return net.minecraft.world.InteractionResultHolder.m_19098_(stack);
        }

        if (!(serverPlayer.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return net.minecraft.world.InteractionResultHolder.m_19098_(stack);
        }

        // Outside a storm the use fails with a red message and the knot is kept.
        if (!StormMod.StormWeatherHandler.isStormActive(serverLevel)) {
            player.m_213846_(Component.m_237113_("§cYou can only activate the Hofmann Knot while the storm is active."));
            return net.minecraft.world.InteractionResultHolder.m_19100_(stack);
        }

        // A player who is already protected keeps the knot, and the result is pass rather than
        // fail.
        if (StormMod.StormWeatherHandler.isPlayerProtected(serverPlayer)) {
            player.m_213846_(Component.m_237113_("§eThe Hofmann Knot is already protecting you."));
            return net.minecraft.world.InteractionResultHolder.m_19098_(stack);
        }

        // Only this path consumes a knot, and protection is switched on before the stack shrinks.
        StormMod.StormWeatherHandler.activateProtection(serverPlayer);

        stack.m_41774_(1);

        // With no excluded player, the sound is sent to everyone nearby, with pitch randomised
        // between 0.85 and 1.15.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12087_, SoundSource.PLAYERS, 1.0f, 0.85f + level.f_46441_.m_188501_() * 0.3f);

        player.m_213846_(Component.m_237113_("§aThe Hofmann Knot unravels into a ring of balance around you — it will shield you until the storm passes."));

        // Consume marks the use as done on the server after the stack has shrunk.
        return net.minecraft.world.InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        // Two translated lines come first, then two fixed English lines, then whatever the base
        // item adds.
        tooltip.add(Component.m_237115_("item.seltevan.hofmann_knot.tooltip")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.hofmann_knot.tooltip2")
            .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("§7Right-click during a storm to activate — it is consumed,")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("§7and a glowing ring shields you until the storm ends.")
            .m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
