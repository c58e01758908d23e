/*
 * Tests BoxAuditLog, a per-box record of items taken from or put into boxes. A new move merges
 * into the newest entry when actor, direction, source and item match. Entries per box, the number
 * of boxes and the tracked positions are each capped, and the oldest or least recently used goes
 * first. Saving and loading keeps entries and tracked boxes, but entries missing their saved actor
 * or item fields are dropped on load.
 */
package com.seltevan.mod.suitcase;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class BoxAuditLogTest {

    private static final UUID ALICE = UUID.randomUUID(), BOB = UUID.randomUUID();
    private static final BlockPos BOX = new BlockPos(1, 2, 3);

    @Test
    void repeatedMovesMergeOnlyWhenActorDirectionSourceAndItemMatch() {
        BoxAuditLog log = new BoxAuditLog();
        ItemStack diamonds = new ItemStack(Items.f_42415_, 64);
        // Takes of 5 and 3 by the same actor, source and item merge into one entry of 8. The
        // entry's item is a one-count copy, and the caller's stack keeps its 64.
        log.record(BOX, ALICE, "Alice", true, diamonds, 5, BoxAuditLog.SRC_TABLET);
        log.record(BOX, ALICE, "Alice", true, diamonds, 3, BoxAuditLog.SRC_TABLET);
        assertEquals(64, diamonds.m_41613_());
        List<BoxAuditLog.Entry> one = log.forBoxes(Set.of(BOX), 10);
        assertEquals(1, one.size());
        assertEquals(8, one.get(0).count());
        assertEquals(1, one.get(0).item().m_41613_());

        // A different direction, a different source, a different actor and a different item each
        // start a new entry, giving 1 + 4 = 5. A zero count and an empty stack record nothing.
        log.record(BOX, ALICE, "Alice", false, diamonds, 1, BoxAuditLog.SRC_TABLET);
        log.record(BOX, ALICE, "Alice", false, diamonds, 1, BoxAuditLog.SRC_CHEST);
        log.record(BOX, BOB, "Bob", false, diamonds, 1, BoxAuditLog.SRC_CHEST);
        log.record(BOX, BOB, "Bob", false, new ItemStack(Items.f_42416_), 1, BoxAuditLog.SRC_CHEST);
        log.record(BOX, BOB, "Bob", false, diamonds, 0, BoxAuditLog.SRC_CHEST);
        log.record(BOX, BOB, "Bob", false, ItemStack.f_41583_, 4, BoxAuditLog.SRC_CHEST);
        assertEquals(5, log.forBoxes(Set.of(BOX), 10).size());
        // The limit caps how many entries are returned, and a box with no records reports none.
        assertEquals(2, log.forBoxes(Set.of(BOX), 2).size());
        assertFalse(log.hasAny(Set.of(new BlockPos(0, 0, 0))));
    }

    @Test
    void eachBoxKeepsItsNewestSixtyAndTheOldestBoxIsEvictedPastTheCap() throws InterruptedException {
        BoxAuditLog log = new BoxAuditLog();
        for (int i = 0; i < 70; i++) {
            // Alternating actors stop any merging, so 70 entries with counts 1..70 are written.
            // Only the newest PER_BOX survive, which drops counts 1..10.
            log.record(BOX, i % 2 == 0 ? ALICE : BOB, "x", true, new ItemStack(Items.f_42415_), i + 1, 0);
        }
        List<BoxAuditLog.Entry> kept = log.forBoxes(Set.of(BOX), 100);
        assertEquals(BoxAuditLog.PER_BOX, kept.size());
        assertTrue(kept.stream().noneMatch(e -> e.count() <= 10));

        // The pause makes the later boxes' records newer by the clock than those of BOX, so BOX is
        // the oldest.
        Thread.sleep(5);
        // MAX_BOXES new boxes plus BOX is one over the cap, so BOX is evicted.
        for (int i = 0; i < BoxAuditLog.MAX_BOXES; i++) {
            log.record(new BlockPos(100 + i, 0, 0), ALICE, "a", true, new ItemStack(Items.f_42415_), 1, 0);
        }
        assertFalse(log.hasAny(Set.of(BOX)));
        assertTrue(log.hasAny(Set.of(new BlockPos(100, 0, 0))));
    }

    @Test
    void trackingDropsTheLeastRecentlyTrackedPastItsCap() {
        BoxAuditLog log = new BoxAuditLog();
        log.track(new BlockPos(0, 0, 0));
        log.track(new BlockPos(0, 0, 1));
        // Tracking 0,0,0 again makes it the most recent, so once the loop brings the distinct
        // positions to MAX_TRACKED + 1, 0,0,1 is the one dropped.
        log.track(new BlockPos(0, 0, 0));
        for (int i = 2; i < BoxAuditLog.MAX_TRACKED + 1; i++) log.track(new BlockPos(0, 0, i));
        assertFalse(log.isTracked(new BlockPos(0, 0, 1)));
        assertTrue(log.isTracked(new BlockPos(0, 0, 0)));
    }

    @Test
    void saveKeepsEntriesAndWatchesButDropsEntriesWithoutAnActorOrItem() {
        BoxAuditLog log = new BoxAuditLog();
        log.record(BOX, ALICE, "Alice", true, new ItemStack(Items.f_42415_), 7, BoxAuditLog.SRC_CRAFT);
        log.record(new BlockPos(9, 9, 9), BOB, "Bob", false, new ItemStack(Items.f_42416_), 2, BoxAuditLog.SRC_CHEST);
        log.track(BOX);
        // The round trip must keep actor, count, source, box, direction and tracking.
        CompoundTag saved = log.m_7176_(new CompoundTag());

        BoxAuditLog back = BoxAuditLog.load(saved);
        BoxAuditLog.Entry e = back.forBoxes(Set.of(BOX), 5).get(0);
        assertEquals(ALICE, e.actor());
        assertEquals(7, e.count());
        assertEquals(BoxAuditLog.SRC_CRAFT, e.src());
        assertEquals(BOX, e.box());
        assertTrue(e.took());
        assertTrue(back.isTracked(BOX));

        for (int i = 0; i < 2; i++) {
            // Removes the u field from the first saved box's first entry and replaces the i field
            // of the second box's first entry with an empty tag. After loading, neither box has
            // entries.
            CompoundTag entry = saved.m_128437_("boxes", 10).m_128728_(i).m_128437_("e", 10).m_128728_(0);
            if (i == 0) entry.m_128473_("u"); else entry.m_128365_("i", new CompoundTag());
        }
        BoxAuditLog stripped = BoxAuditLog.load(saved);
        assertFalse(stripped.hasAny(Set.of(BOX, new BlockPos(9, 9, 9))));
    }
}
