// Plain stand-in for Minecraft's client: the held-item renderer (draws nothing).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
