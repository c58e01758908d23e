// Plain stand-in for Minecraft's client: a post effect program with named uniforms.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import java.util.HashMap;
import java.util.Map;

public class EffectInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    /**
     * An unknown name gets a new uniform here; Minecraft returns null.
     */
    public Uniform m_108960_(String name) { return uniforms.computeIfAbsent(name, k -> new Uniform()); }
}
