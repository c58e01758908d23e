/*
 * Curios item for the slot identified as euphoria that grants an ADDITION modifier of 0.15 to
 * Iron's Spellbooks evocation spell power when that attribute is registered. Its tooltip combines
 * fixed lore and bonus lines with the rank labels, which EuphoriaRank.appendRankTooltip adds using
 * the stack.
 */
package com.seltevan.mod.item;

import com.google.common.collect.HashMultimap;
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
 * Bittersweet Waltz - Curios Euphoria item.
 *
 * Grants Evocation spell power; its rank effects are listed in the tooltip.
 */
public class BittersweetWaltzItem extends Item implements ICurioItem {

    private static final ResourceLocation EVOCATION_POWER =
        new ResourceLocation("irons_spellbooks", "evocation_spell_power");

    // Fixed UUID for the Evocation power modifier.
    private static final java.util.UUID EVOCATION_POWER_UUID =
        java.util.UUID.fromString("d6f3b9c4-8e05-4a27-b143-9c5fae4f3d86");

    public BittersweetWaltzItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, java.util.UUID uuid, ItemStack stack) {
        // Builds a new map on each call with no slot check; when the attribute is not registered
        // the map is returned empty.
        Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
        Attribute evocationPower = ForgeRegistries.ATTRIBUTES.getValue(EVOCATION_POWER);
        if (evocationPower != null) {
            // Amount 0.15 is added to the attribute value; the tooltip presents it as +15%.
            map.put(evocationPower, new AttributeModifier(EVOCATION_POWER_UUID,
                    "bittersweet_evocation_power", 0.15, AttributeModifier.Operation.ADDITION));
        }
        return map;
    }

    /**
     * Four rank descriptions, in order, handed unchanged to EuphoriaRank.appendRankTooltip.
     */
    private static final String[] RANK_LABELS = {
        "§d[Baby Tooth] Eureka builds each round → heal allies & rot foes' teeth",
        "§b[Empty Gums] round start grants Haste & a gum-shield (Absorption)",
        "§6[Lullaby] round start grants Strength & Regeneration",
        "§5[Song for the Bad Tooth] attacks build Impromptu → Fang Swirl + Neuralgia",
    };

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§d§oA waltz that aches as sweetly as it soothes —")
                .m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("§7§oshe trades each fallen tooth for a little mercy.")
                .m_130940_(ChatFormatting.ITALIC));
        // A single-space literal serves as a blank spacer line.
        tooltip.add(Component.m_237113_(" "));
        tooltip.add(Component.m_237113_("§5[Curios: Euphoria]"));
        tooltip.add(Component.m_237113_("§7  §d+15% Evocation spell power"));
        EuphoriaRank.appendRankTooltip(stack, tooltip, RANK_LABELS);
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Equipping is limited to the euphoria slot, though getAttributeModifiers answers for any
        // slot.
        return "euphoria".equals(slotContext.identifier());
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) {
        return true;
    }
}
