// Plain stand-in for Minecraft's client: render types, one per name and texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.mode = mode;
    }

    public VertexFormat.Mode m_173186_() { return mode; }

    /**
     * Every named type here gets one fixed vertex format and quad mode, so m_110504_ reports QUADS
     * from m_173186_, while the game's lines type uses line mode and its own format.
     */
    private static RenderType named(String name, ResourceLocation texture) {
        String key = texture == null ? name : name + "[" + texture + "]";
        return TYPES.computeIfAbsent(key, k -> new RenderType(k, DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {}));
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
    }

    public static RenderType m_110446_(ResourceLocation texture) { return named("entity_cutout", texture); }
    public static RenderType m_110458_(ResourceLocation texture) { return named("entity_cutout_no_cull", texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return named("entity_translucent", texture); }
    public static RenderType m_110488_(ResourceLocation texture) { return named("eyes", texture); }
    public static RenderType m_234338_(ResourceLocation texture) { return named("entity_translucent_emissive", texture); }
    public static RenderType m_110502_() { return named("lightning", null); }
    public static RenderType m_110504_() { return named("lines", null); }
    public static RenderType m_269058_() { return named("text_background", null); }
    public static RenderType m_286086_() { return named("gui_overlay", null); }

    public static final class CompositeState {
        private CompositeState() {}

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }
    }

    /**
     * Each setter drops its shard and m_110691_ returns an empty state, whereas the game's builder
     * keeps the shards for the type it builds.
     */
    public static final class CompositeStateBuilder {
        private CompositeStateBuilder() {}

        public CompositeStateBuilder m_173292_(ShaderStateShard shader) { return this; }
        public CompositeStateBuilder m_173290_(EmptyTextureStateShard texture) { return this; }
        public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) { return this; }
        public CompositeStateBuilder m_110661_(CullStateShard cull) { return this; }
        public CompositeStateBuilder m_110671_(LightmapStateShard lightmap) { return this; }
        public CompositeStateBuilder m_110663_(DepthTestStateShard depth) { return this; }
        public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) { return this; }
        public CompositeStateBuilder m_110669_(LayeringStateShard layering) { return this; }
        public CompositeStateBuilder m_110683_(TexturingStateShard texturing) { return this; }
        public CompositeState m_110691_(boolean outline) { return new CompositeState(); }
    }
}
