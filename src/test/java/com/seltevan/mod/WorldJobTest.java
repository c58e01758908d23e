package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The world over ticks: the Storm, the year it ends in, and the Depth of Myth. */
class WorldJobTest {

    @Test
    void theStormArrivesAndGetsIntoTheUnsheltered() {
        Scene.play("/weather storm", "tick 40", "hud")
                .has("/weather storm", "[The Storm has arrived...]")
                .has("tick 40", "The Storm is in you. Find shelter.")
                .has("hud", "STORM SYNDROME");
    }

    @Test
    void theStormPassesAndTheWorldRollsIntoANewYear() {
        // The Storm lasts 3600 ticks by default; its end resets the world into a new year.
        Scene.play("/weather storm", "tick 3700", "/seltevan year get")
                .has("/seltevan year get", "(was 1999)")
                .lacks("/seltevan year get", "[Year] 1999");
    }

    @Test
    void stormExposureTrainsTheArcanist() {
        Scene.play("/weather storm", "tick 200", "/seltevan aura exp get")
                .has("/seltevan aura exp get", "[Aura] Dev: exp = ")
                .lacks("/seltevan aura exp get", "exp = 0\n");
    }

    @Test
    void theDepthGaugeShowsTheZoneOnceDevIsDown() {
        Scene s = Scene.play("/seltevan depth enter", "tick 5", "hud");
        s.has("hud", "E U P H O T I C");
        // The gauge line must show a depth as digits followed by "m".
        assertTrue(s.after("hud").matches("(?s).*\\| \\d+m\\n.*"), s.toString());
    }
}
