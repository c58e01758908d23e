package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.item.EuphoriaResource;
import com.seltevan.mod.item.ModItems;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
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
 * "Open Wing" Euphoria effects.
 *
 * <p>A wearer's hits on non-player targets apply the <b>Curse of Hags</b> (up to
 * HAGS_CAP stacks, lasting HAGS_DURATION ticks): each stack raises the damage the
 * target takes by VULN_PER_STACK, and every hit poisons it for POISON_TICKS.
 * From rank 3, each stack also adds GENESIS_PER_STACK flat damage, capped at GENESIS_CAP.
 *
 * <p>From rank 2, while in combat, every BEAT_TICKS the wing gains Moxie equal to
 * half the stacks on the most-cursed nearby monster (+MOXIE_R4_BONUS at rank 4).
 * At MOXIE_ULT, Moxie resets to 0 and the ending pose triggers: a nature spell
 * cast plus poison (and wither at rank 4) and a curse stack on every monster
 * within ULT_RADIUS.
 *
 * <p>"In combat" means a wearer hurt or was hurt within the last COMBAT_MEMORY
 * ticks, or a live monster is within COMBAT_RANGE.
 *
 * <p>The nature spells come from Iron's Spellbooks via reflection; without it the
 * cast does nothing and the rest of the pose still applies.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OpenWingEvents {

    // ===== tunables =====
    private static final int HAGS_CAP = 5;
    private static final int HAGS_DURATION = 120;      // 6 s
    private static final double VULN_PER_STACK = 0.05;
    private static final int POISON_TICKS = 60;

    private static final double GENESIS_PER_STACK = 0.8;
    private static final double GENESIS_CAP = 4.0;
    private static final int BEAT_TICKS = 100;         // ritual cadence (5s)
    private static final int COMBAT_MEMORY = 200;      // 10s remembered aggression ticks
    private static final double COMBAT_RANGE = 16.0;

    private static final int MOXIE_ULT = 10;
    private static final int MOXIE_CAP = 12;
    private static final int MOXIE_R4_BONUS = 2;
    private static final double ULT_RADIUS = 5.0;

    // ===== state =====
    private static final Map<UUID, Integer> hagStacks = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> hagExpiry = new ConcurrentHashMap<>();

    private static final EuphoriaResource.Kind KIND = EuphoriaResource.Kind.MOXIE;

    private static final Map<UUID, Long> lastBeat = new ConcurrentHashMap<>();
    /** most recent tick a player (wing wearer) was hurt or dealt damage — drives "in combat". */
    private static final Map<UUID, Long> lastDamage = new ConcurrentHashMap<>();

    // =====================================================================
    // TICK — the Moxie ritual
    // =====================================================================
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;

        // Game time drives every timer here; the sweep only runs on ticks that are multiples of
        // BEAT_TICKS, so stale curse entries can linger up to 99 ticks, and currentStacks still
        // treats them as expired.
        long now = p.m_9236_().m_46467_();
        if (now % BEAT_TICKS == 0) sweepExpired(now);

        int rank = wornRank(p);
        // Losing the wing drops Moxie and the beat stamp, so re-equipping starts a fresh cycle
        // instead of firing a beat on the first tick.
        if (rank <= 0) { EuphoriaResource.clear(p.m_20148_(), KIND); lastBeat.remove(p.m_20148_()); return; }
        // Leaving combat clears Moxie too, so it never carries between fights; the next fight's
        // first beat fires at once because lastBeat is gone.
        if (!inCombat(p, now)) { EuphoriaResource.clear(p.m_20148_(), KIND); lastBeat.remove(p.m_20148_()); return; } // ritual only runs mid-battle

        Long lb = lastBeat.get(p.m_20148_());
        // A missing stamp fires immediately; otherwise beats are at least BEAT_TICKS apart, e.g.
        // stamps at 1000 then 1100.
        if (lb == null || now - lb >= BEAT_TICKS) {
            lastBeat.put(p.m_20148_(), now);
            // Rank 1 still stamps the beat but gains nothing from it; the curse on hits is its
            // only effect.
            if (rank >= 2) ritual(p, rank, now);
        }
    }

    /** Forget a player's transient state (logout). PersistentData is left untouched. */
    public static void forget(UUID id) {
        // Hag maps are keyed by target UUID, so removing the player's id only clears curses placed
        // on that player, and players never receive stacks here.
        hagExpiry.remove(id); hagStacks.remove(id);
        lastBeat.remove(id); lastDamage.remove(id);
        EuphoriaResource.clear(id, KIND);
    }

    /** Shared Euphoria: a spell cast by a wearer grants 1 Moxie. */
    public static void gainMoxieFromCast(ServerPlayer p) {
        if (wornRank(p) <= 0) return;
        // Spell casts bypass the combat gate and the ult check in ritual; reaching MOXIE_ULT this
        // way waits for the next beat to trigger the pose.
        EuphoriaResource.add(p, KIND, 1, MOXIE_CAP, MOXIE_ULT);
    }

    /**
     * "In combat": the player hurt or was hurt (as a wearer) recently, or a live
     * monster is close.
     */
    private static boolean inCombat(ServerPlayer p, long now) {
        Long ld = lastDamage.get(p.m_20148_());
        // Strictly less than: a hit at tick 1000 keeps combat alive through tick 1199.
        if (ld != null && now - ld < COMBAT_MEMORY) return true;
        // Any living monster in a 16-block inflated bounding box counts, even one not targeting
        // the player.
        return !p.m_9236_().m_6443_(Monster.class,
                p.m_20191_().m_82400_(COMBAT_RANGE), LivingEntity::m_6084_).isEmpty();
    }

    // =====================================================================
    // THE RITUAL — Moxie gain + ult trigger
    // =====================================================================
    private static void ritual(ServerPlayer p, int rank, long now) {
        LivingEntity top = mostCursed(p, now);
        // With no cursed monster in range, topStacks is 0 and only the rank-4 bonus can give a
        // gain.
        int topStacks = (top == null) ? 0 : currentStacks(top.m_20148_(), now);

        // Integer halving: 5 stacks give 2, 1 stack gives 0. At rank 4 a 5-stack target gives 2 +
        // 2 = 4.
        int gain = topStacks / 2;
        if (rank >= 4) gain += MOXIE_R4_BONUS;
        // Below rank 4 a target with under 2 stacks yields nothing, and Moxie is left unchanged.
        if (gain <= 0) return;

        // MOXIE_CAP only matters for the stored value; any total reaching MOXIE_ULT triggers the
        // pose, so e.g. 8 + 4 = 12 resets to 0 and fires.
        int next = Math.min(MOXIE_CAP, EuphoriaResource.get(p.m_20148_(), KIND) + gain);
        if (next >= MOXIE_ULT) {
            // Moxie is reset before the pose runs, so a failure inside the pose cannot leave it
            // stuck at the trigger value.
            EuphoriaResource.set(p, KIND, 0, MOXIE_CAP, MOXIE_ULT);
            // target may be null; endingPose does not use it.
            endingPose(p, rank, top);
        } else {
            EuphoriaResource.set(p, KIND, next, MOXIE_CAP, MOXIE_ULT);
            EuphoriaFx.pulse(p, ParticleTypes.f_123748_);
        }
    }

    /** The ending pose: a nature spell and a poison burst around the wielder. */
    private static void endingPose(ServerPlayer p, int rank, LivingEntity target) {
        // On a non-server level nothing fires, but Moxie was already reset by the caller.
        if (!(p.m_9236_() instanceof ServerLevel sl)) return;

        // Nature spell via reflection: Blight at rank 4, Poison Splash below.
        castNature(p, (rank >= 4) ? blightSpell : poisonSplashSpell, (rank >= 4) ? 3 : 2);

        double r = ULT_RADIUS;
        List<Monster> foes = sl.m_6443_(Monster.class,
                p.m_20191_().m_82400_(r), LivingEntity::m_6084_);
        for (Monster m : foes) {
            // Poison for 100 ticks: amplifier 1 at rank 4, 0 below.
            m.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, (rank >= 4) ? 1 : 0));
            if (rank >= 4) m.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0));
            // Each pose adds exactly one stack per monster and refreshes its expiry, respecting
            // HAGS_CAP.
            addStack(m.m_20148_(), p.m_9236_().m_46467_());
        }

        sl.m_8767_(ParticleTypes.f_123763_, p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(),
                60, r * 0.5, 0.4, r * 0.5, 0.1);
        sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_215740_,
                SoundSource.PLAYERS, 1.0f, rank >= 4 ? 0.7f : 1.0f);
        EuphoriaFx.burst(p, ParticleTypes.f_123753_);
    }

    // =====================================================================
    // HURT — curse stacks, vulnerability and bonus damage
    // =====================================================================
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Client-side hurt events are ignored; all curse state lives on the logical server.
        if (victim.m_9236_().m_5776_()) return;
        long now = victim.m_9236_().m_46467_();

        // Track player aggression (wing wearers) for the combat gate.
        if (victim instanceof Player victimPlayer && isWearing(victimPlayer)) lastDamage.put(victimPlayer.m_20148_(), now);
        // The attacker side uses the causing entity, so projectiles from a wearer also count as
        // combat.
        if (event.getSource().m_7639_() instanceof Player attacker && isWearing(attacker)) lastDamage.put(attacker.m_20148_(), now);

        // --- the Curse of Hags on the wearer's hits ---
        if (event.getSource().m_7639_() instanceof ServerPlayer p && p != victim) {
            // Player victims return early, after the combat stamps above have already been
            // recorded.
            if (victim instanceof Player) return; // hag targets non-player mobs
            int rank = wornRank(p);
            if (rank <= 0) return;

            UUID id = victim.m_20148_();
            // Stacks are read before this hit adds one, so the first hit on a fresh target deals
            // normal damage.
            int s = currentStacks(id, now);
            // Each stack adds 5%: 4 stacks gives 1.2x.
            double mult = 1.0 + VULN_PER_STACK * s;
            double flat = 0;

            // Rank 3+: each stack adds flat bonus damage, capped.
            if (rank >= 3) {
                // 0.8 per stack capped at 4.0; HAGS_CAP 5 gives 4.0, so the cap is only reached at
                // full stacks.
                flat += Math.min(GENESIS_PER_STACK * s, GENESIS_CAP);
            }
            // The multiplier applies before the flat bonus: 10 damage with 4 stacks at rank 3 is
            // 10 * 1.2 + 3.2 = 15.2.
            event.setAmount((float) (event.getAmount() * mult + flat));

            // Every hit adds a stack and poisons.
            addStack(id, now);
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 0));

            if (p.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123753_, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                        victim.m_20189_(), 6, 0.3, 0.3, 0.3, 0.0);
            }
            return;
        }
    }

    // =====================================================================
    // CURSE STACK TRACKING
    // =====================================================================
    private static int currentStacks(UUID tid, long now) {
        Long exp = hagExpiry.get(tid);
        // An expired entry is removed on read, so reads also clean up and return 0.
        if (exp == null || now >= exp) {
            hagStacks.remove(tid); hagExpiry.remove(tid);
            return 0;
        }
        return hagStacks.getOrDefault(tid, 0);
    }

    private static void addStack(UUID tid, long now) {
        int s = currentStacks(tid, now); // expires-aware
        // Stacks are capped at HAGS_CAP; every add refreshes the whole stack's expiry to now + 120
        // ticks.
        hagStacks.put(tid, Math.min(HAGS_CAP, s + 1));
        hagExpiry.put(tid, now + HAGS_DURATION);
    }

    private static void sweepExpired(long now) {
        Iterator<Map.Entry<UUID, Long>> it = hagExpiry.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            // The entry is removed through the iterator, which ConcurrentHashMap allows during
            // iteration.
            if (now >= e.getValue()) { hagStacks.remove(e.getKey()); it.remove(); }
        }
    }

    private static LivingEntity mostCursed(ServerPlayer p, long now) {
        LivingEntity best = null;
        int bestS = 0;
        for (Monster m : p.m_9236_().m_6443_(Monster.class,
                p.m_20191_().m_82400_(COMBAT_RANGE), LivingEntity::m_6084_)) {
            int s = currentStacks(m.m_20148_(), now);
            // Strictly greater: ties keep the first monster found, and uncursed monsters are never
            // chosen.
            if (s > bestS) { bestS = s; best = m; }
        }
        return best;
    }

    // =====================================================================
    // NATURE SPELL CAST — Iron's Spellbooks via reflection
    // =====================================================================
    private static boolean resolved = false;
    private static boolean available = false;
    private static Object castSourceNone;
    private static Method getPlayerMagicData;
    private static Method onCastMethod;
    private static Object poisonSplashSpell; // ending pose below rank 4
    private static Object blightSpell;       // ending pose at rank 4

    private static void resolve() {
        if (resolved) return;
        // This is set before any lookup, so a failed resolution is never retried during this run.
        resolved = true;
        // Without the mod loaded, available stays false and every cast is skipped silently.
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

            poisonSplashSpell = Class.forName("io.redspace.ironsspellbooks.spells.nature.PoisonSplashSpell")
                    .getConstructor().newInstance();
            blightSpell = Class.forName("io.redspace.ironsspellbooks.spells.nature.BlightSpell")
                    .getConstructor().newInstance();

            // Every lookup succeeded, but a CastSource without NONE still disables casting.
            available = castSourceNone != null;
        } catch (Throwable t) {
            available = false;
            SelteVanMod.LOGGER.info("[SelteVan] Open Wing: Iron's Spellbooks Nature spells unavailable: {}", t.toString());
        }
    }

    private static void castNature(ServerPlayer player, Object spell, int level) {
        resolve();
        // A null spell can only mean resolution did not finish; in that case available is already
        // false.
        if (!available || spell == null) return;
        try {
            Object magicData = getPlayerMagicData.invoke(null, player);
            // getPlayerMagicData is invoked as a static method, and the spell level is passed as 2
            // or 3 by the caller.
            onCastMethod.invoke(spell, player.m_9236_(), level, player, castSourceNone, magicData);
        } catch (Throwable t) {
            SelteVanMod.LOGGER.warn("[SelteVan] Open Wing nature cast failed: {}", t.toString());
        }
    }

    // =====================================================================
    // GEAR / RANK
    // =====================================================================
    private static boolean isWearing(LivingEntity e) {
        try {
            // Any failure from the Curios lookup counts as not wearing.
            return CuriosApi.getCuriosHelper()
                    .findEquippedCurio(ModItems.OPEN_WING.get(), e).isPresent();
        } catch (Throwable t) {
            return false;
        }
    }

    private static int wornRank(LivingEntity e) {
        // A rank of 0 or less means not worn; every caller treats it that way.
        return EuphoriaRank.worn(e, ModItems.OPEN_WING);
    }
}
