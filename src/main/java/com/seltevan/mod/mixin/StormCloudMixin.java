package com.seltevan.mod.mixin;

import com.seltevan.mod.client.storm.StormVfx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Shifts the camera x/z inputs of cloud rendering by the storm's cloud offset, so
 * clouds drift with the storm.
 */
@Mixin(LevelRenderer.class)
public class StormCloudMixin {

    /**
     * Ordinal 0 is the first double parameter, the camera x; the offset comes from the partial
     * tick.
     */
    @ModifyVariable(method = "renderClouds", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private double seltevan$stormCloudsX(double cameraX) {
        return cameraX + StormVfx.cloudOffsetX(Minecraft.m_91087_().m_91296_());
    }

    /**
     * Ordinal 2 is the third double, camera z; the y input stays as it was.
     */
    @ModifyVariable(method = "renderClouds", at = @At("HEAD"), argsOnly = true, ordinal = 2, require = 0)
    private double seltevan$stormCloudsZ(double cameraZ) {
        return cameraZ + StormVfx.cloudOffsetZ(Minecraft.m_91087_().m_91296_());
    }
}
