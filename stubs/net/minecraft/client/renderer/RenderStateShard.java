// Plain stand-in for Minecraft's client: named render state pieces (setup and clear actions are kept, never run by a draw).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Every shard here has empty setup and clear actions and no method runs them, while the game's
 * shards change GPU state such as blending, culling and depth testing when a render type is drawn.
 */
public class RenderStateShard {
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency", () -> {}, () -> {});
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> {}, () -> {});
    protected static final ShaderStateShard f_173103_ = new ShaderStateShard("rendertype_entity_translucent_emissive");
    protected static final TexturingStateShard f_110148_ = new TexturingStateShard("default_texturing", () -> {}, () -> {});
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard("lightmap", () -> {}, () -> {});
    protected static final CullStateShard f_110110_ = new CullStateShard("no_cull", () -> {}, () -> {});
    protected static final DepthTestStateShard f_110111_ = new DepthTestStateShard("no_depth_test", () -> {}, () -> {});
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("lequal_depth_test", () -> {}, () -> {});
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard("color_write", () -> {}, () -> {});
    protected static final LayeringStateShard f_110118_ = new LayeringStateShard("view_offset_z_layering", () -> {}, () -> {});

    private final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    @Override
    public String toString() { return name; }

    protected static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    /**
     * This takes only a name and holds no shader, unlike the game's version, which takes a
     * supplier of the shader program.
     */
    protected static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    protected static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }
    }

    protected static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }
}
