/*
 * Calls StormVisualDebuffs.strip after the client handles each mob effect update packet.
 */
package com.seltevan.mod.mixin;

import com.seltevan.mod.client.handler.StormVisualDebuffs;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Strips the storm's visual debuffs on the client after every mob effect update packet.
 */
@Mixin(ClientPacketListener.class)
public class StormVisualDebuffPacketMixin {

    /**
     * TAIL runs after vanilla has applied the packet's effect, so strip sees the updated effect
     * state. require = 1 makes a missing injection point an error instead of a silent skip.
     */
    @Inject(method = "handleUpdateMobEffect", at = @At("TAIL"), require = 1)
    private void seltevan$hideStormVisuals(ClientboundUpdateMobEffectPacket packet,
                                             CallbackInfo ci) {
        StormVisualDebuffs.strip();
    }
}
