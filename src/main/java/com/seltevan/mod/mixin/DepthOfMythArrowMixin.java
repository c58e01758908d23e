package com.seltevan.mod.mixin;

import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In the Depth of Myth an arrow in water keeps an air-like inertia of 0.99 instead of vanilla's
 * water inertia, so it doesn't slow down the way it does in a lake.
 *
 * <p>Uses {@code require = 0} so a missing injection target doesn't fail the load.</p>
 */
@Mixin(AbstractArrow.class)
public class DepthOfMythArrowMixin {

    /**
     * Cancelling at HEAD replaces the vanilla inertia entirely while in the Depth.
     */
    @Inject(method = "getWaterInertia", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$airDragInDepthOfMyth(CallbackInfoReturnable<Float> cir) {
        AbstractArrow self = (AbstractArrow) (Object) this;
        if (DepthOfMyth.isIn(self.m_9236_())) {
            // With 0.99 the arrow keeps 99 percent of its speed each tick instead of the water
            // value.
            cir.setReturnValue(0.99F);
        }
    }
}
