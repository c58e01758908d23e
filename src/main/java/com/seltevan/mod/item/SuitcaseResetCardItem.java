/*
 * Item with no behaviour of its own besides a tooltip of four translated lines.
 */
package com.seltevan.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The suitcase Reset Card; the item itself only adds its tooltip. */
public class SuitcaseResetCardItem extends Item {

    public SuitcaseResetCardItem(Properties props) {
        super(props);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The colours run gray, dark gray, red, then gold, one per translation key. The red third
        // line stands apart from the rest. The superclass tooltip is appended last.
        tooltip.add(Component.m_237115_(
                "item.seltevan.suitcase_reset_card.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(
                "item.seltevan.suitcase_reset_card.tooltip2").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_(
                "item.seltevan.suitcase_reset_card.tooltip3").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_(
                "item.seltevan.suitcase_reset_card.tooltip4").m_130940_(ChatFormatting.GOLD));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
