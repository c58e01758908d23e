// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.material;

public enum FogType { LAVA, WATER, POWDER_SNOW, NONE }
