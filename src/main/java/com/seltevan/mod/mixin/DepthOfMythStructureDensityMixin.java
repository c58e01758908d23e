/*
 * Thins structure placement wherever the generation context's biome source is a
 * DepthOfMythBiomeSource. It hashes context.f_226627_(), a value from context.f_226628_() and the
 * structure's registry id into a roll in [0, 1). When the roll reaches the configured chance it
 * returns an empty Optional, so that attempt yields no generation point. Equal inputs always give
 * the same roll.
 */
package com.seltevan.mod.mixin;

import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.world.DepthOfMythBiomeSource;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Density knob for Depth Of Myth structures: each generation attempt in the dimension
 * is kept with the configured Depth Of Myth Structure Chance, deterministic on
 * (seed, chunk, structure) so results stay world-consistent.
 */
@Mixin(Structure.class)
public class DepthOfMythStructureDensityMixin {

    @Inject(method = "findValidGenerationPoint", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$thinInDepthOfMyth(Structure.GenerationContext context,
                                              CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir) {
        if (!(context.f_226622_().m_62218_() instanceof DepthOfMythBiomeSource)) return;
        double chance = SelteVanCommonConfig.DEPTH_STRUCTURE_CHANCE.get();
        // A chance of 1.0 or more keeps every attempt and skips the hashing. A chance of 0 or less
        // drops every attempt, since no roll is below it.
        if (chance >= 1.0) return;

        // The structure is looked up in the structure registry to get its id, so each structure
        // gets a different roll at the same chunk.
        ResourceLocation id = context.f_226621_()
                .m_175515_(Registries.f_256944_)
                .m_7981_((Structure) (Object) this);
        // If the id is null, its term is 0 and the roll rests on the other two inputs.
        long h = context.f_226627_()
                ^ (context.f_226628_().m_45588_() * -7046029254386353131L)
                ^ (id == null ? 0L : id.toString().hashCode() * -4417276706812531889L);
        // splitmix64 finalizer
        h ^= (h >>> 30); h *= -4658895280553007687L;
        h ^= (h >>> 27); h *= -7723592293110705685L;
        h ^= (h >>> 31);
        // The top 53 bits of the mixed hash times 2^-53 give a double in [0, 1).
        double roll = (h >>> 11) * 0x1.0p-53;

        // Example: with chance 0.25, a roll of 0.6 returns Optional.empty() and nothing generates
        // there, while a roll of 0.1 falls through to vanilla placement.
        if (roll >= chance) {
            cir.setReturnValue(Optional.empty());
        }
    }
}
