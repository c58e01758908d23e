// Plain stand-in for Minecraft's client: the mouse handler (turns the player by the gathered mouse movement; a mixin target).
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

public class MouseHandler {
    private double accumulatedDX;
    private double accumulatedDY;

    /** Called once a frame: turns the local player by the mouse movement gathered since the last frame. */
    public void turnPlayer() {
        double dx = accumulatedDX;
        double dy = accumulatedDY;
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The raw deltas are used, with none of the game's sensitivity, smoothing or inversion.
        if (player != null) player.m_19884_(dx, dy);
    }
}
