// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    FlowingFluid(String tagName) { super(true, tagName); }

    /** The source state of this fluid (falling or not, it is the same plain state here). */
    public FluidState m_76068_(boolean falling) { return m_76145_(); }
}
