package com.seltevan.mod.mixin;

import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Players never enter the swimming state in the Depth Of Myth: the flag is pinned off
 * and the vanilla update is skipped.
 */
@Mixin(Player.class)
public class DepthOfMythPlayerMixin {

    /**
     * Cancelling skips vanilla's own update, so nothing else can set the swimming flag back on
     * through this path.
     */
    @Inject(method = "updateSwimming", at = @At("HEAD"), cancellable = true, require = 0)
    private void seltevan$noSwimmingInDepthOfMyth(CallbackInfo ci) {
        Player self = (Player) (Object) this;
        if (self.m_9236_().m_46472_().equals(DepthOfMyth.DIMENSION)) {
            // The flag is cleared before cancelling so a player who entered swimming elsewhere
            // drops out of it here.
            self.m_20282_(false);
            ci.cancel();
        }
    }
}
