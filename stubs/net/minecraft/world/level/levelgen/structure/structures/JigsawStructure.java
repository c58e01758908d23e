// Plain stand-in for Minecraft (common side): the minecraft:jigsaw structure type, which the mod's data names.
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

/** Starts at the chunk's corner, on the heightmap when the data projects it; the template pools are not assembled,
 *  so a start holds one piece, the start pool's element, covering its chunk. */
public final class JigsawStructure extends Structure {
    public static final Codec<JigsawStructure> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<JigsawStructure, T>> decode(DynamicOps<T> ops, T in) {
            // Only an absolute start_height is read, and other forms give 0; Minecraft's codec
            // accepts any height provider and also reads size and max_distance_from_center, which
            // this ignores.
            int height = ops.get(in, "start_height").flatMap(h -> ops.get(h, "absolute")).flatMap(ops::getNumberValue)
                    .result().map(Number::intValue).orElse(0);
            Heightmap.Types project = ops.get(in, "project_start_to_heightmap").flatMap(ops::getStringValue)
                    .result().map(Heightmap.Types::valueOf).orElse(null);
            return Codec.STRING.fieldOf("start_pool").decode(ops, in).map(pool ->
                    Pair.of(new JigsawStructure(new ResourceLocation(pool), height, project), in));
        }
    };
    public static final StructureType<JigsawStructure> TYPE = BuiltInRegistries.<StructureType<?>>registry(Registries.f_256938_)
            .register(new ResourceLocation("jigsaw"), () -> CODEC);

    private final ResourceLocation startPool;
    private final int startHeight;
    private final Heightmap.Types project;

    private JigsawStructure(ResourceLocation startPool, int startHeight, Heightmap.Types project) {
        super(new StructureSettings());
        this.startPool = startPool;
        this.startHeight = startHeight;
        this.project = project;
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        ChunkPos c = context.f_226628_();
        int x = c.m_45604_(), z = c.m_45605_();
        // the first free height above the ground, as the game projects the start
        int y = startHeight + (project == null ? 0
                : context.f_226622_().m_223235_(x, z, project, context.f_226629_(), context.f_226624_()) + 1);
        // Minecraft projects the start at the start piece's centre and sizes the piece from its
        // rotated template; here the chunk corner is used, with a one-block-tall 16 by 16 box.
        BoundingBox box = new BoundingBox(x, y, z, x + 15, y, z + 15);
        return Optional.of(new GenerationStub(new BlockPos(x, y, z),
                builder -> builder.m_142679_(new PoolElementStructurePiece(new StructurePoolElement(startPool), box))));
    }

    @Override
    public StructureType<?> m_213658_() { return TYPE; }
}
