package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.item.EuphoriaResource;
import com.seltevan.mod.item.ModItems;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * SHINE BRIGHT LIKE REGULUS.
 *
 * <p>
 * While the wearer is in combat, every beat (one combat round) applies a
 * mana-regen burst; the first beat grants Inspiration and seeds Restless Heart,
 * later beats cast Healing Circle. Inspiration is spent on Guiding Bolt casts,
 * stronger at rank 3 and up. Mana spent by nearby players also grants
 * Inspiration.
 *
 * <h3>Damage passives</h3>
 * <b>Sturdiness:</b> stacks reduce damage taken by the wearer.
 * <b>Spotlight:</b> a non-wearer hitting a target near a rank-4 wearer marks it
 * with glowing; wearers deal +25% damage to marked targets for 6 seconds.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShineBrightEvents {

    // ===== Combat beats =====
    /** One combat round, in ticks. */
    private static final int BEAT_TICKS = 120;
    /** How long after a hit the wearer still counts as in combat. */
    private static final int COMBAT_MEMORY = 200;
    /**
     * Radius in blocks around the wearer searched for live monsters to count as being in combat.
     */
    private static final double COMBAT_RANGE = 16;
    /**
     * Radius in blocks for noticing nearby players' mana drops and for the rank-4 Spotlight check.
     */
    private static final double ALLY_RANGE = 12;

    // ===== Inspiration =====
    private static final EuphoriaResource.Kind KIND = EuphoriaResource.Kind.INSPIRATION;
    /**
     * The upper bound handed to EuphoriaResource on every add and set.
     */
    private static final int INSPIRATION_CAP = 30;
    /** Inspiration cost of the level-3 Guiding Bolt cast. */
    private static final int IMPROMPTU_COST = 10;
    /** Inspiration cost of the level-5 Guiding Bolt cast (rank 3 and up). */
    private static final int RAVE_COST = 18;
    /**
     * Also the length of each mana-regen burst: 40 ticks, so a burst covers 2 of the 120 ticks in
     * a beat.
     */
    private static final int IMPROMPTU_CD = 40; // 2s

    // ===== Sturdiness =====
    private static final int STURDINESS_CAP = 5;
    /**
     * Per stack; at the cap of 5 this is 30%, which matches the 0.30 clamp in onLivingHurt.
     */
    private static final double STURDINESS_DR = 0.06;

    // ===== Spotlight =====
    private static final int SPOTLIGHT_TICKS = 6 * 20;
    /**
     * Multiplier on top of any other damage changes: 8 damage becomes 10.
     */
    private static final double SPOTLIGHT_BONUS = 0.25;

    // =================================================================
    // Mana-regen burst — applied on every combat beat for a short window.
    // =================================================================
    /** Iron's Spellbooks mana regen attribute. */
    private static final ResourceLocation MANA_REGEN =
            new ResourceLocation("irons_spellbooks", "mana_regen");
    /** Stable UUID so the multiply modifier applies once and is removed cleanly. */
    private static final UUID MANA_BURST_UUID =
            UUID.fromString("b7a1f0c2-3d44-4e91-8a26-9f5c1e0d3b48");

    /**
     * Per-player state keyed by UUID; every map here is emptied by clearState or forget so entries
     * never outlive the player.
     */
    private static final Map<UUID, Integer> sturdiness = new ConcurrentHashMap<>();
    private static final Set<UUID> restlessHeart = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> impromptuExtra = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> lastBeat = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> roundCount = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastDamage = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> impromptuReady = new ConcurrentHashMap<>();
    /** Per wearer: nearby player UUID -> mana snapshot (a drop == a cast). */
    private static final Map<UUID, Map<UUID, Float>> allyManaSnap = new ConcurrentHashMap<>();
    /** Until when this wearer has the mana-regen burst applied. */
    private static final Map<UUID, Long> manaBurstExpiry = new ConcurrentHashMap<>();
    /** Spotlight victims -> expiry tick (server-only; victims are live entities). */
    private static final Map<UUID, Long> spotlight = new ConcurrentHashMap<>();

    // =================================================================
    // Beat — runs once per combat round.
    // =================================================================
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Server players only; client ticks and non-player entities never touch this state.
        if (!(event.getEntity() instanceof ServerPlayer p))
            return;

        int rank = wornRank(p);
        if (rank <= 0) {
            // Take off a burst still running when the charm comes off.
            if (manaBurstExpiry.containsKey(p.m_20148_()))
                removeManaBurst(p);
            // Inspiration, cooldown and burst timers are reset whenever the charm isn't worn, so
            // re-equipping starts from zero.
            clearState(p.m_20148_());
            return;
        }

        long now = p.m_9236_().m_46467_();
        // Spotlight expiries are swept on each wearer tick because victims may never be hurt again
        // to trigger removal in onLivingHurt.
        sweepSpotlights(now);

        // The mana-regen burst is timed: remove it once its window has passed.
        Long burst = manaBurstExpiry.get(p.m_20148_());
        if (burst != null && now >= burst) {
            removeManaBurst(p);
            manaBurstExpiry.remove(p.m_20148_());
        }

        if (!inCombat(p, now)) {
            // Leaving combat keeps Inspiration and the cast cooldown but resets rounds, Sturdiness
            // and the ally mana snapshot.
            clearCombatState(p.m_20148_());
            return;
        }

        Long lastBeatAt = lastBeat.get(p.m_20148_());
        // Fires immediately on entering combat, then every 120 ticks while combat lasts.
        if (lastBeatAt == null || now - lastBeatAt >= BEAT_TICKS) {
            // Read before the merge below so the first beat is known; after the merge round is 1
            // on that beat.
            boolean firstBeat = roundCount.getOrDefault(p.m_20148_(), 0) == 0;
            lastBeat.put(p.m_20148_(), now);
            int round = roundCount.merge(p.m_20148_(), 1, Integer::sum);

            // Each beat refreshes the burst window; the modifier itself is added only if absent.
            applyManaBurst(p, now);

            // The first beat of a fight seeds Restless Heart and grants Inspiration.
            if (firstBeat) {
                restlessHeart.add(p.m_20148_());
                addInspiration(p, 3);
                p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7f, 1.4f);
            }
            // From the second round on: Healing Circle.
            if (round >= 2) {
                castHoly(p, healingCircleSpell, 3);
            }
            // Particles differ by beat; the first beat's burst matches the start of the fight.
            if (firstBeat) {
                EuphoriaFx.burst(p, ParticleTypes.f_123810_);
            } else {
                EuphoriaFx.pulse(p, ParticleTypes.f_123810_);
            }
        }

        // Every 10 ticks, check nearby players for spent mana.
        if (now % 10 == 0)
            detectAllyCasts(p);

        // Checked every tick so a cast fires as soon as Inspiration reaches 10 and the 2 s
        // cooldown is over.
        tryImpromptu(p, now, rank);
    }

    private static boolean inCombat(ServerPlayer p, long now) {
        Long lastHit = lastDamage.get(p.m_20148_());
        // A hit within the last 200 ticks keeps combat going even with no monsters nearby.
        if (lastHit != null && now - lastHit < COMBAT_MEMORY)
            return true;
        AABB box = p.m_20191_().m_82400_(COMBAT_RANGE);
        return !p.m_9236_().m_6443_(Monster.class, box, m -> m.m_6084_()).isEmpty();
    }

    // =================================================================
    // Inspiration
    // =================================================================
    private static void addInspiration(ServerPlayer p, int amount) {
        // Passes the cast cost alongside the cap; how EuphoriaResource uses it is up to that
        // class.
        EuphoriaResource.add(p, KIND, amount, INSPIRATION_CAP, IMPROMPTU_COST);
    }

    /** Grants Inspiration from outside this class. */
    public static void gainInspiration(ServerPlayer p, int amount) {
        addInspiration(p, amount);
    }

    /** Spends Inspiration on a Guiding Bolt cast once enough has built up and
     * the cooldown is over. */
    private static void tryImpromptu(ServerPlayer p, long now, int rank) {
        int inspiration = EuphoriaResource.get(p.m_20148_(), KIND);
        if (inspiration < IMPROMPTU_COST)
            return;
        Long readyAt = impromptuReady.get(p.m_20148_());
        if (readyAt != null && now < readyAt)
            return;

        // Rank 3 and up with enough Inspiration casts the stronger version.
        boolean rave = inspiration >= RAVE_COST && rank >= 3;
        // Rave costs 18, the normal cast 10; with 20 Inspiration at rank 3 this leaves 2.
        EuphoriaResource.set(p, KIND, inspiration - (rave ? RAVE_COST : IMPROMPTU_COST),
                INSPIRATION_CAP, IMPROMPTU_COST);
        impromptuReady.put(p.m_20148_(), now + IMPROMPTU_CD);

        int level = rave ? 5 : 3;
        castHoly(p, guidingBoltSpell, level);
        // The extra flag is consumed on every cast, so below rank 2 it is discarded rather than
        // saved.
        boolean extra = impromptuExtra.remove(p.m_20148_());
        if (extra && rank >= 2) // rank 2 and up: a bonus cast after the wearer spent mana
            castHoly(p, guidingBoltSpell, level);

        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 0.8f, rave ? 1.5f : 1.1f);
        EuphoriaFx.burst(p, ParticleTypes.f_123810_);
    }

    // =================================================================
    // Ally casts — a mana drop on a nearby player grants Inspiration.
    // =================================================================
    private static void detectAllyCasts(ServerPlayer p) {
        // Snapshot map is owned by the wearer and rebuilt after each combat exit.
        Map<UUID, Float> snap = allyManaSnap.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
        AABB box = p.m_20191_().m_82400_(ALLY_RANGE);
        for (Player q : p.m_9236_().m_45976_(Player.class, box)) {
            float mana = manaOf(q);
            // A negative value means mana couldn't be read; such players are skipped and their
            // snapshot left unchanged.
            if (mana < 0)
                continue;
            Float prev = snap.get(q.m_20148_());
            // A drop of more than 1 counts as a cast, so small fluctuations are ignored; rising
            // mana only updates the snapshot.
            if (prev != null && mana < prev - 1.0f) {
                addInspiration(p, 1);
                if (q.m_20148_().equals(p.m_20148_()))
                    impromptuExtra.add(p.m_20148_()); // the wearer's own cast earns an extra Guiding Bolt
            }
            snap.put(q.m_20148_(), mana);
        }
    }

    // =================================================================
    // Damage passives — Sturdiness, Spotlight, Restless Heart.
    // =================================================================
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Damage passives are server-side only; client copies of this event are ignored.
        if (victim.m_9236_().m_5776_())
            return;
        long now = victim.m_9236_().m_46467_();
        DamageSource src = event.getSource();

        // Both taking and dealing damage refresh the wearer's combat timer.
        if (victim instanceof Player victimPlayer && isWearing(victimPlayer)) {
            lastDamage.put(victimPlayer.m_20148_(), now);
        }
        if (src.m_7639_() instanceof Player attackerPlayer && isWearing(attackerPlayer)) {
            lastDamage.put(attackerPlayer.m_20148_(), now);
        }

        // Sturdiness: each stack reduces damage taken by the wearer, up to 30%.
        if (victim instanceof Player victimPlayer && isWearing(victimPlayer)) {
            int stacks = sturdiness.getOrDefault(victimPlayer.m_20148_(), 0);
            if (stacks > 0) {
                // Capped at 30%: 3 stacks turn 10 damage into 8.2.
                event.setAmount(event.getAmount() * (float) (1.0 - Math.min(0.30, STURDINESS_DR * stacks)));
            }
        }

        // Spotlight: marked targets take extra damage from wearers.
        Long spotExpiry = spotlight.get(victim.m_20148_());
        if (spotExpiry != null) {
            // An expired mark is dropped on the next hit rather than applying the bonus.
            if (now >= spotExpiry) {
                spotlight.remove(victim.m_20148_());
            } else if (src.m_7639_() instanceof Player attackerPlayer && isWearing(attackerPlayer)) {
                event.setAmount(event.getAmount() * (1f + (float) SPOTLIGHT_BONUS));
            }
        }

        // Self-inflicted damage neither triggers Restless Heart nor spotlights the victim.
        if (src.m_7639_() instanceof Player attacker && attacker != victim) {
            // Restless Heart: the first non-critical hit after it is seeded
            // adds a Sturdiness stack.
            if (isWearing(attacker) && restlessHeart.contains(attacker.m_20148_()) && !isCrit(attacker)) {
                // Removed before adding the stack so each seeded Restless Heart yields at most one
                // Sturdiness stack.
                restlessHeart.remove(attacker.m_20148_());
                // Stacks clamp at 5 via the merge function.
                sturdiness.merge(attacker.m_20148_(), 1, (a, b) -> Math.min(STURDINESS_CAP, a + b));
                attacker.m_9236_().m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                        SoundEvents.f_11739_, SoundSource.PLAYERS, 0.6f, 1.6f);
                if (attacker instanceof ServerPlayer sp)
                    EuphoriaFx.burst(sp, ParticleTypes.f_123810_);
            }

            // A non-wearer fighting near a rank-4 wearer puts the target in the Spotlight.
            if (!isWearing(attacker) && hasRank4WearerNearby(attacker)) {
                // Re-marking refreshes the expiry to a full 6 s from this hit.
                spotlight.put(victim.m_20148_(), now + SPOTLIGHT_TICKS);
                // Glowing mirrors the Spotlight duration and hides its particles and icon.
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19619_, SPOTLIGHT_TICKS, 0, false, false));
            }
        }
    }

    /** The vanilla crit conditions: falling, off-ground, not in water or climbing,
     * unmounted, not blinded. */
    private static boolean isCrit(Player p) {
        // The vanilla sprint check is left out, so sprinting falling hits still count as crits
        // here.
        return p.f_19789_ > 0.0f && !p.m_20096_() && !p.m_20069_() && !p.m_6147_()
                && p.m_20184_().f_82480_ < 0.0 && !p.m_21023_(MobEffects.f_19610_)
                && p.m_20202_() == null;
    }

    private static boolean hasRank4WearerNearby(Player ally) {
        AABB box = ally.m_20191_().m_82400_(ALLY_RANGE);
        for (Player q : ally.m_9236_().m_45976_(Player.class, box)) {
            // The attacker itself is excluded; here it is always a non-wearer.
            if (q != ally && wornRank(q) >= 4)
                return true;
        }
        return false;
    }

    // =================================================================
    // The mana-regen burst. A multiplier, so it scales with the player's
    // own regen.
    // =================================================================
    private static void applyManaBurst(ServerPlayer p, long now) {
        Attribute manaRegen = ForgeRegistries.ATTRIBUTES.getValue(MANA_REGEN);
        AttributeInstance inst = manaRegen == null ? null : p.m_21051_(manaRegen);
        // The fixed UUID keeps reapplying from stacking a second modifier.
        if (inst != null && inst.m_22111_(MANA_BURST_UUID) == null) {
            // MULTIPLY_TOTAL with 3.0 multiplies the final value by 4, so a regen of 1 becomes 4.
            inst.m_22118_(new AttributeModifier(MANA_BURST_UUID, "shine_mana_burst", 3.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL)); // 1x -> 4x
        }
        // Burst lasts 40 ticks from the latest beat.
        manaBurstExpiry.put(p.m_20148_(), now + IMPROMPTU_CD);
    }

    private static void removeManaBurst(ServerPlayer p) {
        Attribute manaRegen = ForgeRegistries.ATTRIBUTES.getValue(MANA_REGEN);
        AttributeInstance inst = manaRegen == null ? null : p.m_21051_(manaRegen);
        // Removing by UUID leaves any other mana-regen modifiers in place.
        if (inst != null)
            inst.m_22120_(MANA_BURST_UUID);
    }

    // =================================================================
    // State housekeeping.
    // =================================================================
    private static void sweepSpotlights(long now) {
        if (spotlight.isEmpty())
            return;
        // The null check guards removeIf against an absent expiry value.
        spotlight.values().removeIf(expiry -> expiry == null || now >= expiry);
    }

    private static void clearCombatState(UUID id) {
        roundCount.remove(id);
        lastBeat.remove(id);
        sturdiness.remove(id);
        restlessHeart.remove(id);
        impromptuExtra.remove(id);
        allyManaSnap.remove(id);
    }

    private static void clearState(UUID id) {
        clearCombatState(id);
        EuphoriaResource.clear(id, KIND);
        impromptuReady.remove(id);
        manaBurstExpiry.remove(id);
    }

    // =================================================================
    // Equip helpers
    // =================================================================
    private static boolean isWearing(LivingEntity e) {
        try {
            // Any failure from the Curios lookup counts as not wearing, so a missing or broken
            // Curios never throws into event handlers.
            return CuriosApi.getCuriosHelper()
                    .findEquippedCurio(ModItems.SHINE_BRIGHT_LIKE_REGULUS.get(), e).isPresent();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int wornRank(LivingEntity e) {
        // Rank 0 or less means not worn; onLivingTick relies on this.
        return EuphoriaRank.worn(e, ModItems.SHINE_BRIGHT_LIKE_REGULUS);
    }

    // =================================================================
    // Iron's Spellbooks, reached by reflection only (no compile-time link).
    // =================================================================
    private static boolean resolved = false;
    /**
     * Resolved once per run; a failed lookup is never retried, so later casts and mana reads
     * quietly do nothing.
     */
    private static boolean available = false;
    private static Object castSourceNone;
    private static Method getPlayerMagicData;
    private static Method getManaMethod;
    private static Method onCastMethod;
    private static Object healingCircleSpell;
    private static Object guidingBoltSpell;

    private static void resolve() {
        if (resolved)
            return;
        // Set first so even a failing resolve only runs once.
        resolved = true;
        if (!ModList.get().isLoaded("irons_spellbooks"))
            return;
        try {
            Class<?> castSourceCls = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
            Class<?> magicDataCls = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Class<?> abstractSpellCls = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");

            for (Object c : castSourceCls.getEnumConstants()) {
                if (((Enum<?>) c).name().equals("NONE")) {
                    castSourceNone = c;
                    break;
                }
            }
            getPlayerMagicData = magicDataCls.getMethod("getPlayerMagicData", LivingEntity.class);
            getManaMethod = magicDataCls.getMethod("getMana");
            onCastMethod = abstractSpellCls.getMethod("onCast",
                    Level.class, int.class, LivingEntity.class, castSourceCls, magicDataCls);
            healingCircleSpell = Class.forName("io.redspace.ironsspellbooks.spells.holy.HealingCircleSpell")
                    .getConstructor().newInstance();
            guidingBoltSpell = Class.forName("io.redspace.ironsspellbooks.spells.holy.GuidingBoltSpell")
                    .getConstructor().newInstance();
            // Without the NONE cast source the spells can't be cast, so availability depends on
            // finding it.
            available = castSourceNone != null;
        } catch (Throwable t) {
            available = false;
            SelteVanMod.LOGGER.info("[SelteVan] Shine Bright: Iron's Spellbooks Holy spells unavailable: {}", t.toString());
        }
    }

    private static void castHoly(ServerPlayer player, Object spell, int level) {
        resolve();
        // Cast failures are logged and swallowed so one bad cast never breaks the tick or hurt
        // handler.
        if (!available || spell == null)
            return;
        try {
            Object magicData = getPlayerMagicData.invoke(null, player);
            // The magic-data lookup is static, hence the null receiver.
            onCastMethod.invoke(spell, player.m_9236_(), level, player, castSourceNone, magicData);
        } catch (Throwable t) {
            SelteVanMod.LOGGER.warn("[SelteVan] Shine Bright holy cast failed: {}", t.toString());
        }
    }

    private static float manaOf(Player p) {
        resolve();
        if (!available)
            return -1;
        try {
            Object magicData = getPlayerMagicData.invoke(null, p);
            return (float) getManaMethod.invoke(magicData);
        } catch (Throwable t) {
            // -1 is the unreadable marker that detectAllyCasts skips.
            return -1;
        }
    }

    /** Drops all state held for a player. */
    public static void forget(UUID id) {
        // Unlike clearState this also drops the combat timer and any Spotlight mark on this UUID.
        allyManaSnap.remove(id);
        impromptuExtra.remove(id);
        impromptuReady.remove(id);
        EuphoriaResource.clear(id, KIND);
        lastBeat.remove(id);
        lastDamage.remove(id);
        manaBurstExpiry.remove(id);
        restlessHeart.remove(id);
        roundCount.remove(id);
        spotlight.remove(id);
        sturdiness.remove(id);
    }
}
