/*
 * Supplies a biome source that returns one stored biome for every position and sampler. Its
 * possible biomes are every registry entry the lookup lists except those carrying the excluded
 * tag. The codec takes the lookup from the serialization context and reads a single "biome" field,
 * then passes both to the constructor.
 */
package com.seltevan.mod.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * A {@link BiomeSource} that answers every query with one fixed biome, independent of
 * position and seed.
 *
 * <p>Biomes tagged {@code #seltevan:not_in_depth_of_myth} are excluded from the
 * possible biomes.
 */
public class DepthOfMythBiomeSource extends BiomeSource {
    /**
     * The registry lookup comes from the RegistryOps context rather than from the data, so only
     * "biome" is read or written.
     */
    public static final Codec<DepthOfMythBiomeSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RegistryOps.retrieveRegistryLookup(Registries.f_256952_)
                    .forGetter(src -> src.biomeLookup),
            Biome.f_47431_.fieldOf("biome")
                    .forGetter(src -> src.biome)
    ).apply(instance, DepthOfMythBiomeSource::new));

    public static final TagKey<Biome> NOT_IN_DEPTH =
            TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("seltevan", "not_in_depth_of_myth"));

    private final HolderLookup.RegistryLookup<Biome> biomeLookup;
    private final Holder<Biome> biome;

    public DepthOfMythBiomeSource(HolderLookup.RegistryLookup<Biome> biomeLookup, Holder<Biome> biome) {
        this.biomeLookup = biomeLookup;
        this.biome = biome;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        // The stored biome is not added to this stream, so if it carries the excluded tag it is
        // still returned by position queries but left out of the possible set.
        return this.biomeLookup.m_214062_()
                .filter(ref -> !ref.m_203656_(NOT_IN_DEPTH)).map(ref -> (Holder<Biome>) ref);
    }

    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        return this.biome;
    }
}
