/*
 * Defines a wearable accessory accepted only by the curio slot whose identifier is "head", and it
 * can be equipped by right-click. Its tooltip shows translated lore first, then fixed lines for
 * the slot, the conditions, the bonuses and the damage penalty. The numbers in those lines are
 * literal text and are not read from any value in this class, so editing them changes only what
 * players see.
 */
package com.seltevan.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Vertin Hat — Head-slot Curio accessory.
 */
public class VertinHatItem extends Item implements ICurioItem {

    public VertinHatItem(Properties properties) {
        super(properties);
    }

    /**
     * Lines are appended in display order. Only the lore comes from a translation key and gets
     * grey italic styling; the empty components act as blank spacer lines.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Flavour lore from translation
        tooltip.add(Component.m_237115_("item.seltevan.vertin_hat.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());

        // Slot tag
        tooltip.add(Component.m_237113_("§3[Curios: Head]"));
        // The remaining lines carry their colours as section-sign codes inside the strings, so
        // they bypass translation and always show in English.
        tooltip.add(Component.m_237113_("§e  Only works while holding a Suitcase"));

        // Buffs
        tooltip.add(Component.m_237113_("§7  Spell power (wearer): §a+50%"));
        tooltip.add(Component.m_237113_("§7  Spell power (allies, 17 blocks): §a+65%"));
        tooltip.add(Component.m_237113_("§7  Arcanist EXP (wearer + allies 17 blocks): §ax2"));
        tooltip.add(Component.m_237113_("§8    Does not stack with other Vertin Hats"));

        // Curse
        tooltip.add(Component.m_237113_("§c  Damage taken: §c+100%"));

        // Arcanist ID notes
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("§5[The Arcanist]  §8requires Arcanist ID"));
        tooltip.add(Component.m_237113_("§7  Status title displayed on actionbar"));
        tooltip.add(Component.m_237113_("§7  Mana aura: allies within §f10 §7blocks §a+2 §7mana/sec"));
    }

    /**
     * Returning true regardless of the stack makes every instance of this item a curio, whatever
     * data the stack carries.
     */
    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Putting the literal first means a null slot identifier yields false instead of throwing,
        // so the slot is simply refused.
        return "head".equals(slotContext.identifier());
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) {
        // Allows equipping by using the item from the hand, not only by placing it through the
        // curio screen.
        return true;
    }
}
