// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
