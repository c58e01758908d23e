package com.seltevan.mod.mixin;

import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Two Entity-level tweaks that shape the Depth of Myth's underwater feel.
 *
 * <p><b>1. No current.</b> {@code isPushedByFluid} returns {@code false} in the Depth, so water
 * there doesn't push entities along.</p>
 *
 * <p><b>2. Normal jump out.</b> {@code getFluidJumpThreshold} returns {@code Double.MAX_VALUE} in
 * the Depth, so the fluid-jump threshold is never reached.</p>
 *
 * <p>{@code require = 0} everywhere: a missing injection target doesn't fail the load.</p>
 */
@Mixin(Entity.class)
public class DepthOfMythEntityMixin {

    /**
     * Returning false at HEAD skips vanilla's check, so no entity in the Depth is pushed.
     */
    @Inject(method = "isPushedByFluid", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$noCurrentPushInDepthOfMyth(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self.m_9236_().m_46472_().equals(DepthOfMyth.DIMENSION)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Outside the Depth, both methods keep their vanilla results.
     */
    @Inject(method = "getFluidJumpThreshold", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$normalJumpInDepthOfMyth(CallbackInfoReturnable<Double> cir) {
        Entity self = (Entity) (Object) this;
        if (self.m_9236_().m_46472_().equals(DepthOfMyth.DIMENSION)) {
            // No fluid height reaches Double.MAX_VALUE, so the fluid-jump branch never triggers.
            cir.setReturnValue(Double.MAX_VALUE);
        }
    }
}
