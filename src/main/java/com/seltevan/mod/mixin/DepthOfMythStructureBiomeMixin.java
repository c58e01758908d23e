/*
 * Forces Structure.isValidBiome to return true whenever the generation context's biome source is a
 * DepthOfMythBiomeSource; every other source keeps the vanilla biome check.
 */
package com.seltevan.mod.mixin;

import com.seltevan.mod.world.DepthOfMythBiomeSource;

import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In the Depth Of Myth every structure counts as being in a valid biome.
 */
@Mixin(Structure.class)
public class DepthOfMythStructureBiomeMixin {

    @Inject(method = "isValidBiome", at = @At("HEAD"), cancellable = true, require = 0)
    private static void seltevan$allowAnyBiomeInDepthOfMyth(Structure.GenerationStub stub,
                                                              Structure.GenerationContext context,
                                                              CallbackInfoReturnable<Boolean> cir) {
        // The injected method is static, so the dimension is recognised from the biome source's
        // type rather than from an entity or level.
        if (context.f_226622_().m_62218_() instanceof DepthOfMythBiomeSource) {
            cir.setReturnValue(true);
        }
    }
}
