/*
 * Item with no behaviour of its own besides a tooltip of three translated lines.
 */
package com.seltevan.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The suitcase Master Card; the item itself only adds its tooltip. */
public class SuitcaseMasterCardItem extends Item {
    public SuitcaseMasterCardItem(Properties props) {
        super(props);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The colours run gray, dark gray, then dark purple, one per translation key. The
        // superclass tooltip is appended after them, so its lines come last.
        tooltip.add(Component.m_237115_(
                "item.seltevan.suitcase_master_card.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(
                "item.seltevan.suitcase_master_card.tooltip2").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_(
                "item.seltevan.suitcase_master_card.tooltip3").m_130940_(ChatFormatting.DARK_PURPLE));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
