// Plain stand-in for Minecraft's client: a deferred render call.
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
    void m_69863_();
}
