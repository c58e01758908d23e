package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.item.EuphoriaResource;
import com.seltevan.mod.network.EuphoriaResourcePacket;
import com.seltevan.mod.network.ModNetwork;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Charges the Euphoria artifacts from play: Moxie, Inspiration and Virtue from
 * the wearer's own spell casts, Eureka from casts of nearby non-hostile players,
 * and Ammo from the wearer's projectiles.
 *
 * <p>Casts are detected as a drop in the Iron's Spellbooks mana pool, read
 * reflectively; without that mod no cast charges anything. Player-vs-player
 * hits are remembered for a while so an attacker's casts don't feed the victim.
 */
@Mod.EventBusSubscriber(modid = "seltevan")
public final class EuphoriaChargeEvents {
    private EuphoriaChargeEvents() {
    }

    /** Mana spent per point of Inspiration. */
    private static final int INSPIRATION_PER_MANA = 10;
    /** Minimum mana a single cast must spend to count as a big cast. */
    private static final int CAST_MIN_MANA = 5;
    /** Mana a single cast must spend to grant Virtue. */
    private static final int VIRTUE_MANA = 100;
    /** Virtue granted for such a cast. */
    private static final int VIRTUE_PER_BIG_SPELL = 5;
    private static final double ALLY_RANGE = 15.0;
    /** How long a player stays hostile after hurting another player (20 seconds). */
    private static final int HOSTILE_TICKS = 20 * 20;

    /** Last observed mana per player (for spend detection). */
    private static final Map<UUID, Float> manaSnap = new ConcurrentHashMap<>();
    /** Last spend per player: {game tick, mana spent}. */
    private static final Map<UUID, long[]> lastSpend = new ConcurrentHashMap<>();
    /** Spent mana not yet converted into Inspiration. */
    private static final Map<UUID, Integer> manaPool = new ConcurrentHashMap<>();
    /** Hostile marks: victim → (attacker → game-tick expiry). */
    private static final Map<UUID, Map<UUID, Long>> hostile = new ConcurrentHashMap<>();
    /** Last worn kind of each player. */
    private static final Map<UUID, EuphoriaResource.Kind> lastKind = new ConcurrentHashMap<>();
    /** Last credited cast tick per (wearer, ally), so one cast feeds Eureka only once. */
    private static final Map<UUID, Map<UUID, Long>> credited = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        long now = p.m_9236_().m_46467_();

        // ---- spend detection ----
        float mana = manaOf(p);
        Float prev = manaSnap.get(p.m_20148_());
        // A failed read leaves the old snapshot, so the drop seen on the next good read covers
        // every tick in between.
        if (mana >= 0) manaSnap.put(p.m_20148_(), mana);
        int spent = 0;
        if (prev != null && mana >= 0 && mana < prev) {
            // Fractional mana is cut off, so a spend below 1 mana counts as nothing.
            spent = (int) Math.floor(prev - mana);
        }
        if (spent > 0) {
            lastSpend.put(p.m_20148_(), new long[]{now, spent});
        }

        EuphoriaResource.Kind kind = EuphoriaResource.wornKind(p, now);
        EuphoriaResource.Kind was = lastKind.get(p.m_20148_());
        if (kind != was) {
            if (kind == null) {
                // artifact taken off: clear the client's resource display
                lastKind.remove(p.m_20148_());
                // The packet is sent once per removal, because lastKind is cleared here and only a
                // change of kind sends again.
                ModNetwork.sendToPlayer(p, new EuphoriaResourcePacket(0, 0, 0, 0));
            } else {
                lastKind.put(p.m_20148_(), kind);
            }
        }

        // Unconverted mana is lost once no artifact is worn.
        if (kind == null) { manaPool.remove(p.m_20148_()); return; }

        if (kind == EuphoriaResource.Kind.MOXIE && spent >= CAST_MIN_MANA) {
            // Moxie is per big cast, not per mana spent
            JusticeJourneyEvents.gainMoxieFromCast(p);
            OpenWingEvents.gainMoxieFromCast(p);
            OmnipresentPeaceEvents.gainMoxieFromCast(p);
        } else if (kind == EuphoriaResource.Kind.INSPIRATION && spent > 0) {
            int pool = manaPool.merge(p.m_20148_(), spent, Integer::sum);
            // Example: pool 27 gives 2 Inspiration and leaves 7 for later spends.
            int earned = pool / INSPIRATION_PER_MANA;
            if (earned > 0) {
                manaPool.put(p.m_20148_(), pool % INSPIRATION_PER_MANA);
                ShineBrightEvents.gainInspiration(p, earned);
            }
        } else if (kind == EuphoriaResource.Kind.VIRTUE && spent >= VIRTUE_MANA) {
            // The grant is a fixed 5, not VIRTUE_PER_BIG_SPELL.
            EchoesBelowEvents.gainVirtue(p, 5);
        } else if (kind == EuphoriaResource.Kind.EUREKA) {
            scanAllyCasts(p, now);
        }

        // ---- hostility upkeep ----
        pruneHostile(p.m_20148_(), now);
    }

    /** Credits Eureka to the wearer for each fresh big cast of a nearby, non-hostile player. */
    private static void scanAllyCasts(ServerPlayer wearer, long now) {
        AABB box = wearer.m_20191_().m_82400_(ALLY_RANGE);
        Map<UUID, Long> blocked = hostile.get(wearer.m_20148_());
        for (Player other : wearer.m_9236_().m_45976_(Player.class, box)) {
            if (other == wearer) continue;
            if (blocked != null) {
                Long until = blocked.get(other.m_20148_());
                if (until != null && now < until) continue;     // your enemy's casts prime nothing
            }
            long[] rec = lastSpend.get(other.m_20148_());
            // Only a spend recorded this tick or the tick before counts, because the other
            // player's tick may run before or after the wearer's.
            if (rec == null || rec[1] < CAST_MIN_MANA || now - rec[0] > 1) continue;
            Map<UUID, Long> seen = credited.computeIfAbsent(wearer.m_20148_(), u -> new ConcurrentHashMap<>());
            Long last = seen.get(other.m_20148_());
            // Guards against the same spend record being credited on both ticks inside that
            // window.
            if (last != null && last == rec[0]) continue;       // this cast was already credited
            seen.put(other.m_20148_(), rec[0]);
            BittersweetWaltzEvents.gainEurekaFromAlly(wearer);
        }
    }

    /** A player hurt by another player marks the attacker as hostile to the victim. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        // Runs at lowest priority so that a hit cancelled by another handler does not mark the
        // attacker.
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        Entity src = event.getSource().m_7639_();
        if (!(src instanceof Player attacker) || attacker == victim) return;
        long until = victim.m_9236_().m_46467_() + HOSTILE_TICKS;
        hostile.computeIfAbsent(victim.m_20148_(), u -> new ConcurrentHashMap<>())
                .put(attacker.m_20148_(), until);
    }

    private static void pruneHostile(UUID id, long now) {
        Map<UUID, Long> m = hostile.get(id);
        if (m == null || m.isEmpty()) return;
        // Expired marks are removed only on the victim's own tick.
        m.values().removeIf(until -> now >= until);
        if (m.isEmpty()) hostile.remove(id);
    }

    @SubscribeEvent
    public static void onProjectile(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Projectile proj)) return;
        LivingEntity owner = proj.m_19749_() instanceof LivingEntity le ? le : null;
        if (!(owner instanceof ServerPlayer p)) return;
        if (EuphoriaResource.wornKind(p) != EuphoriaResource.Kind.AMMO) return;
        HundredEyesEvents.gainBullet(p);
    }

    public static void forget(UUID id) {
        manaSnap.remove(id);
        manaPool.remove(id);
        lastSpend.remove(id);
        lastKind.remove(id);
        hostile.remove(id);
        credited.remove(id);
        // Also removes this player from the maps of every other player, where it may appear as
        // attacker or ally.
        hostile.values().forEach(m -> m.remove(id));
        credited.values().forEach(m -> m.remove(id));
        EuphoriaResource.clear(id);
    }

    // --- reflective Iron's Spellbooks mana read ---
    private static boolean resolved = false;
    private static boolean available = false;
    private static Method getPlayerMagicData;
    private static Method getManaMethod;

    private static synchronized void resolve() {
        if (resolved) return;
        resolved = true;
        try {
            Class<?> magicDataCls = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            getPlayerMagicData = magicDataCls.getMethod("getPlayerMagicData", LivingEntity.class);
            getManaMethod = magicDataCls.getMethod("getMana");
            available = true;
        } catch (Throwable t) {
            available = false;
            SelteVanMod.LOGGER.info(
                "[SelteVan] Euphoria charge: Iron's Spellbooks mana unavailable, casting will not charge artifacts: {}",
                t.toString());
        }
    }

    private static float manaOf(Player p) {
        resolve();
        if (!available) return -1F;
        try {
            Object magicData = getPlayerMagicData.invoke(null, p);
            return (Float) getManaMethod.invoke(magicData);
        } catch (Throwable t) {
            return -1F;
        }
    }
}
