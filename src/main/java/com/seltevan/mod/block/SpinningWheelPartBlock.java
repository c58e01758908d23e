package com.seltevan.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.ticks.TickPriority;

/**
 * Invisible part block of the 3x3x7 spinning wheel.
 *
 * Each part stores its own (dx, dy, dz) offset from the core in its blockstate.
 * The horizontal offsets run from -1 to 1 and are stored shifted by {@link #BIAS}
 * (0..2); dy runs 0..6 and is stored as is. Methods below un-bias them into real offsets.
 *
 * Every part shows the whole wheel's outline and collides as a full block; breaking
 * a part breaks the core.
 */
public class SpinningWheelPartBlock extends Block implements SimpleWaterloggedBlock {

    /**
     * Property bounds fix the reachable offsets: horizontal stored 0..2 (real -1..1), vertical
     * 0..6, so a part can sit at most one block sideways and six above the core.
     */
    public static final IntegerProperty DX = IntegerProperty.m_61631_("dx", 0, 2);
    public static final IntegerProperty DY = IntegerProperty.m_61631_("dy", 0, 6);
    public static final IntegerProperty DZ = IntegerProperty.m_61631_("dz", 0, 2);
    /** Shift applied to dx and dz so the offsets -1..1 fit the 0..2 properties. */
    public static final int BIAS = 1;

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public SpinningWheelPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state decodes to offset (0,0,0), so an unconfigured part points at its own
        // position as the core.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(DX, BIAS).m_61124_(DY, 0).m_61124_(DZ, BIAS) // default = (0,0,0) = core
            .m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(DX, DY, DZ, WATERLOGGED);
    }

    /** Un-biased offset from the core carried by this part's blockstate. */
    public static Vec3i offsetOf(BlockState state) {
        // Example: stored (2,4,0) un-biases to (1,4,-1), one block east, four up and one block
        // north of the core.
        return new Vec3i(state.m_61143_(DX) - BIAS, state.m_61143_(DY), state.m_61143_(DZ) - BIAS);
    }

    /** Core position given the block this part was placed at and its blockstate. */
    public static BlockPos coreOf(BlockPos partPos, BlockState partState) {
        // Subtracting the offset inverts what was stored: a part at (10,64,10) with offset
        // (1,4,-1) has its core at (9,60,11).
        return partPos.m_121996_(offsetOf(partState));
    }

    /** Blockstate carrying the biased offset properties for a given dx/dy/dz offset. */
    public static BlockState withOffset(BlockState base, Vec3i offset) {
        // Offsets outside -1..1 horizontally or 0..6 vertically are out of the property ranges and
        // throw from the setter.
        return base
            .m_61124_(DX, offset.m_123341_() + BIAS)
            .m_61124_(DY, offset.m_123342_())
            .m_61124_(DZ, offset.m_123343_() + BIAS);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.m_61143_(WATERLOGGED)) {
            // Schedules water to keep flowing for a waterlogged part, as vanilla waterloggable
            // blocks do.
            level.m_186473_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level), TickPriority.NORMAL);
        }
        // Any neighbour change re-checks the core; once the core is gone the part turns into air,
        // which cascades through the other parts.
        if (!state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    // Light and skylight pass straight through the invisible part.
    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) { return 0; }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return true; }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Show & target the WHOLE wheel outline from every part, not just this part's
        // piece — spans the full 3x3x7 no matter which part is clicked.
        Vec3i off = offsetOf(state);
        // The wheel outline is expressed relative to the core, so it is shifted back by this
        // part's offset to line up in world space.
        return SpinningWheelBlock.outline().m_83216_(-off.m_123341_(), -off.m_123342_(), -off.m_123343_());
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Collision stays a plain full cube even though the outline covers the whole wheel.
        return Shapes.m_83144_();
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Breaking a part breaks the whole wheel via the core block.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            BlockPos core = coreOf(pos, state);
            // The core is checked first because it may already be gone when parts are removed as a
            // cascade from the core.
            if (level.m_8055_(core).m_60734_() instanceof SpinningWheelBlock) {
                // Destroying the core with drops gives exactly one wheel item, whichever part was
                // broken.
                level.m_46961_(core, true);
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Pathfinding treats parts as blocked for every computation type.
        return false;
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        // Middle-click yields the wheel item (not this invisible part).
        return new ItemStack(ModBlocks.SPINNING_WHEEL.get());
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // A part is valid only while its core is still a spinning wheel.
        return level.m_8055_(coreOf(pos, state)).m_60734_() instanceof SpinningWheelBlock;
    }
}
