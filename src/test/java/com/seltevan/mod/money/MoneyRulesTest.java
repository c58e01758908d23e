/*
 * Tests the market math and the money store. NewbabelWares and SothebyMarket are called as plain
 * static functions of year, day and good index, so calling them twice and comparing shows they are
 * deterministic. Sharpodonty and SothebyDesk keep per-player state in a fresh TestWorld, and the
 * desk reads that world's clock to decide when a day's spending resets.
 */
package com.seltevan.mod.money;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;

class MoneyRulesTest {

    @Test
    void newbabelShelfIsADistinctPoolDrawAndPricesStayInBand() {
        // The same year must give the same shelf. Every entry must be a valid index, appear only
        // once and be reported by onShelf, and there must be exactly SHELF of them.
        int[] shelf = NewbabelWares.shelf(1950);
        assertArrayEquals(shelf, NewbabelWares.shelf(1950));
        Set<Integer> distinct = new HashSet<>();
        for (int g : shelf) {
            assertTrue(g >= 0 && g < NewbabelWares.count());
            distinct.add(g);
            assertTrue(NewbabelWares.onShelf(1950, g));
        }
        assertEquals(NewbabelWares.SHELF, distinct.size());
        for (int g = 0; g < NewbabelWares.count(); g++) {
            for (long day = 0; day < 40; day++) {
                // Over 40 days every good's daily percent stays within 80..125, and the price is
                // the base times that percent with integer division; for example a base of 10 at
                // 87% gives 8.
                int pct = NewbabelWares.pricePercent(1950, day, g);
                assertTrue(pct >= 80 && pct <= 125, "percent " + pct);
                assertEquals(NewbabelWares.base(g) * pct / 100, NewbabelWares.price(1950, day, g));
            }
        }
    }

    @Test
    void newbabelAllowanceNeverGoesNegative() {
        // With a first argument of 0 the full allowance is 4. A negative second argument counts as
        // nothing used, so it gives 4 rather than 7, and 99 floors at zero.
        assertEquals(4, NewbabelWares.remaining(0, -3));
        assertEquals(1, NewbabelWares.remaining(0, 3));
        assertEquals(0, NewbabelWares.remaining(0, 99));
    }

    @Test
    void everyCatalogPairsEachGoodWithItsPriceAndLabel() {
        // the catalogs' parallel arrays fail class loading, or here, when their lengths drift apart
        assertEquals(12, CritterShopCatalog.count());
        // Pins the first disc id so that reordering the disc catalog fails here.
        assertEquals("seltevan_soundtrack:music_disc_aura", DiscShopCatalog.id(0));
        assertEquals(DiscShopCatalog.count(), DiscShopCatalog.PRICES.length);
        for (int g = 0; g < SothebyMarket.count(); g++) {
            assertFalse(SothebyMarket.label(g).isEmpty());
            assertTrue(SothebyMarket.yearPrice(1900, g) >= 1);
        }
        // The last label is Euphoria, and indexOf below expects it at index 18, so the market has
        // 19 goods.
        assertEquals("Euphoria", SothebyMarket.label(SothebyMarket.count() - 1));
    }

    @Test
    void sothebyTrendPurseAndLookup() {
        // Pinned points of the year trend: 100 at 1850, 150 at 1950, 200 at 1999, and it stays at
        // 200 beyond 1999.
        assertEquals(100, SothebyMarket.yearTrendPercent(1850));
        assertEquals(150, SothebyMarket.yearTrendPercent(1950));
        assertEquals(200, SothebyMarket.yearTrendPercent(1999));
        assertEquals(200, SothebyMarket.yearTrendPercent(2200));
        // The second argument adds its percent to the 1800 purse of year 1999 (1800 × 150 / 100 =
        // 2700), while a negative value leaves the purse at 1800 instead of shrinking it.
        assertEquals(1800, SothebyMarket.dailyPurse(1999, 0));
        assertEquals(2700, SothebyMarket.dailyPurse(1999, 50));
        assertEquals(1800, SothebyMarket.dailyPurse(1999, -50));
        assertEquals(-1, SothebyMarket.indexOf("minecraft:dirt"));
        assertEquals(18, SothebyMarket.indexOf("seltevan:euphoria"));
    }

    @Test
    void sothebyBoardHasNoRepeatsAndAlwaysPaysAboveTheYearPrice() {
        // Each board over 60 days must hold no repeats. A good on the board sells at max(year + 1,
        // year × 160 / 100), which for a year price of 1 gives 2 rather than 1, so a featured good
        // always pays strictly more; any other good sells at its year price.
        for (long day = 0; day < 60; day++) {
            int[] board = SothebyMarket.board(1960, day);
            Set<Integer> seen = new HashSet<>();
            for (int g : board) assertTrue(seen.add(g), "repeat on day " + day);
            for (int g = 0; g < SothebyMarket.count(); g++) {
                int year = SothebyMarket.yearPrice(1960, g);
                int today = SothebyMarket.price(1960, day, g);
                if (seen.contains(g)) assertEquals(Math.max(year + 1, year * 160 / 100), today);
                else assertEquals(year, today);
            }
        }
    }

    @Test
    void sothebyLotOfTheYearIsDearerThanItsSwingAllows() {
        // Without the lot bonus a price is at most ceil(base x trend x 135%); the lot's 250% puts it past that.
        int year = 1930;
        int lot = SothebyMarket.lotOfTheYear(year);
        // Base prices by index. The loop reads base[g] for every g below count(), so the array
        // must cover all 19 goods.
        int[] base = {2, 3, 5, 5, 6, 7, 8, 9, 13, 15, 16, 18, 22, 26, 30, 40, 45, 55, 48};
        // Adding 99 before dividing by 100 rounds up, and the long keeps the product from
        // overflowing. For example, a base of 5 at trend 140 gives 5 × 140 × 135 / 100 = 945, and
        // (945 + 99) / 100 = 10.
        long maxNoLot = ((long) base[lot] * SothebyMarket.yearTrendPercent(year) * 135 / 100 + 99) / 100;
        assertTrue(SothebyMarket.yearPrice(year, lot) > maxNoLot);
        for (int g = 0; g < SothebyMarket.count(); g++) {
            if (g == lot) continue;
            long ceiling = ((long) base[g] * SothebyMarket.yearTrendPercent(year) * 135 / 100 + 99) / 100;
            // The lower bound uses the 65% swing with the same round-up, so each non-lot price
            // must sit inside the swing band.
            long floor = ((long) base[g] * SothebyMarket.yearTrendPercent(year) * 65 / 100 + 99) / 100;
            int p = SothebyMarket.yearPrice(year, g);
            assertTrue(p >= floor && p <= ceiling, SothebyMarket.id(g) + " " + p);
        }
    }

    @Test
    void affordableIsCappedByPurseAndHoldings() {
        int unit = SothebyMarket.price(1999, 3, 0);
        // A purse one short of six units buys 5. Holdings of 2 cap the result at 2, and an empty
        // purse or no holdings give 0.
        assertEquals(5, SothebyMarket.affordable(1999, 3, 0, unit * 5 + unit - 1, 100));
        assertEquals(2, SothebyMarket.affordable(1999, 3, 0, unit * 5, 2));
        assertEquals(0, SothebyMarket.affordable(1999, 3, 0, 0, 2));
        assertEquals(0, SothebyMarket.affordable(1999, 3, 0, unit * 5, 0));
    }

    @Test
    void sharpodontyCapsEarnsRefusesOverspendAndDrainsByPercent() {
        TestWorld w = new TestWorld();
        // A negative earn adds nothing. add returns only the amount actually applied, so at MAX -
        // 10 an earn of 100 adds 10 and a second earn adds 0.
        assertEquals(0, Sharpodonty.add(w.player, -5));
        Sharpodonty.set(w.player, Sharpodonty.MAX - 10);
        assertEquals(10, Sharpodonty.add(w.player, 100));
        assertEquals(0, Sharpodonty.add(w.player, 100));
        assertEquals(Sharpodonty.MAX, Sharpodonty.get(w.player));

        Sharpodonty.set(w.player, 50);
        // An overspend is refused and leaves the balance as it was, while spending 0 succeeds.
        assertFalse(Sharpodonty.spend(w.player, 51));
        assertEquals(50, Sharpodonty.get(w.player));
        assertTrue(Sharpodonty.spend(w.player, 0));
        assertTrue(Sharpodonty.spend(w.player, 50));
        assertEquals(0, Sharpodonty.get(w.player));

        Sharpodonty.set(w.player, 9);
        // takePercent rounds down, so 10% of 9 takes nothing. 25% of 1000 takes 250, and 400% of
        // the remaining 750 takes only what is left.
        assertEquals(0, Sharpodonty.takePercent(w.player, 10));
        Sharpodonty.set(w.player, 1000);
        assertEquals(250, Sharpodonty.takePercent(w.player, 25));
        assertEquals(750, Sharpodonty.takePercent(w.player, 400));
        assertEquals(0, Sharpodonty.get(w.player));

        // Setting a negative balance stores zero.
        Sharpodonty.set(w.player, -7);
        assertEquals(0, Sharpodonty.get(w.player));
    }

    @Test
    void sothebyPurseRefillsOnANewDay() {
        TestWorld w = new TestWorld();
        // Day 3 plus 100 ticks. The purse is the year-1999 purse with no bonus, the negative spend
        // is ignored so 300 + 200 = 500 is recorded, and the refill is 24,000 - 100 = 23,900 ticks
        // away.
        w.level.setTime(24_000L * 3 + 100);
        int purse = SothebyDesk.purseToday(w.player);
        assertEquals(SothebyMarket.dailyPurse(1999, 0), purse);
        SothebyDesk.spend(w.player, 300);
        SothebyDesk.spend(w.player, 200);
        SothebyDesk.spend(w.player, -50);
        assertEquals(500, SothebyDesk.spentToday(w.player));
        assertEquals(purse - 500, SothebyDesk.purseLeft(w.player));
        assertEquals(23_900, SothebyDesk.ticksUntilRefill(w.player));

        // At the exact start of the next day the spent total is back to zero and a full 24,000
        // ticks remain until the refill.
        w.level.setTime(24_000L * 4);
        assertEquals(0, SothebyDesk.spentToday(w.player));
        assertEquals(24_000, SothebyDesk.ticksUntilRefill(w.player));
        SothebyDesk.spend(w.player, 40);
        assertEquals(40, SothebyDesk.spentToday(w.player));

        // A day count of 32,769 reads back as market day 1, so the market day wraps around instead
        // of growing with the world clock.
        w.level.setTime(24_000L * 32_769);
        assertEquals(1, SothebyDesk.marketDay(w.player));
    }
}
