/*
 * Registers seven block entity types under the "seltevan" namespace through a Forge deferred
 * register. Each entry pairs a block entity constructor with the single block from ModBlocks that
 * may carry it. The builders run only when the registry is filled, and that happens only after
 * register has attached the register to an event bus. Until then, none of the RegistryObject
 * fields has a value.
 */
package com.seltevan.mod.block.entity;

import com.seltevan.mod.block.ModBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    /**
     * Each name given to register below becomes the entry seltevan:<name> in the block entity type
     * registry.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "seltevan");

    /**
     * The supplier is deferred, so ModBlocks.COMPUTER_SUITCASE.get() runs only while the registry
     * is being filled, after the blocks exist. m_155273_ lists that block as the only valid one,
     * and m_58966_(null) passes no data-fixer type. The other six entries follow the same pattern.
     */
    public static final RegistryObject<BlockEntityType<ComputerSuitcaseBlockEntity>> COMPUTER_SUITCASE =
            BLOCK_ENTITIES.register("computer_suitcase", () ->
                    BlockEntityType.Builder.m_155273_(ComputerSuitcaseBlockEntity::new,
                            ModBlocks.COMPUTER_SUITCASE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ExitDoorBlockEntity>> EXIT_DOOR =
            BLOCK_ENTITIES.register("exit_door", () ->
                    BlockEntityType.Builder.m_155273_(ExitDoorBlockEntity::new,
                            ModBlocks.EXIT_DOOR.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ProtectionDoveBlockEntity>> PROTECTION_DOVE =
            BLOCK_ENTITIES.register("protection_dove", () ->
                    BlockEntityType.Builder.m_155273_(ProtectionDoveBlockEntity::new,
                            ModBlocks.PROTECTION_DOVE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ManusLanternBlockEntity>> MANUS_LANTERN =
            BLOCK_ENTITIES.register("manus_lantern", () ->
                    BlockEntityType.Builder.m_155273_(ManusLanternBlockEntity::new,
                            ModBlocks.MANUS_LANTERN.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<GildedAnnuityBlockEntity>> GILDED_ANNUITY =
            BLOCK_ENTITIES.register("gilded_annuity", () ->
                    BlockEntityType.Builder.m_155273_(GildedAnnuityBlockEntity::new,
                            ModBlocks.GILDED_ANNUITY.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<SpinningWheelBlockEntity>> SPINNING_WHEEL =
            BLOCK_ENTITIES.register("spinning_wheel", () ->
                    BlockEntityType.Builder.m_155273_(SpinningWheelBlockEntity::new,
                            ModBlocks.SPINNING_WHEEL.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<NpcAnchorBlockEntity>> NPC_ANCHOR =
            BLOCK_ENTITIES.register("npc_anchor", () ->
                    BlockEntityType.Builder.m_155273_(NpcAnchorBlockEntity::new,
                            ModBlocks.NPC_ANCHOR.get()).m_58966_(null));

    /**
     * The block entity constructors call these RegistryObjects' get(), so this must run before any
     * of those block entities is created.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
