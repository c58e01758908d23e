/*
 * Pins the broom's numeric rules to fixed inputs: fuel conversion, upgrade costs and stat rows in
 * BroomStats, the drag and thrust curve in BroomFlightModel, and the tag layout that BroomData
 * reads and writes. The tag tests build bare tags by hand, so short arrays, stray levels and
 * fuel-only tags reach the readers directly. Each test makes its own tag, so no state passes
 * between them.
 */
package com.seltevan.mod.broom;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class BroomRulesTest {

    @Test
    void fuelConversionsFloorAndRound() {
        // 1600 burn ticks become 80 fuel, a ratio of 20 to 1, while 5 ticks, which would floor to
        // 0, still give 1.
        assertEquals(80, BroomStats.fuelFromBurnTime(1600));
        assertEquals(1, BroomStats.fuelFromBurnTime(5));
        assertEquals(1, BroomStats.fuelPercent(16));
        // Percentages are held to 0..100: negative fuel reads 0, and twice the tank reads 100.
        assertEquals(0, BroomStats.fuelPercent(-40));
        assertEquals(100, BroomStats.fuelPercent(BroomStats.MAX_FUEL * 2));
    }

    @Test
    void upgradeCostsAreForTheNextStepAndStopAtTheTop() {
        // A cost is the price of the next step up from the given level. Level 0 asks 320 coins and
        // 2 ingots, the top level asks nothing, and a negative level is priced as level 0.
        assertEquals(320, BroomStats.coinCost(0));
        assertEquals(2, BroomStats.ingotCost(0));
        assertEquals(1_020, BroomStats.coinCost(4));
        assertEquals(0, BroomStats.coinCost(BroomStats.MAX_LEVEL));
        assertEquals(0, BroomStats.ingotCost(9));
        assertEquals(320, BroomStats.coinCost(-2));
        assertEquals(27, BroomStats.totalIngots());
        int coins = 0;
        // Adding up each step's cost from level 0 to the top must give the whole climb, 3350
        // coins.
        for (int l = 0; l < BroomStats.MAX_LEVEL; l++) coins += BroomStats.coinCost(l);
        assertEquals(3350, coins);
    }

    @Test
    void tracksReadTheirOwnRowClampedAndFormatted() {
        // A level past the end of the row returns the row's last entry, and a negative level
        // returns its first.
        assertEquals(22, BroomStats.value(BroomStats.Track.SPEED, 99));
        assertEquals(4.0, BroomStats.value(BroomStats.Track.HANDLING, -1));
        // Slots grow by 9 per storage level: 9 at level 0, 27 at level 2 and 54 at level 5.
        assertEquals(9, BroomStats.slots(0));
        assertEquals(54, BroomStats.slots(5));
        assertEquals("Fuel Efficiency", BroomStats.Track.FUEL_EFFICIENCY.display());
        assertEquals("50% burn", BroomStats.Track.FUEL_EFFICIENCY.valueAt(5));
        assertEquals("55", BroomStats.Track.DURABILITY.valueAt(3));
        assertEquals("27 slots", BroomStats.Track.STORAGE.valueAt(2));
    }

    @Test
    void flightCurveInterpolatesAndHoldsFlatAtTheEnds() {
        // Drag is linear between the curve's points, so mach 0.5 gives 0.0275. Mach values below
        // or above the points keep the end values 0.025 and 0.056.
        assertEquals(0.0275, BroomFlightModel.drag(0.5), 1e-9);
        assertEquals(0.025, BroomFlightModel.drag(-3), 1e-9);
        assertEquals(0.056, BroomFlightModel.drag(9), 1e-9);
        assertEquals(1.0, BroomFlightModel.machFromTickSpeed(-2.0), 1e-9);
        // At tick speed 1.0 the force is 0.32 times the 0.0275 drag seen at mach 0.5.
        assertEquals(0.32 * 0.0275, BroomFlightModel.dragForce(1.0), 1e-9);
        assertEquals(Math.toRadians(12), BroomFlightModel.alignRadians(0), 1e-9);
        // At tick speed 2.0, the 12 degrees are scaled by 0.45 + 0.55 × 0.45 = 0.6975, which is
        // about 8.37 degrees.
        assertEquals(Math.toRadians(12 * (0.45 + 0.55 * 0.45)), BroomFlightModel.alignRadians(2.0), 1e-9);
        assertEquals(0.11, BroomFlightModel.ratedThrust(5), 1e-9);
        assertEquals(0.11, BroomFlightModel.ratedThrust(40), 1e-9);
        assertEquals(-0.005, BroomFlightModel.gravity(true), 1e-9);
        assertEquals(-0.05, BroomFlightModel.gravity(false), 1e-9);
    }

    @Test
    void levelsWidenOldArraysAndClampStrayValues() {
        CompoundTag tag = new CompoundTag();
        // Only two levels are stored here. SPEED reads 3, and DURABILITY reads its 9 held to 5.
        // STORAGE lies past the end and reads 0 until setLevel widens the array and holds 7 to 5.
        tag.m_128385_("BroomLevels", new int[] {3, 9});
        assertEquals(5, BroomData.level(tag, BroomStats.Track.DURABILITY));
        assertEquals(0, BroomData.level(tag, BroomStats.Track.STORAGE));
        BroomData.setLevel(tag, BroomStats.Track.STORAGE, 7);
        assertEquals(3, BroomData.level(tag, BroomStats.Track.SPEED));
        assertEquals(5, BroomData.level(tag, BroomStats.Track.STORAGE));
        assertEquals(54, BroomData.slotCount(tag));
        assertEquals(18, BroomData.stat(tag, BroomStats.Track.SPEED));
    }

    @Test
    void fuelIsClampedAndAFuelOnlyTagCountsAsInitialised() {
        CompoundTag tag = new CompoundTag();
        assertFalse(BroomData.initialised(tag));
        // A tag holding only BroomFuel counts as set up, and its 99999 reads back as MAX_FUEL.
        tag.m_128405_("BroomFuel", 99_999);
        assertTrue(BroomData.initialised(tag));
        assertEquals(BroomStats.MAX_FUEL, BroomData.fuel(tag));
        BroomData.setFuel(tag, -1);
        assertEquals(0, BroomData.fuel(tag));
        CompoundTag fresh = new CompoundTag();
        // initialise fills the tank, writes one level per track (five in all) and leaves isDouble
        // false.
        BroomData.initialise(fresh);
        assertEquals(BroomStats.MAX_FUEL, BroomData.fuel(fresh));
        assertEquals(5, fresh.m_128465_("BroomLevels").length);
        assertFalse(BroomData.isDouble(fresh));
    }

    @Test
    void cargoPastTheSlotCountIsHandedBackAndCopiesAreDeep() {
        CompoundTag tag = new CompoundTag();
        BroomData.initialise(tag);
        NonNullList<ItemStack> items = NonNullList.m_122780_(BroomStats.MAX_SLOTS, ItemStack.f_41583_);
        items.set(2, new ItemStack(Items.f_42415_, 3));
        items.set(20, new ItemStack(Items.f_42415_, 5));
        // The stack in slot 20 lies past the 9 slots of a level 0 broom. It is kept apart and
        // comes back from overflow, not readCargo.
        BroomData.writeCargo(tag, items);

        assertEquals(9, BroomData.readCargo(tag).size());
        assertEquals(3, BroomData.readCargo(tag).get(2).m_41613_());
        assertEquals(1, BroomData.overflow(tag).size());
        assertEquals(5, BroomData.overflow(tag).get(0).m_41613_());

        CompoundTag copy = new CompoundTag();
        BroomData.copy(tag, copy);
        // Emptying the source's cargo after copy must leave the copy's slot 2 at 3 items, so the
        // copy shares no item data with its source.
        BroomData.writeCargo(tag, NonNullList.m_122780_(9, ItemStack.f_41583_));
        assertEquals(3, BroomData.readCargo(copy).get(2).m_41613_());
        assertTrue(BroomData.readCargo(tag).get(2).m_41619_());
    }
}
