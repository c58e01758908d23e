/*
 * Sends each kind of use of the held portal along its own path. A use on a block reaches
 * BlockItem's normal placement only when the context has no player or its player passes the
 * m_6144_ check; a use on a living entity is handled wholly by SuitcaseFerry.tryFerry, and its
 * result is returned unchanged. The tooltip stacks five translated lines, each in its own colour,
 * and then adds BlockItem's own lines.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.util.SuitcaseFerry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

// The held pocket-dimension portal: using it on a creature hands off to SuitcaseFerry;
// it still places as a block, but only while sneaking.
public class DimensionPortalBlockItem extends BlockItem {

    public DimensionPortalBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * With no player in the context, the check below is skipped and placement goes ahead.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Only a sneaking right-click places the block, so a plain right-click on a
        // block never places it by accident.
        if (context.m_43723_() != null && !context.m_43723_().m_6144_()) {
            // PASS leaves the click unhandled here, so nothing is placed and the stack is
            // untouched.
            return InteractionResult.PASS;
        }
        return super.m_6225_(context);
    }

    /**
     * The item hands itself to tryFerry, so the ferry logic knows which item started the use.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                     InteractionHand hand) {
        return SuitcaseFerry.tryFerry(player, target, this);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.dimension_portal.tooltip")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.dimension_portal.tooltip2")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.dimension_portal.tooltip3")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.seltevan.dimension_portal.tooltip4")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.seltevan.dimension_portal.tooltip5")
                .m_130940_(ChatFormatting.GRAY));
        // Calling the superclass last puts BlockItem's own tooltip lines below the five custom
        // ones.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
