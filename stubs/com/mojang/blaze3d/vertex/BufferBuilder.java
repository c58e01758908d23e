// Plain stand-in for Minecraft's client: a vertex buffer that counts the vertices written between begin and end.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;
    private boolean building;

    /**
     * The capacity is ignored; Minecraft's builder allocates that much native memory.
     */
    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
        this.building = true;
    }

    public RenderedBuffer m_231175_() {
        building = false;
        return new RenderedBuffer(vertices);
    }

    /**
     * Element values are dropped here, where Minecraft's builder writes them into its buffer.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices++; }
    @Override public void m_7404_(int r, int g, int b, int a) {}
    @Override public void m_141991_() {}

    public static class RenderedBuffer {
        private final int vertexCount;

        RenderedBuffer(int vertexCount) { this.vertexCount = vertexCount; }

        public void m_231200_() {}
    }
}
