package com.seltevan.mod.guiding;

import com.mojang.serialization.Codec;
import com.seltevan.mod.world.DepthOfMythBiomeSource;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Assembles the camp at generation time as a 4x4 grid of template tiles centred on the
 * chunk (see {@link GuidingCampPiece}), only on dry, fairly level ground.
 */
public class GuidingCampStructure extends Structure {

    public static final Codec<GuidingCampStructure> CODEC =
            m_226607_(GuidingCampStructure::new);

    /** How far sampled ground may lie below / above the centre's ground. */
    private static final int MAX_BELOW = 6;
    private static final int MAX_ABOVE = 16;
    /** Spacing of the 3x3 ground samples around the centre. */
    private static final int SAMPLE = 60;
    public GuidingCampStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) {
        // Never generated with the Depth of Myth biome source.
        if (context.f_226623_() instanceof DepthOfMythBiomeSource) {
            return Optional.empty();
        }

        ChunkPos chunkPos = context.f_226628_();
        // Block coordinates at the chunk's middle, which become the camp centre.
        int cx = chunkPos.m_151390_();
        int cz = chunkPos.m_151393_();
        ChunkGenerator generator = context.f_226622_();
        int centreY = generator.m_223235_(cx, cz,
                Heightmap.Types.OCEAN_FLOOR_WG,
                context.f_226629_(), context.f_226624_());

        // Reject spots where any sample is under water or too far from the centre's height.
        for (int ox = -SAMPLE; ox <= SAMPLE; ox += SAMPLE) {
            for (int oz = -SAMPLE; oz <= SAMPLE; oz += SAMPLE) {
                int floorY = generator.m_223235_(cx + ox, cz + oz,
                        Heightmap.Types.OCEAN_FLOOR_WG,
                        context.f_226629_(), context.f_226624_());
                int surfaceY = generator.m_223235_(cx + ox, cz + oz,
                        Heightmap.Types.WORLD_SURFACE_WG,
                        context.f_226629_(), context.f_226624_());

                // The world surface above the ocean floor means water or another fluid lies at
                // that sample.
                if (surfaceY > floorY)
                    return Optional.empty();
                // With SAMPLE 60, the 3x3 grid reaches ±60 blocks, inside the 90-block half-width;
                // the allowed band is centreY - 6 to centreY + 16.
                if (floorY < centreY - MAX_BELOW
                        || floorY > centreY + MAX_ABOVE)
                    return Optional.empty();
            }
        }

        // The corner is placed 8 below the sampled ground, so the centre ends up at centreY - 8 +
        // 9 = centreY + 1.
        BlockPos corner = new BlockPos(cx - GuidingCamp.CENTRE_X, centreY - 8,
                cz - GuidingCamp.CENTRE_Z);
        // The stub sits at the camp centre, on its ground level.
        BlockPos guide = corner.m_7918_(GuidingCamp.CENTRE_X,
                GuidingCamp.GROUND_Y, GuidingCamp.CENTRE_Z);

        return Optional.of(new Structure.GenerationStub(guide, builder -> {
            // 4 tiles of 45 blocks give the 180-block edge in GuidingCamp.SIZE.
            int n = 4;
            for (int x2 = 0; x2 < n; x2++)
                for (int z2 = 0; z2 < n; z2++)
                    builder.m_142679_(new GuidingCampPiece(context.f_226625_(),
                            tile(x2, z2),
                            corner.m_7918_(x2 * GuidingCamp.TILE, 0, z2 * GuidingCamp.TILE)));
        }));
    }

    static ResourceLocation tile(int x2, int z2) {
        return new ResourceLocation("seltevan",
                "guiding_camp/tile_" + x2 + "_" + z2);
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.GUIDING_CAMP.get();
    }
}
