// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values = new ArrayList<>();
    private final int min;
    private final int max;

    /**
     * Accepts any bounds, unlike Minecraft, which throws when min is negative or max is not above
     * min.
     */
    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        this.min = min;
        this.max = max;
        for (int i = min; i <= max; i++) values.add(i);
    }

    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    @Override public Collection<Integer> m_6908_() { return values; }

    @Override public String m_6940_(Integer value) { return value.toString(); }

    @Override
    public Optional<Integer> m_6215_(String name) {
        try {
            int v = Integer.parseInt(name);
            return v >= min && v <= max ? Optional.of(v) : Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}
