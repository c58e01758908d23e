// Plain stand-in for Minecraft's client: draws finished buffers (nothing to draw on).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Plumbing for the host: how many buffers were drawn, so it can tell which HUD layers drew something. */
    public static int drawn;

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { drawn++; }
}
