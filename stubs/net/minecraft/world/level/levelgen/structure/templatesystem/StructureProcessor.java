// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public abstract class StructureProcessor {
}
