/*
 * Defines a wearable artifact whose only behaviour is its tooltip and its Curios equip rules. The
 * tooltip adds a slot header and hands the rank labels to EuphoriaRank, and equipping is limited
 * to the slot named euphoria.
 */
package com.seltevan.mod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Fluttering — EUPHORIA artifact, worn in the Curios "euphoria" slot.
 * Shows rank-gated tooltip lines.
 */
public class FlutteringItem extends Item implements ICurioItem {
    public FlutteringItem(Properties properties) {
        super(properties);
    }

    /** Tooltip lines, one per rank. */
    private static final String[] RANK_LABELS = {
            "\u00A76Immune to burning damage",
            "\u00A7bMana regen when you take damage",
            "\u00A7cFire damage strips enemy DEF",
            "\u00A7dEmpowered: -30% DEF - +40% mana regen"
    };

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The header is added first so the lines from EuphoriaRank follow it.
        tooltip.add(Component.m_237113_("\u00a75[Curios: Euphoria]"));
        EuphoriaRank.appendRankTooltip(stack, tooltip, RANK_LABELS);
    }

    /**
     * Returning true for every stack lets Curios treat any Fluttering stack as a curio.
     */
    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Exact string match on the slot identifier, so every other slot rejects the item.
        return "euphoria".equals(slotContext.identifier());
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) {
        return true;
    }
}
