// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    /** Plumbing: makes a template known under its id (as loaded from data). */
    public void put(ResourceLocation id, StructureTemplate template) { templates.put(id, template); }

    public StructureTemplate m_230359_(ResourceLocation id) {
        return templates.computeIfAbsent(id, k -> new StructureTemplate());
    }

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) { return Optional.ofNullable(templates.get(id)); }
}
