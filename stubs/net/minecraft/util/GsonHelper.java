// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {}

    public static JsonObject m_13918_(JsonElement e, String name) {
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
    }
    public static String m_13906_(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonPrimitive()) return o.get(key).getAsString();
        throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
    }
    /**
     * A key holding a non-primitive value gives the default here, both in this method and in the
     * int one below; Minecraft throws JsonSyntaxException when the key is present but holds the
     * wrong type.
     */
    public static String m_13851_(JsonObject o, String key, String def) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : def;
    }
    public static int m_13927_(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsJsonPrimitive().isNumber()) return o.get(key).getAsInt();
        throw new JsonSyntaxException("Missing " + key + ", expected to find a Int");
    }
    public static int m_13824_(JsonObject o, String key, int def) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : def;
    }
    public static JsonArray m_13933_(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonArray()) return o.get(key).getAsJsonArray();
        throw new JsonParseException("Missing " + key + ", expected to find a JsonArray");
    }
}
