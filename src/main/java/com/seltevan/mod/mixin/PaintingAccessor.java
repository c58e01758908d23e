/*
 * Lets code set a Painting's variant through its setVariant method by casting the painting to this
 * interface.
 */
package com.seltevan.mod.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes Painting.setVariant().
 */
@Mixin(Painting.class)
public interface PaintingAccessor {

    /**
     * Forwards the holder to the painting's own setVariant.
     */
    @Invoker("setVariant")
    void seltevan$setVariant(Holder<PaintingVariant> variant);
}
