package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs reached through the start's chat, respawn, /gamerule and clicked-face lines, and a hardcore world. */
class LineJobTest {

    @Test
    void theIslandResetRunsFromTheResetCardThroughTheSecretAndAVote() {
        // Dev steps in through the Timekeeper Suitcase, sets down and unlocks a Computer Suitcase on the island,
        // asks for the reset with the card in hand (the screen ticks once to see the unlock), types the secret it
        // tells and votes; the request is judged on the first tick once it is 20 s old on the wall clock.
        Iterator<String> lines = List.of("select 1", "sneak", "useon 5 64 5", "select 8", "useon 5 64 5", "sneak", "useon 5 64 5",
                "/give Dev seltevan:computer_suitcase", "/give Dev seltevan:suitcase_master_card", "/give Dev seltevan:suitcase_reset_card",
                "select 1", "useon 72 171 57", "select 2", "useon 72 171 57", "tick 45", "select 3", "useon 72 171 57", "tick",
                "press RESET ISLAND", "say SECRET", "say vote yes", "tick 2").iterator();
        // A one-element array so the lambda can record the line it really sent; the checks below
        // look it up by that text.
        String[] said = { "say ?" };
        // Each call gets the output so far and returns the next line, or null once the list runs
        // out.
        Scene s = Scene.live(List.of(), out -> {
            if (!lines.hasNext()) return null;
            String line = lines.next();
            Matcher secret = Pattern.compile("Secret: (\\w+)").matcher(out);
            // The placeholder is swapped for the secret shown in the output; if none has shown
            // yet, it is sent unchanged.
            if (line.equals("say SECRET") && secret.find()) return said[0] = "say " + secret.group(1);
            // 20.5 s on the wall clock, just past the 20 s a request must age before it is judged.
            if (line.equals("tick 2")) pause(20_500);
            return line;
        });
        // Lacking "<Dev>" means the typed secret is not echoed as chat.
        s.has("press RESET ISLAND", "Island reset started. Secret: ")
                .has(said[0], "Reset secret confirmed").lacks(said[0], "<Dev>")
                .has("say vote yes", "Vote recorded")
                .has("tick 2", "Reset broadcast", "Reset complete");
    }

    @Test
    void withTheStormSpawnRuleOffNoDuskRollsTheStorm() {
        // At 4 % a dusk, 300 dusks with the rule on bring the Storm's warning but for a chance of 5 in a million.
        List<String> lines = new ArrayList<>(List.of("/gamerule seltevanDoStormSpawn false",
                "/give Dev seltevan:storm_almanac", "select 2", "use", "tick 6", "hud"));
        // Each pass sets the clock to 12999 and ticks once, giving 300 dusks; 0.96^300 is about 5
        // in a million.
        for (int i = 0; i < 300; i++) lines.addAll(List.of("/time set 12999", "tick"));
        Scene s = Scene.play(lines.toArray(new String[0]))
                .has("/gamerule seltevanDoStormSpawn false", "Gamerule seltevanDoStormSpawn is now set to: false")
                .has("hud", "| off");
        // all() spans every line's output, so the warning must appear nowhere.
        assertFalse(s.all().contains("The Storm is coming."), s.toString());
    }

    @Test
    void inAHardcoreWorldVertinKeepsAnHourglassAndDevWakesOnTheIsland() {
        // started passes --hardcore to the world before the lines run.
        Scene.started(List.of("--hardcore"), "/summon seltevan:vertin 2 64 2", "/give Dev seltevan:soul_hourglass", "select 2",
                        "interact 3", "press VERTIN", "press Show me your wares", "/kill Dev", "respawn")
                .has("press Show me your wares", "[Vertin] If you fall, I will bring you back to the island. Once.")
                .has("/kill Dev", "[Vertin] The hourglass turns back. You wake on the island.")
                .has("respawn", "in seltevan:island_dim");
    }

    @Test
    void deathInTheDepthGivesThePackBackOnRespawn() {
        // The Tome comes back along with the three diamonds.
        Scene.play("/give Dev minecraft:diamond 3", "/seltevan depth enter", "tick 5", "/kill Dev", "entities", "respawn", "inv")
                .lacks("entities", "item ") // stashed, not spilled
                .has("respawn", "Dev respawned in minecraft:overworld")
                .has("inv", "3 x minecraft:diamond", "seltevan:tome_of_the_eon");
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the test thread still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
