// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /** Reads every DIR/*.json of every namespace, keyed by id without the directory and extension. */
    @Override public void reloadNow(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            String path = e.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(e.getKey().m_135827_(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader r = new InputStreamReader(e.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                JsonElement json = gson.fromJson(r, JsonElement.class);
                // The catch below takes this exception and only logs it, whereas the game's catch
                // does not take IllegalStateException, so there a duplicate id ends the reload.
                if (files.put(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
            } catch (IOException | RuntimeException ex) {
                LOGGER.error("Couldn't parse data file {} from {}", id, e.getKey(), ex);
            }
        }
        m_5787_(files, manager, new ProfilerFiller() {});
    }

    /**
     * The body is empty here, while the game declares this method abstract.
     */
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
    }

    /** Present only because a mod class declares an override of it; the reload calls m_5787_. */
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
    }
}
