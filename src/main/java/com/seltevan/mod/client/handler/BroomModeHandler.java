package com.seltevan.mod.client.handler;

import com.seltevan.mod.entity.BroomJetEntity;
import com.seltevan.mod.network.BroomModePacket;
import com.seltevan.mod.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sends the flight-mode key's requests for the broom being ridden. Flight is requested at once;
 * hover is requested from flight and only sent once the broom is slow enough. Pressing the key
 * again while a hover is pending cancels it.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BroomModeHandler {

	private BroomModeHandler() {}

	/** True while a hover request waits for the broom to slow down. */
	private static boolean hoverPending = false;

	/** Whether a hover request is waiting. */
	public static boolean isHoverPending() {
		return hoverPending;
	}

	@SubscribeEvent
	public static void onKey(InputEvent.Key event) {
		Minecraft mc = Minecraft.m_91087_();
		boolean guiOpen = mc.f_91080_ != null;
		// Drains every queued click, so several presses in one event are each handled.
		while (ModKeyMappings.BROOM_MODE.m_90859_()) {
			// continue, not break, so presses still drain while a screen is open and do not fire
			// once it closes.
			if (guiOpen) continue;           // presses while a screen is open are swallowed
			if (mc.f_91074_ == null) continue;
			if (!(mc.f_91074_.m_20202_() instanceof BroomJetEntity broom)) continue;
			if (!broom.isFlightMode()) {
				// Not flying: request flight.
				hoverPending = false;
				ModNetwork.sendToServer(new BroomModePacket(true));
			} else if (hoverPending) {
				// A second press in flight cancels the pending hover.
				hoverPending = false;
				mc.f_91074_.m_5661_(
					Component.m_237113_("§bFlight§r — holding. Hover no longer requested."), true);
			} else {
				// In flight: hover is sent from onClientTick once she is slow enough.
				hoverPending = true;
				mc.f_91074_.m_5661_(Component.m_237113_(
					"§eHover requested§r — she will take it once she is slow enough."), true);
			}
		}
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !hoverPending) return;
		Minecraft mc = Minecraft.m_91087_();
		// Dismounting or leaving flight mode drops the pending hover, so it cannot fire later on
		// another ride.
		if (!(mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof BroomJetEntity broom
				&& broom.isFlightMode())) { hoverPending = false; return; }
		// Slow enough: speed per tick no more than the top speed divided by 20.
		double speed = broom.m_20184_().m_82553_();
		// topSpeed / 20 turns a per-second top speed into the per-tick scale of the motion vector.
		if (speed <= broom.topSpeed() / 20.0) {
			hoverPending = false;
			ModNetwork.sendToServer(new BroomModePacket(false));
		}
	}
}
