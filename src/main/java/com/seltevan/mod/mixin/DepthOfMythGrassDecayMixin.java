/*
 * Short-circuits a static block check at its head, but only for reads backed by a full Level in
 * the Depth dimension; every other caller falls through to the vanilla logic.
 */
package com.seltevan.mod.mixin;

import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SpreadingSnowyDirtBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps grass from decaying to dirt in the Depth of Myth: {@code SpreadingSnowyDirtBlock.canBeGrass}
 * always answers {@code true} in that dimension.
 */
@Mixin(SpreadingSnowyDirtBlock.class)
public class DepthOfMythGrassDecayMixin {

    /**
     * Static to match the static target; require = 0 lets loading continue without this hook if
     * canBeGrass is not found.
     */
    @Inject(method = "canBeGrass", at = @At("HEAD"), cancellable = true, require = 0)
    private static void seltevan$noGrassDecayInDepthOfMyth(BlockState state, LevelReader level,
                                                             BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // A LevelReader that is not a Level offers no dimension key here, so such reads keep
        // vanilla's answer.
        if (level instanceof Level lvl && lvl.m_46472_().equals(DepthOfMyth.DIMENSION)) {
            // Setting a return value on a cancellable injection ends the call before the vanilla
            // body runs.
            cir.setReturnValue(true);
        }
    }
}
