// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    /** Plumbing: makes a template known under its id (as loaded from data). */
    public void put(ResourceLocation id, StructureTemplate template) { templates.put(id, template); }

    /** Plumbing: the server's data, where templates are read from (data/NS/structures/PATH.nbt, gzipped NBT). */
    public static ResourceManager resources;

    public StructureTemplate m_230359_(ResourceLocation id) {
        return m_230407_(id).orElseGet(() -> { StructureTemplate t = new StructureTemplate(); templates.put(id, t); return t; });
    }

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        if (!templates.containsKey(id) && resources != null) templates.put(id, load(id));
        return Optional.ofNullable(templates.get(id));
    }

    private static StructureTemplate load(ResourceLocation id) {
        Optional<Resource> file = resources.m_213713_(new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt"));
        if (file.isEmpty()) return null;
        // A read error throws here, unlike Minecraft, which logs it and gives an empty result.
        try (InputStream in = file.get().m_215507_()) {
            StructureTemplate t = new StructureTemplate();
            t.load(NbtIo.m_128939_(in));
            return t;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
