package com.seltevan.mod.block;

import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;
import com.seltevan.mod.block.entity.SpinningWheelSite;
import com.seltevan.mod.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Spinning Wheel — a large block whose outline reaches well beyond its own cell.
 *
 * <p>The cells around the core are filled with {@link SpinningWheelPartBlock}s, each
 * pointing back to this core.</p>
 */
public class SpinningWheelBlock extends BaseEntityBlock {

    /** Horizontal facing, towards the player who placed it. */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /** Whether the wheel is lit. */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /** Light level when lit. */
    public static final int LIGHT_FULL = 14;

    /** Dim light level. */
    public static final int LIGHT_DIM = 4;

    /** Whether the player holds a Soul Hourglass in either hand. */
    public static boolean holdsWheelOfLife(Player player) {
        // Either hand counts, so the offhand works without swapping items.
        return player.m_21205_().m_150930_(ModItems.SOUL_HOURGLASS.get())
                || player.m_21206_().m_150930_(ModItems.SOUL_HOURGLASS.get());
    }

    // The wheel's outline in pixels, relative to the core cell.
    private static final VoxelShape SHAPE = Block.m_49796_(-11.2, 0.0, -7.6, 27.2, 97.2, 23.6);

    /** The wheel's outline shape. */
    public static VoxelShape outline() {
        return SHAPE;
    }

    /**
     * Every cell the wheel occupies, as offsets from its core — taken from the
     * {@linkplain #outline() outline} bounds, so the parts agree with the outline.
     */
    public static Iterable<Vec3i> footprint() {
        List<Vec3i> cells = new ArrayList<>();
        // The bounds are -1..1 on x, 0..6 on y and -1..1 on z: 3 x 7 x 3 = 63 cells. That means 62
        // parts plus the core.
        for (int dx = MIN_DX; dx <= MAX_DX; dx++) {
            for (int dy = 0; dy <= MAX_DY; dy++) {
                for (int dz = MIN_DZ; dz <= MAX_DZ; dz++) {
                    cells.add(new Vec3i(dx, dy, dz));
                }
            }
        }
        return cells;
    }

    // The outline's bounds divided by 16, in whole cells. `Math.floor`/`ceil` rather than
    // an int cast, which truncates towards zero and would be off by one for negatives.
    private static final int MIN_DX = (int) Math.floor(-0.7);
    /**
     * 27.2 / 16 = 1.7, ceil gives 2, and -1 makes it inclusive, so the last cell is 1. An exact
     * multiple of 16 does not reach into the next cell.
     */
    private static final int MAX_DX = (int) Math.ceil(1.7) - 1;
    /**
     * 97.2 / 16 = 6.075, so cells 0 through 6.
     */
    private static final int MAX_DY = (int) Math.ceil(6.075) - 1;
    /**
     * z: -7.6 / 16 = -0.475 rounds down to -1. The upper bound 23.6 / 16 = 1.475 gives a last cell
     * of 1.
     */
    private static final int MIN_DZ = (int) Math.floor(-0.475);
    private static final int MAX_DZ = (int) Math.ceil(1.475) - 1;

    /** The core for any cell of the wheel — the core itself, or one of its parts. */
    @Nullable
    public static BlockPos coreAt(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof SpinningWheelBlock) return pos;

        if (state.m_60734_() instanceof SpinningWheelPartBlock) {
            // A part only counts if its computed core still holds a wheel. A stale part returns
            // null.
            var core = SpinningWheelPartBlock.coreOf(pos, state);
            return level.m_8055_(core).m_60734_() instanceof SpinningWheelBlock
                    ? core : null;
        }
        return null;
    }

    /**
     * Whether the wheel fits with {@code core} as its core: every other cell of the
     * footprint must be replaceable or already a part.
     */
    public static boolean roomFor(LevelReader level, BlockPos core) {
        for (Vec3i offset : footprint()) {
            // The core's own cell is skipped, since it is the cell being placed.
            if (offset.m_123341_() == 0 && offset.m_123342_() == 0 && offset.m_123343_() == 0) continue;

            BlockPos pos = core.m_121955_(offset);
            BlockState state = level.m_8055_(pos);
            // Existing parts count as free.
            if (!state.m_247087_() && !(state.m_60734_() instanceof SpinningWheelPartBlock))
                return false;
        }
        return true;
    }

    public SpinningWheelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(LIT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LIT);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    /* The core collides as a plain full cube; the large outline is only for picking. */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83144_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The wheel is drawn by its block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SpinningWheelBlockEntity(pos, state);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.m_6807_(state, level, pos, oldState, moved);
        // A change from this same block, such as toggling LIT, does not claim the site or rebuild
        // again. It only happens for a new wheel on the server.
        if (!(level instanceof ServerLevel server) || oldState.m_60713_(this)) return;

        // Claim the site, then fill in the parts.
        SpinningWheelSite.get(server).claim(server, pos);

        build(server, pos);
    }

    /**
     * Fills the cells of the {@link #footprint()} around {@code core} with parts of this core.
     */
    private static void build(ServerLevel level, BlockPos core) {
        BlockState part = ModBlocks.SPINNING_WHEEL_PART.get().m_49966_();

        for (Vec3i offset : footprint()) {
            if (offset.m_123341_() == 0 && offset.m_123342_() == 0 && offset.m_123343_() == 0) continue;

            BlockPos pos = core.m_121955_(offset);
            BlockState there = level.m_8055_(pos);
            // Skip cells blocked by anything other than a replaceable block or a part.
            if (!there.m_247087_() && !(there.m_60734_() instanceof SpinningWheelPartBlock)) continue;

            // Keep water in cells that had it.
            boolean wet = there.m_60819_().m_76152_() == Fluids.f_76193_;
            // Flag 2 sends the change to clients without neighbour updates.
            level.m_7731_(pos, SpinningWheelPartBlock.withOffset(part, offset)
                    .m_61124_(SpinningWheelPartBlock.WATERLOGGED, wet), 2);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block actually changes to a different one.
        if (!state.m_60713_(newState.m_60734_()) && level instanceof ServerLevel server) {
            SpinningWheelSite.get(server).release(server, pos);
            clear(server, pos);
        }

        super.m_6810_(state, level, pos, newState, moved);
    }

    /**
     * Removes this core's parts, leaving water where a part was waterlogged and air elsewhere.
     */
    private static void clear(ServerLevel level, BlockPos core) {
        for (Vec3i offset : footprint()) {
            if (offset.m_123341_() == 0 && offset.m_123342_() == 0 && offset.m_123343_() == 0) continue;

            BlockPos pos = core.m_121955_(offset);
            BlockState there = level.m_8055_(pos);
            if (!(there.m_60734_() instanceof SpinningWheelPartBlock)) continue;

            // Only our own parts: a neighbouring wheel's parts may lie in this box.
            if (!SpinningWheelPartBlock.coreOf(pos, there).equals(core)) continue;

            // A waterlogged part leaves water behind, matching the water that build kept in that
            // cell.
            BlockState after = there.m_61143_(SpinningWheelPartBlock.WATERLOGGED)
                    ? Blocks.f_49990_.m_49966_()
                    : Blocks.f_50016_.m_49966_();
            level.m_7731_(pos, after, 2);
        }
    }
}
