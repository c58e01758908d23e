/*
 * Curios charm that adds one MULTIPLY_TOTAL modifier of 0.10 to max mana, but only in the slot
 * identified as charm and only when Iron's Spellbooks' max_mana attribute is registered.
 * Everywhere else it returns the Curios default modifiers. The tooltip is fixed text, and the
 * title and mana aura it lists are not applied by this class.
 */
package com.seltevan.mod.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Arcanist ID - Curios Charm item.
 * +10% max mana via Iron's Spellbooks attribute modifier (MULTIPLY_TOTAL operation).
 */
public class ArcanistIDItem extends Item implements ICurioItem {

    /**
     * Looked up in ForgeRegistries on every modifier query, so the bonus follows whether that
     * attribute is registered at the time.
     */
    private static final ResourceLocation IRONS_MAX_MANA =
        new ResourceLocation("irons_spellbooks", "max_mana");

    // 10% increase to max mana
    private static final double MAX_MANA_MULTIPLIER = 0.10;

    public ArcanistIDItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.arcanist_id.lore")
            .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("§3[Curios: Charm]"));
        tooltip.add(Component.m_237113_("§7  Max mana: §a+10%"));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("§5[The Arcanist]  §8requires Vertin Hat"));
        tooltip.add(Component.m_237113_("§7  Status title displayed on actionbar"));
        tooltip.add(Component.m_237113_("§7  Mana aura: allies within §f10 §7blocks §a+2 §7mana/sec"));
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Only the charm slot accepts it, matching the slot check in getAttributeModifiers.
        return "charm".equals(slotContext.identifier());
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) {
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, java.util.UUID uuid, ItemStack stack) {
        // Any other slot gets the inherited Curios modifiers instead of the mana bonus.
        if (!"charm".equals(slotContext.identifier())) {
            return ICurioItem.super.getAttributeModifiers(slotContext, uuid, stack);
        }

        Attribute maxMana = ForgeRegistries.ATTRIBUTES.getValue(IRONS_MAX_MANA);
        if (maxMana == null) {
            return ICurioItem.super.getAttributeModifiers(slotContext, uuid, stack);
        }

        // The UUID handed in by Curios names the modifier, so its identity follows the slot rather
        // than a constant.
        return ImmutableMultimap.of(
            maxMana,
            new AttributeModifier(
                uuid,
                "Arcanist ID max mana",
                MAX_MANA_MULTIPLIER,
                AttributeModifier.Operation.MULTIPLY_TOTAL
            )
        );
    }
}
