package com.seltevan.mod.client.guiding;

import com.seltevan.mod.guiding.GuidingParticles;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client wiring for the guiding effects: ink particle providers and the two overlays. The arrival
 *  overlay is registered above everything; the VFX overlay sits just below the hotbar. */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GuidingClientSetup {

    private GuidingClientSetup() {}

    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // One particle class serves all three ink types; only the Kind handed to each provider
        // differs.
        event.registerSpecial((ParticleType) GuidingParticles.INK.get(), new GuidingInkParticle.Provider(GuidingInkParticle.Kind.DROP));
        event.registerSpecial((ParticleType) GuidingParticles.INK_GLOW.get(), new GuidingInkParticle.Provider(GuidingInkParticle.Kind.GLOW));
        event.registerSpecial((ParticleType) GuidingParticles.INK_SPLAT.get(), new GuidingInkParticle.Provider(GuidingInkParticle.Kind.SPLAT));
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Only the path is passed, and the registered id takes the registering mod's namespace.
        // That namespace must stay "seltevan" so onOverlay's id check lets this overlay paint.
        event.registerAboveAll(GuidingArrivalClient.OVERLAY.m_135815_(), GuidingArrivalClient::renderOverlay);
        event.registerBelow(VanillaGuiOverlay.HOTBAR.id(), GuidingVfxClient.OVERLAY.m_135815_(), GuidingVfxClient::renderOverlay);
    }
}
