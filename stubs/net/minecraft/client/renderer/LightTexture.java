// Plain stand-in for Minecraft's client: packed light helpers.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }
    public static int m_109883_(int packed) { return packed >> 4 & 0xFFFF; }
    public static int m_109894_(int packed) { return packed >> 20 & 0xFFFF; }

    public void m_109891_() {}
    public void m_109896_() {}
}
