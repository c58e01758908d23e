// Plain stand-in for Minecraft's client: particle amount setting.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
