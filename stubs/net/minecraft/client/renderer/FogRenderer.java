// Plain stand-in for Minecraft's client: fog modes.
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode {
        FOG_TERRAIN
    }
}
