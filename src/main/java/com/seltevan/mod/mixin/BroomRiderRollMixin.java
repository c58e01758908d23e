package com.seltevan.mod.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.seltevan.mod.entity.BroomJetEntity;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rolls the rider's model with the broom's interpolated roll while the broom is in flight mode.
 * Applied at the end of {@code LivingEntityRenderer.setupRotations}; any other vehicle, or no
 * vehicle, is untouched.
 */
@Mixin(LivingEntityRenderer.class)
public class BroomRiderRollMixin {

    @Inject(method = "setupRotations", at = @At("TAIL"))
    private void seltevan$bankWithBroom(LivingEntity entity, PoseStack poseStack, float ageInTicks,
                                          float rotationYaw, float partialTick, CallbackInfo ci) {
        // Only riders of a broom in flight mode are rolled; walking brooms and other vehicles are
        // skipped.
        if (!(entity.m_20202_() instanceof BroomJetEntity broom) || !broom.isFlightMode()) return;

        // Interpolating between the previous and current roll keeps the model smooth between
        // ticks.
        float roll = Mth.m_14189_(partialTick, broom.rollO(), broom.roll());
        if (roll == 0f) return;

        // Roll about Z, after the standard rotations.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-roll));
    }
}
