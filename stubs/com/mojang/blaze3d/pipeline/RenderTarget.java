// Plain stand-in for Minecraft's client: a frame buffer with its size (no pixels).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int f_83915_ = 854;
    public int f_83916_ = 480;

    /**
     * This binds nothing, while the real target binds its frame buffer.
     */
    public void m_83947_(boolean setViewport) {}

    // Plumbing for the client stand-in: post chains resize their targets.
    public void resize(int width, int height) { f_83915_ = width; f_83916_ = height; }
}
