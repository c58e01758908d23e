/*
 * Drives the artifact from two Forge handlers that share per-player maps keyed by UUID. The tick
 * handler decides whether the wearer is in combat from a recent hurt timestamp or a nearby
 * monster. While in combat it runs a beat every 120 ticks: the first beat of a round grants
 * virtues, and each beat spends two virtues on afterAD778 when they are banked. The hurt handler
 * refreshes that combat timestamp, rescales the wearer's outgoing damage and grows the two stack
 * maps the area attack and crits read back. Spell calls go through Method fields that resolve()
 * fills lazily on first use, and state is dropped on leaving combat, on unequipping, or by forget.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.item.EuphoriaResource;
import com.seltevan.mod.item.ModItems;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Echoes Below: while the wearer is in combat, Virtue is banked on a fixed beat
 * and spent in pairs on an area attack around the wearer. Melee and other hits
 * are scaled by Ultimate Might stacks; rank 2+ adds a health-scaled crit chance,
 * rank 3+ grows the crit bonus from non-melee hits, and rank 4 casts Iron's
 * Spellbooks Shadow Slash on melee hits and triggers the active area attack
 * when the wearer casts a spell.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EchoesBelowEvents {

    private static final int BEAT_TICKS = 6 * 20;        // passive banking cadence (in combat)
    private static final int COMBAT_MEMORY = 10 * 20;    // out-of-combat after this long
    private static final double COMBAT_RANGE = 16.0;     // "fight is near" radius
    /**
     * Upper bound handed to EuphoriaResource.add on every grant, so a kill or round start near the
     * cap adds less than asked.
     */
    private static final int VIRTUE_CAP = 12;
    private static final int VIRTUE_ON_COMBAT = 4;      // virtues granted when a fight begins
    private static final int AD778_COST = 2;             // virtues spent per passive area attack
    private static final double AD778_RADIUS = 5.0;
    private static final double AD778_PASSIVE = 0.15;    // of wearer attack, per foe
    private static final double AD778_ACTIVE = 0.25;
    private static final int UM_CAP = 10;
    /**
     * Ten capped stacks give a multiplier of 1.0 + 0.015 × 10 = 1.15, used for melee, non-melee
     * and area damage alike.
     */
    private static final double UM_BONUS = 0.015;
    private static final int CRITDMG_CAP = 10;
    /**
     * Ten stacks add 0.0125 × 10 = 0.125, so a rank-3 crit at full stacks adds 0.125 + 0.125 =
     * 0.25 to the multiplier.
     */
    private static final double CRITDMG_BONUS = 0.0125;
    /**
     * A melee crit succeeds when the roll is below hpFrac × 0.4: a full-health victim gives 0.4, a
     * half-health one 0.2.
     */
    private static final double MERCY_CRIT_PER_HP = 0.4;
    private static final double MERCY_CRIT_BASE = 0.125;
    private static final int SHADOW_SLASH_CD = 3 * 20;
    private static final int AD778_ACTIVE_CD = 3 * 20;   // cooldown of the cast-triggered area attack

    private static final EuphoriaResource.Kind KIND = EuphoriaResource.Kind.VIRTUE;

    /**
     * Melee-hit stacks, 0 to UM_CAP, reset whenever the wearer leaves combat.
     */
    private static final Map<UUID, Integer> ultimateMight = new ConcurrentHashMap<>();
    /**
     * Stacks from non-melee hits at rank 3+, 0 to CRITDMG_CAP, read only by rank-3+ melee crits.
     */
    private static final Map<UUID, Integer> criticalDmg = new ConcurrentHashMap<>();
    /**
     * Game time of the latest beat; absence means the next in-combat tick beats at once.
     */
    private static final Map<UUID, Long> lastBeat = new ConcurrentHashMap<>();
    /**
     * Beats counted in the current round; absent or 0 marks that the next beat starts a new round.
     */
    private static final Map<UUID, Integer> roundCount = new ConcurrentHashMap<>();
    /**
     * Game time of the last hurt event in which the wearer took or dealt damage; kept across
     * rounds and only removed by forget.
     */
    private static final Map<UUID, Long> lastDamage = new ConcurrentHashMap<>();
    /**
     * Game time at which each cooldown ends; a missing entry means ready.
     */
    private static final Map<UUID, Long> shadowSlashReady = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> ad778ActiveReady = new ConcurrentHashMap<>();
    /**
     * Mana sampled at the previous cast check, compared against the next sample.
     */
    private static final Map<UUID, Float> lastMana = new ConcurrentHashMap<>();
    /** True while the area attack is resolving — keeps its own hits out of the damage scaling below. */
    private static boolean inAoE = false;

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        int rank = wornRank(p);
        // Unequipping clears everything except lastDamage, including the banked virtues.
        if (rank <= 0) { clearState(p.m_20148_()); return; }
        long now = p.m_9236_().m_46467_();
        if (!inCombat(p, now)) {        // out of combat: no banking, ultimate stacks shed
            clearCombatState(p.m_20148_());
            return;
        }
        Long lb = lastBeat.get(p.m_20148_());
        if (lb == null || now - lb >= BEAT_TICKS) {
            // Read before the increment below, so only the beat that takes the count from 0 to 1
            // opens a round.
            boolean firstBeat = roundCount.getOrDefault(p.m_20148_(), 0) == 0;
            lastBeat.put(p.m_20148_(), now);
            roundCount.merge(p.m_20148_(), 1, Integer::sum);
            if (firstBeat) {           // a round begins
                addVirtues(p, VIRTUE_ON_COMBAT);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 0, false, true));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, false));
                p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        SoundEvents.f_11739_, SoundSource.PLAYERS, 0.7F, 0.7F);
                EuphoriaFx.burst(p, ParticleTypes.f_123760_);
            }
            // Checked after the round-start grant, so with an empty bank the first beat receives 4
            // virtues, pays 2 of them and fires the attack immediately.
            if (EuphoriaResource.get(p.m_20148_(), KIND) >= AD778_COST) {
                // A negative amount withdraws; the same cap and cost arguments as addVirtues are
                // passed.
                EuphoriaResource.add(p, KIND, -AD778_COST, VIRTUE_CAP, AD778_COST);
                afterAD778(p, false);   // every beat with enough virtues fires the passive area attack
            }
        }
        // Samples run only on ticks divisible by 10, so detectWearerCast compares mana readings 10
        // ticks apart.
        if (rank >= 4 && now % 10 == 0) detectWearerCast(p, now);   // wearer cast check (0.5 s granularity)
    }

    /**
     * In combat if hurt within the last 200 ticks, otherwise if any monster passing the predicate
     * lies within the player's box grown by 16 in each direction.
     */
    private static boolean inCombat(ServerPlayer p, long now) {
        Long ld = lastDamage.get(p.m_20148_());
        if (ld != null && now - ld < COMBAT_MEMORY) return true;
        return !p.m_9236_().m_6443_(Monster.class,
                p.m_20191_().m_82400_(COMBAT_RANGE), LivingEntity::m_6084_).isEmpty();
    }

    /**
     * Entry point for other classes; goes through the same capped grant as the internal callers.
     */
    public static void gainVirtue(ServerPlayer p, int n) { addVirtues(p, n); }

    private static void addVirtues(ServerPlayer p, int n) {
        EuphoriaResource.add(p, KIND, n, VIRTUE_CAP, AD778_COST);
    }

    private static void detectWearerCast(ServerPlayer p, long now) {
        float mana = manaOf(p);
        // A negative reading means no mana could be read; lastMana is left untouched so the next
        // real sample isn't compared with it.
        if (mana < 0) return;
        Float prev = lastMana.get(p.m_20148_());
        // A drop of more than 1.0 between samples counts as a cast: 50 to 48.5 triggers, 50 to
        // 49.2 does not, and rising mana never does.
        if (prev != null && mana < prev - 1.0F) {           // a spell left the wearer
            Long ready = ad778ActiveReady.get(p.m_20148_());
            // Casts during the 60-tick cooldown still refresh lastMana below, so they are skipped
            // rather than queued.
            if (ready == null || now >= ready) {
                // The active attack spends no virtues; it grants one and then fires with the
                // larger 0.25 share.
                ad778ActiveReady.put(p.m_20148_(), now + AD778_ACTIVE_CD);
                addVirtues(p, 1);
                afterAD778(p, true);
            }
        }
        lastMana.put(p.m_20148_(), mana);
    }

    /** Area attack around the wearer: a share of the wearer's attack damage per foe,
     *  scaled by Ultimate Might; each foe it kills grants a virtue. */
    private static void afterAD778(ServerPlayer p, boolean active) {
        if (!(p.m_9236_() instanceof ServerLevel server)) return;
        double base = p.m_21133_(Attributes.f_22281_);
        int um = ultimateMight.getOrDefault(p.m_20148_(), 0);
        // Example: attack 10, passive share 0.15 and 4 stacks give 10 × 0.15 × 1.06 = 1.59 per
        // foe, already including the Ultimate Might scaling.
        double perFoe = base * (active ? AD778_ACTIVE : AD778_PASSIVE) * (1.0 + UM_BONUS * um);
        List<Monster> foes = server.m_6443_(Monster.class,
                p.m_20191_().m_82400_(AD778_RADIUS), LivingEntity::m_6084_);
        // The flag makes onLivingHurt stop after refreshing lastDamage, so these hits are not
        // scaled by the stacks a second time and don't add crit stacks; finally resets it even if
        // a damage call throws.
        inAoE = true;
        try {
            for (Monster foe : foes) {
                foe.m_6469_(p.m_269291_().m_269104_(p, p), (float) perFoe);
                if (foe.m_21224_()) addVirtues(p, 1);  // kill → virtue
            }
        } finally {
            inAoE = false;
        }
        server.m_8767_(ParticleTypes.f_123760_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(),
                50, 2.5, 0.1, 2.5, 0.4);
        server.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 0.9F, active ? 1.4F : 0.8F);
        EuphoriaFx.burst(p, ParticleTypes.f_123760_);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        DamageSource src = event.getSource();
        long now = victim.m_9236_().m_46467_();
        // These timestamps are written before the inAoE and rank checks, so area hits and any
        // wearer involvement keep inCombat true.
        if (victim instanceof Player vp && isWearing(vp)) lastDamage.put(vp.m_20148_(), now);
        if (src.m_7639_() instanceof Player ap && isWearing(ap)) lastDamage.put(ap.m_20148_(), now);
        if (inAoE) return;
        // Self-inflicted damage and non-player sources are left unscaled.
        if (!(src.m_7639_() instanceof ServerPlayer p) || p == victim) return;
        int rank = wornRank(p);
        if (rank <= 0) return;
        // Melee means the wearer is also the direct source, as opposed to a projectile or other
        // carrier, and the damage type is outside the tested tag.
        boolean melee = src.m_7640_() == p && !src.m_269533_(DamageTypeTags.f_268524_);
        float base = event.getAmount();
        if (melee) {
            int um = ultimateMight.getOrDefault(p.m_20148_(), 0);
            double mult = 1.0 + UM_BONUS * um;
            if (rank >= 2) {
                // A zero maximum health yields 0, which avoids dividing by zero and makes a crit
                // impossible.
                float hpFrac = victim.m_21233_() > 0 ? victim.m_21223_() / victim.m_21233_() : 0F;
                if (p.m_217043_().m_188501_() < hpFrac * MERCY_CRIT_PER_HP) {
                    // At rank 2 the crit bonus stays at the flat 0.125.
                    int cd = rank >= 3 ? criticalDmg.getOrDefault(p.m_20148_(), 0) : 0;
                    mult += MERCY_CRIT_BASE + CRITDMG_BONUS * cd;
                    ((ServerLevel) p.m_9236_()).m_8767_(ParticleTypes.f_123797_,
                            victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                            victim.m_20189_(), 10, 0.3, 0.3, 0.3, 0.2);
                    EuphoriaFx.pulse(p, ParticleTypes.f_123760_);
                }
            }
            // The multiplier uses the stack count before this hit's increment below, so the first
            // melee hit of a round is unscaled.
            event.setAmount((float) (base * mult));
            ultimateMight.merge(p.m_20148_(), 1, (a, b) -> Math.min(UM_CAP, a + b));
            if (rank >= 4) {        // shadow slash on cooldown
                Long ready = shadowSlashReady.get(p.m_20148_());
                if (ready == null || now >= ready) {
                    // The cooldown is stored before casting, so hurt events raised while the spell
                    // resolves find it already set and can't start another cast.
                    shadowSlashReady.put(p.m_20148_(), now + SHADOW_SLASH_CD);
                    castEnder(p, shadowSlashSpell, 3);
                }
            }
        } else {        // non-melee: Ultimate Might scaling, and at rank 3+ crit damage stacks
            int um = ultimateMight.getOrDefault(p.m_20148_(), 0);
            // Non-melee hits are scaled but never add Ultimate Might stacks.
            event.setAmount((float) (base * (1.0 + UM_BONUS * um)));
            if (rank >= 3) criticalDmg.merge(p.m_20148_(), 1, (a, b) -> Math.min(CRITDMG_CAP, a + b));
        }
    }

    /**
     * Banked virtues, cooldowns and lastMana survive; clearing roundCount makes the next combat
     * entry grant the round-start virtues again.
     */
    private static void clearCombatState(UUID id) {
        roundCount.remove(id); lastBeat.remove(id);
        ultimateMight.remove(id); criticalDmg.remove(id);
    }

    private static void clearState(UUID id) {
        clearCombatState(id);
        EuphoriaResource.clear(id, KIND);
        shadowSlashReady.remove(id); ad778ActiveReady.remove(id);
        lastMana.remove(id);
    }

    /**
     * Any failure from the Curios lookup counts as not worn; this check only gates the lastDamage
     * writes.
     */
    private static boolean isWearing(LivingEntity e) {
        try {
            return CuriosApi.getCuriosHelper()
                    .findEquippedCurio(ModItems.ECHOES_BELOW.get(), e)
                    .isPresent();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int wornRank(LivingEntity e) {
        return EuphoriaRank.worn(e, ModItems.ECHOES_BELOW);
    }

    // =================================================================
    // Rank-4 Iron's Spellbooks spells, reflectively (Shadow Slash, Ender school).
    // =================================================================
    private static boolean resolved = false;
    private static boolean available = false;
    private static Object castSourceNone;
    private static Method getPlayerMagicData;
    private static Method getManaMethod;
    private static Method onCastMethod;
    private static Object shadowSlashSpell;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void resolve() {
        if (resolved) return;
        // Set before the attempt, so a missing mod or a reflection failure is not retried on later
        // calls.
        resolved = true;
        if (!ModList.get().isLoaded("irons_spellbooks")) return;
        try {
            Class<?> castSourceCls = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
            Class<?> magicDataCls = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Class<?> abstractSpellCls = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            for (Object c : castSourceCls.getEnumConstants())
                if (((Enum<?>) c).name().equals("NONE")) { castSourceNone = c; break; }
            getPlayerMagicData = magicDataCls.getMethod("getPlayerMagicData", LivingEntity.class);
            getManaMethod = magicDataCls.getMethod("getMana");
            onCastMethod = abstractSpellCls.getMethod("onCast",
                    Level.class, int.class, LivingEntity.class,
                    castSourceCls, magicDataCls);
            // One spell instance is built here and reused for every cast.
            shadowSlashSpell = Class.forName("io.redspace.ironsspellbooks.spells.ender.ShadowSlashSpell")
                    .getConstructor().newInstance();
            available = castSourceNone != null;
        } catch (Throwable t) {
            available = false;
            SelteVanMod.LOGGER.info(
                "[SelteVan] Echoes Below: Iron's Spellbooks Ender spells unavailable: {}", t.toString());
        }
    }

    private static void castEnder(ServerPlayer player, Object spell, int level) {
        resolve();
        // Covers the unresolved case, where the call below would find null Method fields.
        if (!available || spell == null) return;
        try {
            // The null receiver invokes getPlayerMagicData as a static method.
            Object magicData = getPlayerMagicData.invoke(null, player);
            onCastMethod.invoke(spell, player.m_9236_(), level, player, castSourceNone, magicData);
        } catch (Throwable t) {
            // Every failed cast logs at warn, on each attempt.
            SelteVanMod.LOGGER.warn("[SelteVan] Echoes Below ender cast failed: {}", t.toString());
        }
    }

    private static float manaOf(Player p) {
        resolve();
        // -1 is the no-reading sentinel that detectWearerCast tests for.
        if (!available) return -1F;
        try {
            Object magicData = getPlayerMagicData.invoke(null, p);
            return (Float) getManaMethod.invoke(magicData);
        } catch (Throwable t) {
            return -1F;
        }
    }

    /**
     * Drops every per-player entry this class keeps, including lastDamage, which clearState leaves
     * in place.
     */
    public static void forget(UUID id) {
        ad778ActiveReady.remove(id); criticalDmg.remove(id); lastBeat.remove(id);
        lastDamage.remove(id); lastMana.remove(id); roundCount.remove(id);
        shadowSlashReady.remove(id); ultimateMight.remove(id);
        EuphoriaResource.clear(id, KIND);
    }
}
