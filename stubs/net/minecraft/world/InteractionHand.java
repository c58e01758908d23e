// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
