// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

@FunctionalInterface
public interface StructurePieceType {
    StructurePiece m_228064_(StructurePieceSerializationContext context, CompoundTag tag);
}
