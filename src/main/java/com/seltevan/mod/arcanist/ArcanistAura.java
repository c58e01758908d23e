package com.seltevan.mod.arcanist;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/** The Arcanist auras, each tied to a mob effect, a display name and a colour. */
public final class ArcanistAura {

    public record Aura(MobEffect effect, String name, int color) {}

    /**
     * List.of is immutable, and its order fixes each aura's index.
     */
    public static final List<Aura> AURAS = List.of(
            new Aura(MobEffects.f_19596_,   "Aura of Swiftness",     0x7CAFC6),
            new Aura(MobEffects.f_19600_,   "Aura of Wrath",         0xCC4444),
            new Aura(MobEffects.f_19606_,   "Aura of the Bulwark",   0x99453A),
            new Aura(MobEffects.f_19605_,   "Aura of Renewal",       0xCD5CAB),
            new Aura(MobEffects.f_19607_,   "Aura of Embers",        0xE49A3A),
            new Aura(MobEffects.f_19603_,   "Aura of the Gale",      0x44DD66),
            new Aura(MobEffects.f_19617_,   "Aura of Warding",       0x4477CC),
            new Aura(MobEffects.f_19598_,   "Aura of Industry",      0xD9C043));

    private ArcanistAura() {}

    /** The stable base aura index for a player, derived from the UUID's hash. */
    public static int indexFor(UUID id) {
        // floorMod keeps the index in 0..size-1 even when hashCode is negative; with 8 auras a
        // hash of -3 gives 5, where % would give -3.
        return Math.floorMod(id.hashCode(), AURAS.size());
    }

    public static Aura byIndex(int i) {
        // Wraps any int, negative included, so callers may offset the base index freely;
        // byIndex(9) and byIndex(-7) both return the second aura.
        return AURAS.get(Math.floorMod(i, AURAS.size()));
    }
}
