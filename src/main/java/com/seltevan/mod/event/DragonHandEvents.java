/*
 * Applies three 40-tick effects to each server-side player whose head slot holds the registered
 * Dragon Hand item, rechecking once every 20 ticks.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.item.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dragon's Curse effects while The Dragon Hand is worn as a helmet.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DragonHandEvents {
	private DragonHandEvents() {
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Player ticks fire in both START and END phases, so keeping only END runs the body once
		// per tick.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		// Client-side players are skipped, so effects are applied only on the server.
		if (!(event.player instanceof ServerPlayer player)) {
			return;
		}
		// Passes only on multiples of 20: for example, 40 continues while 41 returns.
		if (player.f_19797_ % 20 != 0) {
			return;
		}
		if (!player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.THE_DRAGON_HAND.get())) {
			return;
		}
		// Flags are ambient, no particles and icon shown; the duration of 40 is twice the 20-tick
		// interval, so each application overlaps the next.
		player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, true, false, true));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, true, false, true));
		// Same settings as the two above, except that this effect's icon is hidden.
		player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, true, false, false));
	}
}
