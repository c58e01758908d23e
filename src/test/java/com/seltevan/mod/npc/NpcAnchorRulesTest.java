/*
 * Tests NPC anchor bookkeeping. NpcAnchorIndex maps NPC names to block positions, several names
 * can share one position, and its change flag is checked so that saves happen only on real
 * changes. NpcAnchors looks anchors up in a level and drops entries whose block is gone. It also
 * turns config offsets, held within a cap, and a territory switch into positions and a radius.
 * Config values are restored in finally, because they are shared.
 */
package com.seltevan.mod.npc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;
import com.seltevan.mod.config.SelteVanCommonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

class NpcAnchorRulesTest {

    @Test
    void indexForgetsByPositionAndOnlyDirtiesOnChange() {
        NpcAnchorIndex index = new NpcAnchorIndex();
        BlockPos shared = new BlockPos(5, 70, -5);
        index.set("vertin", shared);
        index.set("sonetto", shared);
        index.set("lilya", new BlockPos(1, 2, 3));
        // After the flag is cleared, setting lilya to the same position and forgetting an absent
        // name must both leave it clear.
        index.m_77760_(false);
        index.set("lilya", new BlockPos(1, 2, 3));
        index.forget("nobody");
        assertFalse(index.m_77764_());
        // Forgetting by position removes every name anchored there, here both vertin and sonetto.
        index.forgetAt(shared);
        assertNull(index.get("vertin"));
        assertNull(index.get("sonetto"));
        // A save and load round trip keeps the anchor that remains.
        assertEquals(new BlockPos(1, 2, 3), NpcAnchorIndex.load(index.m_7176_(new CompoundTag())).get("lilya"));
    }

    @Test
    void anAnchorWhoseBlockIsGoneIsDroppedFromTheIndex() {
        TestWorld w = new TestWorld();
        NpcAnchorIndex.of(w.level).set("druvis", new BlockPos(0, 64, 0));
        // A fresh world has no anchor block at that position, so the lookup returns null and also
        // removes the stale entry. A null name also gives null.
        assertNull(NpcAnchors.anchorFor(w.level, "druvis"));
        assertNull(NpcAnchorIndex.of(w.level).get("druvis"));
        assertNull(NpcAnchors.anchorFor(w.level, null));
    }

    @Test
    void offsetsAreClampedToTheCapAndTerritoryNeedsItsSwitch() {
        int cap = SelteVanCommonConfig.ANCHOR_MAX_OFFSET.get(), x = SelteVanCommonConfig.ANCHOR_OFFSET_X.get();
        int z = SelteVanCommonConfig.ANCHOR_OFFSET_Z.get(), r = SelteVanCommonConfig.ANCHOR_TERRITORY_RADIUS.get();
        boolean on = SelteVanCommonConfig.ANCHOR_TERRITORY.get();
        try {
            SelteVanCommonConfig.ANCHOR_MAX_OFFSET.set(10);
            SelteVanCommonConfig.ANCHOR_OFFSET_X.set(25);
            SelteVanCommonConfig.ANCHOR_OFFSET_Z.set(-40);
            // The cap of 10 clamps X from 25 to 10 and Z from -40 to -10.
            BlockPos off = NpcAnchors.offset();
            assertEquals(10, off.m_123341_());
            assertEquals(-10, off.m_123343_());
            // The target is the base position plus the clamped offset: 100 + 10 = 110 and 100 - 10
            // = 90, with Y shifted by the offset's own Y.
            assertEquals(new BlockPos(110, 100 + off.m_123342_(), 90), NpcAnchors.target(new BlockPos(100, 100, 100)));

            SelteVanCommonConfig.ANCHOR_TERRITORY_RADIUS.set(8);
            SelteVanCommonConfig.ANCHOR_TERRITORY.set(false);
            // With the switch off the radius is 0 whatever is configured; with it on the
            // configured 8 comes through.
            assertEquals(0, NpcAnchors.territoryRadius());
            SelteVanCommonConfig.ANCHOR_TERRITORY.set(true);
            assertEquals(8, NpcAnchors.territoryRadius());
        } finally {
            SelteVanCommonConfig.ANCHOR_MAX_OFFSET.set(cap);
            SelteVanCommonConfig.ANCHOR_OFFSET_X.set(x);
            SelteVanCommonConfig.ANCHOR_OFFSET_Z.set(z);
            SelteVanCommonConfig.ANCHOR_TERRITORY_RADIUS.set(r);
            SelteVanCommonConfig.ANCHOR_TERRITORY.set(on);
        }
    }
}
