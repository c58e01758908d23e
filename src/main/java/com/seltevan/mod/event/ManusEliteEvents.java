package com.seltevan.mod.event;

import com.seltevan.mod.entity.LanternBearerEntity;
import com.seltevan.mod.entity.Manus;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gameplay hooks for Manus.
 *
 * <ul>
 *   <li>Manus won't pick a player wearing the larva mask as a new target,
 *       unless that player was the last to hurt it.</li>
 *   <li>Hits from Manus deal 15% more damage to targets marked by a
 *       Lantern Bearer.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ManusEliteEvents {
	private ManusEliteEvents() {
	}

	@SubscribeEvent
	public static void onChangeTarget(LivingChangeTargetEvent event) {
		LivingEntity mob = event.getEntity();
		if (!(event.getNewTarget() instanceof Player p)) {
			return;
		}
		if (!Manus.is(mob)) {
			return;
		}
		if (!p.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD).m_150930_(com.seltevan.mod.item.ModItems.LARVA_MASK.get())) {
			return;
		}
		// This is an identity check against m_21188_. The mask does not shield the player held
		// there.
		if (mob.m_21188_() == p) {
			return; // the mask doesn't fool a Manus this player has just hurt
		}
		// Cancelling keeps the current target instead of switching to the masked player.
		event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		LivingEntity victim = event.getEntity();
		// When m_5776_ reports true, damage is left unchanged.
		if (victim.m_9236_().m_5776_()) {
			return;
		}
		// Hits from Manus land harder on a Lantern-Bearer-marked target.
		if (!LanternBearerEntity.isMarked(victim)) {
			return;
		}
		// The source's m_7639_ entity can be null, and then no bonus applies.
		Entity src = event.getSource().m_7639_();
		if (src != null && Manus.is(src)) {
			// Example: 10 damage becomes 11.5.
			event.setAmount(event.getAmount() * 1.15f);
		}
	}
}
