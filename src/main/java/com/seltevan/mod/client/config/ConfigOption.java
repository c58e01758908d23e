/*
 * Wraps one Forge config value as a screen row, built by factory methods that fix its kind (bool,
 * int, double or enum) and its numeric range. Reads go straight to the live value: display() turns
 * it into a §-colour-coded string, and fraction() maps a number onto 0..1 for a slider. Each
 * setter writes the value and then calls save(), which writes through the spec supplier only once
 * that spec is loaded. The section is set after construction by in(), which returns the same
 * instance for chaining.
 */
package com.seltevan.mod.client.config;

import java.util.Locale;
import java.util.function.DoubleFunction;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * One row of the config screen. It reads and writes the live config value directly and
 * saves through the owning spec, so the screen always reflects the current config.
 */
public final class ConfigOption {
    public enum Kind { BOOL, INT, DOUBLE, ENUM }
    public enum Scope { CLIENT, SERVER }

    public final String tab;
    /**
     * The only mutable field; it stays empty until in() assigns a section.
     */
    public String section = "";
    public final String title;
    public final String help;
    public final Kind kind;
    public final Scope scope;

    private final ForgeConfigSpec.ConfigValue<?> value;
    private final Supplier<ForgeConfigSpec> spec;
    /**
     * BOOL rows get 0 and 1 here, and ENUM rows get 0 and 0, so fraction() returns 0 for them.
     */
    public final double min, max;      // numeric only
    public final int decimals;         // numeric only; 0 = integer
    public final DoubleFunction<String> format;

    private ConfigOption(String tab, String title, String help, Kind kind, Scope scope,
                         ForgeConfigSpec.ConfigValue<?> value, Supplier<ForgeConfigSpec> spec,
                         double min, double max, int decimals, DoubleFunction<String> format) {
        this.tab = tab; this.title = title; this.help = help; this.kind = kind; this.scope = scope;
        this.value = value; this.spec = spec; this.min = min; this.max = max;
        this.decimals = decimals; this.format = format;
    }

    public static ConfigOption bool(String tab, String title, String help, Scope scope,
                                    ForgeConfigSpec.BooleanValue value, Supplier<ForgeConfigSpec> spec) {
        return new ConfigOption(tab, title, help, Kind.BOOL, scope, value, spec, 0, 1, 0, null);
    }

    public static ConfigOption number(String tab, String title, String help, Scope scope,
                                      ForgeConfigSpec.ConfigValue<? extends Number> value, Supplier<ForgeConfigSpec> spec,
                                      double min, double max, int decimals, DoubleFunction<String> format) {
        // The kind comes from decimals alone: 0 gives INT and any other value gives DOUBLE, so
        // decimals 2 makes a DOUBLE row.
        return new ConfigOption(tab, title, help, decimals == 0 ? Kind.INT : Kind.DOUBLE, scope, value, spec,
                min, max, decimals, format);
    }

    /** Option for an enum value, cycled through its constants by {@link #toggle()}. */
    public static ConfigOption enumeration(String tab, String title, String help, Scope scope,
                                           ForgeConfigSpec.EnumValue<?> value, Supplier<ForgeConfigSpec> spec) {
        return new ConfigOption(tab, title, help, Kind.ENUM, scope, value, spec, 0, 0, 0, null);
    }

    public ConfigOption in(String section) { this.section = section; return this; }

    // ---------- generic access ----------

    public boolean boolValue() { return (Boolean) value.get(); }
    public double numberValue() { return ((Number) value.get()).doubleValue(); }
    public Enum<?> enumValue() { return (Enum<?>) value.get(); }

    /** Is the value still at this key's default (so nothing needs a reset)? */
    public boolean isDefault() {
        // A null default counts as not default, so such a row always reads as changed.
        Object def = value.getDefault();
        return def != null && def.equals(value.get());
    }

    /** Colour-coded display string for the current value. */
    public String display() {
        return switch (kind) {
            case BOOL -> boolValue() ? "§aOn" : "§8Off";
            case ENUM -> "§f" + pretty(enumValue().name());
            default -> {
                double v = numberValue();
                if (format != null) yield "§f" + format.apply(v);
                // Without a format, integers are truncated through a long cast and doubles keep
                // decimals places, so 0.5 with decimals 1 shows "0.5".
                yield "§f" + (decimals == 0 ? String.valueOf((long) v)
                        : String.format("%." + decimals + "f", v));
            }
        };
    }

    private static String pretty(String constant) {
        // For example, FANCY_GRAPHICS becomes "Fancy graphics".
        String s = constant.toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ---------- setters (persisted) ----------

    public void toggle() {
        if (kind == Kind.BOOL) {
            ((ForgeConfigSpec.BooleanValue) value).set(!boolValue());
        } else if (kind == Kind.ENUM) {
            Enum<?> cur = enumValue();
            // The index wraps around: with 3 constants, ordinal 2 goes back to 0.
            Object[] all = cur.getDeclaringClass().getEnumConstants();
            ((ForgeConfigSpec.ConfigValue<Object>) value).set(all[(cur.ordinal() + 1) % all.length]);
        }
        // On INT and DOUBLE rows nothing changes, but save still runs.
        save();
    }

    public void setFraction(double fraction) {
        // The fraction is clamped to 0..1 and then mapped linearly: min 0, max 20 and fraction 0.5
        // give 10.
        double v = min + Math.max(0, Math.min(1, fraction)) * (max - min);
        if (kind == Kind.INT) {
            ((ForgeConfigSpec.ConfigValue<Object>) value).set((int) Math.round(v));
        } else {
            // Rounds to decimals places: with decimals 2, 1.2345 times 100 rounds to 123, which
            // gives 1.23.
            double step = Math.pow(10, decimals);
            double snapped = Math.round(v * step) / step;
            ((ForgeConfigSpec.ConfigValue<Object>) value).set(snapped);
        }
        save();
    }

    public double fraction() {
        // Avoids division by zero when the range is empty; the result is not clamped, so values
        // outside min..max give numbers below 0 or above 1.
        if (max <= min) return 0;
        return (numberValue() - min) / (max - min);
    }

    /** Revert just this option to its registered default and save it. */
    public void resetToDefault() {
        ((ForgeConfigSpec.ConfigValue<Object>) value).set(value.getDefault());
        save();
    }

    private void save() {
        ForgeConfigSpec s = spec.get();
        // If the supplier returns null or the spec is not loaded, the change stays only in memory.
        if (s != null && s.isLoaded()) s.save();
    }
}
