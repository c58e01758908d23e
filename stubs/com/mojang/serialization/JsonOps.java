// Plain stand-in for Mojang DataFixerUpper: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override public DataResult<Number> getNumberValue(JsonElement input) {
        if (input != null && input.isJsonPrimitive()) {
            if (input.getAsJsonPrimitive().isNumber()) return DataResult.success(input.getAsNumber());
            if (input.getAsJsonPrimitive().isBoolean()) return DataResult.success(input.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }
    @Override public DataResult<String> getStringValue(JsonElement input) {
        // Booleans pass as strings here; DataFixerUpper's JsonOps rejects them with an error.
        if (input != null && input.isJsonPrimitive()) return DataResult.success(input.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }
    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray a) return DataResult.success(StreamSupport.stream(a.spliterator(), false));
        return DataResult.error(() -> "Not a json array: " + input);
    }
    @Override public DataResult<JsonElement> get(JsonElement input, String key) {
        if (input instanceof JsonObject o && o.has(key) && !o.get(key).isJsonNull()) return DataResult.success(o.get(key));
        return DataResult.error(() -> "No key " + key + " in " + input);
    }
}
