// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long seed;

    /** Plumbing: the noise state of a world seed. */
    public RandomState(long seed) { this.seed = seed; }

    long seed() { return seed; }
}
