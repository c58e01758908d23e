// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.m_46250_(false));
    public static final Key<BooleanValue> f_46137_ = m_46189_("doEntityDrops", Category.DROPS, BooleanValue.m_46250_(true));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        for (Map.Entry<Key<?>, Type<?>> e : GAME_RULE_TYPES.entrySet()) rules.put(e.getKey(), e.getValue().create());
    }

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.put(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        // A rule registered after this object was built gets its default on first read; the game
        // fills its map once in the constructor.
        Value<?> v = rules.get(key);
        if (v == null) {
            Type<?> type = GAME_RULE_TYPES.get(key);
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + key);
            v = type.create();
            rules.put(key, v);
        }
        return (T) v;
    }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    /** Plumbing for the host's /gamerule: every rule registered so far, in registration order. */
    public static java.util.Set<Key<?>> keys() { return java.util.Collections.unmodifiableSet(GAME_RULE_TYPES.keySet()); }

    public static final class Key<T extends Value<T>> {
        final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String m_46328_() { return id; }

        @Override
        public String toString() { return id; }
    }

    public enum Category { PLAYER, MOBS, SPAWNING, DROPS, CHAT, MISC }

    public static class Type<T extends Value<T>> {
        private final java.util.function.Supplier<T> constructor;

        Type(java.util.function.Supplier<T> constructor) { this.constructor = constructor; }

        T create() { return constructor.get(); }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) { return new Type<>(() -> new BooleanValue(defaultValue)); }

        public boolean m_46223_() { return value; }

        /**
         * Ignores the server and runs no change callback, while the game's setter notifies the
         * rule's listener after storing the value.
         */
        public void m_46246_(boolean value, @javax.annotation.Nullable net.minecraft.server.MinecraftServer server) { this.value = value; }

        @Override
        public String toString() { return String.valueOf(value); }
    }
}
