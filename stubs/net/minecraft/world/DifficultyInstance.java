// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final long dayTime;

    /**
     * Ignores the last two arguments, which Minecraft uses for the effective difficulty.
     */
    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.dayTime = dayTime;
    }

    @Override
    public String toString() { return "DifficultyInstance[" + base + " @ " + dayTime + "]"; }
}
