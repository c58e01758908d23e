// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    /**
     * No NEUTRAL here, though the game has it and files glowing under it.
     */
    BENEFICIAL, HARMFUL
}
