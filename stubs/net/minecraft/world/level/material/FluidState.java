// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public Fluid m_76152_() { return fluid; }

    public boolean m_76170_() { return source; }

    /**
     * Only a minecraft tag named after the fluid matches, unlike Minecraft's real tag membership.
     */
    public boolean m_205070_(net.minecraft.tags.TagKey<Fluid> tag) {
        return fluid.tagName != null && "minecraft".equals(tag.f_203868_.m_135827_()) && fluid.tagName.equals(tag.f_203868_.m_135815_());
    }

    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
}
