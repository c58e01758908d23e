/*
 * Lets other code call LivingEntityRenderer's protected scale method by casting a renderer to this
 * interface.
 */
package com.seltevan.mod.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the protected LivingEntityRenderer.scale().
 */
@Mixin(LivingEntityRenderer.class)
public interface LivingRendererScale {

    /**
     * The call runs the renderer's own scale with the given entity, pose stack and partial tick.
     */
    @Invoker("scale")
    void seltevan$scale(LivingEntity entity, PoseStack poseStack, float partialTick);
}
