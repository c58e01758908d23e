/*
 * Implements a Curios accessory that fits only the euphoria slot and can be equipped by right
 * click. While worn, it grants Iron's nature spell power if that attribute is registered. Its
 * tooltip shows flavour text and the bonus, then passes the stack and four rank labels to
 * EuphoriaRank.appendRankTooltip.
 */
package com.seltevan.mod.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class HundredEyesItem extends Item implements ICurioItem {

    private static final net.minecraft.resources.ResourceLocation NATURE_POWER =
            new net.minecraft.resources.ResourceLocation("irons_spellbooks", "nature_spell_power");
    /**
     * Fixed UUID for the single modifier this curio grants.
     */
    private static final UUID NATURE_POWER_UUID = UUID.fromString("6d1c4a92-58f7-4b03-9e21-7c8a5f40db6e");

    public HundredEyesItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            @SuppressWarnings("unused") SlotContext slotContext,
            @SuppressWarnings("unused") UUID uuid,
            @SuppressWarnings("unused") ItemStack stack) {
        // A fresh map is built on every call, so the registry lookup happens each time rather than
        // being cached.
        Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
        // Iron's-Attribut per Registry; ohne Iron's bleibt die Karte leer.
        var naturePower = net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getValue(NATURE_POWER);
        if (naturePower != null) {
            // ADDITION adds a flat 0.15 to the attribute, which the tooltip presents as +15%.
            map.put(naturePower, new AttributeModifier(NATURE_POWER_UUID,
                    "hundred_eyes_nature_power",
                    0.15,
                    AttributeModifier.Operation.ADDITION));
        }
        return map;
    }

    // Tooltip-Zeilen je Euphorie-Rang.
    private static final String[] RANK_LABELS = {
            "§a[Argus Epiphany] ranged hits §ePinpoint§a a foe - a full §bmagazine§a on entering combat",
            "§6[Grave Digger] spend 3 bullets on a marked foe — a follow-up shot, and one random boon",
            "§d[No Mark Unstruck] the follow-up strikes §eevery§d marked foe nearby, not just the one",
            "§b[Ceremonious] more marks alive = harder follow-up, §eUltimate Might§b, a chance to fire twice"
    };

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        // Colour codes inside the literal set the green and gray tones, and the style adds
        // italics.
        tooltip.add(Component.m_237113_("§2§oA hundred eyes closed —").m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("§7§oyet the muzzle is still warm.").m_130940_(ChatFormatting.ITALIC));
        // A single space makes a blank spacer line between the flavour text and the Curios
        // section.
        tooltip.add(Component.m_237113_(" "));

        tooltip.add(Component.m_237113_("§5[Curios: Euphoria]"));
        tooltip.add(Component.m_237113_("§7  §a+15% Nature spell power"));
        tooltip.add(Component.m_237113_("§8  Bows, crossbows, tridents and Nature spells all count as a shot."));

        // Rank lines come last, after the fixed bonus text.
        EuphoriaRank.appendRankTooltip(stack, tooltip, RANK_LABELS);
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        String slot = slotContext.identifier();
        // Only the slot identified as euphoria accepts the item. Calling equals on the literal
        // means a null identifier yields false instead of throwing.
        return "euphoria".equals(slot);
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) {
        // Right-click equipping is allowed for every stack.
        return true;
    }
}
