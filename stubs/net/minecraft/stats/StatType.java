// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    StatType(String name) {
        this.name = name;
    }

    public Stat<T> m_12902_(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }

    @Override public String toString() { return name; }
}
