package com.seltevan.mod.mixin;

import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In the Depth of Myth, a dropped item sinks instead of floating up. We always cancel the surface-
 * float math in the Depth, and apply a small downward acceleration unless the item has no gravity.
 *
 * <p>Same {@code require = 0} degrade-to-no-op as {@link DepthOfMythExperienceOrbMixin}.</p>
 */
@Mixin(ItemEntity.class)
public class DepthOfMythItemEntityMixin {

    /**
     * This runs at HEAD and cancels, so vanilla's float never runs for items in the Depth.
     */
    @Inject(method = "setUnderwaterMovement", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$sinkInDepthOfMyth(CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        if (!DepthOfMyth.isIn(self.m_9236_())) return;
        if (!self.m_20068_()) {
            Vec3 v = self.m_20184_();
            // Items sink a little faster than experience orbs, at 0.04 per tick against their
            // 0.03.
            self.m_20334_(v.f_82479_, v.f_82480_ - 0.04, v.f_82481_);
        }
        ci.cancel();
    }
}
