// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class UniformInt {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt m_146622_(int min, int maxInclusive) { return new UniformInt(min, maxInclusive); }

    public int m_214085_(RandomSource random) { return random.m_216332_(min, max); }
}
