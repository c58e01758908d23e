package com.seltevan.mod.mixin;

import net.minecraft.client.model.AgeableListModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for a model's head and body part groups, which {@code AgeableListModel} only exposes
 * as protected methods.
 */
@Mixin(AgeableListModel.class)
public interface AgeableListModelParts {

    /**
     * The invoker names must match AgeableListModel's protected methods, or the mixin fails to
     * apply.
     */
    @Invoker("headParts")
    Iterable<ModelPart> seltevan$headParts();

    @Invoker("bodyParts")
    Iterable<ModelPart> seltevan$bodyParts();
}
