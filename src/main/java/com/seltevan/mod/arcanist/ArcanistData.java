package com.seltevan.mod.arcanist;

import com.seltevan.mod.effect.ModEffects;
import com.seltevan.mod.event.IslandPresence;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.network.AuraStatePacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.stormmod.StormMod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Arcanist progression + player Aura state, stored in the player's persisted
 * Forge data.
 *
 *  * Level / EXP: raised through {@link #addExp}
 *  * Aura: once unlocked it runs for a colour-dependent duration, then enters
 *    a cooldown.
 */
public final class ArcanistData {

    /** Level cap. */
    public static int MAX_LEVEL = 100;
    public static int EXP_PER_LEVEL = 100;
    /** Level from which the Aura can be unlocked and cast. */
    public static int AURA_UNLOCK_LEVEL = 50;
    public static int EGO_LEVEL_REQUIRED = 100;
    /** Level at which the aura extends from 2:00 → 3:00. */
    public static final int AURA_EXTENDED_LEVEL = 75;
    /** Base aura duration in ticks — 2 minutes. */
    public static int AURA_DURATION = 20 * 60 * 2;
    /** Long aura at AURA_EXTENDED_LEVEL+ (Level 75) — 3 minutes. */
    public static int AURA_DURATION_EXTENDED = 20 * 60 * 3;
    /** Eon Mastery max-level duration — extended + 35s. */
    public static int AURA_DURATION_MAX = AURA_DURATION_EXTENDED + 35 * 20;

    /** Aura cooldown = music clip duration in ticks × {@link #cooldownRatio}(tier)
     *  — shorter ratios (Legendary, Mythic) cool fastest, Uncommon slowest. Each
     *  Arcanist level shaves 1s (capped at {@link #AURA_COOLDOWN_REDUCT_CAP}s);
     *  {@link #AURA_COOLDOWN_BASE} is the fallback when a colour has no clip. Then
     *  a flat reduction if Vertin (-5s) / Druvis (-10s) are on the island, and the
     *  colour's extra cooldown on top. */
    public static int AURA_COOLDOWN_BASE = 20 * 60 * 15;
    public static int AURA_COOLDOWN_REDUCT_CAP = 90;
    public static int VERTIN_COOLDOWN_REDUCT = 5;
    public static int DRUVIS_COOLDOWN_REDUCT = 10;

    /** Level-based aura duration in ticks. */
    public static int getAuraDuration(int level) {
        if (level >= MAX_LEVEL) return AURA_DURATION_MAX;
        if (level >= AURA_EXTENDED_LEVEL) return AURA_DURATION_EXTENDED;
        return AURA_DURATION;
    }

    /**
     * LEGENDARY and MYTHIC share the shortest ratio; any tier not listed, including null, falls
     * through to the slowest ratio.
     */
    private static double cooldownRatio(AuraColor.Tier t) {
        if (t == AuraColor.Tier.LEGENDARY) return 2.7;
        if (t == AuraColor.Tier.MYTHIC)    return 2.7;
        if (t == AuraColor.Tier.EPIC)      return 3.5;
        return 4.5;
    }

    /** Cooldown in ticks, never below 1 second. */
    public static int getAuraCooldown(AuraColor colour, int level, boolean vertinOnIsland, boolean druvisOnIsland) {
        // Level contributes at most AURA_COOLDOWN_REDUCT_CAP seconds, and the island bonuses stack
        // on top of that cap rather than inside it. Everything here is in seconds and is converted
        // to ticks only when subtracted.
        int reductSec = Math.min(level, AURA_COOLDOWN_REDUCT_CAP)
                + (vertinOnIsland ? VERTIN_COOLDOWN_REDUCT : 0)
                + (druvisOnIsland ? DRUVIS_COOLDOWN_REDUCT : 0);
        int base = AURA_COOLDOWN_BASE;
        // A null colour or one with no clip (musicSeconds <= 0) keeps the fifteen-minute base of
        // 18000 ticks. Otherwise the clip length alone sets the base, so the fallback is never
        // blended with it.
        if (colour != null && colour.musicSeconds > 0) {
            base = (int) Math.round(colour.musicSeconds * 20.0 * cooldownRatio(colour.tier));
        }
        // Floor of 20 ticks keeps the cooldown at least one second. Example: Uncommon with a 60s
        // clip gives 60 × 20 × 4.5 = 5400 ticks; at level 100 the level part caps at 90s, plus
        // Vertin 5s and Druvis 10s gives 105s = 2100 ticks off, leaving 3300 ticks.
        return Math.max(20, base - reductSec * 20);
    }

    public static int getAuraCooldownSeconds(AuraColor colour, int level, boolean vertinOnIsland,
                                             boolean druvisOnIsland) {
        return getAuraCooldown(colour, level, vertinOnIsland, druvisOnIsland) / 20;
    }

    /** Aura spell power and mana regen scale with Arcanist level. */
    public static float SPELL_POWER_PER_LEVEL = 0.004f;
    public static float SPELL_POWER_CAP       = 0.40f;
    public static float MANA_REGEN_PER_LEVEL  = 0.0015f;
    public static float MANA_REGEN_CAP        = 0.15f;
    /** Chance that a colour roll lands on a special colour instead of a plain one. */
    public static double SPECIAL_ROLL_CHANCE = 0.10;
    /** Extra roll chance when Matilda is on the island. */
    public static double MATILDA_ROLL_BONUS = 0.05;

    /** Extra spell-power multiplier reached by the end of the aura, ramping with
     *  elapsed aura time. 0 = flat bonus for the whole aura. */
    public static double AURA_SPELL_POWER_RAMP_MAX = 0.0;
    public static float  AURA_SPEED_BONUS         = 0.25f; // +25% walk speed
    public static int    AURA_HEAL_MULT           = 2;
    public static final double  AURA_JUMP_VELOCITY  = 0.3;  // extra Y vel on jump
    public static final float   AURA_FALL_REDUCTION = 4.0f; // reduce first 4 fall blocks

    private static final UUID AURA_SPEED_UUID =
            UUID.fromString("5f3a9b2c-1d4e-4a6b-8c7d-9e0f1a2b3c4d");
    private static final UUID AURA_HP_UUID =
            UUID.fromString("a2c4e6f8-1b3d-5f70-9a2c-4e6f80b1d3f5");
    private static final float AURA_MATILDA_MANA = 50f;
    private static final ResourceLocation IRONS_SPELL_POWER =
            new ResourceLocation("irons_spellbooks", "spell_power");
    private static final UUID AURA_SPELL_POWER_UUID =
            UUID.fromString("b7d4e1a9-3c52-4f6e-8a0b-1d2c3e4f5a6b");
    private static final ResourceLocation IRONS_MAX_MANA =
            new ResourceLocation("irons_spellbooks", "max_mana");
    private static final UUID AURA_MANA_UUID =
            UUID.fromString("c3e5a7f9-2d46-4b80-9c1e-5f70a2b4d6e8");
    private static final ResourceLocation IRONS_MANA_REGEN =
            new ResourceLocation("irons_spellbooks", "mana_regen");
    private static final UUID VERDANT_MANA_UUID =
            UUID.fromString("d4f6b8a0-3e57-4c91-8d2f-6a81b3c5e7f9");
    /** Blocks within which a Verdant aura also boosts allies' mana regen. */
    public static double VERDANT_RANGE = 10.0;

    private static final String KEY = "seltevan_arcanist";
    private static final String L = "level", XP = "exp";
    private static final String AURA_ON = "auraActive", AURA_LEFT = "auraTicks",
                                CD_LEFT = "cooldownTicks", UNLOCKED = "auraUnlocked";
    private static final String COLOR = "auraColor";
    private static final String MATILDA = "auraMatilda";
    /** Cached resonance flags so a running aura doesn't rescan every tick. */
    private static final String RES_CHORUS = "resChorus", RES_LONG_HOUR = "resLongHour";
    public static final int RESONANCE_SCAN_TICKS = 10;
    public static float RESONANCE_LIFESTEAL = 0.25f;
    public static float RESONANCE_BULWARK   = 0.30f;

    /** Ego unlock: every trackable colour collected — EGO itself excluded. */
    private static final String SEEN = "seenColors";
    private static final String EGO_UNLOCKED = "egoUnlocked";
    /** Silver aura reflect fraction. */
    public static final float  SILVER_REFLECT = 0.30f;

    private ArcanistData() {}

    /**
     * This creates the persisted sub-tag and this mod's compound on first access, so every getter
     * and setter can assume they exist. Data under PERSISTED_NBT_TAG is what Forge carries across
     * death.
     */
    private static CompoundTag tag(Player p) {
        CompoundTag forge = p.getPersistentData();
        if (!forge.m_128441_(Player.PERSISTED_NBT_TAG)) {
            forge.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        CompoundTag persisted = forge.m_128469_(Player.PERSISTED_NBT_TAG);
        if (!persisted.m_128441_(KEY)) persisted.m_128365_(KEY, new CompoundTag());
        return persisted.m_128469_(KEY);
    }

    /**
     * An unset tag reads as 0, so a fresh player reports level 1. Stored values outside
     * 1..MAX_LEVEL are clamped on read but not rewritten.
     */
    public static int getLevel(Player p) { int lvl = tag(p).m_128451_(L); return lvl < 1 ? 1 : Math.min(lvl, MAX_LEVEL); }
    public static int getExp(Player p)   { return tag(p).m_128451_(XP); }

    private static void setLevel(Player p, int l) { tag(p).m_128405_(L, l); }
    private static void setExp(Player p, int x)   { tag(p).m_128405_(XP, x); }

    public static void cmdSetLevel(ServerPlayer p, int level) {
        int v = Math.max(1, Math.min(level, MAX_LEVEL));
        setLevel(p, v);
        if (v >= MAX_LEVEL) setExp(p, 0);
    }
    public static void cmdSetExp(ServerPlayer p, int exp) {
        setExp(p, Math.max(0, exp));
    }

    /**
     * Add raw EXP. Loops to carry overflow into the level, so one call can
     * level up several times. At {@link #MAX_LEVEL} the EXP parks at 0.
     */
    public static void addExp(ServerPlayer p, int amount) {
        // Every grant goes through Sepia's modifier before it is applied.
        amount = SpecialAuraPassives.sepiaExp(p, amount);
        int level = getLevel(p);
        // Exp cannot be banked past the cap. The level is rewritten so a stored value above
        // MAX_LEVEL is also normalised back to the cap.
        if (level >= MAX_LEVEL) {
            setLevel(p, MAX_LEVEL);
            setExp(p, 0);
            return;
        }
        int exp = getExp(p) + amount;
        // The level < MAX_LEVEL guard stops the carry at the cap even for a huge grant. For
        // example, level 98 with 50 exp plus a grant of 300 climbs to 100, and the leftover is
        // then zeroed below.
        while (exp >= EXP_PER_LEVEL && level < MAX_LEVEL) {
            exp -= EXP_PER_LEVEL;
            level++;
            setLevel(p, level);
            // This runs once per level gained, in order, so a multi-level grant still fires the
            // level-50, level-75 and level-100 messages and the Ego check on the way up.
            onLevelUp(p, level);
        }
        if (level >= MAX_LEVEL) exp = 0;
        setLevel(p, level);
        setExp(p, exp);
    }

    /** A Storm kill grants 1 raw EXP (routed through {@link #addExp}). */
    public static void addStormExp(ServerPlayer p) { addExp(p, 1); }

    /**
     * TRUE if a Vertin Hat is worn on {@code p}'s HEAD or by any player
     * within 17 blocks.
     */
    public static boolean hasVertinHatNearby(ServerPlayer p) {
        if (wearsVertinHat(p)) return true;
        // The box grows 17 blocks on each axis and includes p, which wearsVertinHat already
        // covered.
        for (Player other : p.m_9236_().m_45976_(
                Player.class, p.m_20191_().m_82400_(17.0))) {
            if (wearsVertinHat(other)) return true;
        }
        return false;
    }

    /** TRUE if {@code p} has a Vertin Hat on their head (server-side). */
    public static boolean wearsVertinHatServer(Player p) {
        return wearsVertinHat(p);
    }

    /** TRUE if {@code p} wears the Arcanist ID in a Curios slot. */
    public static boolean wearsArcanistId(Player p) {
        return CuriosApi.getCuriosHelper()
                .findEquippedCurio(ModItems.ARCANIST_ID.get(), p).isPresent();
    }

    /** TRUE if the player has a Vertin Hat in their HEAD slot. */
    private static boolean wearsVertinHat(Player p) {
        return p.m_6844_(EquipmentSlot.HEAD)
                .m_150930_(ModItems.VERTIN_HAT.get());
    }

    private static void onLevelUp(ServerPlayer p, int level) {
        p.m_5661_(Component.m_237113_("§b[Arcanist] §fLevel " + level), true);
        tryUnlockEgo(p); // Ego is gated on Level 100; check as the rank rises
        p.m_9236_().m_5594_(null, p.m_20183_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 0.4f, 1.6f);
        // These use ==, so each message fires only on the exact level reached. Jumping past a
        // level by command skips its message.
        if (level == AURA_UNLOCK_LEVEL) {
            p.m_213846_(Component.m_237113_("§b[Arcanist] §fAura threshold reached — "
                + "show your §bArcanist ID §fto §dSonetto §fon the island to unlock it."));
        } else if (level == AURA_EXTENDED_LEVEL) {
            p.m_213846_(Component.m_237113_("§b[Arcanist] §fYour Arcanist Aura now lasts 3 minutes."));
        } else if (level == MAX_LEVEL) {
            p.m_213846_(Component.m_237113_("§b[Arcanist] §6§lEon Mastery §rreached (Level "
                + MAX_LEVEL + "). Aura now lasts 3:35, and you gain a permanent §b+20% max mana§r."));
            p.m_9236_().m_5594_(null, p.m_20183_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 1f, 0.7f);
            ensureEonMastery(p);
        }
    }

    public static float getDamageMultiplier(int level) {
        return 1f + Math.min(level * SPELL_POWER_PER_LEVEL, SPELL_POWER_CAP);
    }

    public static float getManaRegenBonus(int level) {
        return Math.min(level * MANA_REGEN_PER_LEVEL, MANA_REGEN_CAP);
    }

    public static int getDamageBonusPercent(int level) {
        return Math.round(Math.min(level * SPELL_POWER_PER_LEVEL * 100f, SPELL_POWER_CAP * 100f));
    }

    public static int getManaRegenPercent(int level) {
        return Math.round(getManaRegenBonus(level) * 100f);
    }

    // ── Aura ─────────────────────────────────────────────────────────────────

    public static boolean isAuraActive(Player p)   { return tag(p).m_128471_(AURA_ON); }
    public static int  getAuraTicksLeft(Player p)  { return tag(p).m_128451_(AURA_LEFT); }
    public static int  getCooldownTicksLeft(Player p) { return tag(p).m_128451_(CD_LEFT); }

    /** Ends the aura cooldown. Returns the cooldown ticks that were cleared
     *  (0 if you weren't in cooldown). */
    public static int clearAuraCooldown(ServerPlayer p) {
        CompoundTag t = tag(p);
        int had = t.m_128451_(CD_LEFT);
        t.m_128405_(CD_LEFT, 0);
        return had;
    }

    public static boolean isAuraUnlocked(Player p) { return tag(p).m_128471_(UNLOCKED); }
    public static void setAuraUnlocked(Player p, boolean v) { tag(p).m_128379_(UNLOCKED, v); }

    public static AuraColor getAuraColor(Player p) {
        String key = tag(p).m_128461_(COLOR);
        // An empty key is checked first so that byKey is never asked to resolve it.
        AuraColor c = key.isEmpty() ? null : AuraColor.byKey(key);
        // An empty or unknown key falls back to a per-player default taken from the UUID, so the
        // result is never null.
        return c != null ? c : AuraColor.defaultFor(p.m_20148_()); // unset or unknown → default
    }

    public static void setAuraColor(Player p, AuraColor color) {
        tag(p).m_128359_(COLOR, color.key());
        recordColorSeen(p, color);
    }

    // ── Ego (gated "EX" of auras) ────────────────────────────────────────────
    /** Records a trackable colour as seen (none for EGO). Call wherever the
     *  player's colour is (re)assigned so the Ego rank-up can be auto-checked. */
    public static void recordColorSeen(Player p, AuraColor c) {
        if (c == AuraColor.EGO) return;
        CompoundTag t = tag(p);
        String s = t.m_128461_(SEEN);
        // Commas are added around both sides so one key cannot match inside a longer key. The
        // check makes the list a set, so repeat colours are stored only once.
        if (("," + s + ",").contains("," + c.key() + ",")) return;
        t.m_128359_(SEEN, s.isEmpty() ? c.key() : s + "," + c.key());
    }
    public static int seenColorCount(Player p) {
        String s = tag(p).m_128461_(SEEN);
        if (s.isEmpty()) return 0;
        int n = 0;
        for (AuraColor c : AuraColor.values()) {
            if (c == AuraColor.EGO) continue;
            if (("," + s + ",").contains("," + c.key() + ",")) n++;
        }
        return n;
    }
    /**
     * This assumes EGO is exactly one enum constant; every other value counts toward the
     * requirement.
     */
    public static int colorsForEgo() { return AuraColor.values().length - 1; } // exclude EGO
    public static boolean hasEgo(Player p) { return tag(p).m_128471_(EGO_UNLOCKED); }

    /** Grants Ego when every colour is collected; switches you to it. True if this call unlocked it. */
    public static boolean tryUnlockEgo(ServerPlayer p) {
        if (hasEgo(p)) return false;
        if (getLevel(p) < EGO_LEVEL_REQUIRED) return false; // Ego requires Level 100
        // Unknown keys in the stored list are ignored by seenColorCount, so stale keys can never
        // satisfy this check.
        if (seenColorCount(p) < colorsForEgo()) return false;
        tag(p).m_128379_(EGO_UNLOCKED, true);
        // This goes through setAuraColor, and recordColorSeen ignores EGO, so the seen list is
        // left unchanged.
        setAuraColor(p, AuraColor.EGO);
        p.m_213846_(Component.m_237113_("§d[Arcanist] §fEvery colour you have ever been is still yours. §d✦ Ego Aura §funlocked."));
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7f, 1.2f);
        return true;
    }

    /** Rolls and sets this player's aura colour (special if the roll lands). */
    public static AuraColor rollAuraColor(ServerPlayer p) {
        double chance = SPECIAL_ROLL_CHANCE;
        // Matilda on the island nudges the roll toward a special colour.
        if (p.m_20194_() != null
                && IslandPresence.activeFor(p, "matilda")) {
            chance += MATILDA_ROLL_BONUS;
        }
        // A single uniform draw in [0,1) decides between the special and plain pools. For example,
        // with Matilda present the chance is 0.10 + 0.05 = 0.15.
        AuraColor c = p.m_217043_().m_188500_() < chance
            ? AuraColor.randomSpecial(p.m_217043_())
            : AuraColor.randomPlain(p.m_217043_());
        setAuraColor(p, c);
        return c;
    }

    /** Active duration for this player's current aura colour. */
    public static int getAuraDuration(ServerPlayer p) {
        AuraColor c = getAuraColor(p);
        // Music colours run for their song's exact length;
        // other colours use their override or the level-based duration.
        int music = c.musicDurationTicks();
        // A music length takes priority over both durationOverride and the level-based duration.
        if (music > 0) return music;
        return c.durationOverride > 0 ? c.durationOverride : getAuraDuration(getLevel(p));
    }

    /** Red aura amplifies spell power further (×1.5 on top of level scaling). */
    public static boolean isRedAuraActive(Player p) {
        return isAuraActive(p) && getAuraColor(p).special == AuraColor.Special.RED;
    }
    /** TRUE while a Gold aura is active. */
    public static boolean isGoldAuraActive(Player p) {
        return isAuraActive(p) && getAuraColor(p).special == AuraColor.Special.GOLD;
    }
    /** Verdant aura boosts mana regen. */
    public static boolean isVerdantAuraActive(Player p) {
        return isAuraActive(p) && getAuraColor(p).special == AuraColor.Special.VERDANT;
    }
    /** TRUE while a Silver aura is active. */
    public static boolean isSilverAuraActive(Player p) {
        return isAuraActive(p) && getAuraColor(p).special == AuraColor.Special.SILVER;
    }
    /** Obsidian aura makes the caster immune to knockback. */
    public static boolean isObsidianAuraActive(Player p) {
        return isAuraActive(p) && getAuraColor(p).special == AuraColor.Special.OBSIDIAN;
    }

    // ── Verdant aura regen support ──────────────────────────────────────────
    /** TRUE when mana regen is enhanced: {@code p}'s Verdant is on, or any
     *  Verdant-auraed ally is within {@link #VERDANT_RANGE}. */
    public static boolean isVerdantBuffed(ServerPlayer p) {
        if (isVerdantAuraActive(p)) return true;
        AABB box = p.m_20191_().m_82400_(VERDANT_RANGE);
        double r2 = VERDANT_RANGE * VERDANT_RANGE;
        for (ServerPlayer other : p.m_284548_().m_45976_(ServerPlayer.class, box)) {
            // The box is a cube, so the squared-distance test narrows it to a true sphere of
            // VERDANT_RANGE. The caster is skipped because their own aura was already checked
            // above.
            if (other != p && isVerdantAuraActive(other) && other.m_20280_(p) <= r2) return true;
        }
        return false;
    }

    /** Keeps the x2 {@code mana_regen} modifier in sync with Verdant proximity,
     *  so it appears/clears as allies walk in/out of range. */
    public static void updateVerdantMana(ServerPlayer p) {
        Attribute mr = ForgeRegistries.ATTRIBUTES.getValue(IRONS_MANA_REGEN);
        if (mr == null) return;
        var inst = p.m_21051_(mr);
        if (inst == null) return;
        boolean want = isVerdantBuffed(p);
        var existing = inst.m_22111_(VERDANT_MANA_UUID);
        if (want && existing == null) {
            // MULTIPLY_TOTAL with 1.0 doubles the final mana regen. Only the presence of this
            // modifier is toggled, so repeated calls add nothing.
            inst.m_22118_(new AttributeModifier(
                    VERDANT_MANA_UUID, "seltevan.verdant_mana_regen", 1.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!want && existing != null) {
            inst.m_22120_(VERDANT_MANA_UUID);
        }
    }

    /** Activate (then counts down). */
    public static boolean tryActivateAura(ServerPlayer p) {
        int level = getLevel(p);
        if (level < AURA_UNLOCK_LEVEL) {
            p.m_5661_(Component.m_237113_("§7Arcanist Aura needs Level " + AURA_UNLOCK_LEVEL + "."), true);
            return false;
        }
        if (!isAuraUnlocked(p)) {
            p.m_5661_(Component.m_237113_("§7Show your §bArcanist ID §7to §dSonetto §7on the island to unlock the Aura."), true);
            return false;
        }
        // Casting again while the aura runs is refused silently, so the timer is not reset.
        if (isAuraActive(p)) return false; // already running — ignore re-cast
        if (getCooldownTicksLeft(p) > 0) {
            p.m_5661_(Component.m_237113_("§7Arcanist Aura on cooldown: §e"
                + (getCooldownTicksLeft(p) / 20) + "s"), true);
            return false;
        }
        // The Storm suppresses auras.
        if (isStormActive(p)) {
            p.m_5661_(Component.m_237113_("§8[§9The Storm§8] §7No aura will hold while the Storm is out."), true);
            return false;
        }

        startAura(p);
        return true;
    }

    /** TRUE while The Storm is out. */
    private static boolean isStormActive(ServerPlayer p) {
        if (p.m_20194_() == null) return false;
        ServerLevel overworld = p.m_20194_().m_129783_();
        return StormMod.StormWeatherHandler.isStormActive(overworld);
    }

    /** Starts the aura without the level, unlock, cooldown or Storm checks;
     *  a running aura is ended first. */
    public static void forceActivateAura(ServerPlayer p) {
        // The running aura is ended first so its cooldown and teardown run before starting again.
        // That cooldown is left standing after the forced start.
        if (isAuraActive(p)) endAura(p);
        startAura(p);
    }

    /** Ends an active aura immediately (and removes its effects). */
    public static void forceDeactivateAura(ServerPlayer p) {
        if (isAuraActive(p)) endAura(p);
    }

    private static void startAura(ServerPlayer p) {
        AuraColor color = getAuraColor(p);
        recordColorSeen(p, color);
        // The colour is recorded before the Ego check so that casting with the last missing colour
        // can unlock Ego right here. Unlocking switches the colour to EGO before the duration is
        // read below.
        tryUnlockEgo(p); // collecting the last colour rolls Ego (no-op if < Level 100)
        int duration = getAuraDuration(p);
        CompoundTag t = tag(p);
        t.m_128379_(AURA_ON, true);
        t.m_128405_(AURA_LEFT, duration);
        applyAuraEffects(p, duration);
        // Matilda's HP and mana bonus is granted only when she's on the island at
        // cast time, and lasts the whole aura.
        boolean matilda = p.m_20194_() != null
                && IslandPresence.activeFor(p, "matilda");
        // The flag is stored so that endAura removes the Matilda boons only if they were granted.
        // Matilda arriving or leaving mid-aura does not change it.
        t.m_128379_(MATILDA, matilda);
        if (matilda) { applyMatildaHp(p); applyMatildaMana(p); }
        ModNetwork.sendToAll(
            new AuraStatePacket(
                p.m_20148_(), true, color.key(), p.m_9236_().m_46467_()));
        p.m_5661_(Component.m_237113_("§b" + color.displayName + " §7activated."), true);
    }

    private static void endAura(ServerPlayer p) {
        // Tear down BOTH passive families before removing their effects.
        PlainAuraPassives.clear(p);
        SpecialAuraPassives.clear(p);
        CompoundTag t = tag(p);
        t.m_128379_(AURA_ON, false);
        t.m_128405_(AURA_LEFT, 0);
        // Cooldown: shortened by Vertin / Druvis on the island, plus the colour's extra.
        boolean vertin = p.m_20194_() != null
            && IslandPresence.activeFor(p, "vertin");
        boolean druvis = p.m_20194_() != null
            && IslandPresence.activeFor(p, "druvis");
        // The cooldown is worked out from the colour at the moment the aura ends, with that
        // colour's extraCooldown added after the one-second floor, so the total can exceed the
        // floor.
        int cd = getAuraCooldown(getAuraColor(p), getLevel(p), vertin, druvis)
               + getAuraColor(p).extraCooldown;

        t.m_128405_(CD_LEFT, cd);

        // Clear every ModEffect + the colour's vanilla buff, and the attribute
        // modifiers, so nothing lingers past the aura.
        ModEffects.removeAll(p);
        // This must stay after the cooldown is set: it uses the current colour's buff, so if the
        // colour was changed mid-aura, the buff from cast time would not be the one removed.
        p.m_21195_(getAuraColor(p).buff);
        removeSpeed(p);
        removeSpellPower(p);
        removeObsidianKb(p);
        clearAuraLight(p);
        if (t.m_128471_(MATILDA)) { removeMatildaHp(p); removeMatildaMana(p); t.m_128379_(MATILDA, false); }
        ModNetwork.sendToAll(
            new AuraStatePacket(p.m_20148_(), false, "", 0L));
        p.m_5661_(Component.m_237113_("§7Arcanist Aura faded."), true);
    }

    /** Counts down an active aura, or the cooldown while no aura is running. */
    public static void tickAura(ServerPlayer p) {
        CompoundTag t = tag(p);
        if (t.m_128471_(AURA_ON)) {
            // Resonance pairs (cached scan every 10t): Chorus sustains the aura
            // for free (no countdown); Long Hour burns half-speed (skip odd ticks).
            int drain = 1;
            // The resonance scan runs only on every RESONANCE_SCAN_TICKS-th player tick; between
            // scans the cached flags from the tag decide the drain. The flags persist in NBT, so
            // they survive until the next scan.
            if (p.f_19797_ % RESONANCE_SCAN_TICKS == 0) {
                boolean chorus = false, longHour = false;
                for (AuraResonance.Active a : AuraResonance.activeFor(p)) {
                    if (a.pair() == AuraResonance.Pair.CHORUS) chorus = true;
                    if (a.pair() == AuraResonance.Pair.LONG_HOUR) longHour = true;
                }
                t.m_128379_(RES_CHORUS, chorus);
                t.m_128379_(RES_LONG_HOUR, longHour);
            }
            if (t.m_128471_(RES_CHORUS)) drain = 0;
            else if (t.m_128471_(RES_LONG_HOUR)) drain = (p.f_19797_ % 2 == 0) ? 1 : 0;
            int left = t.m_128451_(AURA_LEFT) - drain;
            // Reaching zero ends the aura on this tick and starts the cooldown. The cooldown does
            // not begin counting down until the next tick.
            if (left <= 0) {
                endAura(p);
                return;
            }
            t.m_128405_(AURA_LEFT, left);
            // Refresh the attribute modifiers only — NOT the potion
            // effects (endAura strips those when the timer runs out).
            applySpeed(p);
            applySpellPower(p);
            // The apply calls skip any modifier that is already present, so calling them every
            // tick is cheap. They also restore a modifier that was lost, for example after
            // respawn.
            if (t.m_128471_(MATILDA)) { applyMatildaHp(p); applyMatildaMana(p); }
            // MIXED: throw one random Prism effect every 10s so the
            // colours rotate without needing to recast.
            if (getAuraColor(p).special == AuraColor.Special.MIXED && p.f_19797_ % 200 == 0) {
                applyRandomEffects(p, 1);
            }
            PlainAuraPassives.tick(p, getAuraColor(p));    // plain-colour passives
            SpecialAuraPassives.tick(p, getAuraColor(p));  // special + MIXED resolver
        } else {
            int cd = t.m_128451_(CD_LEFT);
            if (cd > 0) t.m_128405_(CD_LEFT, cd - 1);
        }
    }

    /** The positive-effect pool MIXED rotates through. */
    private static final MobEffect[] PRISM_POOL = {
        MobEffects.f_19596_,
        MobEffects.f_19598_,
        MobEffects.f_19600_,
        MobEffects.f_19605_,
        MobEffects.f_19606_,
        MobEffects.f_19607_,
        MobEffects.f_19617_,
        MobEffects.f_19603_,
        MobEffects.f_19608_,
        MobEffects.f_19611_,
    };

    private static void applyRandomEffects(ServerPlayer p, int count) {
        for (int i = 0; i < count; i++) {
            MobEffect e =
                PRISM_POOL[p.m_217043_().m_188503_(PRISM_POOL.length)];
            int amplifier = p.m_217043_().m_188503_(3); // amp I–III
            p.m_7292_(new MobEffectInstance(
                e, 20 * 60, amplifier, true, true, true));
        }
    }

    private static void applyAuraEffects(ServerPlayer p, int duration) {
        p.m_7292_(new MobEffectInstance(
            getAuraColor(p).buff, duration, 0, true, false, true));
        // The named aura status effect for the colour.
        p.m_7292_(new MobEffectInstance(
            ModEffects.ofColour(getAuraColor(p)), duration, 0, true, false, true));
        applySpeed(p);
        applySpellPower(p);
        // Obsidian: caster is immune to knockback.
        if (getAuraColor(p).special == AuraColor.Special.OBSIDIAN) {
            applyObsidianKb(p);
        }
    }

    /** Caster passive: scale Iron's spell power with Arcanist level for the
     *  duration of the aura. Red aura adds an extra ×1.5 on top. */
    private static void applySpellPower(ServerPlayer p) {
        Attribute sp =
            ForgeRegistries.ATTRIBUTES.getValue(IRONS_SPELL_POWER);
        if (sp == null) return; // Iron's not loaded — silently skip
        var inst = p.m_21051_(sp);
        if (inst == null) return;
        // Reads the LIVE level, so a level-up mid-aura updates the modifier
        // on the next refresh.
        double bonus = Math.min((double) getLevel(p) * SPELL_POWER_PER_LEVEL, SPELL_POWER_CAP);
        // The Red multiplier is applied after the cap, so Red can reach 0.40 × 1.5 = 0.60.
        // Example: level 60 gives min(0.24, 0.40) = 0.24, and with Red that becomes 0.36.
        if (getAuraColor(p).special == AuraColor.Special.RED) bonus *= 1.5;
        // Optional ramp over aura elapsed. Disabled (0) → flat.
        if (AURA_SPELL_POWER_RAMP_MAX > 0.0) {
            int dur = getAuraDuration(p), left = getAuraTicksLeft(p);
            // frac is the elapsed share of the duration, clamped to 0..1. It is 0 when the
            // duration is 0, which avoids a divide by zero.
            double frac = dur > 0 ? Math.min(1.0, Math.max(0.0, (double) (dur - left) / dur)) : 0.0;
            bonus *= 1.0 + AURA_SPELL_POWER_RAMP_MAX * frac;
        }
        var existing = inst.m_22111_(AURA_SPELL_POWER_UUID);
        // An exact double comparison is reliable here because the same arithmetic reproduces the
        // same value each tick. Without this return, the modifier would be removed and re-added
        // every tick.
        if (existing != null && existing.m_22218_() == bonus) return; // already current
        if (existing != null) inst.m_22120_(AURA_SPELL_POWER_UUID); // value changed → refresh
        // A bonus of 0 leaves no modifier at all, rather than one holding zero.
        if (bonus > 0) {
            inst.m_22118_(new AttributeModifier(
                AURA_SPELL_POWER_UUID, "Arcanist aura spell power", bonus,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeSpellPower(ServerPlayer p) {
        Attribute sp =
            ForgeRegistries.ATTRIBUTES.getValue(IRONS_SPELL_POWER);
        if (sp == null) return;
        var inst = p.m_21051_(sp);
        if (inst != null) inst.m_22120_(AURA_SPELL_POWER_UUID);
    }

    /** Obsidian aura: full knockback immunity. */
    private static final UUID OBSIDIAN_KB_UUID =
            UUID.fromString("e7a1c3d5-0f29-4b6a-8c1d-2e3f4a5b6c7d");
    private static void applyObsidianKb(ServerPlayer p) {
        var ai = p.m_21051_(Attributes.f_22278_);
        if (ai != null && ai.m_22111_(OBSIDIAN_KB_UUID) == null) {
            ai.m_22118_(new AttributeModifier(
                OBSIDIAN_KB_UUID, "Obsidian aura knockback immunity", 1.0,
                AttributeModifier.Operation.ADDITION));
        }
    }
    private static void removeObsidianKb(ServerPlayer p) {
        var ai = p.m_21051_(Attributes.f_22278_);
        if (ai != null) ai.m_22120_(OBSIDIAN_KB_UUID);
    }

    // ── Eon Mastery (MAX_LEVEL): +20% max mana ───────────────────────────────
    private static final UUID EON_MASTERY_UUID =
            UUID.fromString("f1b2c3d4-5e6f-4a7b-8c9d-0e1f2a3b4c5d");

    /** Keeps the +20% MAX MANA modifier in sync with the player being at
     *  {@link #MAX_LEVEL}. Re-derived from the level, not stored. */
    public static void ensureEonMastery(ServerPlayer p) {
        Attribute mm =
            ForgeRegistries.ATTRIBUTES.getValue(IRONS_MAX_MANA);
        if (mm == null) return;
        var inst = p.m_21051_(mm);
        if (inst == null) return;
        // The modifier is derived from the level and never stored, so calling this after a level
        // change adds or removes it to match.
        boolean shouldHave = getLevel(p) >= MAX_LEVEL;
        var existing = inst.m_22111_(EON_MASTERY_UUID);
        if (shouldHave && existing == null) {
            inst.m_22118_(new AttributeModifier(
                EON_MASTERY_UUID, "Eon Mastery max mana", 0.2,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!shouldHave && existing != null) {
            inst.m_22120_(EON_MASTERY_UUID);
        }
    }

    /** Last temporary light block placed for each player, so it can be
     *  cleared when the aura fades. */
    private static final Map<UUID, BlockPos>
            AURA_LIGHT = new HashMap<>();

    /** Removes this player's temporary light block, if any. Only clears
     *  a light block (anything else at that spot is left untouched). */
    private static void clearAuraLight(ServerPlayer p) {
        // The entry is removed even when the level is not a ServerLevel, so the map never keeps a
        // stale position for this player.
        BlockPos prev = AURA_LIGHT.remove(p.m_20148_());
        if (p.m_9236_() instanceof ServerLevel level) {
            removeLightAt(level, prev);
        }
    }

    private static void removeLightAt(ServerLevel level,
                                      BlockPos pos) {
        if (pos == null) return;
        // The loaded check avoids loading a chunk just to clear the block. Only a light block is
        // replaced with air; flag 3 updates neighbours and notifies clients.
        if (level.m_46749_(pos) && level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    private static void applySpeed(ServerPlayer p) {
        var attr = p.m_21051_(Attributes.f_22279_);
        if (attr != null && attr.m_22111_(AURA_SPEED_UUID) == null) {
            attr.m_22118_(new AttributeModifier(
                AURA_SPEED_UUID, "seltevan.aura_speed", AURA_SPEED_BONUS,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    // --- Regulus: +30% swim speed via Forge's swim_speed attribute, toggled on
    // and off; skipped if the attribute isn't registered. ---
    private static final UUID REGULUS_SWIM_UUID =
            UUID.fromString("a3c9e1b7-2d48-4f5a-9b6c-7d8e9f0a1b2c");
    private static final float DRUVIS_MANA = 15.0f;

    public static void updateRegulusSwim(ServerPlayer p, boolean active) {
        RegistryObject<Attribute> holder = ForgeMod.SWIM_SPEED;
        // The attribute is looked up lazily, so it can be absent; in that case this does nothing
        // and no modifier is ever added.
        if (holder == null || !holder.isPresent()) return; // not registered — skip
        var attr = p.m_21051_(holder.get());
        if (attr == null) return;
        boolean has = attr.m_22111_(REGULUS_SWIM_UUID) != null;
        if (active && !has) {
            attr.m_22118_(new AttributeModifier(
                REGULUS_SWIM_UUID, "seltevan.regulus_swim", 0.30,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!active && has) {
            attr.m_22120_(REGULUS_SWIM_UUID);
        }
    }

    private static void removeSpeed(ServerPlayer p) {
        var attr = p.m_21051_(Attributes.f_22279_);
        if (attr != null) attr.m_22120_(AURA_SPEED_UUID);
    }

    // ── Matilda aura boons ───────────────────────────────────────────────────
    /** +4 max HP for the aura's duration. */
    private static void applyMatildaHp(ServerPlayer p) {
        var attr = p.m_21051_(Attributes.f_22276_);
        if (attr != null && attr.m_22111_(AURA_HP_UUID) == null) {
            attr.m_22118_(new AttributeModifier(
                AURA_HP_UUID, "seltevan.aura_matilda_hp", 4.0,
                AttributeModifier.Operation.ADDITION));
        }
    }
    private static void removeMatildaHp(ServerPlayer p) {
        var attr = p.m_21051_(Attributes.f_22276_);
        if (attr != null) attr.m_22120_(AURA_HP_UUID);
    }
    /** +50 MAX MANA (Iron's {@code max_mana}) for the aura's duration. */
    private static void applyMatildaMana(ServerPlayer p) {
        Attribute mana =
            ForgeRegistries.ATTRIBUTES.getValue(IRONS_MAX_MANA);
        if (mana == null) return;
        var attr = p.m_21051_(mana);
        if (attr != null && attr.m_22111_(AURA_MANA_UUID) == null) {
            attr.m_22118_(new AttributeModifier(
                AURA_MANA_UUID, "seltevan.aura_matilda_mana", AURA_MATILDA_MANA,
                AttributeModifier.Operation.ADDITION));
        }
    }
    private static void removeMatildaMana(ServerPlayer p) {
        Attribute mana =
            ForgeRegistries.ATTRIBUTES.getValue(IRONS_MAX_MANA);
        if (mana == null) return;
        var attr = p.m_21051_(mana);
        if (attr != null) attr.m_22120_(AURA_MANA_UUID);
    }

    // ── Druvis: +15 max mana ─────────────────────────────────────────────────
    private static final UUID DRUVIS_MANA_UUID =
            UUID.fromString("e7f9c1b3-4a06-4d52-9b81-2c3d4e5f6a70");

    /** Ensures the +15 max-mana modifier is applied (if Druvis is present) or
     *  removed (if not). Idempotent. */
    public static void setDruvisMana(ServerPlayer p, boolean present) {
        Attribute mana =
            ForgeRegistries.ATTRIBUTES.getValue(IRONS_MAX_MANA);
        if (mana == null) return;
        var attr = p.m_21051_(mana);
        if (attr == null) return;
        boolean have = attr.m_22111_(DRUVIS_MANA_UUID) != null;
        if (present && !have) {
            attr.m_22118_(new AttributeModifier(
                DRUVIS_MANA_UUID, "seltevan.druvis_mana", DRUVIS_MANA,
                AttributeModifier.Operation.ADDITION));
        } else if (!present && have) {
            attr.m_22120_(DRUVIS_MANA_UUID);
        }
    }
}
