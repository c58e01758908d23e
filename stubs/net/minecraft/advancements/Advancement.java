// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** An advancement: its id and criteria, and the requirements (groups of criteria, one of each group needed). */
public class Advancement {
    private final ResourceLocation id;
    private final List<List<String>> requirements;

    /** Plumbing: made by ServerAdvancementManager from the data files. */
    public Advancement(ResourceLocation id, List<List<String>> requirements) {
        this.id = id;
        this.requirements = requirements;
    }

    public ResourceLocation m_138327_() { return id; }
    List<List<String>> requirements() { return requirements; }

    @Override public String toString() { return "Advancement{" + id + "}"; }
}
