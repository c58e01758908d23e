/*
 * Item whose only behaviour here is a four-line tooltip describing the reroll; consuming it and
 * rerolling are not handled in this class.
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
 * Aura of Arcanum - single-use aura color reroll consumable.
 */
public class AuraOfArcanumItem extends Item {

    public AuraOfArcanumItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7A swirling prism of arcane potential."));
        tooltip.add(Component.m_237113_("§7Right-click §dMatilda§7, then press §fRe-roll Aura Color§7."));
        // The percentages in this line are display text only; no odds are computed here.
        tooltip.add(Component.m_237113_("§890% normal - §810% special §8(+5% near Matilda)."));
        tooltip.add(Component.m_237113_("§8Consumed on use."));
    }
}
