package com.seltevan.mod.client;

import com.seltevan.mod.network.ActivateAuraPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.OpenTabletPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Polls the Arcanist Aura and tablet keybinds on the client and sends the
 * matching packets to the server. Also drives the per-tick aura client updates
 * and the aura jump boost.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ArcanistKeyHandler {

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Aura activation
        while (ModKeyMappings.ARCANIST_AURA.m_90859_()) {
            ModNetwork.sendToServer(new ActivateAuraPacket());
        }

        // Open the tablet.
        // Clicks are drained even while a screen is open, so they don't
        // queue up and fire once the screen closes.
        boolean guiOpen = Minecraft.m_91087_().f_91080_ != null;
        while (ModKeyMappings.OPEN_TABLET.m_90859_()) {
            if (!guiOpen) {
                ModNetwork.sendToServer(new OpenTabletPacket());
            }
        }
    }

    /** Per-tick client updates for aura music and aura effects. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at END only; handling both phases would call each handler twice.
        if (event.phase == TickEvent.Phase.END) {
            AuraMusicHandler.clientTick();
            AuraFxHandler.clientTick();
        }
    }

    /**
     * While the local player's own Arcanist Aura is active, adds extra upward
     * velocity to their jump on the client.
     */
    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Jump events fire for every living entity the client sees; only the local player is
        // boosted.
        if (mc.f_91074_ == null || event.getEntity() != mc.f_91074_) return;
        if (!AuraMusicHandler.isOwnAuraActive()) return;
        Vec3 m = mc.f_91074_.m_20184_();
        // Adds 0.3 to vertical speed and leaves the horizontal speed untouched.
        mc.f_91074_.m_20334_(m.f_82479_, m.f_82480_ + 0.3, m.f_82481_);
    }

}
