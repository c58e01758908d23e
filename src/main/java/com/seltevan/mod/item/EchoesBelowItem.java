/*
 * Defines a curio that is worn only in the slot named "euphoria", with a fixed set of attribute
 * bonuses and a rank-aware tooltip. Each call to getAttributeModifiers builds a new multimap,
 * always with the attack modifier and with the ender power modifier only when the attribute is
 * found in the registry at call time. The tooltip writes the lore and bonus lines, then hands
 * RANK_LABELS to EuphoriaRank.appendRankTooltip, which adds the rank line and ticks each label the
 * stack's rank has reached.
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Echoes Below: a curio for the "euphoria" slot. Worn, it grants +2 attack damage and,
 * when Iron's Spellbooks' ender spell power attribute exists, +0.15 to it. Its rank-gated
 * abilities are listed in the tooltip via {@link EuphoriaRank}.
 */
public class EchoesBelowItem extends Item implements ICurioItem {

    /**
     * This registry key is resolved on every call to getAttributeModifiers rather than cached, so
     * the result follows whatever the registry holds at that moment.
     */
    private static final ResourceLocation ENDER_POWER =
            new ResourceLocation("irons_spellbooks", "ender_spell_power");
    /**
     * The fixed UUIDs give each modifier the same identity on every call, instead of a new one
     * each time.
     */
    private static final UUID ATTACK_UUID = UUID.fromString("2f8b1d6a-4c93-4e21-9a07-5d3e8b1c6f42");
    private static final UUID ENDER_POWER_UUID = UUID.fromString("3a9c2e7b-5d04-4f12-8b18-6e4f9c2d7a53");

    public EchoesBelowItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
        // ADDITION adds a flat 2.0 to the attribute's value.
        map.put(Attributes.f_22281_, new AttributeModifier(ATTACK_UUID,
                "echoes_attack", 2.0, AttributeModifier.Operation.ADDITION));
        // Only present when Iron's Spellbooks is installed.
        Attribute enderPower = ForgeRegistries.ATTRIBUTES.getValue(ENDER_POWER);
        // When the lookup returns null, the map holds only the attack modifier.
        if (enderPower != null) {
            map.put(enderPower, new AttributeModifier(ENDER_POWER_UUID,
                    "echoes_ender_power", 0.15, AttributeModifier.Operation.ADDITION));
        }
        return map;
    }

    /**
     * Order matters: the label at index i shows as R(i+1) and is ticked once the rank is at least
     * i+1. Four labels match EuphoriaRank.MAX of 4.
     */
    private static final String[] RANK_LABELS = {
            "§6Virtues - After AD 778 - Justice (Ultimate Might)",
            "§b[Mercy] crit scales with foe's remaining HP",
            "§f[Glory] spell hits stack Critical DMG",
            "§5Shadow Slash on melee - empowered After AD 778",
    };

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§6§oThe roads of AD 778 still echo below —").m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("§7§oas judgment. Raise your blade; the dead listen.").m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(" "));
        tooltip.add(Component.m_237113_("§5[Curios: Euphoria]"));
        tooltip.add(Component.m_237113_("§7  §6+2 Attack Damage§7 - §5+15% Ender spell power"));
        // For a stack at rank 2, R1 and R2 are ticked and R3 and R4 are crossed; an unranked stack
        // reads as rank 1.
        EuphoriaRank.appendRankTooltip(stack, tooltip, RANK_LABELS);
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // The match is exact and case-sensitive, and calling equals on the literal means a null
        // identifier gives false rather than an exception.
        return "euphoria".equals(slotContext.identifier());
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) {
        return true;
    }
}
