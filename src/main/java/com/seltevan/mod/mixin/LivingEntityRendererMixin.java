/*
 * Forces LivingEntityRenderer.isBodyVisible to return true for entities whose m_20145_ is true.
 * This happens when the local player has SightClientData active, or has its own aura active with
 * the INK special. In every other case the vanilla answer stands.
 */
package com.seltevan.mod.mixin;

import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.client.data.SightClientData;
import com.seltevan.mod.client.sound.AuraMusicHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Invisible entities are rendered for a viewer with active sight or an own ink aura.
 */
@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin {

    @Inject(method = "isBodyVisible", at = @At("HEAD"), cancellable = true)
    private void seltevan$forgetGlassesSeeInvisible(LivingEntity entity,
                                                      CallbackInfoReturnable<Boolean> cir) {
        // Entities with m_20145_ false return early, so the override only touches the case the
        // vanilla check would otherwise hide.
        if (entity == null || !entity.m_20145_()) return;
        LocalPlayer viewer = Minecraft.m_91087_().f_91074_;
        // There is no local player before a world is joined, so nothing is forced then.
        if (viewer == null) return;
        // Either condition alone is enough.
        if (SightClientData.active(viewer) || inkAura(viewer)) {
            cir.setReturnValue(true);
        }
    }

    // True while the viewer's own aura is active and has the INK special.
    private static boolean inkAura(LocalPlayer viewer) {
        // colorOf is null-checked before .special is read, so a player without a recorded aura
        // colour gives false instead of a NullPointerException.
        return AuraMusicHandler.isOwnAuraActive()
                && AuraMusicHandler.colorOf(viewer.m_20148_()) != null
                && AuraMusicHandler.colorOf(viewer.m_20148_()).special == AuraColor.Special.INK;
    }
}
