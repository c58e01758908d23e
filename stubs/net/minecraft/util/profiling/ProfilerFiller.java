// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.util.profiling;

/**
 * Has none of the methods of Minecraft's profiler.
 */
public interface ProfilerFiller {
}
