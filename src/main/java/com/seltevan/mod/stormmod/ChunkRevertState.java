package com.seltevan.mod.stormmod;

import com.seltevan.mod.network.DoveSyncPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Process-wide revert state for chunk reversion: the cached revert epoch, the
 * protected and dove-sheltered chunk snapshots, per-chunk content epochs and the
 * chunks queued for a block-entity wipe.
 *
 * <p>A {@link #stamp}ed chunk records the revert epoch it was written with.
 * {@link #shouldRevert} reverts a stamped overworld chunk only while its stamp is
 * older than the current epoch and it is outside every protected chunk.
 *
 * <p>All sets and maps are concurrent, so they can be read and written from any thread.
 */
public final class ChunkRevertState {

    /** NBT stamp key written into reverted chunk data. */
    public static final String TAG_ROOT = "SelteVanRevert";
    private static final String TAG_EPOCH = "epoch";

    /** A chunk of one dimension: the same x/z in another dimension is another chunk. */
    private record ChunkKey(ResourceKey<Level> dimension, long chunk) {}

    /**
     * Chunks (dimension and vanilla-format key, {@link ChunkPos#m_45588_()}) queued for a
     * one-shot block-entity wipe; drained by {@link #consumeEntityWipe}.
     */
    private static final Set<ChunkKey> PENDING_ENTITY_WIPE = ConcurrentHashMap.newKeySet();

    private ChunkRevertState() {}

    public static void markRevertedForEntities(ResourceKey<Level> dimension, ChunkPos pos) {
        PENDING_ENTITY_WIPE.add(new ChunkKey(dimension, pos.m_45588_()));
    }

    /** The content epoch each chunk was last revealed/refilled with. */
    private static final Map<ChunkKey, Integer> CONTENT_EPOCH = new ConcurrentHashMap<>();

    /** Records the epoch whose content {@code pos} now renders (its reveal or refill epoch). */
    public static void rememberContentEpoch(ResourceKey<Level> dimension, ChunkPos pos, int epoch) {
        CONTENT_EPOCH.put(new ChunkKey(dimension, pos.m_45588_()), epoch);
    }

    /**
     * Returns the epoch {@code pos}'s content was last revealed/refilled with. A chunk
     * never seen reports the CURRENT epoch, not 0, so it is treated as fresh.
     */
    public static int contentEpochOf(ResourceKey<Level> dimension, ChunkPos pos) {
        // Falling back to the current epoch makes an unrecorded chunk compare equal to the live
        // epoch, so callers that test "content older than current" leave it alone.
        return CONTENT_EPOCH.getOrDefault(new ChunkKey(dimension, pos.m_45588_()), currentEpoch());
    }

    /** Forgets every recorded content epoch. */
    public static void clearContentEpochs() {
        CONTENT_EPOCH.clear();
    }

    /** Reads the stamped epoch from chunk NBT; {@code -1} if unstamped. */
    public static int stampedEpoch(CompoundTag chunkData) {
        if (chunkData == null || !chunkData.m_128441_(TAG_ROOT)) return -1;
        // A present root compound without an epoch entry reads as 0, which is older than any
        // positive epoch and so still reverts.
        return chunkData.m_128469_(TAG_ROOT).m_128451_(TAG_EPOCH);
    }

    /** Atomically returns and clears whether this chunk was queued for an entity wipe. */
    public static boolean consumeEntityWipe(ResourceKey<Level> dimension, ChunkPos pos) {
        // Set removal returns whether the key was present, so the check and clear happen in one
        // step and only the first caller after a mark sees true.
        return PENDING_ENTITY_WIPE.remove(new ChunkKey(dimension, pos.m_45588_()));
    }

    /** Cached current revert epoch. Refreshed by {@link #syncFromServer} and {@link #primeFromDisk}. */
    private static volatile int epochSnapshot = 0;

    /**
     * Snapshot of {@link WorldRevertData#protectedChunkKeys()} plus every chunk under
     * dove coverage. {@link #shouldRevert} skips these chunks.
     */
    private static final Set<Long> PROTECTED_SNAPSHOT = ConcurrentHashMap.newKeySet();

    /** Snapshot of chunks under PROTECTION DOVE array coverage. */
    private static final Set<Long> DOVE_SNAPSHOT = ConcurrentHashMap.newKeySet();

    /** @return the cached revert epoch (0 = never reverted). */
    public static int currentEpoch() {
        return epochSnapshot;
    }

    /**
     * Copies the epoch and protected chunks from {@link WorldRevertData} into the
     * cached snapshots, adds every dove array's coverage, then broadcasts the doves.
     * Does nothing without a server or overworld.
     */
    public static void syncFromServer(MinecraftServer server) {
        if (server == null || server.m_129783_() == null) return;
        WorldRevertData data = WorldRevertData.get(server);
        // The epoch is written before the protected set is rebuilt, so for a moment a reader can
        // see the new epoch with a partly filled protected set.
        epochSnapshot = data.getRevertEpoch();
        // Clear-then-refill is not atomic; a concurrent shouldRevert may briefly see an empty set
        // and revert a chunk that is about to become protected.
        PROTECTED_SNAPSHOT.clear();
        PROTECTED_SNAPSHOT.addAll(data.protectedChunkKeys());
        // Dove coverage counts as protected too.
        DOVE_SNAPSHOT.clear();
        for (DoveCoverage.Anchor anchor : doveAnchors(server)) {
            // The primary's position is the coverage centre; secondaries only widen the radius,
            // through radiusChunks.
            DoveCoverage.forEachCoveredChunk(anchor.pos(), anchor.radiusChunks(), c -> {
                PROTECTED_SNAPSHOT.add(c.m_45588_());
                DOVE_SNAPSHOT.add(c.m_45588_());
            });
        }
        broadcastDoves(server);
    }

    /** Sends the dove array list to every connected client, if any player is online. */
    public static void broadcastDoves(MinecraftServer server) {
        if (server == null || server.m_6846_() == null) return;
        // Skipping the send with no players online avoids building the anchor list for nobody.
        if (server.m_6846_().m_11314_().isEmpty()) return;
        ModNetwork.sendToAll(new DoveSyncPacket(doveAnchors(server)));
    }

    /**
     * Builds one {@link DoveCoverage.Anchor} per array: the primary, its array radius,
     * and every other member.
     */
    public static List<DoveCoverage.Anchor> doveAnchors(MinecraftServer server) {
        List<DoveCoverage.Anchor> out = new ArrayList<>();
        for (DoveArrays.Array array : DoveArrays.all(server)) {
            List<BlockPos> secondaries = new ArrayList<>();
            for (BlockPos member : array.members()) {
                // The primary is sent separately as the anchor position, so it is left out of the
                // secondaries.
                if (!member.equals(array.primary())) secondaries.add(member);
            }
            out.add(new DoveCoverage.Anchor(array.primary(), array.radiusChunks(), secondaries));
        }
        return out;
    }

    /** Whether a dove array currently covers this chunk. */
    public static boolean isDoveSheltered(ChunkPos pos) {
        return DOVE_SNAPSHOT.contains(pos.m_45588_());
    }

    /**
     * Seeds the epoch, protected chunks and dove coverage from values read from disk.
     * Anchors arrive without membership, so they are grouped the same way
     * {@link DoveArrays} groups live state.
     */
    public static void primeFromDisk(int epoch, long[] protectedKeys, long[] doveAnchors, long[] primaryDoves) {
        epochSnapshot = epoch;
        PROTECTED_SNAPSHOT.clear();
        DOVE_SNAPSHOT.clear();
        // Keys arrive in ChunkPos long form, the same form used by every lookup in this class.
        for (long key : protectedKeys) PROTECTED_SNAPSHOT.add(key);
        List<BlockPos> anchors = new ArrayList<>();
        for (long packed : doveAnchors) anchors.add(BlockPos.m_122022_(packed));
        Set<Long> primaries = new HashSet<>();
        for (long packed : primaryDoves) primaries.add(packed);
        // Grouping through DoveArrays.group keeps disk-primed coverage identical to what
        // syncFromServer would compute for the same anchors.
        for (DoveArrays.Array array : DoveArrays.group(anchors, primaries)) {
            DoveCoverage.forEachCoveredChunk(array.primary(), array.radiusChunks(), c -> {
                PROTECTED_SNAPSHOT.add(c.m_45588_());
                DOVE_SNAPSHOT.add(c.m_45588_());
            });
        }
    }

    /** Resets the epoch and clears the protected and dove snapshots. */
    public static void clearSnapshots() {
        epochSnapshot = 0;
        PROTECTED_SNAPSHOT.clear();
        DOVE_SNAPSHOT.clear();
    }

    /** Writes the {@link #TAG_ROOT} compound, stamped with {@code epoch}, into the chunk NBT. */
    public static void stamp(CompoundTag chunkData, int epoch) {
        CompoundTag ours = new CompoundTag();
        ours.m_128405_(TAG_EPOCH, epoch);
        chunkData.m_128365_(TAG_ROOT, ours);
    }

    /**
     * Whether a chunk should be reverted on load: overworld, a revert epoch above 0,
     * NOT inside a protected chunk, and stamped with an epoch older than the current one.
     */
    public static boolean shouldRevert(ResourceKey<Level> dimension, ChunkPos pos, CompoundTag chunkData) {
        // Only the overworld reverts, matching the single dove dimension.
        if (!Level.f_46428_.equals(dimension)) return false;
        if (chunkData == null) return false;
        int epoch = currentEpoch();
        if (epoch <= 0) return false; // no revert ever — nothing to do.
        if (PROTECTED_SNAPSHOT.contains(pos.m_45588_())) return false; // protected chunk.
        if (!chunkData.m_128441_(TAG_ROOT)) return false; // unstamped chunks are left alone.
        // Strictly less than: a chunk stamped with the current epoch was already written under
        // this revert and stays as it is.
        return chunkData.m_128469_(TAG_ROOT).m_128451_(TAG_EPOCH) < epoch;
    }
}
