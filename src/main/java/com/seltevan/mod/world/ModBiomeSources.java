package com.seltevan.mod.world;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModBiomeSources {
    /**
     * The codec is registered under seltevan:depth_of_myth, the type id that dimension JSON uses
     * to pick this biome source.
     */
    public static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, "seltevan");

    public static final RegistryObject<Codec<? extends BiomeSource>> DEPTH_OF_MYTH =
            BIOME_SOURCES.register("depth_of_myth", () -> DepthOfMythBiomeSource.CODEC);

    private ModBiomeSources() {}

    /**
     * Must be called with the mod event bus during mod construction, or the codec is never
     * registered.
     */
    public static void register(IEventBus modEventBus) {
        BIOME_SOURCES.register(modEventBus);
    }
}
