// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid(false, null);
    public static final FlowingFluid f_76193_ = new FlowingFluid("water");
}
