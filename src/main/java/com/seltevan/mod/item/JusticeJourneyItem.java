/*
 * Defines a wearable curio that adds a lightning spell power modifier when Iron's Spellbooks has
 * registered that attribute, and builds a tooltip from flavor text, slot and bonus lines, and then
 * rank lines supplied by EuphoriaRank. getAttributeModifiers builds a new map on each call.
 * canEquip accepts only the slot whose identifier is euphoria. hasCurioCapability and
 * canRightClickEquip both return true without checking anything.
 */
package com.seltevan.mod.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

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
 * Justice's Journey: a Euphoria-slot curio granting +15% lightning spell power
 * while worn, with rank lines appended to its tooltip by {@link EuphoriaRank}.
 */
public class JusticeJourneyItem extends Item implements ICurioItem {
    private static final ResourceLocation LIGHTNING_POWER =
            new ResourceLocation("irons_spellbooks", "lightning_spell_power");
    /**
     * A fixed UUID gives every map this class returns a modifier with the same identity; the uuid
     * argument passed to getAttributeModifiers is never used.
     */
    private static final java.util.UUID LIGHTNING_POWER_UUID =
            java.util.UUID.fromString("2f8b6d41-9c07-4e53-b1a6-3d4e8f5c02b9");

    public JusticeJourneyItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, UUID uuid, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
        // Only applied when Iron's Spellbooks registers the attribute
        Attribute lightningPower = ForgeRegistries.ATTRIBUTES.getValue(LIGHTNING_POWER);
        if (lightningPower != null) {
            // With ADDITION, 0.15 is added to the attribute's value, which the tooltip shows as
            // +15%; for example, a value of 1.0 becomes 1.15.
            map.put(lightningPower,
                    new AttributeModifier(LIGHTNING_POWER_UUID, "justice_lightning_power",
                            0.15, AttributeModifier.Operation.ADDITION));
        }
        // If the registry lookup returned null, the returned map is empty rather than null, so the
        // wearer gets no modifier.
        return map;
    }

    // One tooltip line per Euphoria rank.
    private static final String[] RANK_LABELS = {
            "§b[Guardian's Resolve] you take less damage — and deal exactly as much more as you saved",
            "§e[Banish Evil] at 4 §6Ritual Dance§e, your hits arc to a second foe nearby",
            "§d[Call of Thunder: #0305] fill Moxie to call the storm down on the nearest foe",
            "§6[Arise, Qiangliang!] the thunder now falls §eby itself§6 - allies shelter - 8 stacks doubles it",
    };

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§3§oThe line was never busy —").m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("§7§oshe simply took a very long way round to answer.")
                .m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(" "));
        // These are literal strings with § formatting codes built in, so their colors are set here
        // rather than in language files.
        tooltip.add(Component.m_237113_("§5[Curios: Euphoria]"));
        tooltip.add(Component.m_237113_("§7  §b+15% Lightning spell power"));
        tooltip.add(Component.m_237113_("§8  Standing in front of the damage is how you arm it."));
        // This call comes after all the fixed lines and gets the stack together with RANK_LABELS.
        EuphoriaRank.appendRankTooltip(stack, tooltip, RANK_LABELS);
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Any other identifier, including null, is refused; calling equals on the literal means a
        // null identifier cannot throw.
        return "euphoria".equals(slotContext.identifier());
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) {
        return true;
    }
}
