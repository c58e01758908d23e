/*
 * Defines a stateless Curios item that fits only the slot whose identifier is "head", can be
 * equipped by right-click, and writes a fixed tooltip describing the wear timeline.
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

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Dragon — mask Curios item (head slot).
 *
 * Wearing it ticks the Storm Syndrome / The Faithful timeline;
 * see DragonEvents for the full description.
 */
public class TheDragonItem extends Item implements ICurioItem {

    public TheDragonItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        // Returns true for every stack, so any stack of this item is treated as a curio whatever
        // its data.
        return true;
    }

    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // The match is exact and case-sensitive, and putting the literal first makes a null
        // identifier give false instead of throwing.
        return "head".equals(slotContext.identifier());
    }

    public boolean canRightClickEquip(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
        // The section-sign codes color each line; ITALIC applies only to this first line.
        tooltip.add(Component.m_237113_("§5[Curios: Head] §8A mask of absolute authority.")
                .m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("§7Wearing this mask channels The Storm's will."));
        tooltip.add(Component.m_237119_());
        // The 3 minutes and 75% shown are plain text and must be edited by hand if
        // FAITHFUL_THRESHOLD in DragonEvents or the 0.75 check in TheFaithfulEffect changes.
        tooltip.add(Component.m_237113_("§8After §53 minutes §8of wear:"));
        tooltip.add(Component.m_237113_("  §5✦ §cThe Faithful §7is bestowed."));
        tooltip.add(Component.m_237113_("  §7HP below §c75% §7→ instant death."));
        tooltip.add(Component.m_237113_("  §8The effect cannot be removed."));
    }
}
