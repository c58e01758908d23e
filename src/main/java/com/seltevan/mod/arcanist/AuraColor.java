/*
 * Each aura colour is a constant that carries a display name, a colour value, a buff effect, an
 * extra cooldown, a perk kind (Special), a visual effect (Fx), a rarity tier and a track length.
 * The colours fall into a default pool of five, used for id-based and random plain picks, and a
 * special pool of thirteen. EGO is in neither pool and is listed only in UNLOCK_ONLY. Lookups go
 * by lower-case constant name, by wrapped ordinal or by tier order. abilityLines builds tooltip
 * text from the fields and reads the base cooldown from ArcanistData.
 */
package com.seltevan.mod.arcanist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/**
 * The aura colours, with their buff, perks, visual effect, tier and track length.
 */
public enum AuraColor {
    // ── Default pool ──
    AQUA("Aqua Aura", 5614335, MobEffects.f_19596_, 0, 0, Special.AQUA, false, Fx.TIDE, Tier.RARE, 229),
    EMERALD("Emerald Aura", 5627221, MobEffects.f_19605_, 0, 0, Special.EMERALD, false, Fx.HARVEST, Tier.RARE, 178),
    FROST("Frost Aura", 10217200, MobEffects.f_19598_, 0, 0, Special.FROST, false, Fx.RIME, Tier.RARE, 257),
    IVORY("Ivory Aura", 15658734, MobEffects.f_19606_, 0, 0, Special.IVORY, false, Fx.WARD, Tier.RARE, 221),
    EMBER("Ember Aura", 14712864, MobEffects.f_19607_, 0, 0, Special.EMBER, false, Fx.FORGE, Tier.RARE, 218),

    // ── Special pool ──
    RED("Crimson Aura", 13378082, MobEffects.f_19600_, 0, 0, Special.RED, true, Fx.EMBER, Tier.LEGENDARY, 392),
    /**
     * A constant's name need not match its Special and Fx: PURPLE uses VOID for both, PRISM uses
     * MIXED, and RED uses Fx.EMBER while EMBER uses Fx.FORGE.
     */
    PURPLE("Void Aura", 10178512, MobEffects.f_19603_, 0, 0, Special.VOID, true, Fx.VOID, Tier.RARE, 204),
    GOLD("Gilded Aura", 14727228, MobEffects.f_19617_, 0, 0, Special.GOLD, true, Fx.HALO, Tier.LEGENDARY, 185),
    PRISM("Prism Aura", 16733644, MobEffects.f_19621_, 0, 0, Special.MIXED, true, Fx.PRISM, Tier.EPIC, 188),
    VERDANT("Verdant Aura", 3407752, MobEffects.f_19605_, 0, 0, Special.VERDANT, true, Fx.BLOOM, Tier.EPIC, 339),
    SILVER("Silver Aura", 13160666, MobEffects.f_19596_, 0, 0, Special.SILVER, true, Fx.ORBIT, Tier.EPIC, 112),
    OBSIDIAN("Obsidian Aura", 2762048, MobEffects.f_19617_, 0, 0, Special.OBSIDIAN, true, Fx.SHROUD, Tier.EPIC, 175),
    SEPIA("Sepia Aura", 13149284, MobEffects.f_19598_, 0, 0, Special.SEPIA, true, Fx.SANDGLASS, Tier.RARE, 305),
    AMBER("Amber Aura", 16757575, MobEffects.f_19611_, 0, 0, Special.AMBER, true, Fx.LANTERN, Tier.RARE, 200),
    CERULEAN("Azure Aura", 3842303, MobEffects.f_19593_, 0, 0, Special.CERULEAN, true, Fx.SURGE, Tier.EPIC, 228),
    INK("Ink Aura", 2829114, MobEffects.f_19606_, 0, 0, Special.INK, true, Fx.BLOT, Tier.EPIC, 153),
    RETROGRADE("Rewind Aura", 11558112, MobEffects.f_19605_, 0, 0, Special.RETROGRADE, true, Fx.REWIND, Tier.LEGENDARY,
            241),
    REQUIEM("Requiem Aura", 9047850, MobEffects.f_19600_, 0, 0, Special.REQUIEM, true, Fx.KNELL, Tier.LEGENDARY, 191),
    /**
     * EGO is the only constant with a non-zero extraCooldown: 6300 ticks, which abilityLines shows
     * as +5 min because 6300 / 1200 truncates to 5.
     */
    EGO("Ego Aura", 16051416, MobEffects.f_19600_, 0, 6300, Special.EGO, true, Fx.SELF, Tier.MYTHIC, 315);

    public final String displayName;
    public final int color;
    public final MobEffect buff;
    /**
     * abilityLines reads durationOverride only when musicSeconds is 0, and every constant here
     * passes 0 for it.
     */
    public final int durationOverride; // 0 = scale by Arcanist level
    public final int extraCooldown;    // ticks added on top of the base aura cooldown
    public final Special special;
    /**
     * isSpecial returns this flag, which is also true for EGO, even though EGO is kept out of
     * SPECIAL_POOL.
     */
    public final boolean selectableOnly; // true = special aura
    public final Fx fx;
    /** Rarity tier. */
    public final Tier tier;
    /** Length of the aura's track in seconds; 0 = no track. */
    public final int musicSeconds;
    public static final int MUSIC_LOOPS = 1;

    /**
     * The declaration order of the tiers is the sort key for byTier, so where a tier sits here
     * sets where its colours appear; colorCode is a section-sign formatting prefix for display
     * text.
     */
    public enum Tier {
        RARE("Rare", "§9"),
        EPIC("Epic", "§5"),
        LEGENDARY("Legendary", "§6"),
        MYTHIC("Mythic", "§d");

        public final String display;
        public final String colorCode;

        Tier(String display, String colorCode) {
            this.display = display;
            this.colorCode = colorCode;
        }
    }

    public enum Special {
        NONE,
        RED,
        GOLD,
        MIXED,
        VERDANT,
        SILVER,
        OBSIDIAN,
        AQUA,
        EMERALD,
        FROST,
        IVORY,
        EMBER,
        VOID,
        SEPIA,
        AMBER,
        CERULEAN,
        INK,
        RETROGRADE,
        REQUIEM,
        EGO
    }

    public enum Fx {
        MOTES,
        EMBER,
        VOID,
        HALO,
        PRISM,
        BLOOM,
        ORBIT,
        SHROUD,
        TIDE,
        HARVEST,
        RIME,
        WARD,
        FORGE,
        SANDGLASS,
        LANTERN,
        SURGE,
        BLOT,
        REWIND,
        KNELL,
        SELF
    }

    /**
     * Converts track seconds to ticks at 20 per second: SILVER's 112 gives 2240, and 0 stays 0.
     */
    public int musicDurationTicks() { return musicSeconds > 0 ? musicSeconds * 20 : 0; }

    AuraColor(String displayName, int color, MobEffect buff, int durationOverride,
              int extraCooldown, Special special, boolean selectableOnly,
              Fx fx, Tier tier, int musicSeconds) {
        this.musicSeconds = musicSeconds;
        this.displayName = displayName;
        this.color = color;
        this.buff = buff;
        this.durationOverride = durationOverride;
        this.extraCooldown = extraCooldown;
        this.special = special;
        this.selectableOnly = selectableOnly;
        this.fx = fx;
        this.tier = tier;
    }

    private static final AuraColor[] BY_TIER;
    static {
        // Arrays.sort on objects is stable, so colours within one tier keep their declaration
        // order; sorting a clone leaves the values() order untouched.
        var t = values().clone();
        Arrays.sort(t, Comparator.comparingInt(c -> c.tier.ordinal()));
        BY_TIER = t;
    }

    private static final AuraColor[] DEFAULT_POOL = {AQUA, EMERALD, FROST, IVORY, EMBER};
    private static final AuraColor[] SPECIAL_POOL = {RED, PURPLE, GOLD, PRISM, VERDANT, SILVER, OBSIDIAN,
            SEPIA, AMBER, CERULEAN, INK, RETROGRADE, REQUIEM};
    /** Auras that are never rolled at random. */
    public static final AuraColor[] UNLOCK_ONLY = {EGO};

    /** A default-pool colour picked deterministically from the player's id. */
    public static AuraColor defaultFor(UUID id) {
        // floorMod keeps the index in 0–4 even for a negative hashCode: -7 maps to 3, which is
        // IVORY. The same UUID always yields the same colour.
        return DEFAULT_POOL[Math.floorMod(id.hashCode(), DEFAULT_POOL.length)];
    }

    public static AuraColor randomPlain(RandomSource r) {
        return DEFAULT_POOL[r.m_188503_(DEFAULT_POOL.length)];
    }

    /**
     * EGO is in neither pool, so neither random pick can return it.
     */
    public static AuraColor randomSpecial(RandomSource r) {
        return SPECIAL_POOL[r.m_188503_(SPECIAL_POOL.length)];
    }

    /** Whether a colour is a special (selectable-only) aura. */
    public boolean isSpecial() { return selectableOnly; }

    /** Tooltip lines: duration, cooldown and the colour's perks. */
    public List<String> abilityLines() {
        List<String> l = new ArrayList<>();
        // The duration line prefers the track length, then durationOverride, then the level-based
        // text; every constant here has a track, so the first branch is the one taken. The perk
        // lines then come from special, with one branch per kind.
        if (musicSeconds > 0) {
            // fmtTime takes whole seconds: AQUA's 229 prints as 3:49.
            l.add("§7Duration: §f" + fmtTime(musicDurationTicks() / 20) + " §8(its track)");
        } else if (durationOverride > 0) {
            l.add("§7Duration: §f" + fmtTime(durationOverride / 20) + " §8(fixed)");
        } else {
            l.add("§7Duration: §f2:00 / 3:00 / 3:35 §8(by level)");
        }
        // All colours share the base cooldown; extraCooldown is shown on its own line in whole
        // minutes.
        l.add("§7Cooldown: §f" + fmtTime(ArcanistData.AURA_COOLDOWN_BASE / 20) + " §8(all)");
        if (extraCooldown > 0) l.add("§7Cooldown: §c+" + (extraCooldown / 1200) + " min");
        if (special == Special.RED) {
            l.add("§c● x2 Spell power");
            l.add("§c● You take x2 damage");
        } else if (special == Special.GOLD) {
            l.add("§6● Unlimited Hofmann Knot");
            l.add("§6● +25% Storm EXP");
        } else if (special == Special.MIXED) {
            l.add("§d● 1 random effect every 10s");
        } else if (special == Special.VERDANT) {
            l.add("§a● x2 HP & mana regen");
            l.add("§a● Shared with allies within 10 blocks");
        } else if (special == Special.SILVER) {
            l.add("§f● Reflects 30% of damage taken");
        } else if (special == Special.OBSIDIAN) {
            l.add("§5● Absorption shield");
            l.add("§5● Knockback immunity");
        } else if (special == Special.VOID) {
            l.add("§5● Higher jump, fixed duration");
        } else if (special == Special.AQUA) {
            l.add("§b● Breathe underwater");
            l.add("§b● Swim at full speed");
        } else if (special == Special.EMERALD) {
            l.add("§a● Hunger never drains");
            l.add("§a● Always well fed");
        } else if (special == Special.FROST) {
            l.add("§b● Water freezes underfoot");
            l.add("§b● Powder snow can't freeze you");
        } else if (special == Special.IVORY) {
            l.add("§f● No fall damage");
            l.add("§f● Can't be knocked back");
        } else if (special == Special.SEPIA) {
            l.add("§e● x2 Arcanist EXP, from everything");
        } else if (special == Special.AMBER) {
            l.add("§6● See in the dark");
            l.add("§6● Clear sight and breath underwater");
        } else if (special == Special.CERULEAN) {
            l.add("§b● In rain: +20% speed, no fall damage");
            l.add("§b● Lightning and Storm mobs ignore you");
        } else if (special == Special.INK) {
            l.add("§8● Mobs lose your trail every 5s");
            l.add("§8● You see invisible entities");
        } else if (special == Special.RETROGRADE) {
            l.add("§5● Once per aura: rewind 5s from death");
            l.add("§5● The aura ends when it saves you");
        } else if (special == Special.EGO) {
            l.add("§d● Every colour's perk, 30s each, in turn");
            l.add("§d● +75% Spell power, always");
            l.add("§8● Cooldown is doubled — this is the price");
        } else if (special == Special.REQUIEM) {
            l.add("§4● +50% Spell power, x2 mana regen");
            l.add("§4● No healing at all, and you bleed");
        } else if (special == Special.EMBER) {
            l.add("§6● Never burns");
            l.add("§6● Never freezes");
        } else {
            l.add("§8● No listed perks");
        }
        return l;
    }

    /**
     * Minutes are not wrapped into hours: 3700 seconds prints as 61:40.
     */
    private static String fmtTime(int s) { return (s/60) + ":" + String.format("%02d", s%60); }

    public static AuraColor byKey(String key) {
        // Matches the lower-case key exactly, so an upper-case name such as AQUA, a null key or
        // any unknown key returns null.
        for (AuraColor c : values()) if (c.key().equals(key)) return c;
        return null;
    }

    /** All colours sorted by tier, Rare first. */
    public static AuraColor[] byTier() {
        // Returns the shared array, not a copy, so callers must treat it as read-only.
        return BY_TIER;
    }

    /** Wraps an out-of-range ordinal instead of throwing. */
    public static AuraColor byOrdinalSafe(int ordinal) {
        AuraColor[] v = values();
        // With 19 constants, ordinal 19 wraps to AQUA and -1 wraps to EGO.
        return v[Math.floorMod(ordinal, v.length)];
    }

    /** Lower-case name of the constant. */
    public String key() { return name().toLowerCase(Locale.ROOT); }

}
