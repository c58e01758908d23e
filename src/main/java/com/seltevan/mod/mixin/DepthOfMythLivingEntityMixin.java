/*
 * Makes living entities in the dimension DepthOfMyth.DIMENSION breathe underwater, skip the water
 * slowdown and stand on fluid tagged f_13131_. Each hook compares self.m_9236_().m_46472_() with
 * that key. On a match it sets the return value, which skips the vanilla body. The stand-on-fluid
 * hook also reads a per-entity flag. The two travel hooks raise that flag at the start of travel
 * and lower it at its return, so the hook only answers for calls made while travel runs.
 */
package com.seltevan.mod.mixin;

import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In The Depth Of Myth water is air: no drowning, and swimming moves at full land speed.
 */
@Mixin(LivingEntity.class)
public class DepthOfMythLivingEntityMixin {

    @Inject(method = "canBreatheUnderwater", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$noDrowningInDepthOfMyth(CallbackInfoReturnable<Boolean> cir) {
        // The mixin class is not a LivingEntity at compile time, so this is cast through Object;
        // at runtime it is the entity the hook was woven into.
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.m_9236_().m_46472_().equals(DepthOfMyth.DIMENSION)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getWaterSlowDown", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$noSwimSlowdownInDepthOfMyth(CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.m_9236_().m_46472_().equals(DepthOfMyth.DIMENSION)) {
            cir.setReturnValue(1.0F); // 1.0 = no water slowdown
        }
    }

    // Lets entities stand on water in the Depth Of Myth, but only while inside travel(),
    // so other fluid checks keep their vanilla answer.
    @Unique private boolean seltevan$inTravel;

    @Inject(method = "canStandOnFluid", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$walkOnWaterPhysicsInDepthOfMyth(FluidState state, CallbackInfoReturnable<Boolean> cir) {
        // Outside travel the hook returns without setting a value, so vanilla decides.
        if (!seltevan$inTravel) return;
        LivingEntity self = (LivingEntity) (Object) this;
        // Both tests must pass: fluids outside tag f_13131_, and any fluid outside the dimension,
        // keep the vanilla answer.
        if (state.m_205070_(FluidTags.f_13131_) && self.m_9236_().m_46472_().equals(DepthOfMyth.DIMENSION)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * HEAD runs before any canStandOnFluid call made from inside travel, so those calls see the
     * flag raised.
     */
    @Inject(method = "travel", at = @At("HEAD"), require = 0)
    private void seltevan$enterTravel(Vec3 input, CallbackInfo ci) {
        seltevan$inTravel = true;
    }

    @Inject(method = "travel", at = @At("RETURN"), require = 0)
    private void seltevan$leaveTravel(Vec3 input, CallbackInfo ci) {
        seltevan$inTravel = false;
    }
}
