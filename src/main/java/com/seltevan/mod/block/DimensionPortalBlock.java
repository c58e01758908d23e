package com.seltevan.mod.block;

import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.event.IslandControlData;
import com.seltevan.mod.event.ModEvents;
import com.seltevan.mod.event.VisitorLogData;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.network.SuitcaseFxPacket;
import com.seltevan.mod.util.IslandArrival;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Pocket Suitcase block.
 *
 * With the lid open, right-clicking the top face sends the player into the
 * island dimension, unless the Computer Suitcase's portal lock is on.
 * Right-clicking it while shut only rattles it and shows a
 * hint; while shut, a player allowed to build and interact here picks it back
 * up into their inventory instead (configurable). Sneak-right-click with
 * an empty hand opens or shuts the lid.
 *
 * Inside the island dimension the suitcase does not send anyone anywhere.
 */
public class DimensionPortalBlock extends Block {
    /**
     * The island dimension key; entering is refused while already in this dimension.
     */
    public static final ResourceKey<Level> ISLAND_DIM =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("seltevan", "island_dim"));

    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /* Shapes for the north-facing suitcase; the other facings are the same
     * shapes turned about the vertical axis. The open shape is the lower
     * shell plus the raised lid at the back. */
    private static final VoxelShape SHUT_N = m_49796_(1.0D, 0.0D, 1.2D, 15.0D, 4.5D, 13.05D);
    private static final VoxelShape SHELL_N = m_49796_(1.0D, 0.0D, 1.2D, 15.0D, 3.2D, 13.05D);
    private static final VoxelShape LID_N = m_49796_(1.0D, 2.66D, 12.77D, 15.0D, 12.56D, 16.0D);
    /**
     * The open shape unites the shell with the raised lid, so the lid blocks movement at the back.
     */
    private static final VoxelShape OPEN_N = Shapes.m_83110_(SHELL_N, LID_N);

    /**
     * Tables are built once at class load, so shape lookup costs one map get.
     */
    private static final Map<Direction, VoxelShape> SHUT_BY_FACING = turned(SHUT_N);
    private static final Map<Direction, VoxelShape> OPEN_BY_FACING = turned(OPEN_N);

    private static Map<Direction, VoxelShape> turned(VoxelShape north) {
        Map<Direction, VoxelShape> out = new EnumMap<>(Direction.class);
        out.put(Direction.NORTH, north);
        out.put(Direction.EAST, spin(north, 90));
        out.put(Direction.SOUTH, spin(north, 180));
        out.put(Direction.WEST, spin(north, 270));
        return out;
    }

    private static VoxelShape spin(VoxelShape shape, int degrees) {
        // A one-element array lets the lambda below accumulate the union.
        VoxelShape[] out = {Shapes.m_83040_()};
        shape.m_83286_((minX, minY, minZ, maxX, maxY, maxZ) -> {
            /* Each 90deg turn maps (x,z) to (1-z, x); the min and max corners
             * are recomputed so that min stays below max. */
            double nx0 = minX, nz0 = minZ, nx1 = maxX, nz1 = maxZ;
            // Only whole quarter turns apply; for example 270 degrees runs the loop three times.
            for (int t = 0; t < degrees / 90; t++) {
                // The new min x comes from the old max z, since 1-z reverses order; for example a
                // box z 0.1..0.8 becomes x 0.2..0.9.
                double ax0 = 1.0 - nz1, az0 = nx0;
                double ax1 = 1.0 - nz0, az1 = nx1;
                nx0 = ax0; nz0 = az0; nx1 = ax1; nz1 = az1;
            }
            // Each source box is turned separately and joined, so unions like the open shape keep
            // their pieces.
            out[0] = Shapes.m_83110_(out[0], Shapes.m_83048_(nx0, minY, nz0, nx1, maxY, nz1));
        });
        return out[0];
    }

    /* Break-speed multiplier applied while the lid is open. */
    private static final float OPEN_BREAK_FACTOR = 0.5F;

    public DimensionPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every suitcase starts shut and facing north until placement sets its facing.
        m_49959_(f_49792_.m_61090_().m_61124_(OPEN, false).m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(OPEN, FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_()
                .m_61124_(FACING, ctx.m_8125_().m_122424_())
                .m_61124_(OPEN, false);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        Map<Direction, VoxelShape> table = state.m_61143_(OPEN) ? OPEN_BY_FACING : SHUT_BY_FACING;
        VoxelShape shape = table.get(state.m_61143_(FACING));
        /* Fall back to the north shape for any facing missing from the table. */
        return shape != null ? shape : table.get(Direction.NORTH);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float base = super.m_5880_(state, player, level, pos);
        // With the lid open, the destroy progress per tick is halved, so it breaks more slowly.
        return state.m_61143_(OPEN) ? base * OPEN_BREAK_FACTOR : base;
    }

    /** Flips the lid, plays its sounds and effects; returns whether it is now open. */
    public static boolean toggleLid(ServerLevel level, BlockPos pos, BlockState state) {
        boolean nowOpen = !state.m_61143_(OPEN);
        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(pos, state.m_61124_(OPEN, nowOpen), 3);
        level.m_5594_(null, pos, nowOpen ? SoundEvents.f_11749_ : SoundEvents.f_11747_,
                SoundSource.BLOCKS, 0.6F, nowOpen ? 1.15F : 0.9F);
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.5F, nowOpen ? 1.4F : 0.7F);
        /* Effect id 0 for opening, 1 for closing. */
        SuitcaseFxPacket.send(level,
                nowOpen ? (byte) 0 : (byte) 1,
                Vec3.m_82539_(pos), 1.0F);
        return nowOpen;
    }

    /**
     * Removes the suitcase and gives it back to the player as an item,
     * dropping it if the inventory is full.
     */
    private static void pickUp(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // The block is removed first so the item given back is the only copy left.
        level.m_7471_(pos, false);
        ItemStack stack = new ItemStack(ModItems.DIMENSION_PORTAL_ITEM.get());
        // If the inventory cannot take the stack, it is dropped at the player instead.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        level.m_5594_(null, pos, SoundEvents.f_11678_, SoundSource.BLOCKS, 0.9F, 0.9F);
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.5F, 1.6F);
        /* Effect id 2 for the pickup. */
        SuitcaseFxPacket.send(level,
                (byte) 2, Vec3.m_82539_(pos), 1.0F);
    }

    /* Always drops exactly one of its own item, whatever the loot parameters. */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        List<ItemStack> drops = new ArrayList<>();
        // One copy of the block's own item, independent of tool or enchantments.
        drops.add(new ItemStack(this.m_5456_(), 1));
        return drops;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;

        // Sneaking only opens or shuts the lid (with an empty hand), so it never picks up, hints or teleports.
        if (player.m_36341_()) {
            if (player.m_21120_(hand).m_41619_()) toggleLid(serverLevel, pos, state);
            return InteractionResult.CONSUME;
        }

        /* Shut lid: pick the suitcase back up (configurable) if the player
         * may build and interact here. */
        if (!state.m_61143_(OPEN)
                && SelteVanCommonConfig.SUITCASE_PICKUP_WHEN_SHUT.get()
                && serverPlayer.m_36326_() && serverLevel.m_7966_(serverPlayer, pos)) {
            // Pickup needs the config flag, a shut lid, build permission and interaction rights at
            // this position.
            pickUp(serverLevel, pos, serverPlayer);
            return InteractionResult.CONSUME;
        }

        if (!state.m_61143_(OPEN)) {
            /* Shut and not picked up: rattle and show a hint. */
            level.m_5594_(null, pos, SoundEvents.f_11748_, SoundSource.BLOCKS, 0.4F, 1.4F);
            serverPlayer.m_5661_(Component.m_237115_("message.seltevan.pocket_suitcase.shut"), true);
            return InteractionResult.CONSUME;
        }

        /* Only a click on the top face of an open suitcase steps in. */
        if (hit.m_82434_() != Direction.UP) {
            // PASS lets clicks on other faces fall through to normal handling.
            return InteractionResult.PASS;
        }

        if (level.m_46472_().equals(ISLAND_DIM)) {
            /* Inside the island dimension the suitcase goes nowhere. */
            return InteractionResult.FAIL;
        }
        ServerLevel islandDim = serverLevel.m_7654_().m_129880_(ISLAND_DIM);
        if (islandDim == null) {
            player.m_213846_(Component.m_237113_("§c✗ Island dimension not found!"));
            // Without the loaded island level the player is told and nothing is recorded.
            return InteractionResult.FAIL;
        }
        // The Computer Suitcase's portal lock shuts this way in; nothing is recorded for a refused click.
        if (IslandControlData.get(serverLevel).isDimensionPortalLocked()) {
            serverPlayer.m_5661_(Component.m_237115_("message.seltevan.dimension_portal.locked"), true);
            return InteractionResult.FAIL;
        }

        ModEvents.PortalData portalData = ModEvents.PortalData.get(serverLevel);
        // The suitcase position is stored before leaving so the way back can find it.
        portalData.updatePosition(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        /* Remember which dimension the player entered from. */
        serverPlayer.getPersistentData().m_128359_("seltevan.portalSrcDim",
                serverLevel.m_46472_().m_135782_().toString());

        // The entry is logged in the island level's data, stamped with that level's game time.
        VisitorLogData.get(islandDim)
                .addEntry(serverPlayer.m_7755_().getString(), "ENTERED", islandDim.m_46468_());

        // The persistent source dimension is written before the move so it is present on arrival.
        serverPlayer.changeDimension(islandDim, IslandArrival.teleporter(serverPlayer, islandDim));
        // The island border is reset to centre 0,0 and size 1600 on each entry.
        islandDim.m_6857_().m_61949_(0.0D, 0.0D);
        islandDim.m_6857_().m_61917_(1600.0D);
        return InteractionResult.SUCCESS;
    }
}
