// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** The advancements loaded from data/&lt;ns&gt;/advancements: ids and criteria. */
public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private Map<ResourceLocation, Advancement> advancements = Map.of();

    public ServerAdvancementManager() {
        super(new Gson(), "advancements");
    }

    /**
     * Keeps only ids and requirement groups, with no parent, display or rewards. Entries with no
     * criteria are accepted, whereas Minecraft rejects an advancement whose criteria are empty.
     */
    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Advancement> out = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject o = e.getValue().getAsJsonObject();
            List<List<String>> requirements = new ArrayList<>();
            if (o.has("requirements") && o.get("requirements").isJsonArray()) {
                for (JsonElement group : o.getAsJsonArray("requirements")) {
                    List<String> g = new ArrayList<>();
                    for (JsonElement c : (JsonArray) group) g.add(c.getAsString());
                    requirements.add(g);
                }
            } else if (o.has("criteria") && o.get("criteria").isJsonObject()) {
                for (String c : o.getAsJsonObject("criteria").keySet()) requirements.add(List.of(c));
            }
            out.put(e.getKey(), new Advancement(e.getKey(), requirements));
        }
        advancements = out;
    }

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
}
