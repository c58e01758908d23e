package com.seltevan.mod.mixin;

import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In the Depth of Myth, experience orbs sink instead of floating up.
 *
 * <p>In {@code setUnderwaterMovement} vanilla's float is always cancelled there; unless the orb
 * has no gravity, it is pulled down a little first.</p>
 */
@Mixin(ExperienceOrb.class)
public class DepthOfMythExperienceOrbMixin {

    /**
     * Cancelling at HEAD drops the vanilla float even when gravity is off.
     */
    @Inject(method = "setUnderwaterMovement", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$sinkInDepthOfMyth(CallbackInfo ci) {
        ExperienceOrb self = (ExperienceOrb) (Object) this;
        if (!DepthOfMyth.isIn(self.m_9236_())) return;
        // Accelerate downward gently, unless gravity is off.
        if (!self.m_20068_()) {
            Vec3 v = self.m_20184_();
            // Each underwater tick subtracts 0.03 from vertical speed, so the orb drifts gently
            // downward.
            self.m_20334_(v.f_82479_, v.f_82480_ - 0.03, v.f_82481_);
        }
        // Always cancel the surface-float math while in the Depth.
        ci.cancel();
    }
}
