/*
 * Defines an item whose only behaviour is five fixed tooltip lines.
 */
package com.seltevan.mod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * French Blue — a lore item with a flavour tooltip and no behaviour of its own.
 */
public class FrenchBlueItem extends Item {
    public FrenchBlueItem(Properties properties) {
        super(properties);
    }

    /**
     * Adds the lines in order while ignoring stack, level and flag, so every copy shows the same
     * text; the leading section-sign codes set each line's formatting.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7A clear blue gem, unusually vivid up close."));
        tooltip.add(Component.m_237113_("§7Holding it gives off a faint static charge,"));
        tooltip.add(Component.m_237113_("§7like touching a doorknob after walking on carpet."));
        tooltip.add(Component.m_237113_("§8§oYou think you heard a voice for a second."));
        tooltip.add(Component.m_237113_("§8§oProbably just you."));
    }
}
