// Plain stand-in for Minecraft's client: a texture with its filter flags.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
    private boolean blur;
    private boolean mipmap;

    /**
     * Only records the flags; Minecraft's also sets the GL filtering.
     */
    public void m_117960_(boolean blur, boolean mipmap) { this.blur = blur; this.mipmap = mipmap; }
}
