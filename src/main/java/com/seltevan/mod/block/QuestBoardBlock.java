package com.seltevan.mod.block;

import com.seltevan.mod.menu.QuestBoardMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Quest Board — a wall-mounted {@value #WIDTH}x{@value #HEIGHT} multiblock.
 *
 * <p>The board is {@value #WIDTH} segments wide and {@value #HEIGHT} rows tall; the cell at
 * {@link #ANCHOR_SEGMENT} in the bottom row is the anchor, the block that was actually
 * placed. Right-clicking any cell opens the {@link QuestBoardMenu}.</p>
 */
public class QuestBoardBlock extends HorizontalDirectionalBlock {

    /**
     * The SEGMENT range must give exactly WIDTH values and ROW exactly HEIGHT values. The static
     * check below enforces this when the class loads.
     */
    public static final IntegerProperty SEGMENT = IntegerProperty.m_61631_("segment",
            0, 2);
    public static final IntegerProperty ROW = IntegerProperty.m_61631_("row", 0, 1);

    /** Cells along the face. */
    public static final int WIDTH = 3;
    /** Rows stacked into the board. */
    public static final int HEIGHT = 2;

    static {
        // This fails fast at class load if the property ranges and the board size drift apart.
        // Otherwise the placement loops would set values a property cannot hold.
        if (SEGMENT.m_6908_().size() != WIDTH || ROW.m_6908_().size() != HEIGHT) {
            throw new IllegalStateException("QuestBoardBlock: SEGMENT/ROW ranges do not match " + WIDTH + "x" + HEIGHT);
        }
    }

    // A thin 2-pixel slab on the side of the cell opposite the facing, one per facing.
    private static final VoxelShape NORTH = Block.m_49796_(0, 0, 14, 16, 16, 16);
    /**
     * Each slab sits on the side facing away from the viewer. NORTH-facing puts it at z 14..16,
     * SOUTH-facing at z 0..2. The east and west shapes mirror this on x.
     */
    private static final VoxelShape SOUTH = Block.m_49796_(0, 0, 0, 16, 16, 2);
    private static final VoxelShape EAST = Block.m_49796_(0, 0, 0, 2, 16, 16);
    private static final VoxelShape WEST = Block.m_49796_(14, 0, 0, 16, 16, 16);

    /** The segment of the anchor cell. */
    public static final int ANCHOR_SEGMENT = 1;

    public QuestBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(SEGMENT, 0)
                .m_61124_(ROW, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, SEGMENT, ROW);
    }

    /** A thin slab on the back of the cell, opposite the way the board faces. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        Direction facing = state.m_61143_(f_54117_);
        if (facing == Direction.SOUTH) return SOUTH;
        if (facing == Direction.EAST) return EAST;
        if (facing == Direction.WEST) return WEST;
        // NORTH also catches any facing not listed. The facing property only allows horizontal
        // values, so this case is plain NORTH.
        return NORTH;
    }

    /**
     * The direction the segments run — to the right of a viewer looking at the board's front.
     */
    public static Direction runsToward(Direction facing) {
        // Segments run toward the counter-clockwise turn of the facing. For a board facing north,
        // that is west.
        return facing.m_122428_();
    }

    /**
     * Where the cell at {@code segment} (along {@link #runsToward}) and {@code row} sits when
     * the anchor occupies {@code anchor} (the {@code SEGMENT == ANCHOR_SEGMENT}, {@code ROW == 0}
     * cell of the board).
     */
    public static BlockPos partPos(BlockPos anchor, Direction facing, int segment, int row) {
        // The anchor is segment 1. Segment 0 lies one step against runsToward, and segment 2 one
        // step along it. Row r is r blocks up. For example, segment 2, row 1 facing north is
        // anchor + 1 west + 1 up.
        return anchor.m_5484_(runsToward(facing), segment - ANCHOR_SEGMENT).m_6630_(row);
    }

    /** The anchor cell of the board that the cell at {@code pos} belongs to. */
    public static BlockPos anchorOf(BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(f_54117_);
        // This is the inverse of partPos. From segment s, row r, step (ANCHOR_SEGMENT - s) along
        // runsToward and r down. From segment 0, row 1, that is one step along runsToward and one
        // down.
        return pos.m_5484_(runsToward(facing), ANCHOR_SEGMENT - state.m_61143_(SEGMENT))
                .m_6625_(state.m_61143_(ROW));
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Hang on the clicked face if it is a side; otherwise face the player.
        Direction clicked = ctx.m_43719_();
        // A top or bottom face click gives a vertical direction. The board instead faces back
        // toward the player, so it always gets a horizontal facing.
        Direction facing = clicked.m_122434_().m_122479_() ? clicked : ctx.m_8125_().m_122424_();
        BlockPos anchor = ctx.m_8083_();
        Level level = ctx.m_43725_();

        // The board is placed whole or not at all.
        for (int row = 0; row < HEIGHT; row++) {
            for (int segment = 0; segment < WIDTH; segment++) {
                BlockPos at = partPos(anchor, facing, segment, row);
                // The anchor cell is skipped because the placement itself already checks that the
                // clicked cell is replaceable.
                if (at.equals(anchor)) continue; // the anchor is the clicked block

                // Any blocked cell rejects the whole placement. The board is never left partly
                // built.
                if (!level.m_8055_(at).m_247087_()) return null;
                // Every cell must lie inside the world border.
                if (!level.m_6857_().m_61937_(at)) return null;
            }
        }
        return m_49966_()
                .m_61124_(f_54117_, facing)
                .m_61124_(SEGMENT, ANCHOR_SEGMENT)
                .m_61124_(ROW, 0);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Parts are set only on the server. The client receives them as ordinary block updates.
        if (level.m_5776_()) return;

        Direction facing = state.m_61143_(f_54117_);
        for (int row = 0; row < HEIGHT; row++) {
            for (int segment = 0; segment < WIDTH; segment++) {
                if (segment == ANCHOR_SEGMENT && row == 0) continue; // the anchor is the placed block
                // Flag 3 sends each part to clients and updates its neighbours. Each part copies
                // the anchor's facing, so the facing match in m_5707_ and m_7417_ holds.
                level.m_7731_(partPos(pos, facing, segment, row),
                        state.m_61124_(SEGMENT, segment).m_61124_(ROW, row), 3);
            }
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking any one cell takes the whole board down.
        if (!level.m_5776_()) {
            BlockPos anchor = anchorOf(pos, state);
            Direction facing = state.m_61143_(f_54117_);

            for (int row = 0; row < HEIGHT; row++) {
                for (int segment = 0; segment < WIDTH; segment++) {
                    BlockPos at = partPos(anchor, facing, segment, row);
                    // The clicked cell is left to the normal break below. That cell alone gets the
                    // usual drop and effects.
                    if (at.equals(pos)) continue; // this cell is being broken already

                    BlockState other = level.m_8055_(at);
                    // Match the facing too, so a cell of a different board is left alone.
                    if (other.m_60734_() == this && other.m_61143_(f_54117_) == facing) {
                        // Other cells are replaced with air directly, so no drops come from them.
                        // Each set notifies neighbours but skips shape updates, so the clicked
                        // cell is not cleared before its normal break.
                        level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3 | 16);
                    }
                }
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            QuestBoardMenu.open(sp);
        }
        // This returns SUCCESS on the client and CONSUME on the server, so the menu opens once and
        // the hand swings only on the client.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        BlockPos anchor = anchorOf(pos, state);
        BlockState anchorState = level.m_8055_(anchor);

        // A part whose anchor is gone turns to air; the anchor itself stays.
        boolean anchorIntact = anchorState.m_60734_() == this
                && anchorState.m_61143_(SEGMENT) == ANCHOR_SEGMENT
                && anchorState.m_61143_(ROW) == 0
                && anchorState.m_61143_(f_54117_) == state.m_61143_(f_54117_);

        // The anchor itself never turns to air here. A part turns to air once its computed anchor
        // cell no longer holds a matching anchor with the same facing. Removing the anchor
        // therefore clears the parts one by one as updates spread.
        return anchorIntact || (state.m_61143_(SEGMENT) == ANCHOR_SEGMENT && state.m_61143_(ROW) == 0)
                ? super.m_7417_(state, dir, neighbour, level, pos, neighbourPos)
                : Blocks.f_50016_.m_49966_();
    }
}
