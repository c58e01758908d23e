// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.chat;

public final class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        private final String name;
        private Action(String name) { this.name = name; }
        @Override public String toString() { return name; }
    }

    @Override public boolean equals(Object o) {
        return o instanceof HoverEvent h && h.action == action && java.util.Objects.equals(h.value, value);
    }
    @Override public int hashCode() { return java.util.Objects.hash(action, value); }
}
