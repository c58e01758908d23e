package com.seltevan.mod.mixin;

import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** In the Depth Of Myth there is no drowning, so submerged zombies do not turn into drowned. */
@Mixin(Zombie.class)
public class DepthOfMythZombieMixin {

    /**
     * Checked through DepthOfMyth.isIn instead of comparing the dimension key directly.
     */
    @Inject(method = "convertsInWater", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$noDrownedInDepthOfMyth(CallbackInfoReturnable<Boolean> cir) {
        Zombie self = (Zombie) (Object) this;
        if (DepthOfMyth.isIn(self.m_9236_())) {
            // False stops the conversion timer from starting, so drowned never appear from this
            // path in the dimension.
            cir.setReturnValue(false);
        }
    }
}
