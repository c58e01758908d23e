/*
 * Gives each render type passed in its own 1024-byte builder inside one buffer source, with a
 * shared 256-byte builder for all other types.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * One buffer source with a dedicated builder per given render type, flushed as a unit.
 */
final class VfxBuffers {
    private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
    private final MultiBufferSource.BufferSource source;

    VfxBuffers(RenderType... types) {
        for (RenderType t : types) builders.put(t, new BufferBuilder(1024));
        this.source = MultiBufferSource.m_109900_(builders, new BufferBuilder(256));
    }

    MultiBufferSource.BufferSource source() { return source; }

    void flush() {
        // The LinkedHashMap keeps the constructor's order, so dedicated types are drawn in the
        // order given before the remaining types are flushed.
        for (RenderType t : builders.keySet()) source.m_109912_(t);
        source.m_109911_();
    }
}
