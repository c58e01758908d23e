package com.seltevan.mod.guiding;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * The Guiding Ones' camp, a generated structure, and helpers to locate its centre and
 * footprint.
 */
public final class GuidingCamp {

    private GuidingCamp() {}

    /** The structure's resource key. */
    public static final ResourceKey<Structure> STRUCTURE = ResourceKey.m_135785_(
            Registries.f_256944_, new ResourceLocation("seltevan", "guiding_camp"));

    /** Footprint edge in blocks. */
    public static final int SIZE = 180;
    /** Edge of one template tile. */
    public static final int TILE = 45;
    /** Camp centre relative to the structure's minimum corner. */
    public static final int CENTRE_X = 90;
    /**
     * With CENTRE_X/CENTRE_Z, the centre of a 180-block footprint sits at its midpoint: 180 / 2 =
     * 90.
     */
    public static final int GROUND_Y = 9; // ground level
    public static final int CENTRE_Z = 90;

    /** Horizontal half-extents of the footprint around the centre. */
    public static final int CLEAR_X = 30; // |x - centre x| must be <= this
    /**
     * Half-extents are measured from the middle of the centre block, x + 0.5 and z + 0.5.
     */
    public static final int CLEAR_Z = 32; // |z - centre z| must be <= this

    /** Stage spot relative to the camp centre, where players in the camp are moved on arrival. */
    public static final int STAGE_X = 5;
    public static final int STAGE_Y = 2;              // feet
    /**
     * The stage spot is 37 blocks out along z, outside the CLEAR_Z footprint of 32, so moved
     * players land out of the camp area.
     */
    public static final int STAGE_Z = 37;

    /** Facing yaw of the camp. */
    public static final float FACING_YAW = 0f;

    /**
     * World position of the centre of the camp containing {@code pos}, or null when
     * {@code pos} is not inside a camp.
     */
    @Nullable
    public static BlockPos centreAt(ServerLevel level, BlockPos pos) {
        Structure structure = level.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_6246_(STRUCTURE);
        // The structure is missing if it is not registered for this world.
        if (structure == null) return null;

        StructureStart start = level.m_215010_().m_220524_(pos, structure);
        // Positions outside any camp give an invalid start.
        if (!start.m_73603_()) return null;

        BoundingBox box = start.m_73601_();
        // The centre is rebuilt from the box's minimum corner, the same offsets
        // GuidingCampStructure uses when it places the corner.
        return new BlockPos(box.m_162395_() + CENTRE_X, box.m_162396_() + GROUND_Y, box.m_162398_() + CENTRE_Z);
    }

    /**
     * Whether the point lies in the camp footprint: within the horizontal half-extents,
     * and from 4 blocks below to 80 blocks above the centre.
     */
    public static boolean inFootprint(BlockPos centre, double x, double y, double z) {
        // The vertical range runs from centre y - 4 to centre y + 80, inclusive.
        return Math.abs(x - (centre.m_123341_() + 0.5)) <= CLEAR_X
                && Math.abs(z - (centre.m_123343_() + 0.5)) <= CLEAR_Z
                && y >= centre.m_123342_() - 4 && y <= centre.m_123342_() + 80;
    }
}
