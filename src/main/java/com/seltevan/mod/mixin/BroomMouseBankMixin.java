package com.seltevan.mod.mixin;

import com.seltevan.mod.client.handler.BroomFlightInput;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the single {@code turn} call inside {@code MouseHandler.turnPlayer}: while the broom
 * camera is rolled, the mouse delta is rotated through the roll angle from
 * {@link BroomFlightInput#cameraRollDegrees}. When flat the call goes through untouched.
 */
@Mixin(MouseHandler.class)
public class BroomMouseBankMixin {

    /**
     * Only the turn call in turnPlayer is redirected; other turn callers keep vanilla behaviour.
     */
    @Redirect(method = "turnPlayer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void seltevan$turnWithTheBank(LocalPlayer player, double yawDelta, double pitchDelta) {
        float bank = BroomFlightInput.cameraRollDegrees();
        // The exact-zero check skips the trig so flat flight passes deltas through unchanged.
        if (bank == 0f) {
            player.m_19884_(yawDelta, pitchDelta);
            return;
        }
        // In-plane rotation of the (yaw, pitch) mouse delta by the bank angle.
        double r = Math.toRadians(bank);
        double c = Math.cos(r);
        double s = Math.sin(r);
        // This is a standard 2D rotation; at a 90 degree bank, a pure yaw delta of 10 becomes a
        // pitch delta of 10.
        player.m_19884_(yawDelta * c - pitchDelta * s, yawDelta * s + pitchDelta * c);
    }
}
