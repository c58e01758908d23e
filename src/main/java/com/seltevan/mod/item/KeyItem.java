/*
 * An item whose behavior is set at construction by a legendary flag and a fixed list of tooltip
 * lines. When legendary is true, m_7626_ returns a gold-styled copy of the superclass component,
 * m_5812_ returns true, and a "✦ Legendary" header comes before the given lines.
 */
package com.seltevan.mod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class KeyItem extends Item {
    private final boolean legendary;
    private final String[] tooltipLines;

    public KeyItem(Item.Properties properties, boolean legendary, String... tooltipLines) {
        super(properties);
        this.legendary = legendary;
        // The varargs array is stored as passed; with no lines, the tooltip shows only the
        // legendary header or nothing at all.
        this.tooltipLines = tooltipLines;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return legendary
                ? super.m_7626_(stack).m_6881_().m_130940_(ChatFormatting.GOLD)
                : super.m_7626_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return legendary || super.m_5812_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (legendary) {
            tooltip.add(Component.m_237113_("§6§l✦ Legendary"));
        }
        for (String line : tooltipLines) {
            tooltip.add(Component.m_237113_(line));
        }
    }
}
