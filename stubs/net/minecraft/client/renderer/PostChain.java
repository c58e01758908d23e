// Plain stand-in for Minecraft's client: a post-processing chain: keeps its targets and passes, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final List<PostPass> passes = new ArrayList<>();

    /**
     * The constructor reads nothing from the resource manager and never throws, whereas the game
     * loads the chain's targets and passes here.
     */
    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget main, ResourceLocation id) throws IOException {
    }

    public RenderTarget m_110036_(String name) {
        return targets.computeIfAbsent(name, k -> new RenderTarget());
    }

    public PostPass m_110042_(String name, RenderTarget in, RenderTarget out) {
        PostPass pass = new PostPass();
        passes.add(pass);
        return pass;
    }

    public void m_110025_(int width, int height) {
        for (RenderTarget t : targets.values()) t.resize(width, height);
    }

    public void m_110023_(float partialTick) {}

    @Override
    public void close() {}
}
