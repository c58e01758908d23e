// Plain stand-in for Minecraft's client: the client's buffer sources.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.HashMap;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(new BufferBuilder(256), new HashMap<>());

    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
}
