/*
 * Curios accessory that fits only the slot with identifier "euphoria". While worn, it adds a flat
 * +5 to a max mana attribute and +0.15 to a holy spell power attribute, both from the
 * irons_spellbooks namespace. It also builds a tooltip of fixed flavour lines, a stat line and
 * rank lines. The attributes are looked up by id in the Forge registry on each modifier request,
 * so nothing is bound at class load.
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

public class ShineBrightLikeRegulusItem extends Item implements ICurioItem {

    /**
     * Ids only; each one is resolved through ForgeRegistries.ATTRIBUTES every time modifiers are
     * asked for.
     */
    private static final ResourceLocation MAX_MANA = new ResourceLocation("irons_spellbooks", "max_mana");
    private static final ResourceLocation HOLY_POWER = new ResourceLocation("irons_spellbooks", "holy_spell_power");
    /**
     * Fixed id for the holy power modifier, while the max mana modifier uses whatever UUID Curios
     * passes into getAttributeModifiers.
     */
    private static final UUID HOLY_POWER_UUID = UUID.fromString("9a1e7c44-5b2d-4e8a-9f31-6c0d2a7b8e15");

    public ShineBrightLikeRegulusItem(Properties props) { super(props); }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        // A new map on every call; it stays empty if neither attribute is registered.
        Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
        Attribute maxMana = ForgeRegistries.ATTRIBUTES.getValue(MAX_MANA);
        // A null lookup skips just this modifier, so the item still equips with only the other
        // bonus.
        if (maxMana != null)
            map.put(maxMana, new AttributeModifier(uuid, "shine_max_mana", 5.0, AttributeModifier.Operation.ADDITION));
        Attribute holyPower = ForgeRegistries.ATTRIBUTES.getValue(HOLY_POWER);
        if (holyPower != null)
            map.put(holyPower, new AttributeModifier(HOLY_POWER_UUID, "shine_holy_power", 0.15D, AttributeModifier.Operation.ADDITION));
        return map;
    }

    /**
     * Four labels, handed in this order to EuphoriaRank.appendRankTooltip together with the stack.
     */
    private static final String[] RANK_LABELS = {
            "§eHealing Circle - auto Guiding Bolt - Sturdiness",
            "§eImpromptu fires +1 bolt",
            "§eSleepless Rave (empowered Impromptu)",
            "§6Rockstar Spotlight (foes take +25% dmg)"
    };

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Order of lines: two italic flavour lines, a blank spacer, the slot header, the stat
        // line, then the rank lines from EuphoriaRank.
        tooltip.add(Component.m_237113_("§6§oShine bright like Regulus —").m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("§7§oa stage whose lights never dim.").m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(" "));
        tooltip.add(Component.m_237113_("§5[Curios: Euphoria]"));
        tooltip.add(Component.m_237113_("§7  §6+5 Max Mana §8(Eureka)§7 - §6+15% Holy spell power"));
        EuphoriaRank.appendRankTooltip(stack, tooltip, RANK_LABELS);
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) { return true; }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Compares the identifier exactly, so any other Curios slot refuses the item.
        return "euphoria".equals(slotContext.identifier());
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) { return true; }
}
