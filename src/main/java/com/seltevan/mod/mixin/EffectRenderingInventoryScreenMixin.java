/*
 * Narrows the effect collection the inventory screen's renderEffects works with, keeping only
 * entries for which MobEffectInstance.m_19575_ is true.
 */
package com.seltevan.mod.mixin;

import java.util.Collection;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Filters the effect list the inventory screen renders, so effects failing
 * MobEffectInstance.m_19575_ never show up there.
 */
@Mixin(EffectRenderingInventoryScreen.class)
public class EffectRenderingInventoryScreenMixin {

    /**
     * At STORE with ordinal 0 this replaces the first Collection<MobEffectInstance> local that
     * renderEffects assigns, so later code in that method sees only the filtered list.
     */
    @ModifyVariable(method = "renderEffects", at = @At("STORE"), ordinal = 0, require = 0)
    private Collection<MobEffectInstance> seltevan$filterShownEffects(Collection<MobEffectInstance> effects) {
        // A null collection is passed through untouched instead of being streamed.
        if (effects == null) return null;
        // The filtered result is a new list, so the collection it came from is not changed.
        return effects.stream().filter(MobEffectInstance::m_19575_).collect(Collectors.toList());
    }
}
