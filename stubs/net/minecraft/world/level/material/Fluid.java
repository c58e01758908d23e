// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;
    final String tagName;

    Fluid(boolean source, String tagName) {
        this.defaultState = new FluidState(this, source);
        this.tagName = tagName;
    }

    public final FluidState m_76145_() { return defaultState; }

    /**
     * Every fluid gives 5 here, even the empty one, which gives 0 in Minecraft.
     */
    public int m_6718_(net.minecraft.world.level.LevelReader level) { return 5; }
}
