// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.resources.ResourceLocation;

public class StructurePoolElement {
    private final ResourceLocation location;

    /** Plumbing: the pool element placing the template of the given id. */
    public StructurePoolElement(ResourceLocation location) { this.location = location; }

    @Override
    public String toString() { return "Single[" + location + "]"; }
}
