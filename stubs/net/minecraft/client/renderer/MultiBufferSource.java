// Plain stand-in for Minecraft's client: buffers by render type; everything written is dropped at end of batch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109900_(Map<RenderType, BufferBuilder> fixed, BufferBuilder shared) {
        return new BufferSource(shared, fixed);
    }

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder shared;
        private final Map<RenderType, BufferBuilder> fixed;

        protected BufferSource(BufferBuilder shared, Map<RenderType, BufferBuilder> fixed) {
            this.shared = shared;
            this.fixed = fixed;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return fixed.getOrDefault(type, shared);
        }

        /**
         * Ending a batch does nothing here, whereas the game draws and clears the vertices
         * buffered so far.
         */
        public void m_109911_() {}

        public void m_109912_(RenderType type) {}
    }
}
