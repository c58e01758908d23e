/*
 * This turns key presses into server packets and, at the end of each client tick, drives the aura
 * music, the aura effects and the euphoria client state in that order. It also gives the local
 * player's jumps extra upward velocity while their own aura is active.
 */
package com.seltevan.mod.client.handler;

import com.seltevan.mod.network.ActivateAuraPacket;
import com.seltevan.mod.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public class ArcanistKeyHandler {

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // The loop runs until all queued clicks are used up and sends one packet per press.
        while (ModKeyMappings.ARCANIST_AURA.m_90859_()) {
            ModNetwork.sendToServer(new ActivateAuraPacket());
        }

        // Chỉ mở tablet khi không có GUI nào đang mở
        boolean guiOpen = Minecraft.m_91087_().f_91080_ != null;
        while (ModKeyMappings.OPEN_TABLET.m_90859_()) {
            // Presses are still consumed while a screen is open, so they do not fire later once it
            // closes.
            if (guiOpen) continue;
            ModNetwork.sendToServer(new com.seltevan.mod.network.OpenTabletPacket());
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            com.seltevan.mod.client.sound.AuraMusicHandler.clientTick();
            com.seltevan.mod.client.handler.AuraFxHandler.clientTick();
            com.seltevan.mod.client.data.EuphoriaClientData.tick();
        }
    }

    // Khi aura của chính mình đang bật: nhảy cao hơn bình thường
    @SubscribeEvent
    public static void onLivingJump(net.minecraftforge.event.entity.living.LivingEvent.LivingJumpEvent event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // This checks for the local player because the event also reaches other living entities.
        if (mc.f_91074_ != null && event.getEntity() == mc.f_91074_
                && com.seltevan.mod.client.sound.AuraMusicHandler.isOwnAuraActive()) {
            net.minecraft.world.phys.Vec3 m = mc.f_91074_.m_20184_();
            // Adds 0.3 to the current vertical velocity and leaves horizontal motion unchanged.
            mc.f_91074_.m_20334_(m.f_82479_, m.f_82480_ + 0.3, m.f_82481_);
        }
    }

}
