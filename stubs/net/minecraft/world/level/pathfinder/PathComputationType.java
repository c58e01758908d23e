// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType { LAND, WATER, AIR }
