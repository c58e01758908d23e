// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.ticks;

public enum TickPriority { EXTREMELY_HIGH, VERY_HIGH, HIGH, NORMAL, LOW, VERY_LOW, EXTREMELY_LOW }
