// Plain stand-in for Minecraft's client: the game window, with its gui-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 854;
    private final int height = 480;
    private final int guiScale = 2;

    /**
     * This handle is 0, while the real window returns its GLFW handle.
     */
    public long m_85439_() { return 0L; }
    public int m_85445_() { return width / guiScale; }
    public int m_85446_() { return height / guiScale; }
}
