package com.seltevan.mod.client.storm;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Storm's full-screen pass: a warp whose uniforms follow the Storm's intensity and the
 * syndrome effects. If the chain cannot be built it is switched off until the next resource
 * reload.
 */
public final class StormPost {

    private StormPost() {
    }

    private static final ResourceLocation CHAIN =
            new ResourceLocation("seltevan", "shaders/post/storm.json");

    private static PostChain chain;
    private static PostPass warp;
    /**
     * Set by a failed build and cleared only by a resource reload; while set, process does
     * nothing.
     */
    private static boolean failed;
    /**
     * −1 means no size has been applied yet, so the first frame always resizes.
     */
    private static int width = -1;
    private static int height = -1;

    /**
     * Runs this frame's pass.
     */
    public static void process(float partial) {
        if (failed) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        SelteVanClientConfig.StormVfxQuality q = StormVfx.quality();
        // On LOW the pass only runs for the syndrome screen effects.
        boolean syndrome = StormSyndromeClient.screenActive();
        // Cheap checks come first so most frames return before any chain is built.
        if (q == SelteVanClientConfig.StormVfxQuality.LOW && !syndrome) {
            return;
        }
        float i = StormVfx.intensity(partial);
        if (i < 0.02F && !syndrome) {
            return;
        }

        // The Storm's own look (grey, instability, shift, darken, flash) is zeroed on LOW.
        float look = q == SelteVanClientConfig.StormVfxQuality.LOW ? 0.0F : 1.0F;
        // With a shader pack active the pass stands down before anything is built.
        if (StormVfx.shaderPackActive()) {
            return;
        }
        if (chain == null && !build(mc)) {
            return;
        }
        RenderTarget main = mc.m_91385_();
        // Resizes the chain whenever the main window target changes size.
        if (main.f_83915_ != width || main.f_83916_ != height) {
            width = main.f_83915_;
            height = main.f_83916_;
            chain.m_110025_(width, height);
        }

        // Distortion only on HIGH and ULTRA, and only when enabled in the config.
        boolean bends = (q == SelteVanClientConfig.StormVfxQuality.HIGH
                || q == SelteVanClientConfig.StormVfxQuality.ULTRA)
                && SelteVanClientConfig.STORM_VFX_DISTORTION.get();
        // Gentle up to 0.25 intensity, then ramps to full.
        float distortion = !bends ? 0.0F
                : i < 0.25F ? 0.15F * i / 0.25F : 0.15F + 0.85F * (i - 0.25F) / 0.75F;

        EffectInstance fx = warp.m_110074_();
        fx.m_108960_("StormTime").m_5985_(StormVfx.time(partial));
        fx.m_108960_("Distortion").m_5985_(distortion);
        // Chromatic aberration only on ULTRA.
        fx.m_108960_("Aberration").m_5985_(q == SelteVanClientConfig.StormVfxQuality.ULTRA ? distortion : 0.0F);
        // Colour loss grows with intensity, 0.55 at most.
        fx.m_108960_("Desaturate").m_5985_(look * 0.55F * StormVfx.smooth(0.0F, 1.0F, i));
        // Instability runs from 0 at intensity 0.25 to 1 at 0.65.
        fx.m_108960_("Instability").m_5985_(look * Math.max(0.0F, Math.min(1.0F, (i - 0.25F) / 0.4F)));
        // Shift starts at intensity 0.45 and reaches its maximum of 0.85 at full intensity.
        fx.m_108960_("Shift").m_5985_(look * Math.max(0.0F, Math.min(1.0F, (i - 0.45F) / 0.55F)) * 0.85F);
        fx.m_108960_("Darken").m_5985_(look * 0.10F * i);
        fx.m_108960_("Flash").m_5985_(look * StormSkyFlash.brightness(partial));
        // Syndrome effects, independent of the quality setting.
        fx.m_108960_("Glitch").m_5985_(StormSyndromeClient.glitch(partial));
        fx.m_108960_("Double").m_5985_(StormSyndromeClient.doubleVision(partial));

        // Clear blend and depth state left over from earlier rendering before the pass.
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.resetTextureMatrix();
        // Runs the passes: main into the warp, warp into swap, then a blit back to main.
        chain.m_110023_(partial);
        main.m_83947_(true); // rebind the main target for the rest of the frame
    }

    private static boolean build(Minecraft mc) {
        try {
            RenderTarget main = mc.m_91385_();
            chain = new PostChain(mc.m_91097_(), mc.m_91098_(), main, CHAIN);
            RenderTarget swap = chain.m_110036_("swap");
            // The returned pass is kept so its uniforms can be set every frame.
            warp = chain.m_110042_("seltevan:storm_warp", main, swap);
            // The warp writes to swap; a blit copies the result back to main.
            chain.m_110042_("blit", swap, main);
            width = main.f_83915_;
            height = main.f_83916_;
            chain.m_110025_(width, height);
            return true;
        } catch (Exception e) {
            // Missing or broken shader resources: log it and leave the pass off.
            SelteVanMod.LOGGER.warn("[SelteVan] The Storm's screen pass could not be built and is off: {}", e.toString());
            // Releases any partly built chain before marking the build as failed.
            close();
            failed = true;
            return false;
        }
    }

    private static void close() {
        if (chain != null) {
            chain.close();
        }
        chain = null;
        warp = null;
        // Resetting the size makes the next build resize freshly.
        width = height = -1;
    }

    /** A resource reload drops the chain and allows another build attempt. */
    @Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Reload {

        private Reload() {
        }

        @SubscribeEvent
        public static void onRegister(RegisterClientReloadListenersEvent event) {
            // GL objects are closed on the render thread.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> RenderSystem.recordRenderCall(() -> {
                close();
                // Cleared only after close, so the next frame rebuilds from nothing.
                failed = false;
            }));
        }
    }
}
