// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public abstract class BiomeSource {
    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() { }

    protected abstract Codec<? extends BiomeSource> m_5820_();

    protected abstract Stream<Holder<Biome>> m_274359_();

    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
