package com.seltevan.mod.stormmod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

/**
 * Live grouping of all placed {@code PROTECTION_DOVE} blocks into PROTECTION ARRAYS.
 * An array is a leader dove plus any non-primary doves within link range of it —
 * pure spatial grouping with no persisted array ids.
 */
public final class DoveArrays {

    private DoveArrays() {}

    /**
     * A resolved array. {@code members} holds {@code primary} itself plus every anchor
     * it claimed within link range.
     */
    public record Array(BlockPos primary, List<BlockPos> members) {
        /** The chunk radius the array covers. */
        public int radiusChunks() {
            return DoveCoverage.arrayRadiusChunks(primary, members);
        }
    }

    /** Groups the current anchor set into arrays; empty without a server or overworld. */
    public static List<Array> all(MinecraftServer server) {
        // A mutable empty list is returned so callers may add to it like any other result.
        if (server == null || server.m_129783_() == null) return new ArrayList<>();
        WorldRevertData data = WorldRevertData.get(server);
        List<BlockPos> anchors = new ArrayList<>();
        for (long key : data.doveAnchorKeys()) anchors.add(BlockPos.m_122022_(key));
        Set<Long> primaries = new HashSet<>();
        for (BlockPos anchor : anchors) {
            // Primaries are keyed by the packed BlockPos long, the same key that group checks
            // against.
            if (data.isPrimaryDove(anchor)) primaries.add(anchor.m_121878_());
        }
        return group(anchors, primaries);
    }

    /**
     * Groups a raw anchor set into arrays — the one membership implementation shared by
     * {@link #all} and {@link ChunkRevertState#primeFromDisk}.
     */
    public static List<Array> group(List<BlockPos> anchors, Set<Long> primaries) {
        List<Array> out = new ArrayList<>();
        // Deterministic order: a candidate near two primaries always joins the same one.
        long linkSq = (long) DoveCoverage.LINK_RANGE_BLOCKS * DoveCoverage.LINK_RANGE_BLOCKS;
        List<BlockPos> sorted = new ArrayList<>(anchors);
        // Sorting by packed position makes the claim order, and so membership, independent of the
        // order anchors were stored in.
        sorted.sort(Comparator.comparingLong(BlockPos::m_121878_));

        // Leaders claim FIRST: a primary always leads its own array and is never
        // swallowed into another one.
        Set<BlockPos> claimed = new HashSet<>();
        for (BlockPos leader : sorted) {
            // Leaders are handled in a first pass so no non-primary seed can claim the anchors
            // within a leader's range first.
            if (!primaries.contains(leader.m_121878_())) continue;
            out.add(new Array(leader, claim(leader, sorted, primaries, claimed, linkSq)));
        }
        // Anchors no leader claimed seed their own arrays from the remaining
        // unclaimed non-primary anchors.
        for (BlockPos seed : sorted) {
            // A seed already claimed by an earlier leader or seed is skipped; each anchor lands in
            // exactly one array.
            if (claimed.contains(seed)) continue;
            out.add(new Array(seed, claim(seed, sorted, primaries, claimed, linkSq)));
        }
        return out;
    }

    /** Claims {@code leader} plus every unclaimed non-primary anchor within link range of it. */
    private static List<BlockPos> claim(BlockPos leader, List<BlockPos> all,
            Set<Long> primaries, Set<BlockPos> claimed, long linkSq) {
        List<BlockPos> members = new ArrayList<>();
        members.add(leader);
        claimed.add(leader);
        for (BlockPos other : all) {
            // Membership is first come: an anchor in range of two leaders goes to whichever comes
            // first in sorted order.
            if (claimed.contains(other)) continue;
            // Leaders are never members — they only ever anchor themselves.
            if (primaries.contains(other.m_121878_())) continue;
            // Range is measured from the leader only, not between members, so arrays never chain;
            // with 96 blocks, a dove 96 blocks east links and one at 97 does not.
            if (horizontalDistSq(leader, other) > linkSq) continue;
            members.add(other);
            claimed.add(other);
        }
        return members;
    }

    /** The array {@code dove} belongs to (as leader OR member), or {@code null}. */
    public static Array containing(MinecraftServer server, BlockPos dove) {
        for (Array array : all(server)) {
            if (array.members().contains(dove)) return array;
        }
        return null;
    }

    public static long horizontalDistSq(BlockPos a, BlockPos b) {
        // Widening to long before subtracting and squaring keeps large coordinates from
        // overflowing int.
        long dx = (long) a.m_123341_() - b.m_123341_();
        long dz = (long) a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }
}
