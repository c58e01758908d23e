// Plain stand-in for Minecraft's client: overlay texture constants.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 655360;
}
