// Plain stand-in for Minecraft's client: the game renderer: its camera and the shader getters.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance SHADER = new ShaderInstance();
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() { return mainCamera; }

    /**
     * All three getters return one shared shader here.
     */
    public static ShaderInstance m_172811_() { return SHADER; }
    public static ShaderInstance m_172820_() { return SHADER; }
    public static ShaderInstance m_172829_() { return SHADER; }
}
