package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Mobs that think, move, fight, get saved and come back; things thrown and hung; what a death leaves. */
class MobJobTest {

    /** What "entities" printed for the first entity of that type: "X Y Z health H/M". */
    private static String seen(String answer, String type) {
        // The lazy group stops before an optional health part; no match gives "", which callers
        // read as none present.
        Matcher m = Pattern.compile(type + " at ([-\\d. ]+?)(?: health (\\S+))?\\n").matcher(answer);
        return m.find() ? m.group(1) + (m.group(2) == null ? "" : " health " + m.group(2)) : "";
    }

    private static float devHealth(String answer) {
        return Float.parseFloat(seen(answer, "minecraft:player").replaceAll(".*health (\\S+)/.*", "$1"));
    }

    @Test
    void aMobTheStormUnmadeIsBackAfterItEnds() {
        // each mob goes after 20 to 90 s out in the Storm (3 min); the held ones return once it has passed
        Scene s = Scene.play("/summon minecraft:cow 5 64 5", "/weather storm", "tick 1900", "entities", "tick 1800", "entities");
        // 1900 ticks is 95 s, past the longest 90 s a mob lasts in the Storm.
        assertEquals("", seen(s.after("entities", 0), "minecraft:cow"), s.toString());
        // 3700 ticks in all is 185 s, past the 180 s Storm; the cow must be back where it was
        // summoned, at full health.
        assertEquals("5.0 64.0 5.0 health 10.0/10.0", seen(s.after("entities", 1), "minecraft:cow"), s.toString());
    }

    @Test
    void aLodgedCritterComesBackWithItsStats() {
        List<String> lines = new ArrayList<>(List.of("/gamemode creative", "/summon seltevan:carbunclew 2 64 2",
                "/summon seltevan:newbabel 0.5 64 3", "/give Dev seltevan:critter_can", "select 2"));
        // 0.9^100 is about 3 in 100,000, the chance that no try bonds.
        for (int i = 0; i < 100; i++) lines.add("interact 3"); // 10 % a try to bond, then it is fed
        // her screen asks for its data every 40 ticks
        lines.addAll(List.of("entities", "interact 4", "press MS. NEWBABEL", "press Visit the Critter Lodge", "tick 40",
                "press board", "tick 40", "press collect", "tick 40", "entities"));
        Scene s = Scene.play(lines.toArray(String[]::new));
        s.has("press board", "has a room").has("press collect", "missed you");
        String before = seen(s.after("entities", 0), "seltevan:carbunclew");
        assertTrue(before.contains("health"), s.toString());
        // Only the text from "health" on is compared, so the position may change but the health
        // must match.
        assertEquals(before.replaceAll(".*health", ""), seen(s.after("entities", 1), "seltevan:carbunclew").replaceAll(".*health", ""), s.toString());
    }

    @Test
    void aSummonedAnimusHurtsSurvivalDev() {
        Scene s = Scene.play("/summon seltevan:animus 0.5 64 10.5", "tick 100", "entities");
        // After 100 ticks (5 s) Dev must be below full health.
        assertTrue(!seen(s.after("entities"), "minecraft:player").endsWith("health 20.0/20.0"), s.toString());
    }

    @Test
    void anIslanderToldToFollowWalksTowardDev() {
        // The sneak before the interact makes it a follow order; the second sneak ends sneaking
        // before Dev is moved 12 blocks away.
        Scene s = Scene.play("/summon seltevan:vertin 2 64 2", "sneak", "interact 3", "sneak", "/tp 14 64 2", "tick 40", "entities")
                .has("interact 3", "I'll follow you.");
        double x = Double.parseDouble(seen(s.after("entities"), "seltevan:vertin").split(" ")[0]);
        // Vertin starts at x 2 and must be past 8, but not past Dev at 14.
        assertTrue(x > 8 && x < 14, s.toString());
    }

    @Test
    void druvisHealsAWoundedDev() {
        // hit, a thrall comes for Dev and wounds him; Druvis stands 2.5 blocks in front of Dev, where he looks
        Scene s = Scene.play("/summon seltevan:masked_follower_thrall 0.5 64 4.5", "tick", "attack 3", "tick 30", "/kill 3",
                "/summon seltevan:druvis 0.5 64 3", "entities", "tick 80", "entities");
        float wounded = devHealth(s.after("entities", 0));
        assertTrue(wounded < 20 && devHealth(s.after("entities", 1)) > wounded, s.toString());
    }

    @Test
    void theExplosivePotionFliesAndBurstsWhereItLands() {
        // thrown straight ahead (+z) at a cow 7.5 blocks away; it bursts on the hit, long before its 3 s fuse
        Scene s = Scene.play("/summon minecraft:cow 0.5 64 8", "/give Dev seltevan:explosive_potion", "select 2", "use",
                "tick 4", "entities", "tick 6", "entities");
        String flying = seen(s.after("entities", 0), "seltevan:explosive_potion_projectile");
        // After 4 ticks it is past z 3 on the way to the cow at z 8, so it is still in flight.
        assertTrue(!flying.isEmpty() && Double.parseDouble(flying.split(" ")[2]) > 3, s.toString());
        // By tick 10 (0.5 s) it is gone, well before the 60 ticks of its fuse.
        assertEquals("", seen(s.after("entities", 1), "seltevan:explosive_potion_projectile"), s.toString());
    }

    @Test
    void walkingIntoAHungMythMuralTakesDevIntoTheDepth() {
        // the mural hangs facing south, 24 blocks wide; Dev steps into it 7.5 blocks from its middle
        Scene.play("/summon seltevan:myth_mural 0 64 5", "tick", "/tp 8 64 5.4", "tick 3")
                .has("tick 3", "Depth of Myth: Pulling");
    }

    @Test
    void killingDevDropsThePack() {
        // On death the Tome is spilled as an item entity.
        Scene.play("/kill Dev", "entities").has("entities", "item 1 x seltevan:tome_of_the_eon");
    }

    @Test
    void thePocketSuitcaseSendsACowToTheIsland() {
        Scene.play("/summon minecraft:cow 2 64 2", "select 1", "sneak", "interact 3", "entities")
                .has("interact 3", "Sent entity.minecraft.cow to the island.")
                .lacks("entities", "minecraft:cow");
    }
}
