// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    protected Ingredient(ItemStack[] items) { this.items = items; }

    public static Ingredient m_43929_(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    /** An ingredient as recipe JSON writes it: {"item": id}, {"tag": id}, or an array of those (any of them). */
    public static Ingredient m_43917_(JsonElement json) {
        List<ItemStack> stacks = new ArrayList<>();
        if (json.isJsonArray()) {
            if (json.getAsJsonArray().isEmpty()) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            for (JsonElement e : json.getAsJsonArray()) value(e.getAsJsonObject(), stacks);
        } else {
            value(json.getAsJsonObject(), stacks);
        }
        return new Ingredient(stacks.toArray(ItemStack[]::new));
    }

    private static void value(JsonObject o, List<ItemStack> stacks) {
        if (o.has("item") && o.has("tag")) throw new JsonSyntaxException("An ingredient entry is either a tag or an item, not both");
        if (o.has("item")) {
            stacks.add(new ItemStack(item(o.get("item").getAsString())));
        } else if (o.has("tag")) {
            TagKey<net.minecraft.world.item.Item> tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(o.get("tag").getAsString()));
            // The tag is resolved to its items once, at parse time; the game keeps the tag and
            // reads its members only when the items are asked for.
            BuiltInRegistries.f_257033_.m_203431_(tag).ifPresent(set -> set.forEach(h -> stacks.add(new ItemStack(h.m_203334_()))));
        } else {
            throw new JsonSyntaxException("An ingredient entry needs either a tag or an item");
        }
    }

    /** The registered item of this id; an unknown id fails the recipe, as the game does. */
    public static net.minecraft.world.item.Item item(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        if (!BuiltInRegistries.f_257033_.containsKey(rl)) throw new JsonSyntaxException("Unknown item '" + id + "'");
        return BuiltInRegistries.f_257033_.m_7745_(rl);
    }

    public ItemStack[] m_43908_() { return items; }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (items.length == 0) return stack.m_41619_();
        for (ItemStack s : items) if (stack.m_150930_(s.m_41720_())) return true;
        return false;
    }

    public boolean m_43947_() { return items.length == 0; }
}
