package com.seltevan.mod.mixin;

import com.seltevan.mod.client.handler.StormClientEffects;
import com.seltevan.mod.client.storm.StormVfx;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reversed rain: vanilla rain is skipped when the storm VFX replaces it; otherwise,
 * during a storm, the rain scroll is negated and slowed, droplets are scaled and the
 * rain neighbourhood radius is thinned, all through the literals of renderSnowAndRain.
 */
@Mixin(LevelRenderer.class)
public class StormReverseRainMixin {

    /**
     * When the storm VFX hides vanilla rain the whole method is skipped, and the literal changes
     * below do not apply.
     */
    @Inject(method = "renderSnowAndRain", at = @At("HEAD"), cancellable = true)
    private void seltevan$stormRainInstead(LightTexture light, float partialTick, double x, double y, double z,
                                             CallbackInfo ci) {
        if (StormVfx.hidesVanillaRain()) {
            ci.cancel();
        }
    }

    /**
     * require = 1 makes loading fail if the 32 literal is gone, instead of the rain staying
     * unchanged without notice.
     */
    @ModifyConstant(method = "renderSnowAndRain", constant = @Constant(floatValue = 32f), require = 1)
    private float seltevan$reverseAndSlowRain(float divisor) {
        if (!StormClientEffects.isStormActive()) return divisor;
        // Negating the divisor reverses the scroll; e.g. slowness 2 turns 32 into -64, upward at
        // half the speed.
        return -divisor * SelteVanClientConfig.STORM_RAIN_SLOWNESS.get().floatValue();
    }

    @ModifyConstant(method = "renderSnowAndRain", constant = @Constant(floatValue = 0.25f), require = 1)
    private float seltevan$biggerRainDroplets(float tiling) {
        if (!StormClientEffects.isStormActive()) return tiling;
        // Dividing the texture tiling enlarges drops; a scale of 2 turns 0.25 into 0.125.
        return tiling / SelteVanClientConfig.STORM_RAIN_DROPLET_SCALE.get().floatValue();
    }

    /**
     * The literal 5 is the radius in fast graphics mode, 10 in fancy mode.
     */
    @ModifyConstant(method = "renderSnowAndRain", constant = @Constant(intValue = 5), require = 1)
    private int seltevan$thinRainFast(int radius) {
        return seltevan$scaleRadius(radius);
    }

    @ModifyConstant(method = "renderSnowAndRain", constant = @Constant(intValue = 10), require = 1)
    private int seltevan$thinRainFancy(int radius) {
        return seltevan$scaleRadius(radius);
    }

    // During a storm the radius is scaled by the configured rain density, never below 1.
    private static int seltevan$scaleRadius(int radius) {
        if (!StormClientEffects.isStormActive()) return radius;
        float density = SelteVanClientConfig.STORM_RAIN_DENSITY.get().floatValue();
        // Rounded and floored at 1; e.g. density 0.5 turns 10 into 5, and 0.05 turns 5 into 1, not
        // 0.
        return Math.max(1, Math.round(radius * density));
    }
}
