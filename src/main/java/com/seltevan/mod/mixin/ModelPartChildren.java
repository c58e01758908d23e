/*
 * Gives read access to ModelPart's children map and cube list through a cast to this interface.
 */
package com.seltevan.mod.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes ModelPart's children and cubes. */
@Mixin(ModelPart.class)
public interface ModelPartChildren {

    /**
     * Returns the field itself, keyed by child name.
     */
    @Accessor("children")
    Map<String, ModelPart> seltevan$children();

    /**
     * Returns the cubes field of the part.
     */
    @Accessor("cubes")
    List<ModelPart.Cube> seltevan$cubes();
}
