// Plain stand-in for Minecraft's client: draws finished buffers (nothing to draw on).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {}
}
