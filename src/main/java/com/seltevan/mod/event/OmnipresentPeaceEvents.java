/*
 * Runs a worn curio's combat loop on the server through two Forge event handlers. Hurt events
 * record combat time for wearers. When a wearer hits a non-player, the damage is scaled by that
 * target's live stack count, then a stack and a set of effects are added. Stacks live in two
 * UUID-keyed maps that lookups, sweeps and forget prune. Each tick, a wearing player in combat
 * gains Moxie on entry and on every beat, and once the pool reaches the cost it is spent on a
 * revelation that damages the most-stacked monster nearby. The lightning spells cast during a
 * revelation are looked up once by reflection and skipped if that lookup fails.
 */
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
import net.minecraft.world.effect.MobEffectCategory;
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
 * Omnipresent Peace curio events.
 *
 * <p>Hits by a wearer stack Disciple marks on mobs (more damage per stack) and
 * apply a set of debuffs. While in combat the wearer gets periodic buffs and
 * gains Moxie; once enough Moxie is banked, a revelation strikes the most
 * marked enemy (and, at higher rank, every monster around it), optionally
 * casting Iron's Spellbooks lightning spells resolved by reflection.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OmnipresentPeaceEvents {

    // ── Disciple of the Most High ───────────────────────────────────────────
    private static final int DISCIPLE_CAP = 5;
    /**
     * Stack lifetime in ticks (6 s at 20 ticks per second). Each new stack pushes the expiry to
     * now + 120, so a target hit again within that window keeps its stacks.
     */
    private static final int DISCIPLE_DURATION = 120;

    // ── Hit debuffs ─────────────────────────────────────────────────────────
    private static final double VULN_PER_STACK = 0.05;
    /**
     * Duration of the four per-hit effects, 5 s at 20 ticks per second.
     */
    private static final int DEBUFF_TICKS = 100;

    // ── Moxie accrual ───────────────────────────────────────────────────────
    private static final int BEAT_TICKS = 100;
    /**
     * For 200 ticks after its last recorded hurt event, a wearer counts as in combat even with no
     * monster nearby.
     */
    private static final int COMBAT_MEMORY = 200;
    /**
     * Amount by which the player's bounding box is grown on each side, used by both inCombat and
     * mostCursed. The search area is a box, not a sphere.
     */
    private static final double COMBAT_RANGE = 16.0;
    /**
     * Granted once per combat episode, at rank 3 or higher.
     */
    private static final int MOXIE_ENTRY = 2;
    private static final int MOXIE_PER_ROUND = 1;

    // ── "Farewell, Father." — revelation burst ──────────────────────────────
    private static final int MOXIE_ULT_COST = 6;
    /**
     * Passed to every EuphoriaResource.add call as the pool's upper bound, together with the cost.
     */
    private static final int MOXIE_CAP = 12;
    private static final double REVELATION_BASE = 0.30;
    /**
     * Added per harmful effect at rank 4 or higher. For example, an attribute value of 10 with 4
     * harmful effects gives 10 * 0.30 + 4 * 1.5 = 9.0.
     */
    private static final double REVELATION_PER_DEBUFF = 1.5;
    /**
     * With at most 8 counted effects, the per-effect bonus tops out at 12.
     */
    private static final int REVELATION_DEBUFF_CAP = 8;
    /**
     * Radius around the primary target used to gather the rank 4 area strike.
     */
    private static final double ULT_RADIUS = 6.0;

    // ── State ───────────────────────────────────────────────────────────────
    // Stack store and expiry: parallel concurrent maps keyed by target UUID.
    private static final Map<UUID, Integer> discipleStacks = new ConcurrentHashMap<>();
    /**
     * Expiry tick for each target. currentStacks treats a missing expiry as zero stacks, whatever
     * discipleStacks holds.
     */
    private static final Map<UUID, Long> discipleExpiry = new ConcurrentHashMap<>();

    private static final EuphoriaResource.Kind KIND = EuphoriaResource.Kind.MOXIE;
    /**
     * Tick of each player's last duty beat. clear removes it so the next fight beats at once.
     */
    private static final Map<UUID, Long> lastBeat = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastDamage = new ConcurrentHashMap<>();
    /**
     * Marks that the entry grant was already given in the current combat episode. Only clear and
     * forget reset it.
     */
    private static final Map<UUID, Boolean> inCombatFlag = new ConcurrentHashMap<>();
    /**
     * True only while revelation deals its strikes, so onLivingHurt skips amplifying and stacking
     * those hits. It is a single static flag shared by all players.
     */
    private static boolean inRevelation = false;

    // ═════════════════════════════════════════════════════════════════════════
    //  Passive heartbeat — sweep + Moxie accrual + duty + revelation
    // ═════════════════════════════════════════════════════════════════════════
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Only server-side players run the heartbeat. Mobs and client entities return here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Game time in ticks; every expiry and interval check compares against it.
        long now = player.m_9236_().m_46467_();

        // Prune expired disciple stacks.
        // One sweep every 5 s — cheap and keeps the maps bounded.
        if (now % 100 == 0) sweepExpired(now);

        // A rank of 0 or less means the curio is not worn. The pool and per-combat state are then
        // reset.
        int rank = wornRank(player);
        if (rank <= 0) {
            clear(player.m_20148_());
            return;
        }

        // Moxie only accrues in combat — once combat ends,
        // reset so the next fight starts from 0.
        if (!inCombat(player, now)) {
            // Clearing here leaves lastDamage and all target stacks untouched.
            clear(player.m_20148_());
            return;
        }
        // Tracks the first in-combat tick since the last clear, so the entry grant fires only once
        // per episode.
        if (!inCombatFlag.getOrDefault(player.m_20148_(), false)) {
            inCombatFlag.put(player.m_20148_(), true);
            // "To this church, I lay my brush first." — entry grant.
            if (rank >= 3) addMoxie(player, MOXIE_ENTRY);
        }

        // Duty tick — every 5 s while in combat.
        Long lb = lastBeat.get(player.m_20148_());
        // A missing beat fires immediately. For example, combat starting at tick 1000 gives beats
        // at 1000, 1100, 1200 and so on.
        if (lb == null || now - lb >= BEAT_TICKS) {
            lastBeat.put(player.m_20148_(), now);
            if (rank >= 2) duty(player);
            if (rank >= 3) {
                // Entry grant plus per-beat grants: if add simply sums below the cap, the pool
                // reads 3 after the first beat and reaches the cost of 6 on the fourth beat,
                // unless spell casts add more.
                addMoxie(player, MOXIE_PER_ROUND);
                // Farewell, Father.
                if (EuphoriaResource.get(player.m_20148_(), KIND) >= MOXIE_ULT_COST) {
                    // The cost is debited through add with a negative amount and the same cap and
                    // cost arguments.
                    EuphoriaResource.add(player, KIND, -MOXIE_ULT_COST, MOXIE_CAP, MOXIE_ULT_COST);
                    revelation(player, rank, now);
                }
            }
        }
    }

    /**
     * Three 120-tick buffs, reapplied every 100-tick beat, so each one overlaps its renewal by 20
     * ticks while combat lasts.
     */
    private static void duty(ServerPlayer player) {
        // Duty — short buffs for the wearer.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 120, 0, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 120, 0, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 120, 0, false, true));
        EuphoriaFx.pulse(player, ParticleTypes.f_175830_);
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  Farewell, Father.
    // ═════════════════════════════════════════════════════════════════════════
    private static void revelation(ServerPlayer player, int rank, long now) {
        // Needs a ServerLevel for the area query and the particle and sound calls.
        if (!(player.m_9236_() instanceof ServerLevel server)) return;
        // Returns null unless some live monster in range has at least one live stack.
        LivingEntity primary = mostCursed(player, now);
        if (primary == null) return;

        // Lightning spell cast — Thunderstorm at rank 4+, Chain Lightning otherwise.
        castLightning(player, rank >= 4 ? thunderstormSpell : chainLightningSpell, 3);

        // Read once so that every strike in an area pulse uses the same base.
        double base = player.m_21133_(Attributes.f_22281_);
        // Cleared in finally so that an exception thrown by a strike cannot leave hurt handling
        // disabled.
        inRevelation = true;
        try {
            // Below rank 4 the list is empty and only the primary target is struck.
            List<Monster> foes =
                    (rank >= 4) ? server.m_6443_(
                            Monster.class,
                            primary.m_20191_().m_82400_(ULT_RADIUS),
                            LivingEntity::m_6084_)
                            : List.of();
            if (foes.isEmpty()) {
                strike(player, primary, base, rank);
            } else {
                // AoE pulse around the primary target.
                for (Monster foe : foes) strike(player, foe, base, rank);
            }
        } finally {
            inRevelation = false;
        }

        // The burst effects are centred on the primary target even when several monsters were
        // struck.
        server.m_8767_(ParticleTypes.f_175830_, primary.m_20185_(), primary.m_20186_() + primary.m_20206_() * 0.6,
                primary.m_20189_(), 40, 0.6, 0.8, 0.6, 0.3);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.9f, rank >= 4 ? 0.8f : 1.2f);
        EuphoriaFx.burst(player, ParticleTypes.f_175830_);
    }

    /** Revelation damage on one enemy; at rank 4+ each harmful effect type adds more. */
    private static void strike(ServerPlayer player, LivingEntity foe, double base, int rank) {
        // For example, an attribute value of 10 gives 3.0 before any per-effect bonus.
        double dmg = base * REVELATION_BASE;
        if (rank >= 4) {
            // Counts active effect instances in the harmful category, capped at 8.
            int types = Math.min(REVELATION_DEBUFF_CAP, (int) foe.m_21220_().stream()
                    .filter(e -> e.m_19544_().m_19483_() == MobEffectCategory.HARMFUL).count());
            dmg += types * REVELATION_PER_DEBUFF;
        }
        // The player is passed as both arguments of the source call. Because inRevelation is set,
        // the resulting hurt event is not amplified or stacked.
        foe.m_6469_(player.m_269291_().m_269104_(player, player), (float) dmg);
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  Disciple of the Most High — hit-stack state machine
    // ═════════════════════════════════════════════════════════════════════════
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Client-side hurt events are ignored.
        if (victim.m_9236_().m_5776_()) return;
        long now = victim.m_9236_().m_46467_();

        // Record combat activity for wearers, whether hurt or hurting.
        if (victim instanceof Player victimPlayer && isWearing(victimPlayer))
            lastDamage.put(victimPlayer.m_20148_(), now);
        if (event.getSource().m_7639_() instanceof Player playerAttacker
                && isWearing(playerAttacker)) {
            lastDamage.put(playerAttacker.m_20148_(), now);
        }

        // Guard re-entry from any AoE strike we ourselves land.
        if (inRevelation) return;

        // ── Wearer hits a non-player: amplify by stacks, add a stack, debuff ─
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && attacker != victim && !(victim instanceof Player)) {
            // Self-hits and player victims are excluded above. A rank of 0 or less skips
            // amplification and stacking.
            int rank = wornRank(attacker);
            if (rank <= 0) return;

            // Existing stacks raise this hit's damage, then the hit adds a stack.
            UUID tid = victim.m_20148_();
            // Uses the stacks from before this hit. With 3 stacks, a 10-damage hit becomes 10 *
            // 1.15 = 11.5; at the cap of 5 the factor is 1.25.
            int stacks = currentStacks(tid, now);
            event.setAmount((float) (event.getAmount() * (1.0 + VULN_PER_STACK * stacks)));
            // Adding the stack also refreshes the target's expiry.
            addStack(tid, now);
            applyCollection(victim, rank);

            // A few hit particles are spawned at about 60% of the victim's height.
            if (attacker.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(),
                        victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(), 5, 0.3, 0.3, 0.3, 0.05);
            }
        }
    }

    /** Debuff set applied to a target on each wearer hit. */
    private static void applyCollection(LivingEntity victim, int rank) {
        // "Has it begun?" — every hit applies the debuffs.
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, DEBUFF_TICKS, 0));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, DEBUFF_TICKS, 0));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19599_, DEBUFF_TICKS, 0));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19619_, DEBUFF_TICKS, 0));
        // Rank 2 or higher adds a fifth, shorter effect lasting 40 ticks.
        if (rank >= 2) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
        }

        // Checks that the first three effects just applied are active. If they are, a further
        // 60-tick effect is applied and m_20254_ is called with 3.
        boolean cracked = victim.m_21023_(MobEffects.f_19613_)
                && victim.m_21023_(MobEffects.f_19597_)
                && victim.m_21023_(MobEffects.f_19599_);
        if (cracked) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
            victim.m_20254_(3);
        }
    }

    /**
     * Live Disciple stacks on {@code tid}; an expired entry is dropped and
     * counts as 0. Each new stack refreshes the 6 s expiry window.
     */
    private static int currentStacks(UUID tid, long now) {
        // A missing or reached expiry drops both entries, so a stack count without an expiry never
        // counts.
        Long exp = discipleExpiry.get(tid);
        // The boundary tick counts as expired: a stack added at tick 1000 is live through 1119 and
        // gone at 1120.
        if (exp == null || now >= exp) {
            discipleStacks.remove(tid);
            discipleExpiry.remove(tid);
            return 0;
        }
        return discipleStacks.getOrDefault(tid, 0);
    }
    private static void addStack(UUID tid, long now) {
        // Reading through currentStacks restarts an expired target at 1. Otherwise the count rises
        // by one up to 5.
        int ns = Math.min(DISCIPLE_CAP, currentStacks(tid, now) + 1);
        discipleStacks.put(tid, ns);
        discipleExpiry.put(tid, now + DISCIPLE_DURATION);
    }
    /**
     * Called from every server player's tick that lands on a multiple of 100, before the wear
     * check. ConcurrentHashMap iterators support remove during iteration.
     */
    private static void sweepExpired(long now) {
        Iterator<Map.Entry<UUID, Long>> it = discipleExpiry.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            if (now >= e.getValue()) {
                discipleStacks.remove(e.getKey());
                it.remove();
            }
        }
    }

    /** Most-cursed (highest stacks) enemy within COMBAT_RANGE — revelation target. */
    private static LivingEntity mostCursed(ServerPlayer player, long now) {
        // Starting from 0 means only targets with at least one stack qualify. On a tie, the first
        // monster returned keeps the spot.
        LivingEntity best = null;
        int bestStacks = 0;
        for (Monster m : player.m_9236_().m_6443_(
                Monster.class,
                player.m_20191_().m_82400_(COMBAT_RANGE),
                LivingEntity::m_6084_)) {
            int s = currentStacks(m.m_20148_(), now);
            if (s > bestStacks) { bestStacks = s; best = m; }
        }
        return best;
    }

    /** Public hook: +1 Moxie from a spell cast. */
    public static void gainMoxieFromCast(ServerPlayer player) {
        // Needs the curio worn, but not combat: a cast grants 1 Moxie even outside a fight.
        if (wornRank(player) <= 0) return;
        addMoxie(player, MOXIE_PER_ROUND);
    }
    private static void addMoxie(ServerPlayer player, int n) {
        EuphoriaResource.add(player, KIND, n, MOXIE_CAP, MOXIE_ULT_COST);
    }

    private static boolean inCombat(ServerPlayer player, long now) {
        // In combat if the last recorded hurt event was under 200 ticks ago (for example, damage
        // at tick 1000 covers ticks 1000 to 1199) or if any live monster is inside the range box.
        Long ld = lastDamage.get(player.m_20148_());
        if (ld != null && now - ld < COMBAT_MEMORY) return true;
        return !player.m_9236_().m_6443_(
                Monster.class,
                player.m_20191_().m_82400_(COMBAT_RANGE), LivingEntity::m_6084_).isEmpty();
    }

    private static void clear(UUID id) {
        // Resets the pool, the beat timer and the entry flag, but keeps lastDamage and target
        // stacks.
        EuphoriaResource.clear(id, KIND);
        lastBeat.remove(id);
        inCombatFlag.remove(id);
    }

    // ── Curios lookup ───────────────────────────────────────────────────────
    private static boolean isWearing(LivingEntity e) {
        // Any Throwable, including one from a missing Curios, is treated as not wearing.
        try {
            return CuriosApi.getCuriosHelper()
                    .findEquippedCurio(ModItems.OMNIPRESENT_PEACE.get(), e).isPresent();
        } catch (Throwable ignored) { return false; }
    }

    private static int wornRank(LivingEntity e) {
        // Rank is taken from EuphoriaRank, which is a separate path from the Curios presence check
        // in isWearing.
        return EuphoriaRank.worn(e, ModItems.OMNIPRESENT_PEACE);
    }

    // ── Reflective Iron's Spellbooks casting (Lightning School) ─────────────
    private static boolean resolved = false, available = false;
    /**
     * Cached reflective handles, filled at most once by resolve.
     */
    private static Object castSourceNone;
    private static Method getPlayerMagicData, onCastMethod;
    private static Object chainLightningSpell, thunderstormSpell;

    private static void resolve() {
        // Marked resolved before any lookup, so a failed attempt is never retried.
        if (resolved) return;
        resolved = true;
        // Without the library loaded, available stays false and every cast is skipped.
        if (!ModList.get().isLoaded("irons_spellbooks")) return;
        try {
            Class<?> castSourceCls = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
            Class<?> magicDataCls = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Class<?> abstractSpellCls = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            // Looks for the enum constant named NONE. If none matches, castSourceNone stays null
            // and casting is disabled.
            for (Object c : castSourceCls.getEnumConstants()) if (((Enum<?>) c).name().equals("NONE")) castSourceNone = c;
            getPlayerMagicData = magicDataCls.getMethod("getPlayerMagicData", LivingEntity.class);
            onCastMethod = abstractSpellCls.getMethod(
                    "onCast", Level.class, int.class,
                    LivingEntity.class, castSourceCls, magicDataCls);
            chainLightningSpell = Class.forName(
                    "io.redspace.ironsspellbooks.spells.lightning.ChainLightningSpell")
                    .getConstructor().newInstance();
            thunderstormSpell = Class.forName(
                    "io.redspace.ironsspellbooks.spells.lightning.ThunderstormSpell")
                    .getConstructor().newInstance();
            // Reached only when every lookup and instantiation succeeded.
            available = castSourceNone != null;
        } catch (Throwable t) {
            available = false;
            SelteVanMod.LOGGER.info("[SelteVan] Omnipresent Peace: Iron's Spellbooks "
                    + "Lightning spells unavailable: {}", t.toString());
        }
    }

    private static void castLightning(ServerPlayer player, Object spell, int level) {
        resolve();
        if (!available || spell == null) return;
        try {
            // getPlayerMagicData is static, so it is invoked with a null receiver.
            Object magicData = getPlayerMagicData.invoke(null, player);
            onCastMethod.invoke(spell, player.m_9236_(), level, player, castSourceNone, magicData);
        } catch (Throwable t) {
            SelteVanMod.LOGGER.warn("[SelteVan] Omnipresent Peace lightning cast failed: {}", t.toString());
        }
    }

    /**
     * Removes every entry keyed by the id from both the target-stack maps and the per-player maps,
     * and clears its pool, including lastDamage, which clear keeps.
     */
    public static void forget(UUID id) {
        discipleExpiry.remove(id);
        discipleStacks.remove(id);
        inCombatFlag.remove(id);
        lastBeat.remove(id);
        lastDamage.remove(id);
        EuphoriaResource.clear(id, KIND);
    }
}
