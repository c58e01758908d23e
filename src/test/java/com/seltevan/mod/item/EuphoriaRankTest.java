/*
 * Checks that EuphoriaRank reads an empty stack as 0, an unset relic as 1 and stored ranks held to
 * 1..4, and that rankUp stops at 4. Also checks that the tooltip ticks abilities up to the rank.
 */
package com.seltevan.mod.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class EuphoriaRankTest {

    @Test
    void ranksReadOneToFourAndRankUpStopsAtTheTop() {
        assertEquals(0, EuphoriaRank.get(ItemStack.f_41583_));
        ItemStack relic = new ItemStack(Items.f_42415_);
        assertEquals(1, EuphoriaRank.get(relic));
        relic.m_41784_().m_128405_("EuphoriaRank", 9);
        // A stored 9 reads as 4, and rankUp at that point returns false.
        assertEquals(4, EuphoriaRank.get(relic));
        assertFalse(EuphoriaRank.rankUp(relic));
        // set writes -3 into the tag as 1.
        EuphoriaRank.set(relic, -3);
        assertEquals(1, relic.m_41783_().m_128451_("EuphoriaRank"));
        assertTrue(EuphoriaRank.rankUp(relic));
        assertEquals(2, EuphoriaRank.get(relic));
    }

    @Test
    void tooltipTicksAbilitiesUpToTheRank() {
        ItemStack relic = new ItemStack(Items.f_42415_);
        EuphoriaRank.set(relic, 2);
        List<Component> lines = new ArrayList<>();
        EuphoriaRank.appendRankTooltip(relic, lines, new String[] {"a", "b", "c", "d"});
        // There is a header line plus one line per ability. At rank 2 the line for the second
        // ability ends in "R2 - b" and has a tick, and the next line has a cross.
        assertEquals(5, lines.size());
        assertTrue(lines.get(0).getString().contains("Rank 2"));
        assertTrue(lines.get(2).getString().contains("\u2713") && lines.get(2).getString().endsWith("R2 - b"));
        assertTrue(lines.get(3).getString().contains("\u2717"));
    }
}
