// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    private final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return new Codec<S>() {
            @Override
            public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<S, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
                // Reads nothing from the input: every decode gives empty settings and returns the
                // whole input as the remainder, unlike Minecraft, whose codec parses the settings
                // fields.
                return com.mojang.serialization.DataResult.success(com.mojang.datafixers.util.Pair.of(factory.apply(new StructureSettings()), input));
            }
        };
    }

    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    public record StructureSettings() { }

    public record GenerationContext(net.minecraft.core.RegistryAccess f_226621_, ChunkGenerator f_226622_, BiomeSource f_226623_,
                                    RandomState f_226624_, StructureTemplateManager f_226625_, long f_226627_, ChunkPos f_226628_,
                                    LevelHeightAccessor f_226629_) { }

    public record GenerationStub(BlockPos f_226675_, Consumer<StructurePiecesBuilder> generator) {
    }

    /** Where the structure would start here, if the biome there allows it. */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return m_214086_(context).filter(stub -> isValidBiome(stub, context));
    }

    /** The stand-in's settings hold no biome list: every biome is valid. */
    private static boolean isValidBiome(GenerationStub stub, GenerationContext context) { return true; }
}
