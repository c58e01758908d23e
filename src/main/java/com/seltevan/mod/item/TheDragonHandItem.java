/*
 * Makes the Dragon Hand an equipable head item: right-click delegates to the Equipable helper, and
 * the tooltip adds three fixed lines.
 */
package com.seltevan.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class TheDragonHandItem extends Item implements Equipable {
	public TheDragonHandItem(Properties properties) {
		super(properties);
	}

	/**
	 * Reporting HEAD is what puts the item into the helmet slot that DragonHandEvents checks.
	 */
	@Override
	public EquipmentSlot m_40402_() {
		return EquipmentSlot.HEAD;
	}

	/**
	 * Right-click is passed on unchanged to m_269277_ with this item.
	 */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		return m_269277_(this, level, player, hand);
	}

	/**
	 * The same lines are added whatever the stack or the advanced flag. The § codes set colours,
	 * and the second line also applies GRAY through ChatFormatting.
	 */
	@Override
	public void m_7373_(ItemStack pStack, Level pLevel, List<Component> pTooltipComponents,
			TooltipFlag pIsAdvanced) {
		pTooltipComponents.add(Component.m_237113_("§3[Head]"));
		pTooltipComponents.add(
				Component.m_237113_("§7  Worn over the head. Cannot be placed.").m_130940_(ChatFormatting.GRAY));
		pTooltipComponents.add(
				Component.m_237113_("§c  Dragon's Curse: §7Weakness · Slowness · Darkness while worn."));
	}
}
