package com.seltevan.mod.mixin;

import com.seltevan.mod.client.ReverseRainRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * LevelRenderer mixin — swaps out vanilla rain for ReverseRainRenderer
 * while the client level is thundering.
 */
@Mixin(LevelRenderer.class)
public class LevelRendererMixin {

    /**
     * Inject into the method responsible for rendering weather/rain.
     * We cancel the vanilla path and substitute our renderer during thunderstorms.
     */
    @Inject(
            method = "renderSnowAndRain",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onRenderSnowAndRain(
            LightTexture lightTexture,
            float partialTick,
            double camX, double camY, double camZ,
            CallbackInfo ci) {

        // Runs every frame at HEAD, before any vanilla rain work.
        Minecraft mc = Minecraft.m_91087_();
        // No level loaded, so vanilla handles the call.
        if (mc.f_91073_ == null) return;

        // Only intercept during thunderstorms
        if (!mc.f_91073_.m_46471_()) return;

        // Thundering implies rain; cancelling here means vanilla rain never draws, and
        // ReverseRainRenderer must draw all weather itself.
        if (mc.f_91073_.m_46470_()) {
            ci.cancel();
            ReverseRainRenderer.render(lightTexture, partialTick, camX, camY, camZ);
        }
    }
}
