// Plain stand-in for Minecraft's client: one post-processing pass.
package net.minecraft.client.renderer;

public class PostPass {
    private final EffectInstance effect = new EffectInstance();

    public EffectInstance m_110074_() { return effect; }
}
