package com.seltevan.mod.stormmod;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.StormLiftPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The Storm lifts structures near players, block by block, top first.
 *
 * A structure is found from a {@code #seltevan:storm_structure_seed} block at
 * the surface and flooded through connected {@code #seltevan:storm_liftable}
 * blocks, up to the configured maximum size.
 *
 * Everything taken is recorded in {@link StormMod.StormData} and placed back
 * once the Storm is no longer active.
 */
public final class StormLiftManager {

    private StormLiftManager() {}

    /** Blocks that must never leave their place, whatever their look. */
    private static final TagKey<Block> UNLIFTABLE =
            BlockTags.create(new ResourceLocation("seltevan", "storm_unliftable"));

    /** Blocks that may be lifted as part of a structure. */
    private static final TagKey<Block> LIFTABLE =
            BlockTags.create(new ResourceLocation("seltevan", "storm_liftable"));

    private static final TagKey<Block> STRUCTURE_SEED =
            BlockTags.create(new ResourceLocation("seltevan", "storm_structure_seed"));

    /** How far below the top layer of a mark a cluster may reach. */
    private static final int SURFACE_SLACK = 2;

    /** Largest number of blocks taken in one cluster. */
    private static final int MAX_CLUSTER = 12;

    /** How many random columns are tried when looking for a structure. */
    private static final int COLUMN_ATTEMPTS = 24;

    /** How far a structure flood may spread from its seed on each axis. */
    private static final int MAX_STRUCTURE_SPAN = 48;

    /** Lifted blocks put back per tick once the Storm has passed. */
    private static final int RESTORE_PER_TICK = 200;

    /** A block taken by the Storm and the place it was taken from. */
    public record LiftedBlock(BlockPos pos, BlockState state) {}

    /**
     * One marked structure: its liftable blocks, keyed by altitude so the
     * Storm strips it top-first.
     */
    private static final class Mark {

        /**
         * Blocks of the mark grouped by Y; the highest key is always the next layer to strip, and
         * a layer is dropped once it empties so lastKey never yields an empty set.
         */
        private final TreeMap<Integer, Set<BlockPos>> layers = new TreeMap<>();
        private int size;

        void add(BlockPos pos) {
            // Positions are stored immutable, so a mutable position passed in cannot change a set
            // member later; size counts only blocks newly added, so duplicates are ignored.
            if (layers.computeIfAbsent(pos.m_123342_(), y -> new HashSet<>()).add(pos.m_7949_())) {
                size++;
            }
        }

        void remove(BlockPos pos) {
            Set<BlockPos> layer = layers.get(pos.m_123342_());
            // Removing a block that is not in the mark is a no-op and leaves size unchanged.
            if (layer == null || !layer.remove(pos)) return;
            size--;
            if (layer.isEmpty()) layers.remove(pos.m_123342_());
        }

        boolean contains(BlockPos pos) {
            Set<BlockPos> layer = layers.get(pos.m_123342_());
            return layer != null && layer.contains(pos);
        }

        boolean isEmpty() { return layers.isEmpty(); }

        int size() { return size; }

        /** The highest remaining blocks: where the Storm bites next. */
        int topY() { return layers.lastKey(); }

        Set<BlockPos> topLayer() { return layers.lastEntry().getValue(); }
    }

    /**
     * Shared by every level that calls tickLift; marks persist between ticks and are cleared when
     * the Storm ends.
     */
    private static final List<Mark> MARKS = new ArrayList<>();

    /**
     * Tops the marked structures near players up to the phase's quota, then
     * peels clusters off the top of each mark.
     */
    public static void tickLift(ServerLevel level, StormMod.StormData data, int phase) {
        if (!level.m_46469_().m_46207_(ModGameRules.STORM_LIFT)) return;
        // Once the pending lifts reach the configured cap, no new marks are made and nothing more
        // is peeled until blocks are restored.
        if (data.pendingLiftCount() >= SelteVanCommonConfig.STORM_LIFT_MAX_BLOCKS.get()) return;
        if (level.m_6907_().isEmpty()) return; // nobody to lift structures around

        RandomSource rng = level.m_213780_();
        int radius = SelteVanCommonConfig.STORM_LIFT_NEAR_RADIUS.get();

        // Grow the marked set to the phase's quota around a random player; marks
        // with no player near are dropped.
        int wanted = Math.max(0, phase * SelteVanCommonConfig.STORM_LIFT_STRUCTURES_PER_PHASE.get());
        MARKS.removeIf(Mark::isEmpty);
        // A mark is kept while any player is within the lift radius plus 48 blocks of one of its
        // top blocks, the same reach used for the lift packets.
        MARKS.removeIf(m -> !anyPlayerNear(level, m, radius));
        while (MARKS.size() < wanted) {
            Mark m = markStructure(level, level.m_6907_()
                    .get(rng.m_188503_(level.m_6907_().size())).m_20183_(), radius, rng);
            // One failed search ends the topping-up for this tick so a barren area does not loop
            // forever.
            if (m == null) break; // nothing worth lifting near the players
            MARKS.add(m);
        }

        // Peel the configured number of clusters off each mark, up to the lift cap.
        int clusters = Math.max(0, SelteVanCommonConfig.STORM_LIFT_CLUSTERS_PER_PHASE.get());
        for (Mark mark : MARKS) {
            for (int i = 0; i < clusters && !mark.isEmpty(); i++) {
                // The cap is checked before each cluster, so one cluster of up to MAX_CLUSTER
                // blocks may push the count past it.
                if (data.pendingLiftCount() >= SelteVanCommonConfig.STORM_LIFT_MAX_BLOCKS.get()) return;
                peel(level, data, mark, rng);
            }
        }
    }

    /** Forget every marked structure. */
    public static void clearMarks() {
        MARKS.clear();
    }

    private static boolean anyPlayerNear(ServerLevel level, Mark mark, int radius) {
        if (mark.isEmpty()) return false;
        // Distance is measured from one arbitrary top block rather than the whole structure.
        BlockPos any = mark.topLayer().iterator().next();
        double reach = radius + 48.0;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20183_().m_123331_(any) <= reach * reach) return true;
        }
        return false;
    }

    /** Mark one structure by flooding out from a seed block at the surface of a random column. */
    private static Mark markStructure(ServerLevel level, BlockPos around, int radius, RandomSource rng) {
        final int min = SelteVanCommonConfig.STORM_LIFT_MIN_STRUCTURE_BLOCKS.get();

        for (int attempt = 0; attempt < COLUMN_ATTEMPTS; attempt++) {
            // Uniform offset in [-radius, radius]; radius 16 gives 33 possible values per axis.
            int x = around.m_123341_() + rng.m_188503_(radius * 2 + 1) - radius;
            int z = around.m_123343_() + rng.m_188503_(radius * 2 + 1) - radius;
            // Sheltered chunks are skipped, and so are columns that are not loaded, so the search
            // never loads chunks.
            if (ChunkRevertState.isDoveSheltered(new ChunkPos(x >> 4, z >> 4))
                    || !level.m_46749_(new BlockPos(x, level.m_141937_(), z))) continue;

            // The heightmap gives the first free Y above the column, so one less is the surface
            // block itself.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            if (y < level.m_141937_()) continue;

            BlockPos seed = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(seed);
            if (!canLift(level, seed, state)
                    || !state.m_204336_(STRUCTURE_SEED)
                    || isMarked(seed)) continue;

            Mark m = floodStructure(level, seed);
            // Below the configured minimum the flood is thrown away and another column is tried.
            if (m.size() >= min) return m; // too small to count as a structure
        }
        return null;
    }

    /**
     * 3-D flood out from a seed, keeping every liftable block within
     * {@link #MAX_STRUCTURE_SPAN} of it, up to the configured maximum size.
     */
    private static Mark floodStructure(ServerLevel level, BlockPos seed) {
        final int max = SelteVanCommonConfig.STORM_LIFT_MAX_STRUCTURE_BLOCKS.get();
        final int span = MAX_STRUCTURE_SPAN;

        Mark mark = new Mark();
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed);
        seen.add(seed);
        // Growth stops at the configured maximum size even if liftable neighbours remain, so a
        // large building may be marked only in part.
        while (!queue.isEmpty() && mark.size() < max) {
            BlockPos pos = queue.poll();
            // Positions outside the span box are dropped without spreading further, which bounds
            // the flood to a cube of side 97 around the seed.
            if (Math.abs(pos.m_123341_() - seed.m_123341_()) > span
                    || Math.abs(pos.m_123343_() - seed.m_123343_()) > span
                    || Math.abs(pos.m_123342_() - seed.m_123342_()) > span) continue;

            BlockState state = level.m_8055_(pos);
            if (!canLift(level, pos, state) || !state.m_204336_(LIFTABLE)
                    || ChunkRevertState.isDoveSheltered(new ChunkPos(pos))
                    || isMarked(pos)) continue;

            mark.add(pos);
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.m_121945_(dir);
                // The seen set is filled at enqueue time, so each position is queued at most once
                // even when several neighbours reach it.
                if (seen.add(next)) queue.add(next);
            }
        }
        return mark;
    }

    /** Don't mark the same stone twice when neighbouring structures flood together. */
    private static boolean isMarked(BlockPos pos) {
        for (Mark mark : MARKS) {
            if (mark.contains(pos)) return true;
        }
        return false;
    }

    /**
     * Take one cluster off the mark's top layer: record it, remove the blocks
     * and tell nearby players to show them rising.
     */
    private static void peel(ServerLevel level, StormMod.StormData data, Mark mark, RandomSource rng) {
        if (mark.isEmpty()) return;
        final int topY = mark.topY();

        // Start on a random block of the top layer.
        Set<BlockPos> layer = mark.topLayer();
        // Picks a uniformly random start from the top layer; a HashSet has no order to rely on.
        BlockPos start = layer.stream().skip(rng.m_188503_(layer.size())).findFirst().orElse(null);
        if (start == null) return;

        // Cluster size is uniform in 1 to MAX_CLUSTER.
        List<BlockPos> cluster = collectFromMark(mark, start, 1 + rng.m_188503_(MAX_CLUSTER), topY);
        if (cluster.isEmpty()) return;

        // Capture states first: they are recorded and sent to the clients.
        List<BlockState> states = new ArrayList<>(cluster.size());
        // States are read before any block is set to air, since afterwards every position would
        // read as air.
        for (BlockPos pos : cluster) states.add(level.m_8055_(pos));
        for (int i = 0; i < cluster.size(); i++) {
            data.recordLift(cluster.get(i), states.get(i));
        }
        for (BlockPos pos : cluster) {
            // Flag 2 sends the change to clients without neighbour updates.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            mark.remove(pos);
        }

        // The first block of the cluster serves both as the packet origin and as the centre of the
        // send radius.
        ModNetwork.sendToNear(level, cluster.get(0),
                SelteVanCommonConfig.STORM_LIFT_NEAR_RADIUS.get() + 48.0,
                new StormLiftPacket(cluster.get(0), cluster, states, rng.m_188505_()));
    }

    /**
     * Connected cluster of marked blocks no more than {@link #SURFACE_SLACK}
     * below the top layer, at most {@code maxSize} blocks.
     */
    private static List<BlockPos> collectFromMark(Mark mark, BlockPos start, int maxSize, int topY) {
        List<BlockPos> found = new ArrayList<>(maxSize);
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);

        while (!queue.isEmpty() && found.size() < maxSize) {
            BlockPos pos = queue.poll();
            // Blocks no longer in the mark or more than SURFACE_SLACK below the top layer stop the
            // spread; with topY 70 nothing under Y 68 is taken.
            if (!mark.contains(pos) || pos.m_123342_() < topY - SURFACE_SLACK) continue;
            found.add(pos);
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.m_121945_(dir);
                if (seen.add(next)) queue.add(next);
            }
        }
        return found;
    }

    /**
     * Whether the Storm may take this block: not air, no fluid, no block
     * entity, not tagged unliftable and not unbreakable.
     */
    private static boolean canLift(LevelReader level, BlockPos pos, BlockState state) {
        if (state.m_60795_()) return false;
        // Waterlogged blocks count as carrying a fluid and stay too.
        if (!state.m_60819_().m_76178_()) return false; // water/lava stay down where they belong
        if (state.m_155947_()) return false;             // blocks with block entities stay
        if (state.m_204336_(UNLIFTABLE)) return false;
        // Unbreakable blocks report a negative destroy speed.
        return state.m_60800_(level, pos) >= 0.0F;       // unbreakable blocks stay
    }

    // =========================================================================
    //  The storm passes: everything owed is paid back
    // =========================================================================

    /**
     * Called every tick; once the Storm is no longer active, puts up to
     * {@link #RESTORE_PER_TICK} lifted blocks back.
     */
    public static void tickRestore(ServerLevel level, StormMod.StormData data) {
        if (data.isStormActive()) return;
        // Marks are dropped as soon as the Storm ends, so a later Storm starts fresh.
        if (!MARKS.isEmpty()) MARKS.clear();
        if (!data.hasPendingLifts()) return;

        int budget = RESTORE_PER_TICK;
        while (budget-- > 0 && data.hasPendingLifts()) {
            // Lifts come back newest first, so lower blocks taken earlier are restored after the
            // blocks above them, in the order they were taken.
            LiftedBlock lifted = data.pollLastLift();
            if (lifted == null) break;
            if (!restore(level, lifted)) {
                // A blocked spot goes back in the queue; it still uses budget, so a single blocked
                // spot cannot stall a tick forever.
                data.requeueLift(lifted); // something is standing in the spot — try again later
            }
        }

        if (!data.hasPendingLifts()) {
            SelteVanMod.LOGGER.info("[SelteVan] The Storm has returned everything it took.");
        }
    }

    private static boolean restore(ServerLevel level, LiftedBlock lifted) {
        BlockPos pos = lifted.pos();
        // Loads the chunk so restoring works even with no player near.
        level.m_46865_(pos);
        // A spot already filled by something else keeps its new block; the lifted one is
        // discarded.
        if (!level.m_8055_(pos).m_60795_()) return true; // the spot is already filled — give it up
        // Spectators and dead entities do not block a restore; any other entity in the block's
        // space does.
        if (!level.m_6249_(null, new AABB(pos), e -> !e.m_5833_() && e.m_6084_()).isEmpty()) return false;
        level.m_7731_(pos, lifted.state(), 2);
        return true;
    }
}
