package com.seltevan.mod.client.data;

/**
 * Client mirror of the player's depth.
 */
public final class DepthClientState {
    private DepthClientState() {}

    private static volatile int depth;

    public static void set(int value) {
        // The old value is read first so the reel can animate from it to the new depth.
        int old = depth;
        depth = value;
        // Animate the reel when depth increases; stop it when depth resets to 0.
        if (value > old && value > 0) {
            com.seltevan.mod.client.hud.DepthReelOverlay.start(old, value);
        } else if (value == 0) {
            com.seltevan.mod.client.hud.DepthReelOverlay.stop();
        }
    }

    public static int get() { return depth; }
}
