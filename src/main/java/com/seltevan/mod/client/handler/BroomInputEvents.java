/*
 * Runs on each client screen opening; only an inventory screen opened while the local player's
 * vehicle is a BroomJetEntity is cancelled and replaced by a packet to the server.
 */
package com.seltevan.mod.client.handler;

import com.seltevan.mod.entity.BroomJetEntity;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.OpenBroomScreenPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While riding a broom, opening the inventory asks the server for the broom's screen instead.
 */
@Mod.EventBusSubscriber(modid = "seltevan", value = Dist.CLIENT)
public final class BroomInputEvents {

	private BroomInputEvents() {}

	@SubscribeEvent
	public static void onScreenOpening(ScreenEvent.Opening event) {
		// Any other screen opens unchanged.
		if (!(event.getNewScreen() instanceof InventoryScreen)) return;

		Minecraft mc = Minecraft.m_91087_();
		// Without a local player there is no vehicle to check, so the inventory opens normally.
		if (mc.f_91074_ == null) return;
		if (!(mc.f_91074_.m_20202_() instanceof BroomJetEntity)) return;

		// The packet is built with no arguments, so it names no broom.
		event.setCanceled(true);
		ModNetwork.sendToServer(new OpenBroomScreenPacket());
	}
}
