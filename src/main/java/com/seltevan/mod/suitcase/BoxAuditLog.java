package com.seltevan.mod.suitcase;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World {@link SavedData} logging item movement in boxes. Keyed by box POSITION, each box keeps a
 * ring buffer of its own deposits/withdrawals, so callers can ask which of a set of boxes changed.
 *
 * <p>Individual blocks can also be WATCHED ({@link #track}).
 */
public final class BoxAuditLog extends SavedData {

    /**
     * Each box keeps at most this many entries; older ones fall off the front of its deque as new
     * ones arrive.
     */
    public static final int PER_BOX = 60;
    /**
     * Bucket cap; once passed, the least recently written boxes are removed whole, entries and
     * all.
     */
    public static final int MAX_BOXES = 512;

    /** Source of an entry. */
    public static final int SRC_TABLET = 0;
    public static final int SRC_CHEST  = 1;
    public static final int SRC_CRAFT  = 2;

    /**
     * Storage name for this data; it must stay the same for saved worlds to load it back.
     */
    private static final String NAME = "seltevan_box_audit";

    /**
     * @param box position of the logged block. NOT serialized — entries always live inside
     *            their box's bucket via {@link #byBox}, and the position is rebuilt from the bucket key.
     */
    public record Entry(long time, UUID actor, String name, boolean took, ItemStack item, int count,
                        int src, BlockPos box) {}

    /**
     * Keys are immutable positions, so a mutable position passed in cannot shift a key after it is
     * stored.
     */
    private final Map<BlockPos, ArrayDeque<Entry>> byBox = new HashMap<>();
    /** Last write per box — eviction order when {@link #MAX_BOXES} is exceeded. */
    private final Map<BlockPos, Long> touched = new HashMap<>();
    /** Watched positions, oldest-first by last {@link #track} call — the cap's order. */
    private final java.util.LinkedHashSet<BlockPos> tracked = new java.util.LinkedHashSet<>();

    public static final int MAX_TRACKED = 4096;

    /** Same actor + direction + source + item within this window collapses into one entry. */
    private static final long MERGE_WINDOW_MS = 30_000;

    /**
     * Always resolves to the server's main level, so every dimension shares the same log.
     */
    public static BoxAuditLog get(ServerLevel level) {
        ServerLevel home = level.m_7654_().m_129783_();
        return home.m_8895_()
                .m_164861_(BoxAuditLog::load, BoxAuditLog::new, NAME);
    }

    /**
     * Register a position for inspection logging. Re-tracking moves it to most recently used; beyond
     * {@link #MAX_TRACKED} the oldest positions are dropped.
     */
    public void track(BlockPos pos) {
        // Stored in immutable form so later changes to a mutable caller position cannot corrupt
        // the set.
        BlockPos key = pos.m_7949_();
        // Removing first moves an existing position to the end, which makes it newest in eviction
        // order.
        tracked.remove(key);
        tracked.add(key);
        m_77762_();
        // The set's iteration order is insertion order, so the first element is always the oldest
        // to drop.
        while (tracked.size() > MAX_TRACKED) {
            var it = tracked.iterator();
            it.next();
            it.remove();
        }
    }

    /** Is this position currently watched for inspection logging? */
    public boolean isTracked(BlockPos pos) {
        // Lookup relies on equality of coordinates, so a mutable or immutable position matches
        // alike.
        return tracked.contains(pos);
    }

    /**
     * Append to {@code box}'s bucket, merging with the most recent entry when it is the same
     * actor + direction + source + item within {@link #MERGE_WINDOW_MS}.
     */
    public void record(BlockPos box, UUID actor, String name, boolean took, ItemStack item,
                       int count, int src) {
        // Zero, negative counts and empty stacks are ignored and write nothing.
        if (count <= 0 || item.m_41619_()) return;
        BlockPos key = box.m_7949_();
        ArrayDeque<Entry> queue = byBox.computeIfAbsent(key, k -> new ArrayDeque<>());
        // A one-item copy stands in for the kind of item; the amount is kept in the entry's count,
        // so the caller's stack is left unchanged.
        ItemStack rep = item.m_41777_();
        rep.m_41764_(1);
        long now = System.currentTimeMillis();

        // Only the newest entry can merge. For example, taking 5 then 3 of the same item within 30
        // seconds gives one entry of 8, timed at the second take.
        Entry last = queue.peekLast();
        if (last != null && last.actor().equals(actor) && last.took() == took && last.src() == src
                && now - last.time() <= MERGE_WINDOW_MS
                && ItemStack.m_150942_(last.item(), rep)) {
            // The merged entry replaces the old one at the tail, so the deque stays ordered by
            // time.
            queue.pollLast();
            queue.addLast(new Entry(now, actor, name, took, rep, last.count() + count, src, key));
        } else {
            queue.addLast(new Entry(now, actor, name, took, rep, count, src, key));
        }
        while (queue.size() > PER_BOX) queue.pollFirst();
        // Set even when entries were merged, so an active box stays last in line for eviction.
        touched.put(key, now);
        pruneBoxes();
        m_77762_();
    }

    /** Over {@link #MAX_BOXES}: drop the least-recently-written bucket(s) so the file can't grow forever. */
    private void pruneBoxes() {
        // In steady state this drops one box per call, since each call adds at most one new
        // bucket.
        if (byBox.size() <= MAX_BOXES) return;
        java.util.List<BlockPos> order = new java.util.ArrayList<>(touched.keySet());
        // Sorted oldest first; a box with no stamp counts as time zero and goes first.
        order.sort(java.util.Comparator.comparingLong(p -> touched.getOrDefault(p, 0L)));
        int drop = byBox.size() - MAX_BOXES;
        for (int i = 0; i < drop && i < order.size(); i++) {
            byBox.remove(order.get(i));
            touched.remove(order.get(i));
        }
    }

    /**
     * Entries for a set of boxes, newest first, capped at {@code limit}. Built from the union of the
     * boxes' own buckets.
     */
    public List<Entry> forBoxes(java.util.Collection<BlockPos> boxes, int limit) {
        List<Entry> out = new ArrayList<>();
        for (BlockPos b : boxes) {
            ArrayDeque<Entry> queue = byBox.get(b);
            if (queue != null) out.addAll(queue);
        }
        // Entries from different boxes are interleaved by time, newest first; a full sort is
        // needed because each deque is only ordered within itself.
        out.sort(java.util.Comparator.comparingLong(Entry::time).reversed());
        // The slice is copied so that the caller does not hold a view backed by the full list.
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }

    /** Does any of these boxes have logged activity? */
    public boolean hasAny(java.util.Set<BlockPos> boxes) {
        for (BlockPos b : boxes) {
            ArrayDeque<Entry> queue = byBox.get(b);
            if (queue != null && !queue.isEmpty()) return true;
        }
        return false;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag boxes = new ListTag();
        for (var e : byBox.entrySet()) {
            // Empty buckets are skipped; load would drop them anyway.
            if (e.getValue().isEmpty()) continue;
            CompoundTag boxTag = new CompoundTag();
            boxTag.m_128356_("pos", e.getKey().m_121878_());
            boxTag.m_128356_("touched", touched.getOrDefault(e.getKey(), 0L));
            ListTag entries = new ListTag();
            for (Entry entry : e.getValue()) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.m_128356_("t", entry.time());
                // Entry.box is NOT saved: the enclosing bucket keys it. Rebuilt from the bucket key on load.
                entryTag.m_128362_("u", entry.actor());
                entryTag.m_128359_("n", entry.name());
                entryTag.m_128379_("k", entry.took());
                entryTag.m_128405_("c", entry.count());
                entryTag.m_128405_("s", entry.src());
                entryTag.m_128365_("i", entry.item().m_41739_(new CompoundTag()));
                entries.add(entryTag);
            }
            boxTag.m_128365_("e", entries);
            boxes.add(boxTag);
        }
        tag.m_128365_("boxes", boxes);
        long[] watch = new long[tracked.size()];
        int i = 0;
        for (BlockPos p : tracked) watch[i++] = p.m_121878_();
        // Saved in set order, so on load the oldest-first order for the tracking cap comes back
        // intact.
        tag.m_128388_("tracked", watch);
        return tag;
    }

    public static BoxAuditLog load(CompoundTag tag) {
        BoxAuditLog log = new BoxAuditLog();
        // 10 = compound tag type
        ListTag boxes = tag.m_128437_("boxes", 10);
        for (int i = 0; i < boxes.size(); i++) {
            CompoundTag boxTag = boxes.m_128728_(i);
            BlockPos pos = BlockPos.m_122022_(boxTag.m_128454_("pos"));
            ArrayDeque<Entry> queue = new ArrayDeque<>();
            ListTag entries = boxTag.m_128437_("e", 10);
            for (int j = 0; j < entries.size(); j++) {
                CompoundTag entryTag = entries.m_128728_(j);
                // Entries with no actor cannot match a merge check or be shown, so they are
                // dropped.
                if (!entryTag.m_128403_("u")) continue; // entries without an actor are skipped
                ItemStack item = ItemStack.m_41712_(entryTag.m_128469_("i"));
                // Entries whose item no longer loads, for example after an item was removed from
                // the game, are dropped so the item is never empty.
                if (item.m_41619_()) continue;
                queue.addLast(new Entry(entryTag.m_128454_("t"), entryTag.m_128342_("u"),
                        entryTag.m_128461_("n"), entryTag.m_128471_("k"), item,
                        entryTag.m_128451_("c"), entryTag.m_128451_("s"), pos));
            }
            // A box whose entries were all dropped is not restored, which keeps byBox and touched
            // in step.
            if (!queue.isEmpty()) {
                log.byBox.put(pos, queue);
                log.touched.put(pos, boxTag.m_128454_("touched"));
            }
        }
        for (long value : tag.m_128467_("tracked")) {
            log.tracked.add(BlockPos.m_122022_(value));
        }
        return log;
    }
}
