/*
 * Tests YearData, which keeps the current year within 1900..1999 along with the previous year and
 * a peak player count. Rolling steps forward a bounded random amount and wraps. Setting a
 * different year resets the peak and marks the data changed, while setting the same year does
 * nothing. Loading fills in missing fields and clamps the ones present.
 */
package com.seltevan.mod.year;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

class YearRulesTest {

    /** A source whose bounded rolls always land on {@code pick}, recording the bound asked for. */
    private static final class Fixed implements RandomSource {
        final int pick;
        /**
         * The last bound passed to the bounded roll, so a test can check the range it asked for.
         */
        int bound;
        Fixed(int pick) { this.pick = pick; }
        public int m_188502_() { return pick; }
        public int m_188503_(int bound) { this.bound = bound; return pick; }
        public long m_188505_() { return pick; }
        public boolean m_188499_() { return false; }
        public float m_188501_() { return 0; }
        public double m_188500_() { return 0; }
        public double m_188583_() { return 0; }
    }

    @Test
    void rollStepsForwardOneToNinetyNineYearsAndWraps() {
        YearData d = new YearData();
        Fixed first = new Fixed(0);
        // A new YearData starts at 1999. Pick 0 with bound 99 means a step of 1..99, and 1999 + 1
        // wraps to 1900, leaving 1999 as the previous year.
        assertEquals(1900, d.roll(first));
        assertEquals(99, first.bound);
        assertEquals(1999, d.previousYear());
        // From 1900, pick 98 steps 99 to reach 1999. From 1999, pick 50 steps 51 to 2050, which
        // wraps to 1950.
        assertEquals(1999, d.roll(new Fixed(98)));
        assertEquals(1950, d.roll(new Fixed(50)));
    }

    @Test
    void settingANewYearResetsThePeakButTheSameYearChangesNothing() {
        TestWorld w = new TestWorld();
        YearData d = YearData.get(w.server);
        // notePlayers reports true only when the peak rises.
        assertTrue(d.notePlayers(3));
        assertFalse(d.notePlayers(3));
        d.m_77760_(false);
        // Setting the year it already holds keeps the peak of 3 and leaves the data unmarked.
        d.set(1999);
        assertEquals(3, d.peakPlayers());
        assertFalse(d.m_77764_());
        // 2050 clamps to 1999, the current year, so nothing changes. 1800 clamps to 1900, a new
        // year, which moves 1999 to previous, resets the peak to 1 and marks the data changed.
        d.set(2050);
        assertEquals(1999, d.year());
        d.set(1800);
        assertEquals(1900, d.year());
        assertEquals(1999, d.previousYear());
        assertEquals(1, d.peakPlayers());
        assertTrue(d.m_77764_());
    }

    @Test
    void loadFillsMissingFieldsAndClampsWhatIsThere() {
        YearData empty = YearData.load(new CompoundTag());
        // An empty tag gives 1999 for both years and a peak of 1.
        assertEquals(1999, empty.year());
        assertEquals(1999, empty.previousYear());
        assertEquals(1, empty.peakPlayers());

        CompoundTag tag = new CompoundTag();
        tag.m_128405_("year", 1700);
        tag.m_128405_("peak_players", -4);
        YearData odd = YearData.load(tag);
        // 1700 clamps to 1900, the missing previous year takes the loaded year, and a negative
        // peak becomes 1.
        assertEquals(1900, odd.year());
        assertEquals(1900, odd.previousYear());
        assertEquals(1, odd.peakPlayers());

        YearData d = new YearData();
        d.set(1942);
        d.notePlayers(6);
        // Setting 1942 on a new YearData leaves 1999 as previous, and all three values survive the
        // save and load.
        YearData back = YearData.load(d.m_7176_(new CompoundTag()));
        assertEquals(1942, back.year());
        assertEquals(1999, back.previousYear());
        assertEquals(6, back.peakPlayers());
    }
}
