/*
 * Scales the volume and pitch that SoundEngine computes for a sound by factors from DepthHearing,
 * keyed on sound.m_8070_(). Both hooks run at RETURN, so they read vanilla's finished value and
 * replace it only when the factor is below 1. A factor of 1 or more leaves the sound unchanged, so
 * these hooks never raise volume or pitch.
 */
package com.seltevan.mod.mixin;

import com.seltevan.mod.client.sound.DepthHearing;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The Depth's muffled hearing: computed volume and pitch are scaled down by the
 * factors DepthHearing gives for the sound.
 */
@Mixin(SoundEngine.class)
public abstract class SoundEngineMixin {

    /**
     * The full descriptor picks the calculateVolume overload that takes a SoundInstance and
     * returns float.
     */
    @Inject(method = "calculateVolume(Lnet/minecraft/client/resources/sounds/SoundInstance;)F",
            at = @At("RETURN"), cancellable = true)
    private void seltevan$depthVolume(SoundInstance sound,
                                        CallbackInfoReturnable<Float> cir) {
        float k = DepthHearing.volume(sound.m_8070_());
        if (k < 1f) {
            // Example: vanilla volume 0.8 with k = 0.5 becomes 0.4.
            cir.setReturnValue(cir.getReturnValueF() * k);
        }
    }

    @Inject(method = "calculatePitch", at = @At("RETURN"), cancellable = true)
    private void seltevan$depthPitch(SoundInstance sound,
                                       CallbackInfoReturnable<Float> cir) {
        float k = DepthHearing.pitch(sound.m_8070_());
        if (k < 1f) {
            // Example: vanilla pitch 1.2 with k = 0.75 becomes 0.9.
            cir.setReturnValue(cir.getReturnValueF() * k);
        }
    }
}
