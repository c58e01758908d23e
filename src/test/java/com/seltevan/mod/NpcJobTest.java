package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The island's people and critters. A dialogue line types itself out on the wall clock; the first click on the
 * speaker's name snaps it, so the choices answer the next click whatever the timing.
 */
class NpcJobTest {

    @Test
    void talkingToVertinOpensHerDialogue() {
        Scene.play("/summon seltevan:vertin 2 64 2", "interact 3", "screen")
                .has("screen", "screen DialogueScreen", "VERTIN", "Show me your wares", "Goodbye");
    }

    @Test
    void vertinShowsHerWares() {
        service("vertin", "VERTIN", "Show me your wares")
                .has("screen", "screen VertinTradeScreen", "Vertin's Ledger", "Critical Point", "Storm Fragments");
    }

    @Test
    void aLovedGiftRaisesAffinity() {
        // Right-clicking Vertin with her loved clock in hand gives it. Gifts wait out their cooldown from game
        // time 0, so the first click only opens her dialogue and the scene lets 4200 ticks (3:30) pass.
        Scene s = Scene.play("/summon seltevan:vertin 2 64 2", "/give Dev minecraft:clock", "select 2",
                "interact 3", "close", "tick 4200", "interact 3", "/seltevan affinity vertin get", "inv");
        s.lacks("inv", "minecraft:clock");
        // [1-9]\d* accepts only a positive affinity; 0 or a minus sign fails.
        assertTrue(s.after("/seltevan affinity vertin get").matches("(?s)\\s*\\[Affinity] vertin = [1-9]\\d*\\n"), s.toString());
    }

    @Test
    void sonettoAttunesTheArcanistIdAndTheAuraKeyLightsIt() {
        // The choice is pressed by its label as drawn, cut short with an ellipsis.
        Scene.play("/summon seltevan:sonetto 2 64 2", "/give Dev seltevan:arcanist_id", "select 2", "interact 3",
                        "press SONETTO", "press I've brought you somethi…", "press Something special for you",
                        "/seltevan aura level set 50", "key arcanist_aura")
                .has("press Something special for you", "[Sonetto] Aura attuned — you rolled ")
                .has("key arcanist_aura", "Aura activated.");
    }

    @Test
    void aCritterCanBondsAWildCritter() {
        // 4 setup lines and 100 tries; at 10 % each, all 100 fail about 3 times in 100,000.
        String[] lines = new String[104];
        lines[0] = "/gamemode creative"; // the can is kept, so every try has one
        lines[1] = "/summon seltevan:carbunclew 2 64 2";
        lines[2] = "/give Dev seltevan:critter_can";
        lines[3] = "select 2";
        for (int i = 4; i < lines.length; i++) lines[i] = "interact 3"; // each try bonds at 10 %
        Scene s = Scene.play(lines);
        assertTrue(s.all().contains("[Critter] The critter has bonded with you! (1/"), s.toString());
    }

    /** Summons the NPC, talks to it and picks its service choice (each choice line is snapped first). */
    private static Scene service(String npc, String name, String... choices) {
        // Each choice is pressed after the name, which snaps the typing line so the choice answers
        // the click.
        List<String> lines = new ArrayList<>(List.of("/summon seltevan:" + npc + " 2 64 2", "interact 3"));
        for (String c : choices) {
            lines.add("press " + name);
            lines.add("press " + c);
        }
        // One tick passes before the screen and inventory are read.
        lines.add("tick");
        lines.add("screen");
        lines.add("inv");
        return Scene.play(lines.toArray(String[]::new));
    }

    @Test
    void sonettoReadsTheArcanistsResonance() {
        service("sonetto", "SONETTO", "Tend to my aura")
                .has("screen", "screen ArcanistInfoScreen", "Lv. 1 / 100", "Locked — reach Level 50");
    }

    @Test
    void matildaOpensTheColorCodex() {
        service("matilda", "MATILDA", "Open the Color Codex")
                .has("screen", "screen MatildaInfoScreen", "Color Codex", "Aqua Aura", "Void Aura");
    }

    @Test
    void druvisOpensHisWorkshop() {
        service("druvis", "DRUVIS", "Visit the workshop")
                .has("screen", "screen DruvisScreen", "DRUVIS", "Plant");
    }

    @Test
    void regulusOpensTheBuddyWorkshop() {
        // Regulus needs two choices, each snapped first.
        service("regulus", "REGULUS", "What do you offer?", "The buddy workshop")
                .has("screen", "screen RegulusScreen", "Spin the Dial");
    }

    @Test
    void sothebyShowsWhatHeIsBuyingToday() {
        service("sotheby", "SOTHEBY", "What are you buying?")
                .has("screen", "screen SothebyScreen", "wanted", "x16", "all");
    }

    @Test
    void lilyaHandsOverASpareBroom() {
        service("lilya", "LILYA", "Let's talk about flying")
                .has("press Let's talk about flying", "[Lilya] Take it. It's a spare")
                .has("screen", "screen LilyaScreen", "upgrade bay")
                .has("inv", "seltevan:broom_jet");
    }

    @Test
    void newbabelOpensTheCritterLodge() {
        service("newbabel", "MS. NEWBABEL", "Visit the Critter Lodge")
                .has("screen", "screen NewbabelScreen", "Critter Lodge", "Critter Shop");
    }

    @Test
    void vertinTradesStormFragmentsForACriticalPoint() {
        // The shop's first TRADE row is the Critical Point for 10 fragments; it unlocks once the count reaches the client.
        Scene s = Scene.play("/give Dev seltevan:storm_fragment 12", "/summon seltevan:vertin 2 64 2", "interact 3",
                "press VERTIN", "press Show me your wares", "tick", "screen", "press TRADE", "tick", "inv");
        // 12 - 10 leaves 2 fragments; the screen must show all 12 first, since TRADE unlocks only
        // once the client has the count.
        s.has("screen", "12 \u2726").has("inv", "2 x seltevan:storm_fragment", "seltevan:critical_point");
    }

    @Test
    void vertinsLedgerListsTheQuests() {
        Scene.play("/summon seltevan:vertin 2 64 2", "interact 3", "press VERTIN", "press Show me your wares", "tick",
                        "press OPEN", "screen")
                .has("screen", "screen QuestLedgerScreen", "VERTIN'S LEDGER", "Meet Vertin", "Open a Parcel");
    }

    @Test
    void sothebyBuysTodaysWantedGoods() {
        // On the first day of 1999 the board's first row is Glass Bottle; x16 sells sixteen of them.
        Scene.play("/give Dev minecraft:glass_bottle 16", "/summon seltevan:sotheby 2 64 2", "interact 3", "press SOTHEBY",
                        "press What are you buying?", "tick", "press x16", "tick", "screen", "inv")
                .has("press x16", "[Sotheby] 16x Glass Bottle \u2192 80 Sharpodonty")
                .has("screen", "purse  1720 / 1800")
                .lacks("inv", "glass_bottle");
    }

    @Test
    void druvisCountsARootedKeyAsSet() {
        // An artifact in the core and a key in the first petal; after a minute the key roots and still counts.
        Scene.play("/give Dev seltevan:justice_journey", "/give Dev seltevan:overgrown_key", "/summon seltevan:druvis 2 64 2",
                        "interact 3", "press DRUVIS", "press Visit the workshop", "tick", "click 34", "click 0", "click 35",
                        "click 1", "tick 1210", "screen")
                .has("screen", "rooted", "1/4 keys set");
    }

    @Test
    void sothebyPaysNoMoreThanHisPurseAtTheBondedPrice() {
        // At the second bond tier (800) his purse doubles to 3600 and a bottle sells at 7, not 5: 514 of 600 empty it.
        Scene.play("/seltevan affinity sotheby set 800", "/give Dev minecraft:glass_bottle 600", "/summon seltevan:sotheby 2 64 2",
                        "interact 3", "press SOTHEBY", "press What are you buying?", "tick", "press all")
                .has("press all", "[Sotheby] 514x Glass Bottle \u2192 3598 Sharpodonty");
    }
}
