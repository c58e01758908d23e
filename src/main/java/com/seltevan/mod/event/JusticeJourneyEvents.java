/*
 * Runs the Justice with Journey effects for each player wearing it, using static maps keyed by
 * player UUID as the only shared state. The tick handler expires ritual stacks, decides whether
 * the wearer is in combat, and on each beat adds Moxie and may fire the Call of Thunder. The hurt
 * handler cuts damage taken by a wearer, adds ritual stacks, boosts the wearer's own hits and may
 * arc to a second foe. The resolving set keeps damage this class deals itself from being boosted
 * or arcing again. forget is the only method that drops lastDamage.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.item.EuphoriaResource;
import com.seltevan.mod.item.ModItems;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Justice with Journey — #0305.
 *
 * <p>While worn and in combat, the wearer gains Moxie on a fixed beat (held in
 * {@link EuphoriaResource}). Damage taken by the wearer, or by a nearby ally, builds ritual
 * stacks; the stacks lower the damage the wearer takes and raise the damage the wearer deals.
 * From rank 2, with enough stacks, a hit arcs to a second foe. Enough Moxie calls the
 * <b>Call of Thunder</b> onto the nearest hostile, splashing onto enemies around it, and from
 * rank 4 it also shelters the wearer and nearby players with resistance.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JusticeJourneyEvents {

    // Moxie beat: one gain every BEAT_TICKS while in combat.
    private static final int BEAT_TICKS = 120;
    // Damage dealt or taken this recently keeps the wearer in combat.
    private static final int COMBAT_MEMORY = 200;
    /**
     * Half-width of the box, around the player, that inCombat scans for living monsters.
     */
    private static final double COMBAT_RANGE = 16D;

    // Ritual stacks, built from damage taken by the wearer or a nearby ally.
    private static final int RITUAL_PER_BEAT = 5; // most stacks gained in one beat
    /**
     * Stacks are clamped to this both when written and when read by stacks.
     */
    private static final int RITUAL_CAP = 8;
    private static final int RITUAL_ARC_AT = 4; // stacks needed for the arc
    private static final int RITUAL_LAPSE = 240; // 12 s without a new stack clears them

    // Resolve: damage taken is cut and damage dealt raised by this fraction.
    private static final double RESOLVE_BASE = 0.06;
    /**
     * With these values resolve tops out at 0.22 (0.06 + 8 × 0.01 doubled at rank 4), so the 0.30
     * cap is not reached.
     */
    private static final double RESOLVE_PER_STACK = 0.01;
    private static final double RESOLVE_HARD_CAP = 0.30;

    // Arc: a share of the hit jumps to the nearest other foe.
    private static final double ARC_SHARE = 0.30;
    /**
     * Measured around the attacker, not the victim, because nearestOther inflates the player's
     * bounding box.
     */
    private static final double ARC_RADIUS = 6D;
    private static final int ARC_CD = 40; // 2 s

    private static final int LIGHTNING_RGB = 0xFFE04A;
    /**
     * Size of the shared dust particle.
     */
    private static final float LIGHTNING_SCALE = 1.25F;
    // The bolt's particle column: steps and height.
    private static final int BOLT_COLUMN = 14;
    /**
     * Top of the particle column above the primary target's feet; the last step sits at 13/14 of
     * it, about 6.04.
     */
    private static final double BOLT_HEIGHT = 6.5;

    /**
     * Only static handlers and helpers; never instantiated.
     */
    private JusticeJourneyEvents() {}

    /**
     * One dust colour shared by the beat pulse, stack burst, arc and bolt particles.
     */
    private static final DustParticleOptions LIGHTNING =
            new DustParticleOptions(new Vector3f(1.0F, 0.8784314F, 0.2901961F), LIGHTNING_SCALE);

    /**
     * Also the Moxie a rank 3 wearer needs before the call fires, and the ready threshold for
     * ranks below 4.
     */
    private static final int MOXIE_CAP = 10;
    private static final int MOXIE_PER_BEAT = 1;
    // Call of Thunder: cost, damage shares of the attack damage, and splash radius.
    private static final int ULT_COST = 5;
    /**
     * At rank 3 or above the primary share is 0.9 + 0.6 = 1.5; with attack damage 8 the primary
     * takes 12 and each splashed foe 3.6.
     */
    private static final double ULT_BASE = 0.9;
    private static final double ULT_SPLASH = 0.45;
    private static final double ULT_R3_BONUS = 0.6;
    /**
     * Splash radius around the primary target, not around the wearer.
     */
    private static final double ULT_RADIUS = 5.0;
    // Resistance granted by the rank 4 call, and the range it reaches.
    private static final int SHELTER_TICKS = 80;
    /**
     * Also the reach used to find wearers when an ally is hurt.
     */
    private static final double SHELTER_RANGE = 10.0;

    private static final Map<UUID, Integer> ritual = new ConcurrentHashMap<>();
    /**
     * Game time at which all stacks drop; pushed forward on every addRitual call.
     */
    private static final Map<UUID, Long> ritualLapse = new ConcurrentHashMap<>();
    /**
     * Stacks added since the last beat; removed on each beat so at most five are gained per beat.
     */
    private static final Map<UUID, Integer> ritualThisBeat = new ConcurrentHashMap<>();
    private static final EuphoriaResource.Kind KIND = EuphoriaResource.Kind.MOXIE;
    private static final Map<UUID, Long> lastBeat = new ConcurrentHashMap<>();
    /**
     * Survives clearState, so leaving or removing the item does not end the combat memory; only
     * forget removes it.
     */
    private static final Map<UUID, Long> lastDamage = new ConcurrentHashMap<>();
    /**
     * Game time before which no new arc may fire.
     */
    private static final Map<UUID, Long> arcReady = new ConcurrentHashMap<>();
    // Players whose own strikes are being dealt; their damage is not boosted again.
    private static final Set<UUID> resolving = ConcurrentHashMap.newKeySet();

    /**
     * Order matters: lapse is checked before the combat check so stacks still expire out of
     * combat, and leaving combat clears Moxie and beat state but keeps stacks until they lapse.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        int rank = wornRank(p);
        if (rank <= 0) {
            clearState(p.m_20148_());
            return;
        }
        long now = p.m_9236_().m_46467_();
        UUID id = p.m_20148_();
        Long lapse = ritualLapse.get(id);
        if (lapse != null && now >= lapse) {
            ritual.remove(id);
            ritualLapse.remove(id);
        }
        if (!inCombat(p, now)) {
            clearCombatState(id);
            return;
        }
        Long lb = lastBeat.get(id);
        // With no recorded beat the first beat fires at once on entering combat.
        if (lb == null || now - lb >= BEAT_TICKS) {
            lastBeat.put(id, now);
            ritualThisBeat.remove(id);
            EuphoriaResource.add(p, KIND, MOXIE_PER_BEAT, MOXIE_CAP, readyAt(rank));
            int m = EuphoriaResource.get(id, KIND);
            // Rank 4 calls automatically at 5 Moxie, rank 3 only at the full 10; ranks 1 and 2
            // never call from here.
            if (rank >= 4 && m >= ULT_COST) {
                callOfThunder(p, rank, now, true);
            } else if (rank == 3 && m >= MOXIE_CAP) {
                callOfThunder(p, rank, now, false);
            }
            EuphoriaFx.pulse(p, LIGHTNING);
        }
    }

    /**
     * In combat if damage was dealt or taken within 200 ticks, or any living Monster is in range;
     * the range test uses Monster, not Enemy.
     */
    private static boolean inCombat(ServerPlayer p, long now) {
        Long ld = lastDamage.get(p.m_20148_());
        if (ld != null && now - ld < COMBAT_MEMORY) return true;
        return !p.m_9236_().m_6443_(Monster.class, p.m_20191_().m_82400_(COMBAT_RANGE), LivingEntity::m_6084_).isEmpty();
    }

    private static int stacks(UUID id) {
        return Math.min(RITUAL_CAP, ritual.getOrDefault(id, 0));
    }

    /**
     * Example: 3 stacks at rank 2 gives 0.06 + 0.03 = 0.09; 8 stacks at rank 4 doubles the stack
     * part for 0.22.
     */
    private static double resolve(UUID id, int rank) {
        int s = stacks(id);
        double fromStacks = RESOLVE_PER_STACK * s;
        if (rank >= 4 && s >= RITUAL_CAP) {
            fromStacks *= 2.0;
        }
        return Math.min(RESOLVE_HARD_CAP, RESOLVE_BASE + fromStacks);
    }

    /**
     * Every call counts toward the per-beat limit and refreshes the lapse time, even when the
     * stack count is already at the cap.
     */
    private static void addRitual(ServerPlayer p, long now) {
        UUID id = p.m_20148_();
        int taken = ritualThisBeat.getOrDefault(id, 0);
        if (taken >= RITUAL_PER_BEAT) return;
        ritualThisBeat.put(id, taken + 1);
        int before = stacks(id);
        ritual.put(id, Math.min(RITUAL_CAP, ritual.getOrDefault(id, 0) + 1));
        ritualLapse.put(id, now + RITUAL_LAPSE);
        int after = stacks(id);
        // before < after stops the sound repeating while stacks sit at the cap; the cap crossing
        // plays a higher pitch than reaching 4.
        if (after > before && (after == RITUAL_ARC_AT || after == RITUAL_CAP)) {
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_276532_,
                    SoundSource.PLAYERS, 0.8F, after == RITUAL_CAP ? 1.6F : 1.2F);
            EuphoriaFx.burst(p, LIGHTNING);
        }
    }

    /**
     * HIGH priority lets these amount changes apply before listeners at normal priority see the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Game state only lives on the server side.
        if (victim.m_9236_().m_5776_()) return;
        long now = victim.m_9236_().m_46467_();

        if (victim instanceof ServerPlayer vp) {
            int vrank = wornRank(vp);
            if (vrank > 0) {
                lastDamage.put(vp.m_20148_(), now);
                // The cut uses stacks from before this hit; 10 damage with 4 stacks at rank 2
                // becomes 10 × 0.90 = 9, then a stack is added.
                event.setAmount((float) (event.getAmount() * (1.0 - resolve(vp.m_20148_(), vrank))));
                addRitual(vp, now);
            }
        } else if (isAlly(victim)) {
            // Each wearer within 10 blocks of a hurt ally gains a stack, except the wearer who
            // dealt the hit.
            for (ServerPlayer near : nearbyWearers(victim, SHELTER_RANGE)) {
                if (near == event.getSource().m_7639_()) continue;
                addRitual(near, now);
            }
        }

        // Runs for every victim, including a wearer, so a wearer hitting another wearer is both
        // cut and boosted.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
        if (p == victim) return;
        int rank = wornRank(p);
        if (rank <= 0) return;
        // Set before the resolving check, so the class's own strikes still keep the wearer in
        // combat.
        lastDamage.put(p.m_20148_(), now);
        if (resolving.contains(p.m_20148_())) return;
        // 10 damage with resolve 0.10 becomes 11.
        event.setAmount((float) (event.getAmount() * (1.0 + resolve(p.m_20148_(), rank))));

        // Arc needs rank 2 or more and at least 4 stacks.
        if (rank < 2 || stacks(p.m_20148_()) < RITUAL_ARC_AT) return;
        Long ready = arcReady.get(p.m_20148_());
        if (ready != null && now < ready) return;
        LivingEntity second = nearestOther(p, victim, ARC_RADIUS);
        if (second == null) return;
        arcReady.put(p.m_20148_(), now + ARC_CD);
        // The share is of the boosted amount: 11 × 0.30 = 3.3; strike marks the wearer resolving,
        // so the arc hit is not boosted and cannot arc again.
        strike(p, second, (float) (event.getAmount() * ARC_SHARE));
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(LIGHTNING, second.m_20185_(), second.m_20186_() + second.m_20206_() * 0.6,
                    second.m_20189_(), 10, 0.3, 0.4, 0.3, 0.1);
        }
        p.m_9236_().m_6263_(null, second.m_20185_(), second.m_20186_(), second.m_20189_(), SoundEvents.f_12089_,
                SoundSource.PLAYERS, 0.5F, 1.8F);
    }

    /**
     * Nothing is spent when no Enemy is within 10 blocks of the wearer.
     */
    private static void callOfThunder(ServerPlayer p, int rank, long now, boolean automatic) {
        if (!(p.m_9236_() instanceof ServerLevel server)) return;
        LivingEntity primary = nearestHostile(p, 10.0);
        if (primary == null) return;
        EuphoriaResource.add(p, KIND, -ULT_COST, MOXIE_CAP, readyAt(wornRank(p)));

        double base = p.m_21133_(Attributes.f_22281_);
        double share = ULT_BASE + (rank >= 3 ? ULT_R3_BONUS : 0.0);
        // Held across the primary and splash strikes so none of them are boosted; nested strike
        // calls see outer false and leave removal to this finally.
        resolving.add(p.m_20148_());
        try {
            strike(p, primary, (float) (base * share));
            for (LivingEntity foe : server.m_6443_(LivingEntity.class, primary.m_20191_().m_82400_(ULT_RADIUS),
                    LivingEntity::m_6084_)) {
                // Splash hits only Enemy mobs other than the primary and never a player.
                if (foe != primary && foe != p && !(foe instanceof Player) && foe instanceof Enemy) {
                    strike(p, foe, (float) (base * ULT_SPLASH));
                }
            }
        } finally {
            resolving.remove(p.m_20148_());
        }

        // A visual-only bolt; the damage above is dealt directly.
        LightningBolt visual = EntityType.f_20465_.m_20615_(server);
        if (visual != null) {
            visual.m_6027_(primary.m_20185_(), primary.m_20186_(), primary.m_20189_());
            visual.m_20874_(true);
            server.m_7967_(visual);
        }
        // Spread grows from 0.1 at the base to about 0.61 at the top step while height rises in
        // even steps.
        for (int i = 0; i < BOLT_COLUMN; i++) {
            double t = i / (double) BOLT_COLUMN;
            double spread = 0.1 + t * 0.55;
            server.m_8767_(LIGHTNING, primary.m_20185_(), primary.m_20186_() + t * BOLT_HEIGHT, primary.m_20189_(), 2,
                    spread, 0.25, spread, 0.02);
        }

        // Resistance at amplifier 0 for 80 ticks to the wearer and every other living player
        // within 10 blocks.
        if (rank >= 4) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, SHELTER_TICKS, 0, false, false));
            for (ServerPlayer ally : server.m_6443_(ServerPlayer.class, p.m_20191_().m_82400_(SHELTER_RANGE),
                    a -> a != p && a.m_6084_())) {
                ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_, SHELTER_TICKS, 0, false, false));
            }
        }

        server.m_6263_(null, primary.m_20185_(), primary.m_20186_(), primary.m_20189_(), SoundEvents.f_12090_,
                SoundSource.PLAYERS, 0.9F, rank >= 4 ? 0.8F : 1.1F);
        server.m_8767_(LIGHTNING, primary.m_20185_(), primary.m_20186_() + 0.5, primary.m_20189_(), 40, 0.6, 0.9,
                0.6, 0.3);
        // automatic picks the message: true for the rank 4 call, false for the rank 3 call at full
        // Moxie.
        p.m_5661_(Component.m_237113_(automatic ? "§3[#0305] §7The line answers itself."
                : "§3[#0305] §7Answered."), true);
    }

    /**
     * Skips non-positive amounts and dead targets. The damage source names the wearer, so
     * onLivingHurt runs again for this hit with the wearer as attacker.
     */
    private static void strike(ServerPlayer p, LivingEntity target, float amount) {
        if (amount <= 0.0F || !target.m_6084_()) return;
        // outer is true only when this call put the id in the set, so a strike inside
        // callOfThunder does not clear the caller's mark.
        boolean outer = resolving.add(p.m_20148_());
        try {
            target.m_6469_(p.m_9236_().m_269111_().m_269075_(p), amount);
        } finally {
            if (outer) {
                resolving.remove(p.m_20148_());
            }
        }
    }

    /**
     * Picks the closest living Enemy near the wearer that is not the current victim, a player or
     * an ally; returns null if none.
     */
    private static LivingEntity nearestOther(ServerPlayer p, LivingEntity exclude, double radius) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(radius),
                LivingEntity::m_6084_)) {
            if (e == p || e == exclude || e instanceof Player || isAlly(e) || !(e instanceof Enemy)) continue;
            double d = e.m_20280_(p);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * Unlike nearestOther, excludes nothing but non-Enemy entities.
     */
    private static LivingEntity nearestHostile(ServerPlayer p, double radius) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(radius),
                LivingEntity::m_6084_)) {
            if (!(e instanceof Enemy)) continue;
            double d = e.m_20280_(p);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * An Enemy is never an ally; a tamable animal counts only when m_21824_ is true; otherwise
     * only villagers and iron golems count.
     */
    private static boolean isAlly(LivingEntity e) {
        if (e instanceof Enemy) return false;
        if (e instanceof TamableAnimal tame) return tame.m_21824_();
        return e instanceof AbstractVillager || e instanceof IronGolem;
    }

    /**
     * Returns an empty list off the server.
     */
    private static List<ServerPlayer> nearbyWearers(LivingEntity around, double radius) {
        if (around.m_9236_() instanceof ServerLevel server) {
            return server.m_6443_(ServerPlayer.class, around.m_20191_().m_82400_(radius),
                    a -> a.m_6084_() && wornRank(a) > 0);
        }
        return List.of();
    }

    /**
     * Ready threshold handed to EuphoriaResource.add: 5 at rank 4, else 10, the same levels at
     * which the tick handler calls.
     */
    private static int readyAt(int rank) {
        return rank >= 4 ? ULT_COST : MOXIE_CAP;
    }

    /**
     * Adds one Moxie outside the beat; the call itself waits for the next beat check.
     */
    public static void gainMoxieFromCast(ServerPlayer p) {
        int rank = wornRank(p);
        if (rank <= 0) return;
        EuphoriaResource.add(p, KIND, MOXIE_PER_BEAT, MOXIE_CAP, readyAt(rank));
    }

    private static int wornRank(LivingEntity e) {
        return EuphoriaRank.worn(e, ModItems.JUSTICE_JOURNEY);
    }

    /**
     * Leaving combat wipes Moxie along with beat and arc timing.
     */
    private static void clearCombatState(UUID id) {
        lastBeat.remove(id);
        ritualThisBeat.remove(id);
        arcReady.remove(id);
        EuphoriaResource.clear(id, KIND);
    }

    private static void clearState(UUID id) {
        clearCombatState(id);
        ritual.remove(id);
        ritualLapse.remove(id);
    }

    /**
     * Full removal, including combat memory and any resolving mark.
     */
    public static void forget(UUID id) {
        clearState(id);
        lastDamage.remove(id);
        resolving.remove(id);
    }
}
