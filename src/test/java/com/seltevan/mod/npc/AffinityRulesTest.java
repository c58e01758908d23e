/*
 * Tests the affinity and passive rules on a fresh TestWorld per test. AffinityData holds each
 * NPC's affinity and its talk and gift stamps against the world clock, and the applied part of an
 * affinity gain feeds ArcanistData experience. PassiveData parses ids of the form npc_tier, opens
 * slots by arcanist level and gates each passive on the owner's affinity; an active appraiser
 * passive changes Sharpodonty earnings. Config values are changed and then restored in finally,
 * because they are shared static state.
 */
package com.seltevan.mod.npc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;
import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.event.AffinityData;
import com.seltevan.mod.event.NpcGifts;
import com.seltevan.mod.event.PassiveData;
import com.seltevan.mod.item.KeepsakeGifts;
import com.seltevan.mod.money.Sharpodonty;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class AffinityRulesTest {

    @Test
    void gainsAreClampedAndOnlyTheAppliedPartEarnsExp() {
        TestWorld w = new TestWorld();
        // From 990 a gain of 50 is clamped at 1000, so only 10 is applied and only those 10 points
        // earn experience at 5 each, giving 50.
        AffinityData.set(w.player, "sonetto", 990);
        assertEquals(10, AffinityData.addExact(w.player, "sonetto", 50));
        assertEquals(1000, AffinityData.get(w.player, "sonetto"));
        assertEquals(10 * 5, ArcanistData.getExp(w.player));
        assertEquals(0, AffinityData.addExact(w.player, "sonetto", 5));
        AffinityData.set(w.player, "druvis", 30);
        // A loss from 30 by 80 floors at zero and returns -30, and the experience stays at 50, so
        // losses never take experience back.
        assertEquals(-30, AffinityData.addExact(w.player, "druvis", -80));
        assertEquals(0, AffinityData.get(w.player, "druvis"));
        assertEquals(10 * 5, ArcanistData.getExp(w.player));
    }

    @Test
    void cooldownsCountDownFromTheLastUseAndAFutureStampReadsReadyOnlyThere() {
        TestWorld w = new TestWorld();
        // With no talk recorded, the player is not ready at tick 1,000 but is ready at tick
        // 10,000.
        w.level.setTime(1_000L);
        assertFalse(AffinityData.talkReady(w.player, "vertin"));
        w.level.setTime(10_000L);
        assertTrue(AffinityData.talkReady(w.player, "vertin"));
        AffinityData.markTalk(w.player, "vertin");
        // The talk cooldown is 150 × 20 = 3,000 ticks, so 450 ticks before it ends 450 are left.
        // The gift cooldown runs separately and is still 0.
        w.level.setTime(10_000L + 150 * 20 - 450);
        assertEquals(450, AffinityData.talkCooldownLeft(w.player, "vertin"));
        assertFalse(AffinityData.talkReady(w.player, "vertin"));
        assertEquals(0, AffinityData.giftCooldownLeft(w.player, "vertin"));
        w.level.setTime(10_000L + 150 * 20);
        assertTrue(AffinityData.talkReady(w.player, "vertin"));
        // When the clock is set back before the recorded stamp, the time left reads 0 but talk is
        // still not ready.
        w.level.setTime(5_000L);
        assertEquals(0, AffinityData.talkCooldownLeft(w.player, "vertin"));
        assertFalse(AffinityData.talkReady(w.player, "vertin"));
    }

    @Test
    void passiveIdsParseAndSlotsOpenAtLevels25And50And75() {
        // The number after the underscore is the tier, and the default comes back when there is
        // none. 800 parses as a tier, while 600 maps to Integer.MAX_VALUE.
        assertEquals(400, PassiveData.npc("druvis_400", -1));
        assertEquals(-1, PassiveData.npc("druvis", -1));
        assertEquals("druvis", PassiveData.npcOf("druvis_400"));
        assertEquals(800, PassiveData.tierOf("lilya_800"));
        assertEquals(Integer.MAX_VALUE, PassiveData.tierOf("lilya_600"));
        TestWorld w = new TestWorld();
        // One slot below level 25, then one more at 25, 50 and 75, and no more beyond that (still
        // 4 at 100).
        int[][] levelSlots = {{24, 1}, {25, 2}, {49, 2}, {50, 3}, {75, 4}, {100, 4}};
        for (int[] ls : levelSlots) {
            ArcanistData.cmdSetLevel(w.player, ls[0]);
            assertEquals(ls[1], PassiveData.slots(w.player), "level " + ls[0]);
        }
    }

    @Test
    void togglingRefusesUnknownLockedAndOverTheLimitButAlwaysAllowsDropping() {
        TestWorld w = new TestWorld();
        // -1 for an unknown NPC and for a passive whose affinity has not been reached.
        assertEquals(-1, PassiveData.toggle(w.player, "nobody_400"));
        assertEquals(-1, PassiveData.toggle(w.player, "vertin_400"));
        AffinityData.set(w.player, "vertin", 800);
        AffinityData.set(w.player, "sotheby", 400);
        ArcanistData.cmdSetLevel(w.player, 1);
        // At level 1 there is one slot. Selecting vertin_800 fills it, so sotheby_400 is refused
        // with -2. Toggling vertin_800 again returns 0 and frees the slot.
        assertEquals(1, PassiveData.toggle(w.player, "vertin_800"));
        assertEquals(-2, PassiveData.toggle(w.player, "sotheby_400"));
        assertEquals(0, PassiveData.toggle(w.player, "vertin_800"));
        assertEquals(1, PassiveData.toggle(w.player, "sotheby_400"));
        assertTrue(PassiveData.isActive(w.player, "sotheby_400"));
        // the appraiser passive adds 20% to every earn, rounding the bonus down
        assertEquals(120, Sharpodonty.add(w.player, 100));
        // 20% of 4 is 0.8, which rounds down to no bonus.
        assertEquals(4, Sharpodonty.add(w.player, 4));
        // With affinity below the 400 tier the passive stays selected but is no longer active, and
        // the earn bonus stops.
        AffinityData.set(w.player, "sotheby", 399);
        assertTrue(PassiveData.isSelected(w.player, "sotheby_400"));
        assertFalse(PassiveData.isActive(w.player, "sotheby_400"));
        assertEquals(100, Sharpodonty.add(w.player, 100));
    }

    @Test
    void favouriteBonusAndKeepsakeValues() {
        int flower = SelteVanCommonConfig.AFFINITY_FLOWER_AMOUNT.get();
        try {
            SelteVanCommonConfig.AFFINITY_FLOWER_AMOUNT.set(1);
            // Pinned favourite amounts for flower amounts of 1 and 5.
            assertEquals(4, NpcGifts.favoriteAmount());
            SelteVanCommonConfig.AFFINITY_FLOWER_AMOUNT.set(5);
            assertEquals(10, NpcGifts.favoriteAmount());
        } finally {
            SelteVanCommonConfig.AFFINITY_FLOWER_AMOUNT.set(flower);
        }
        // An empty NPC name is never given a favourite, and an unknown NPC's max-bond reward is
        // the empty check shown.
        assertFalse(NpcGifts.isFavorite("", new ItemStack(Items.f_42415_)));
        assertTrue(NpcGifts.maxBondReward("stranger").m_41619_());

        ItemStack egg = new ItemStack(Items.f_42104_);
        // 10 points reach MAX_TIER, and this keepsake adds 2.0 health.
        assertEquals(10, KeepsakeGifts.points(egg));
        assertEquals(KeepsakeGifts.MAX_TIER, KeepsakeGifts.tier(egg));
        assertEquals(2.0, KeepsakeGifts.bonusHealth(egg));
        ItemStack netherite = new ItemStack(Items.f_42418_);
        assertEquals(1, KeepsakeGifts.bonusHearts(netherite));
        assertEquals(0, KeepsakeGifts.bonusHearts(new ItemStack(Items.f_42415_)));
        assertEquals(1, KeepsakeGifts.tier(new ItemStack(Items.f_42416_)));
        // The empty stack has tier 0.
        assertEquals(0, KeepsakeGifts.tier(ItemStack.f_41583_));
    }
}
