// Plain stand-in for Minecraft's client: a shader uniform that keeps its last value.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private float value;

    public void m_5985_(float value) { this.value = value; }
}
