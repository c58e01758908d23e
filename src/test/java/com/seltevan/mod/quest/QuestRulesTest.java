/*
 * Tests quest loading and progress. Quest JSON and advancements are fed straight into their reload
 * listeners. QuestRegistry is static, so it is reloaded empty after each test. The registry check
 * covers dropping invalid quests and sorting. The progress test awards an advancement criterion to
 * a TestWorld player and watches QuestData move a quest through its states, paying once.
 */
package com.seltevan.mod.quest;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.seltevan.mod.TestWorld;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Items;

class QuestRulesTest {

    private static ResourceLocation id(String path) {
        return new ResourceLocation("seltevan", path);
    }

    /** Feeds data files to a reload listener, as a data-pack reload would. */
    private static void reload(SimpleJsonResourceReloadListener listener, String... pathAndJson) throws Exception {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        // Arguments come in path and JSON pairs, so an odd count runs past the array's end.
        for (int i = 0; i < pathAndJson.length; i += 2) files.put(id(pathAndJson[i]), JsonParser.parseString(pathAndJson[i + 1]));
        // The listener's apply method is not public, so it is called through reflection with no
        // resource manager or profiler.
        Method m = SimpleJsonResourceReloadListener.class.getDeclaredMethod("m_5787_", Map.class, ResourceManager.class, ProfilerFiller.class);
        m.setAccessible(true);
        m.invoke(listener, files, null, null);
    }

    private static String quest(int order, String adv, String extra) {
        // extra is appended as is, so it must start with a comma when it adds fields.
        return "{\"order\":" + order + ",\"advancement\":\"" + adv + "\",\"title\":\"t\",\"hint\":\"h\"" + extra + "}";
    }

    @AfterEach
    void empty() throws Exception {
        // Clears the static registry so that quests from one test cannot show up in the next.
        reload(new QuestRegistry());
    }

    @Test
    void reloadDropsBrokenMissingAndCyclicQuestsAndSortsTheRest() throws Exception {
        reload(new QuestRegistry(),
                "a", quest(2, "seltevan:a", ""),
                "b", quest(1, "seltevan:b", ",\"requires\":[\"seltevan:a\"],\"reward_fragments\":3"),
                "c", quest(1, "seltevan:c", ",\"icon\":\"nomod:nothing\""),
                "d", quest(0, "seltevan:d", ",\"requires\":[\"seltevan:ghost\"]"),
                "e", quest(0, "seltevan:e", ",\"requires\":[\"seltevan:f\"]"),
                "f", quest(0, "seltevan:f", ",\"requires\":[\"seltevan:e\"]"),
                "g", quest(0, "seltevan:g", ",\"requires\":[\"seltevan:e\"]"),
                "h", "{\"order\":0,\"title\":\"t\",\"hint\":\"h\"}");
        // d requires a missing quest. e and f require each other. g depends on e, which is
        // dropped. h has no advancement. What survives is sorted by order, with b ahead of c at
        // order 1 and a last at order 2, even though b requires a.
        assertEquals(List.of(id("b"), id("c"), id("a")), QuestRegistry.all().stream().map(Quest::id).toList());
        // An icon id that does not resolve falls back to this item, and reward_fragments defaults
        // to 0 when absent.
        assertEquals(Items.f_42516_, QuestRegistry.get(id("c")).icon());
        assertEquals(0, QuestRegistry.get(id("a")).rewardFragments());
        assertEquals(3, QuestRegistry.get(id("b")).rewardFragments());
        assertNull(QuestRegistry.get(id("g")));
    }

    @Test
    void questsMoveFromLockedToActiveToClaimableToDoneAndPayOnce() throws Exception {
        TestWorld w = new TestWorld();
        // Loads two advancements into the server, each with one criterion, so that the quests
        // below can point at them.
        reload(w.server.m_129889_(), "adv/first", "{\"criteria\":{\"x\":{}}}", "adv/second", "{\"criteria\":{\"y\":{}}}");
        reload(new QuestRegistry(),
                "first", quest(0, "seltevan:adv/first", ""),
                "second", quest(1, "seltevan:adv/second", ",\"requires\":[\"seltevan:first\"]"),
                "typo", quest(2, "seltevan:adv/nope", ""));
        Quest first = QuestRegistry.get(id("first")), second = QuestRegistry.get(id("second"));

        // first has no requirements, so it starts ACTIVE, and claiming it before its advancement
        // is done pays 0. second starts LOCKED.
        assertEquals(QuestData.State.ACTIVE, QuestData.state(w.player, first, QuestData.claimed(w.player)));
        assertEquals(QuestData.State.LOCKED, QuestData.state(w.player, second, QuestData.claimed(w.player)));
        assertEquals(0, QuestData.claim(w.player, id("first")));

        // Awarding criterion x completes adv/first. first becomes CLAIMABLE, and second unlocks
        // before first is claimed.
        w.player.m_8960_().m_135988_(w.server.m_129889_().m_136041_(id("adv/first")), "x");
        assertEquals(QuestData.State.CLAIMABLE, QuestData.state(w.player, first, QuestData.claimed(w.player)));
        assertEquals(QuestData.State.ACTIVE, QuestData.state(w.player, second, QuestData.claimed(w.player)));
        QuestData.claim(w.player, id("first"));
        // After the claim first is DONE, and a second claim pays 0.
        assertEquals(QuestData.State.DONE, QuestData.state(w.player, first, QuestData.claimed(w.player)));
        assertEquals(0, QuestData.claim(w.player, id("first")));

        // A quest whose advancement does not exist never completes, and an unknown quest id pays
        // nothing.
        assertFalse(QuestData.complete(w.player, QuestRegistry.get(id("typo"))));
        assertEquals(0, QuestData.claim(w.player, id("unknown")));
    }
}
