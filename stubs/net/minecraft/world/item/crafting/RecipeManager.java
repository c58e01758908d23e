// Plain stand-in for Minecraft (common side): only what the seltevan mod calls, and the reload that fills it from data/*/recipes/*.json.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps every loaded recipe in a single map by id, in load order, which the reload fills from the
 * recipe JSON files and each lookup scans in full; the game also groups recipes by type.
 */
public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    public RecipeManager() { super(new Gson(), "recipes"); }

    /** Plumbing: adds a recipe (as loaded from data). */
    public void add(Recipe<?> recipe) { byId.put(recipe.m_6423_(), recipe); }

    /** The reload: every recipe file replaces what was loaded before; one that cannot be read is left out and logged. */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        byId.clear();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            try {
                add(fromJson(e.getKey(), e.getValue().getAsJsonObject()));
            } catch (RuntimeException ex) {
                LOGGER.error("Parsing error loading recipe {}: {}", e.getKey(), ex.getMessage());
            }
        }
        LOGGER.info("Loaded {} recipes", byId.size());
    }

    /** A recipe of the types the mod asks for: crafting_shaped, crafting_shapeless, smelting. */
    public static Recipe<?> fromJson(ResourceLocation id, JsonObject json) {
        String type = json.get("type").getAsString();
        switch (type.contains(":") ? type : "minecraft:" + type) {
            case "minecraft:crafting_shapeless" -> {
                NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
                for (JsonElement e : json.getAsJsonArray("ingredients")) {
                    Ingredient ing = Ingredient.m_43917_(e);
                    if (!ing.m_43947_()) ingredients.add(ing);
                }
                if (ingredients.isEmpty()) throw new JsonSyntaxException("No ingredients for shapeless recipe");
                if (ingredients.size() > 9) throw new JsonSyntaxException("Too many ingredients for shapeless recipe");
                return new ShapelessRecipe(id, result(json.getAsJsonObject("result")), ingredients);
            }
            case "minecraft:crafting_shaped" -> {
                String[] pattern = shrink(json.getAsJsonArray("pattern"));
                Map<String, Ingredient> key = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> k : json.getAsJsonObject("key").entrySet()) {
                    if (k.getKey().length() != 1) throw new JsonSyntaxException("Invalid key entry: '" + k.getKey() + "' is an invalid symbol (must be 1 character only).");
                    if (k.getKey().equals(" ")) throw new JsonSyntaxException("Invalid key entry: ' ' is a reserved symbol.");
                    key.put(k.getKey(), Ingredient.m_43917_(k.getValue()));
                }
                int w = pattern[0].length(), h = pattern.length;
                NonNullList<Ingredient> grid = NonNullList.m_122780_(w * h, Ingredient.f_43901_);
                List<String> unused = new ArrayList<>(key.keySet());
                for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                    String c = pattern[y].substring(x, x + 1);
                    if (c.equals(" ")) continue;
                    Ingredient ing = key.get(c);
                    if (ing == null) throw new JsonSyntaxException("Pattern references symbol '" + c + "' but it's not defined in the key");
                    unused.remove(c);
                    grid.set(x + w * y, ing);
                }
                if (!unused.isEmpty()) throw new JsonSyntaxException("Key defines symbols that aren't used in pattern: " + unused);
                return new ShapedRecipe(id, w, h, grid, result(json.getAsJsonObject("result")));
            }
            case "minecraft:smelting" -> {
                JsonElement r = json.get("result");
                ItemStack result = r.isJsonObject() ? result(r.getAsJsonObject()) : new ItemStack(Ingredient.item(r.getAsString()));
                return new SmeltingRecipe(id, Ingredient.m_43917_(json.get("ingredient")), result,
                        json.has("experience") ? json.get("experience").getAsFloat() : 0f,
                        json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200);
            }
            // Other types the game knows, such as blasting, smoking, stonecutting, smithing and
            // special crafting, fail here, and the reload logs them and leaves them out.
            default -> throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        }
    }

    private static ItemStack result(JsonObject o) {
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        return new ItemStack(Ingredient.item(o.get("item").getAsString()), count);
    }

    /** The pattern rows without the blank rows and columns around the shape, as the game trims them. */
    private static String[] shrink(JsonArray rows) {
        if (rows.isEmpty() || rows.size() > 3) throw new JsonSyntaxException("Invalid pattern: between 1 and 3 rows");
        String[] p = new String[rows.size()];
        for (int i = 0; i < p.length; i++) {
            p[i] = rows.get(i).getAsString();
            if (p[i].length() > 3 || p[i].length() != p[0].length()) throw new JsonSyntaxException("Invalid pattern: rows of 1 to 3 columns, all the same width");
        }
        int left = Integer.MAX_VALUE, right = -1, top = -1, bottom = -1;
        for (int y = 0; y < p.length; y++) {
            String t = p[y];
            for (int x = 0; x < t.length(); x++) {
                if (t.charAt(x) == ' ') continue;
                left = Math.min(left, x);
                right = Math.max(right, x);
                if (top < 0) top = y;
                bottom = y;
            }
        }
        if (top < 0) throw new JsonSyntaxException("Invalid pattern: empty pattern not allowed");
        String[] out = new String[bottom - top + 1];
        for (int y = top; y <= bottom; y++) out[y - top] = p[y].substring(left, right + 1);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<?>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : byId.values()) {
            if (r.m_6671_() == type && ((Recipe<C>) r).m_5818_(container, level)) return Optional.of((T) r);
        }
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byId.values()) if (r.m_6671_() == type) out.add((T) r);
        return out;
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
}
