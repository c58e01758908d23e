// Plain stand-in for Forge: holds the active global loot modifiers and decodes them from their JSON.
package net.minecraftforge.common.loot;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class LootModifierManager {
    /**
     * One static map shared by all callers; Forge keeps modifiers in a manager instance that is
     * filled on data reload.
     */
    private static final Map<ResourceLocation, IGlobalLootModifier> MODIFIERS = new LinkedHashMap<>();

    // Plumbing: decodes one modifier JSON ({"type": "<serializer id>", "conditions": [...], ...}) through its registered codec.
    public static DataResult<? extends IGlobalLootModifier> decode(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) return DataResult.error(() -> "loot modifier without \"type\"");
        ResourceLocation type = new ResourceLocation(json.getAsJsonObject().get("type").getAsString());
        Codec<? extends IGlobalLootModifier> codec = BuiltInRegistries.registry(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).m_7745_(type);
        if (codec == null) return DataResult.error(() -> "unknown loot modifier serializer " + type);
        return codec.parse(JsonOps.INSTANCE, json);
    }

    // Plumbing: adds (or replaces) an active modifier under its data id.
    public static void put(ResourceLocation id, IGlobalLootModifier modifier) {
        MODIFIERS.put(id, modifier);
    }

    public static void clear() {
        MODIFIERS.clear();
    }

    public static Collection<IGlobalLootModifier> getAllLootMods() {
        return Collections.unmodifiableCollection(MODIFIERS.values());
    }
}
