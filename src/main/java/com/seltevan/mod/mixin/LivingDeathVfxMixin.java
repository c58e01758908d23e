/*
 * Adds two LivingEntity hooks for MobDeathVfx that only act when self.m_9236_().f_46443_ is true.
 * One starts the death effect from tickDeath. The other cancels makePoofParticles for entities
 * MobDeathVfx says it replaces.
 */
package com.seltevan.mod.mixin;

import com.seltevan.mod.client.death.MobDeathVfx;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires client-side death VFX and removes the poof burst on replaced mobs. */
@Mixin(LivingEntity.class)
public abstract class LivingDeathVfxMixin {

    @Inject(method = "tickDeath", at = @At("HEAD"), require = 0)
    private void seltevan$deathBegins(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // The f_20919_ == 0 test limits the start call to ticks where that field is still zero,
        // not every tickDeath call.
        if (self.m_9236_().f_46443_ && self.f_20919_ == 0) {
            MobDeathVfx.onDeathStart(self);
        }
    }

    @Inject(method = "makePoofParticles", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$noPuff(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Cancelling at HEAD skips the whole vanilla poof, but only for entities where
        // replacesPoof answers true.
        if (self.m_9236_().f_46443_ && MobDeathVfx.replacesPoof(self)) {
            ci.cancel();
        }
    }
}
