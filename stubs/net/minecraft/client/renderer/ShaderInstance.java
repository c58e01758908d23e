// Plain stand-in for Minecraft's client: a shader program (draws nothing).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
