/*
 * Declares deferred registers for one structure type and one structure piece type in the
 * "seltevan" namespace. Neither entry exists until register attaches both registers to the mod
 * event bus.
 */
package com.seltevan.mod.guiding;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the guiding camp structure type and its piece type.
 */
public final class ModStructures {

    private ModStructures() {}

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "seltevan");

    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.f_256786_, "seltevan");

    public static final RegistryObject<StructureType<GuidingCampStructure>> GUIDING_CAMP =
            STRUCTURE_TYPES.register("guiding_camp", () -> () -> GuidingCampStructure.CODEC);

    public static final RegistryObject<StructurePieceType> GUIDING_CAMP_PIECE =
            PIECE_TYPES.register("guiding_camp_piece", () -> GuidingCampPiece::new);

    /**
     * Must be called with the mod event bus during mod setup, or the entries above are never
     * registered.
     */
    public static void register(IEventBus modEventBus) {
        STRUCTURE_TYPES.register(modEventBus);
        PIECE_TYPES.register(modEventBus);
    }
}
