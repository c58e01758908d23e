package com.seltevan.mod.event;

import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.item.EuphoriaResource;
import com.seltevan.mod.item.ModItems;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Behaviour for {@code hundred_eyes}: a clip of rounds that reloads in combat, Pinpoint marks on
 * ranged hits and the Grave Digger follow-up on already Pinpointed targets.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HundredEyesEvents {
    private HundredEyesEvents() {}

    /** Clip reload: 5.5 s between loads. */
    private static final int BEAT_TICKS = 110;
    /** Ticks after the last hit, dealt or taken, that still count as combat. */
    private static final int COMBAT_MEMORY = 200;
    private static final double COMBAT_RANGE = 16.0;
    private static final int MAG_CAP = 5;
    /** Grave Digger spends this many rounds. */
    private static final int GD_COST = 3;
    /** Pinpoint lasts 8 s. */
    private static final int PINPOINT_TICKS = 160;
    private static final int GD_CD = 60;
    /** Share of source damage Grave Digger converts to follow-up. */
    private static final double GD_SHARE = 0.60;
    private static final double SPLASH_SHARE = 0.25;
    private static final double SPLASH_RADIUS = 6.0;
    /** Ultimate counts Pinpointed targets near the player, capped. */
    private static final int MARKS_COUNTED = 5;
    /** +10 % Grave Digger per Pinpointed target (cap 5 → +50 %). */
    private static final double PER_MARK = 0.10;
    private static final double MARK_RADIUS = 12.0;
    /** Ultimate Might stacks, +4 % Grave Digger each, cap 5 → +20 %, 10 s fall-off. */
    private static final int UM_CAP = 5;
    private static final double UM_BONUS = 0.04;
    private static final int UM_TICKS = 200;
    /** Ultimate: 10 % chance to deal double Grave Digger damage. */
    private static final double DOUBLE_TAP_CHANCE = 0.10;
    /** Boon duration, 4 s. */
    private static final int BOON_TICKS = 80;

    private static final EuphoriaResource.Kind KIND = EuphoriaResource.Kind.AMMO;

    private static final Map<UUID, Long> lastBeat = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastDamage = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> gdReady = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ultimateMight = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> umExpiry = new ConcurrentHashMap<>();
    /** Pinpointed targets — target UUID to expiry tick. */
    private static final Map<UUID, Long> pinpointed = new ConcurrentHashMap<>();
    /** Guards the splash damage so it doesn't set off its own reactions recursively. */
    private static final Set<UUID> resolving = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // World game time, used as the tick clock for every expiry and cooldown stored below.
        long now = p.m_9236_().m_46467_();
        // Runs before the rank check so marks expire even while nobody wears the item; it is swept
        // once per player tick, so more players means more sweeps.
        sweepMarks(now);
        int rank = wornRank(p);
        // Not wearing it (rank 0 or less) drops the clip, reload timer, cooldown and Might stacks,
        // but keeps combat memory and marks.
        if (rank <= 0) {
            clearState(p.m_20148_());
            return;
        }
        // Fade Ultimate Might stacks regardless of combat.
        Long ue = umExpiry.get(p.m_20148_());
        if (ue != null && now >= ue) {
            ultimateMight.remove(p.m_20148_());
            umExpiry.remove(p.m_20148_());
        }
        // Leaving combat empties the clip and resets the reload timer, so the next combat starts
        // fresh with a full clip.
        if (!inCombat(p, now)) {
            clearCombatState(p.m_20148_());
            return;
        }
        Long lb = lastBeat.get(p.m_20148_());
        // A missing timer means combat has just begun; after that a round is loaded every 110
        // ticks.
        if (lb == null || now - lb >= BEAT_TICKS) {
            boolean firstBeat = lb == null;
            lastBeat.put(p.m_20148_(), now);
            if (firstBeat) {
                // Entering combat fills the clip to MAG_CAP (5) at once rather than loading one
                // round.
                EuphoriaResource.set(p, KIND, MAG_CAP, MAG_CAP, GD_COST);
                p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        SoundEvents.f_11841_, SoundSource.PLAYERS, 0.7F, 1.2F);
                EuphoriaFx.burst(p, ParticleTypes.f_123749_);
            } else {
                load(p, 1);
            }
        }
    }

    private static void sweepMarks(long now) {
        if (pinpointed.isEmpty()) return;
        Iterator<Map.Entry<UUID, Long>> it = pinpointed.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            // Ends the mark at its expiry tick; a mark set at tick 1000 is gone from tick 1160
            // onward.
            if (e.getValue() == null || now >= e.getValue()) {
                it.remove();
            }
        }
    }

    /**
     * Loads one round.
     */
    public static void gainBullet(ServerPlayer p) {
        load(p, 1);
    }

    private static void load(ServerPlayer p, int n) {
        EuphoriaResource.add(p, KIND, n, MAG_CAP, GD_COST);
    }

    private static boolean inCombat(ServerPlayer p, long now) {
        Long ld = lastDamage.get(p.m_20148_());
        // A hit within the last 200 ticks counts as combat; otherwise any living Monster within 16
        // blocks does.
        if (ld != null && now - ld < COMBAT_MEMORY) return true;
        return !p.m_9236_().m_6443_(Monster.class,
                p.m_20191_().m_82400_(COMBAT_RANGE), LivingEntity::m_6084_).isEmpty();
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Client copies of the event are ignored, so state is only tracked on the server.
        if (victim.m_9236_().m_5776_()) return;
        long now = victim.m_9236_().m_46467_();
        DamageSource src = event.getSource();

        // Combat memory: being hurt while wearing it OR hurting with it, either is combat.
        if (victim instanceof Player vp && wornRank(vp) > 0) {
            // Being hurt refreshes combat memory even if the attacker is not a player.
            lastDamage.put(vp.m_20148_(), now);
        }
        if (!(src.m_7639_() instanceof ServerPlayer p)) return;
        int rank = wornRank(p);
        if (rank <= 0) return;
        // Combat memory is refreshed before the splash guard, so splash hits also keep the wearer
        // in combat.
        lastDamage.put(p.m_20148_(), now);
        // Splash damage comes back through this handler with the player as its source; without
        // this return it would mark, load and possibly trigger Grave Digger again.
        if (resolving.contains(p.m_20148_())) return; // our own splash, never re-fed

        // Only ranged shots apply Pinpoint.
        if (!isRangedShot(src)) return;

        // Read the old mark before refreshing it.
        boolean wasMarked = isMarked(victim, now);
        // The mark is always refreshed to a full 8 s from this hit, whether or not it was already
        // marked.
        pinpointed.put(victim.m_20148_(), now + PINPOINT_TICKS);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19619_, PINPOINT_TICKS, 0, false, false));

        if (wasMarked) load(p, 1); // hitting a Pinpointed target loads a round

        // Rank 1 gets marks and reloads only; Grave Digger needs rank 2.
        if (rank < 2) return;
        // Grave Digger only fires on a target that was already Pinpointed.
        if (!wasMarked) return;
        Long ready = gdReady.get(p.m_20148_());
        // The cooldown is only set after a Grave Digger actually fires, so failed attempts cost
        // nothing.
        if (ready != null && now < ready) return;
        int mag = EuphoriaResource.get(p.m_20148_(), KIND);
        if (mag < GD_COST) return;
        // The rounds are spent before the damage is built; the round loaded on this hit above
        // already counts toward the 3.
        EuphoriaResource.set(p, KIND, mag - GD_COST, MAG_CAP, GD_COST);
        gdReady.put(p.m_20148_(), now + GD_CD);
        // The follow-up is added to this hit's amount, and it is scaled from the amount before
        // Grave Digger was added.
        event.setAmount(event.getAmount() + graveDigger(p, victim, event.getAmount(), rank, now));
    }

    /**
     * Builds the Grave Digger follow-up and returns the damage to add onto the hit.
     */
    private static float graveDigger(ServerPlayer p, LivingEntity target, float basis, int rank, long now) {
        // Example at rank 4 with 3 marks and a 2nd Might stack: 0.60 + 0.30 + 0.08 = 0.98, or 1.96
        // on a double tap.
        double share = GD_SHARE;
        int marks = 0;
        if (rank >= 4) {
            // The target counts itself when it is within 12 blocks of the player, since it is
            // still marked.
            marks = Math.min(MARKS_COUNTED, countMarksNear(p, now));
            share += PER_MARK * marks;

            // Each Grave Digger adds an Ultimate Might stack up to the cap (10 s fall-off).
            int um = Math.min(UM_CAP, ultimateMight.getOrDefault(p.m_20148_(), 0) + 1);
            ultimateMight.put(p.m_20148_(), um);
            umExpiry.put(p.m_20148_(), now + UM_TICKS);
            share += UM_BONUS * um;

            // DOUBLE-TAP. Rolled once and applied to this follow-up.
            if (p.m_217043_().m_188500_() < DOUBLE_TAP_CHANCE) {
                share *= 2.0;
                p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        SoundEvents.f_11847_, SoundSource.PLAYERS, 0.8F, 1.5F);
            }
        }

        // Rank 3+: splash damage to other Pinpointed targets near the target.
        if (rank >= 3) {
            for (LivingEntity other : p.m_9236_().m_6443_(LivingEntity.class,
                    target.m_20191_().m_82400_(SPLASH_RADIUS), LivingEntity::m_6084_)) {
                // Players are never splashed, and neither is the main target.
                if (other == target || other == p || other instanceof Player) continue;
                // Splash is 25 % of the original hit, with no share, Might or double-tap scaling
                // applied.
                if (isMarked(other, now)) splash(p, other, (float) (basis * SPLASH_SHARE));
            }
        }

        // A short random boon.
        grantBoon(p, now);

        p.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11847_, SoundSource.PLAYERS, 0.9F,
                rank >= 4 ? 0.85F : 1.1F);
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), 6 + marks, 0.3, 0.3, 0.3, 0.0);
        }
        // The splash and boon have already been applied by this point even though only this value
        // is returned to the caller.
        return (float) (basis * share);
    }

    private static void splash(ServerPlayer p, LivingEntity target, float amount) {
        // Zero or negative amounts and dead targets are skipped, so the guard is never set for
        // nothing.
        if (amount <= 0 || !target.m_6084_()) return;
        resolving.add(p.m_20148_());
        try {
            target.m_6469_(p.m_9236_().m_269111_().m_269104_(p, p), amount);
        } finally {
            resolving.remove(p.m_20148_());
        }
    }

    private static void grantBoon(ServerPlayer p, long now) {
        switch (p.m_217043_().m_188503_(3)) {
            case 0 -> p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, BOON_TICKS, 0, false, false));
            case 1 -> p.m_7292_(new MobEffectInstance(MobEffects.f_19598_, BOON_TICKS, 0, false, false));
            default -> p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, BOON_TICKS, 0, false, false));
        }
        EuphoriaFx.pulse(p, ParticleTypes.f_123749_);
    }

    private static boolean isMarked(LivingEntity e, long now) {
        Long until = pinpointed.get(e.m_20148_());
        // Expiry is exclusive: a mark is off from its expiry tick onward, the same rule sweepMarks
        // uses.
        return until != null && now < until;
    }

    private static int countMarksNear(ServerPlayer p, long now) {
        int n = 0;
        for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(MARK_RADIUS), LivingEntity::m_6084_)) {
            if (e != p && !(e instanceof Player) && isMarked(e, now)) n++;
        }
        return n;
    }

    private static boolean isRangedShot(DamageSource src) {
        Entity direct = src.m_7640_();
        // Any Projectile entity counts as ranged, whoever fired it.
        if (direct instanceof Projectile) return true;
        // Indirect sources count as ranged too.
        return src.m_269014_();
    }

    private static int wornRank(LivingEntity e) {
        return EuphoriaRank.worn(e, ModItems.HUNDRED_EYES);
    }

    private static void clearCombatState(UUID id) {
        EuphoriaResource.clear(id, KIND);
        lastBeat.remove(id);
        gdReady.remove(id);
    }

    private static void clearState(UUID id) {
        clearCombatState(id);
        ultimateMight.remove(id);
        umExpiry.remove(id);
    }

    /**
     * Also clears combat memory, the splash guard and any mark on this UUID, which clearState
     * leaves alone.
     */
    public static void forget(UUID id) {
        clearState(id);
        lastDamage.remove(id);
        resolving.remove(id);
        pinpointed.remove(id);
    }
}
