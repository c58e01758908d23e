/*
 * Parses each quest JSON file in the quests data directory into a Quest during a data reload,
 * skipping any file that fails to parse. It then drops quests whose requirements name a missing
 * quest or never resolve, sorts the survivors by order and then id, and publishes them through two
 * static fields that all() and get() read. Each reload replaces both fields with new immutable
 * collections rather than mutating them. Before the first reload the list is empty and get returns
 * null for every id.
 */
package com.seltevan.mod.quest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * {@code data/seltevan/quests/*.json}, folded into memory on every reload.
 *
 * <p>A bad file gets skipped rather than thrown: a broken quest costs that quest,
 * not the pack.
 */
public class QuestRegistry extends SimpleJsonResourceReloadListener {

    private static final Logger LOG = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    /**
     * Volatile so that threads calling all() or get() see the collections assigned by the most
     * recent reload.
     */
    private static volatile List<Quest> quests = List.of();
    private static volatile Map<ResourceLocation, Quest> byId = Map.of();

    public QuestRegistry() {
        // The directory "quests" resolves to data/<ns>/quests.
        super(GSON, "quests");
    }

    /** Every loaded quest, already in final order. */
    public static List<Quest> all() {
        return quests;
    }

    public static Quest get(ResourceLocation id) {
        return byId.get(id);
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager rm, ProfilerFiller profiler) {
        Map<ResourceLocation, Quest> loaded = new HashMap<>();

        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            ResourceLocation id = entry.getKey();
            try {
                JsonObject o = GsonHelper.m_13918_(entry.getValue(), "quest");

                // The advancement, title, hint and order fields are required; a missing one
                // throws, and the catch below skips only this quest.
                ResourceLocation adv = new ResourceLocation(GsonHelper.m_13906_(o, "advancement"));

                String iconId = GsonHelper.m_13851_(o, "icon", "minecraft:paper");
                Item icon = ForgeRegistries.ITEMS.getValue(new ResourceLocation(iconId));
                if (icon == null || icon == Items.f_41852_) { // air means "no such item"
                    LOG.warn("[SelteVan] quest {} has unknown icon {} — falling back to paper", id, iconId);
                    icon = Items.f_42516_;
                }

                List<ResourceLocation> requires = new ArrayList<>();
                // Without "requires" the quest has no prerequisites; each element must be a string
                // that parses as a resource location.
                if (o.has("requires")) {
                    for (JsonElement e : GsonHelper.m_13933_(o, "requires")) {
                        requires.add(new ResourceLocation(e.getAsString()));
                    }
                }

                loaded.put(id, new Quest(
                        id,
                        GsonHelper.m_13927_(o, "order"),
                        adv,
                        icon,
                        GsonHelper.m_13906_(o, "title"),
                        GsonHelper.m_13906_(o, "hint"),
                        List.copyOf(requires),
                        GsonHelper.m_13824_(o, "reward_fragments", 0)));
            } catch (Exception e) {
                // Invalid resource location text also lands here, so one bad id costs only its own
                // quest.
                LOG.error("[SelteVan] skipping malformed quest {}: {}", id, e.toString());
            }
        }

        // A quest that needs something which does not exist can never be completed,
        // and one on a cycle can never even be started. Drop both, loudly.
        loaded.entrySet().removeIf(e1 -> {
            // This is a single pass over the entries. If A requires B and B requires a missing C,
            // only B is dropped here; A is then dropped by findCycles, because B never settles.
            for (ResourceLocation req : e1.getValue().requires()) {
                if (!loaded.containsKey(req)) {
                    LOG.error("[SelteVan] quest {} requires {}, which does not exist — dropping it", e1.getKey(), req);
                    return true;
                }
            }
            return false;
        });

        // findCycles returns its own set, so removing from loaded while iterating that set is
        // allowed.
        for (ResourceLocation cyclic : findCycles(loaded)) {
            LOG.error("[SelteVan] quest {} is part of a requirement cycle — dropping it", cyclic);
            loaded.remove(cyclic);
        }

        List<Quest> ordered = new ArrayList<>(loaded.values());
        // Two quests with order 1, b:x and a:y, sort as a:y before b:x.
        ordered.sort((a, b) -> {
            int c = Integer.compare(a.order(), b.order());
            return c != 0 ? c : a.id().compareTo(b.id()); // id breaks ties, so the order is stable
        });

        quests = List.copyOf(ordered);
        byId = Map.copyOf(loaded);
        LOG.info("[SelteVan] loaded {} quest(s)", quests.size());
    }

    /**
     * Repeatedly settles every quest whose requirements are all settled; whatever
     * can never be settled depends on a requirement cycle.
     */
    private static Set<ResourceLocation> findCycles(Map<ResourceLocation, Quest> loaded) {
        // Each round settles every quest whose requirements are already settled, and the loop
        // stops after a round that adds nothing. With A requiring B and B requiring A, neither
        // ever settles, so both end up in the returned set, along with any quest that depends on
        // either of them.
        Set<ResourceLocation> settled = new HashSet<>();
        boolean progress = true;
        while (progress) {
            progress = false;
            for (Quest q : loaded.values()) {
                if (!settled.contains(q.id()) && settled.containsAll(q.requires())) {
                    settled.add(q.id());
                    progress = true;
                }
            }
        }
        Set<ResourceLocation> bad = new HashSet<>(loaded.keySet());
        bad.removeAll(settled);
        return bad.isEmpty() ? Collections.emptySet() : bad;
    }
}
