/*
 * Curio item that adds to Iron's Spellbooks lightning spell power while worn in the euphoria slot.
 * Curios asks getAttributeModifiers for the bonus, and canEquip limits the item to that slot. The
 * tooltip pairs hard-coded flavor and bonus text with a rank ladder that EuphoriaRank draws from
 * RANK_LABELS. Nothing here holds state; every method works from constants.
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
 * Omnipresent Peace — a Euphoria curio.
 *
 * While worn in the euphoria slot it adds +15% Lightning spell power (when the
 * Iron's Spellbooks attribute is registered); its rank ladder is shown in the tooltip.
 */
public class OmnipresentPeaceItem extends Item implements ICurioItem {

    /**
     * Looked up by id on each call, so the bonus exists only while some mod registers this
     * attribute. Without one the item still equips and adds nothing.
     */
    private static final ResourceLocation LIGHTNING_POWER =
        new ResourceLocation("irons_spellbooks", "lightning_spell_power");

    // Unique UUID for the lightning spell power attribute modifier
    private static final UUID LIGHTNING_POWER_UUID =
        UUID.fromString("c5e2a8b3-7d94-4f16-a032-8b4f9d3e2c75");

    public OmnipresentPeaceItem(Properties properties) {
        super(properties);
    }

    /**
     * Builds a new multimap on every call. The modifier uses the fixed LIGHTNING_POWER_UUID, so
     * its identity does not depend on the slot, and it adds a flat 0.15 to the attribute value.
     */
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, UUID uuid, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();

        // +15% Lightning spell power, only if the attribute exists
        Attribute lightningPower = ForgeRegistries.ATTRIBUTES.getValue(LIGHTNING_POWER);
        if (lightningPower != null) {
            modifiers.put(lightningPower, new AttributeModifier(
                    LIGHTNING_POWER_UUID,
                    "omnipresent_lightning_power",
                    0.15,
                    AttributeModifier.Operation.ADDITION));
        }

        return modifiers;
    }

    /**
     * Ordered rank ladder handed to EuphoriaRank.appendRankTooltip. The leading § pairs are
     * Minecraft color codes, so each rank line renders in its own color.
     */
    private static final String[] RANK_LABELS = {
        "§e[Disciple] hits curse foes — DEF down (+dmg taken), Poison & Burn when fully marked",
        "§b[Duty] each round empowers you — Strength - Speed - Haste",
        "§6[The Revelation] Moxie ultimate — Chain Lightning on the most-cursed foe",
        "§d[Revelation] becomes a Thunderstorm + bonus dmg per debuff on the foe"
    };

    /**
     * Lines go in a fixed order: two italic flavor lines, a blank spacer, the slot label, the
     * bonus, then the rank ladder. The +15% text is hard-coded, so it must be edited together with
     * the 0.15 amount above.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.m_237113_("§e§oKnowledge is the only peace that reaches everywhere —").m_130940_(ChatFormatting.ITALIC));
        tooltipComponents.add(Component.m_237113_("§7§oand every truth she speaks lands like thunder.").m_130940_(ChatFormatting.ITALIC));
        tooltipComponents.add(Component.m_237113_(" "));
        tooltipComponents.add(Component.m_237113_("§5[Curios: Euphoria]"));
        tooltipComponents.add(Component.m_237113_("§7  §e+15% Lightning spell power"));
        EuphoriaRank.appendRankTooltip(stack, tooltipComponents, RANK_LABELS);
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    /** Euphoria slot only. */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Comparing with the literal first returns false, rather than throwing, if the slot
        // identifier is null.
        return "euphoria".equals(slotContext.identifier());
    }

    /** Allows equipping by right-click. */
    @Override public boolean canRightClickEquip(ItemStack stack) { return true; }

}
