// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.util;

import net.minecraft.util.valueproviders.UniformInt;

public final class TimeUtil {
    private TimeUtil() {}

    /** Ticks between the given seconds (20 ticks a second). */
    public static UniformInt m_145020_(int minSeconds, int maxSeconds) { return UniformInt.m_146622_(minSeconds * 20, maxSeconds * 20); }
}
