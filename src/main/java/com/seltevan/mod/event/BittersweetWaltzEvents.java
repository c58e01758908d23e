package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.item.EuphoriaResource;
import com.seltevan.mod.item.ModItems;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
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
 * <b>Bittersweet Waltz</b> — a curio that runs on the Eureka meter.
 *
 * <p>While the wearer is in combat, every beat (once per 5 s) adds Eureka and spends it in
 * teeth of 4; each tooth heals the wearer and nearby allies by a fraction of their missing
 * health, and monsters within combat range are afflicted. Higher ranks add effects for the
 * wearer each beat. Each hit the wearer deals on a non-player adds one Eureka.</p>
 *
 * <p>At rank IV, enough hits cast Iron's Spellbooks' Fang Swirl and afflict the victim, then
 * the counter resets and a short cooldown starts.</p>
 *
 * <p>Iron's Spellbooks is optional: it is reached through reflection, and without it the
 * spell is skipped while everything else carries on.</p>
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BittersweetWaltzEvents {

    /** A beat: once per five seconds in combat. */
    private static final int BEAT_TICKS = 100;
    /** Ticks a hit keeps the wearer counted as in combat. */
    private static final int COMBAT_MEMORY = 200;
    /**
     * Radius for afflicting monsters on each beat and for the proximity test that keeps the wearer
     * in combat.
     */
    private static final double COMBAT_RANGE = 16.0;
    /** Eureka gained each beat (in combat). */
    private static final int EUREKA_PER_ROUND = 2;
    /** Eureka per hit dealt. */
    private static final int EUREKA_ON_HIT = 1;
    /**
     * With a cap of 12 and 4 per tooth, at most 3 teeth can be spent per beat, so TOOTH_CAP of 5
     * never binds at these values.
     */
    private static final int EUREKA_CAP = 12;
    private static final int EUREKA_PER_TOOTH = 4;
    private static final int TOOTH_CAP = 5;
    /**
     * Each tooth heals 4% of missing health: 3 teeth on a target missing 10 health give 1.2, and
     * HEAL_CAP limits any single heal to 8.
     */
    private static final double HEAL_PER_TOOTH = 0.04;
    private static final double HEAL_CAP = 8.0;
    private static final double ALLY_RANGE = 12.0;
    /** Hits needed to fire the rank IV spell. */
    private static final int INSPIRATION_FULL = 8;
    /** Ticks before the rank IV spell may fire again. */
    private static final int IMPROMPTU_CD = 60;

    private static final EuphoriaResource.Kind KIND = EuphoriaResource.Kind.EUREKA;

    /** Hit counter toward the rank IV spell, by player UUID. */
    private static final Map<UUID, Integer> inspiration = new ConcurrentHashMap<>();
    /**
     * Game time of the last beat, by player UUID; it is cleared on leaving combat so the next
     * fight beats at once.
     */
    private static final Map<UUID, Long> lastBeat = new ConcurrentHashMap<>();
    /** Last combat activity (dealt or taken a hit), by player UUID. */
    private static final Map<UUID, Long> lastDamage = new ConcurrentHashMap<>();
    /** Game time at which the rank IV spell may fire again, by player UUID. */
    private static final Map<UUID, Long> impromptuReady = new ConcurrentHashMap<>();

    // ---- the beat ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        int rank = wornRank(p);
        // Taking the curio off or leaving combat clears the beat, hit counter and meter, so Eureka
        // does not carry between fights.
        if (rank <= 0) { clear(p.m_20148_()); return; }
        long now = p.m_9236_().m_46467_();
        if (!inCombat(p, now)) { clear(p.m_20148_()); return; }

        Long lb = lastBeat.get(p.m_20148_());
        if (lb == null || now - lb >= BEAT_TICKS) {
            lastBeat.put(p.m_20148_(), now);
            toothRound(p, rank);
        }
    }

    /** One beat: Eureka spent as teeth, wearer and allies mended, foes afflicted, rank effects applied. */
    private static void toothRound(ServerPlayer p, int rank) {
        if (!(p.m_9236_() instanceof ServerLevel server)) return;

        // Beat income is added first and capped, so e.g. 9 + 2 = 11 gives 2 teeth and leaves 3.
        int e = Math.min(EUREKA_CAP, EuphoriaResource.get(p.m_20148_(), KIND) + EUREKA_PER_ROUND);
        int teeth = Math.min(TOOTH_CAP, e / EUREKA_PER_TOOTH);
        // With no full tooth the income is still saved, so the meter builds up across beats.
        if (teeth <= 0) { EuphoriaResource.set(p, KIND, e, EUREKA_CAP, EUREKA_PER_TOOTH); return; }
        EuphoriaResource.set(p, KIND, e - teeth * EUREKA_PER_TOOTH, EUREKA_CAP, EUREKA_PER_TOOTH);

        float frac = (float) (teeth * HEAL_PER_TOOTH);
        healOne(server, p, frac);
        for (LivingEntity ally : server.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(ALLY_RANGE),
                other -> isAlly(p, other))) healOne(server, ally, frac);

        for (Monster foe : server.m_6443_(Monster.class, p.m_20191_().m_82400_(COMBAT_RANGE), LivingEntity::m_6084_)) {
            foe.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0));
        }
        if (rank >= 2) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 120, 0, false, true));
            // Rank II tops absorption up to 4 but never lowers a larger shield.
            if (p.m_6103_() < 4f) p.m_7911_(4f);
        }
        if (rank >= 3) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 120, 0, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 0, false, true));
        }
        server.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.7f, 1.6f);
        EuphoriaFx.pulse(p, ParticleTypes.f_123750_);
    }

    /** Adds one Eureka to the player's meter. */
    public static void gainEurekaFromAlly(ServerPlayer p) {
        EuphoriaResource.add(p, KIND, 1, EUREKA_CAP, EUREKA_PER_TOOTH);
    }

    /** Mends one living entity a fraction of its missing health. */
    private static void healOne(ServerLevel server, LivingEntity e, float frac) {
        float missing = e.m_21233_() - e.m_21223_();
        // Targets missing half a heart or less are skipped, which avoids tiny heals and particle
        // spam.
        if (missing <= 0.5f) return;
        float heal = Math.min(missing * frac, (float) HEAL_CAP);
        e.m_5634_(heal);
        server.m_8767_(ParticleTypes.f_123750_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.7,
                e.m_20189_(), 4, 0.3, 0.3, 0.3, 0.0);
    }

    private static boolean isAlly(ServerPlayer owner, LivingEntity e) {
        if (e == owner) return false;
        // Every other player counts as an ally whatever their team; pets count only when tamed and
        // owned by this wearer.
        if (e instanceof Player) return true;
        if (e instanceof TamableAnimal pet) return pet.m_21824_() && owner.m_20148_().equals(pet.m_21805_());
        return false;
    }

    // ---- combat record: Eureka and the hit counter ------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        long now = victim.m_9236_().m_46467_();

        // Taking or dealing a hit keeps the wearer in the fight.
        if (victim instanceof Player vp && isWearing(vp)) {
            // The combat timestamp is refreshed even when the hit itself earns nothing, such as
            // damage taken from any source.
            lastDamage.put(vp.m_20148_(), now);
        }
        if (event.getSource().m_7639_() instanceof Player ap && isWearing(ap)) {
            lastDamage.put(ap.m_20148_(), now);
        }

        // Eureka and inspiration come only from hits on non-players dealt directly by a server
        // player, and never from self-damage.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p) || p == victim) return;
        if (victim instanceof Player) return;
        int rank = wornRank(p);
        if (rank <= 0) return;

        EuphoriaResource.add(p, KIND, EUREKA_ON_HIT, EUREKA_CAP, EUREKA_PER_TOOTH);

        // IV: a full counter casts Fang Swirl and afflicts the victim, then cools down.
        if (rank >= 4) {
            // The counter keeps climbing during the cooldown, so the first hit after the cooldown
            // ends fires at once.
            int insp = inspiration.merge(p.m_20148_(), 1, Integer::sum);
            Long ready = impromptuReady.get(p.m_20148_());
            if (insp >= INSPIRATION_FULL && (ready == null || now >= ready)) {
                inspiration.put(p.m_20148_(), 0);
                impromptuReady.put(p.m_20148_(), now + IMPROMPTU_CD);
                castEvocation(p, fangSwirlSpell, 3);
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
                EuphoriaFx.burst(p, ParticleTypes.f_123808_);
            }
        }
    }

    // ---- combat memory ----------------------------------------------------------------

    private static boolean inCombat(ServerPlayer p, long now) {
        Long ld = lastDamage.get(p.m_20148_());
        if (ld != null && now - ld < COMBAT_MEMORY) return true;
        // Without a recent hit, any living monster within 16 blocks still counts as combat.
        return !p.m_9236_().m_6443_(Monster.class, p.m_20191_().m_82400_(COMBAT_RANGE),
                LivingEntity::m_6084_).isEmpty();
    }

    /**
     * impromptuReady and lastDamage survive here, so the cooldown and combat memory outlast
     * leaving combat; forget drops everything.
     */
    private static void clear(java.util.UUID id) {
        lastBeat.remove(id);
        inspiration.remove(id);
        EuphoriaResource.clear(id, KIND);
    }

    // ---- predicates & spell casting ----------------------------------------------------

    private static boolean isWearing(LivingEntity e) {
        try {
            // Any failure in the Curios lookup counts as not wearing the curio instead of breaking
            // the hurt event.
            return CuriosApi.getCuriosHelper().findEquippedCurio(ModItems.BITTERSWEET_WALTZ.get(), e).isPresent();
        } catch (Throwable ignored) { return false; }
    }

    /** The worn curio's Euphoria rank, or 0. */
    private static int wornRank(LivingEntity e) { return EuphoriaRank.worn(e, ModItems.BITTERSWEET_WALTZ); }

    // --- reflective Iron's Spellbooks bridge — resolved lazily ---
    private static boolean resolved = false;
    private static boolean available = false;
    private static Object castSourceNone;
    private static Method getPlayerMagicData;
    private static Method onCastMethod;
    private static Object fangSwirlSpell;

    private static void resolve() {
        if (resolved) return;
        // Set before the attempt, so a failed lookup is never retried and the reflection cost is
        // paid only once.
        resolved = true;
        if (!ModList.get().isLoaded("irons_spellbooks")) return;
        try {
            Class<?> castSourceCls = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
            Class<?> magicDataCls = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Class<?> abstractSpellCls = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            for (Object c : castSourceCls.getEnumConstants()) {
                if (((Enum<?>) c).name().equals("NONE")) { castSourceNone = c; break; }
            }
            getPlayerMagicData = magicDataCls.getMethod("getPlayerMagicData", LivingEntity.class);
            onCastMethod = abstractSpellCls.getMethod("onCast",
                    Level.class, int.class, LivingEntity.class, castSourceCls, magicDataCls);
            fangSwirlSpell = Class.forName("io.redspace.ironsspellbooks.spells.evocation.FangSwirlSpell")
                    .getConstructor().newInstance();
            // The bridge needs the NONE cast source; without it the spell is disabled.
            available = castSourceNone != null;
        } catch (Throwable t) {
            available = false;
            SelteVanMod.LOGGER.info(
                    "[SelteVan] Bittersweet Waltz: Iron's Spellbooks Evocation spells unavailable: {}", t.toString());
        }
    }

    /** Casts an Iron's Spellbooks spell as the player through reflection. */
    private static void castEvocation(ServerPlayer player, Object spell, int level) {
        resolve();
        if (!available || spell == null) return;
        try {
            Object magicData = getPlayerMagicData.invoke(null, player);
            // onCast is an instance method; getPlayerMagicData is static, hence the null receiver.
            onCastMethod.invoke(spell, player.m_9236_(), level, player, castSourceNone, magicData);
        } catch (Throwable t) {
            SelteVanMod.LOGGER.warn(
                    "[SelteVan] Bittersweet Waltz evocation cast failed: {}", t.toString());
        }
    }

    /** Drops all state kept for the player. */
    public static void forget(java.util.UUID id) {
        EuphoriaResource.clear(id, KIND);
        impromptuReady.remove(id);
        inspiration.remove(id);
        lastBeat.remove(id);
        lastDamage.remove(id);
    }
}
