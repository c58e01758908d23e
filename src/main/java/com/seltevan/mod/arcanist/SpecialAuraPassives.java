package com.seltevan.mod.arcanist;

import com.seltevan.mod.compat.IronsCompat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;

/**
 * The special-aura passives that live outside the shared attribute/plain-flag pass:
 *
 * <ul>
 *   <li>SEPIA — XP gains doubled ({@link #sepiaExp(ServerPlayer, int)}).</li>
 *   <li>CERULEAN — immune to lightning, and to fall damage in a storm.</li>
 *   <li>REQUIEM — spell power and mana regeneration while the aura is worn, in exchange
 *       for a constant bleed down to a health floor and no healing.</li>
 *   <li>INK — losing your pursuers.</li>
 *   <li>RETROGRADE — a five-second "rewind": {@link #rewind} restores position, health and
 *       hunger once.</li>
 *   <li>EGO — a borrowed special, rotating among the others on a long cycle.</li>
 * </ul>
 */
public final class SpecialAuraPassives {

    private SpecialAuraPassives() {}

    /** Duration of the refreshed effects, in ticks. */
    private static final int REFRESH = 40;

    /**
     * The special effect actually operating right now: your own, or — for EGO — whichever
     * other colour you are currently borrowing.
     */
    public static AuraColor.Special effectiveSpecial(ServerPlayer p) {
        AuraColor c = ArcanistData.getAuraColor(p);
        // EGO resolves through the borrowed colour's special, so every consumer below treats a
        // borrowed special exactly like one worn directly.
        return c == AuraColor.EGO ? borrowed(p).special : c.special;
    }

    /** The colour EGO is borrowing from this instant — shifts with the world's tick clock. */
    public static AuraColor borrowed(ServerPlayer p) {
        AuraColor[] all = AuraColor.values();
        // The last colour is left out of the rotation, so EGO can never borrow itself as long as
        // EGO stays last in the enum.
        int n = all.length - 1; // every colour but the last
        if (n <= 0) return AuraColor.AQUA;
        // World game time divided by EGO_ROTATE_TICKS, so with 600 ticks the borrowed colour
        // changes every 30 seconds and is the same for every EGO wearer in the level.
        long step = p.m_9236_().m_46467_() / EGO_ROTATE_TICKS;
        // floorMod keeps the index in 0..n-1 even if the step were negative; with n = 10, step 23
        // picks all[3].
        return all[Math.floorMod(step, n)];
    }

    // --- per-colour recurring state --------------------------------------------------------

    private static final UUID REQUIEM_POWER_UUID = UUID.fromString("6f2b8e41-5c7a-4d19-8f03-2a9e6b4d1c77");
    private static final UUID REQUIEM_REGEN_UUID = UUID.fromString("1d4a9c62-8b35-4e70-a1f6-7c05d3e28b9a");

    // --- Requiem (power, bought with the bleed) -------------------------------------------
    public static final double REQUIEM_SPELL_POWER = 0.20;          // +20% spell power
    public static final double REQUIEM_MANA_REGEN  = 0.35;          // +35% mana regeneration
    /** Requiem bleed: one heart every N ticks, down to a floor of two hearts. */
    public static int REQUIEM_BLEED_TICKS = 100;
    public static int INK_FORGET_TICKS = 100;

    private static final Map<UUID, Deque<Snapshot>> HISTORY = new HashMap<>();
    private static final Set<UUID> REWIND_SPENT = new HashSet<>();


    public static void tick(ServerPlayer p, AuraColor c) {
        if (c == AuraColor.EGO) {
            // EGO only ever *borrows*: it runs the passives of the colour it currently
            // borrows, which rotates on the world clock.
            AuraColor now = borrowed(p);
            // The previous value tells whether the borrow rotated since the last tick; null on the
            // first tick means there is nothing to strip yet.
            AuraColor was = EGO_WORN.put(p.m_20148_(), now);
            if (was != null && was != now) {
                // The borrowed colour rotated: strip what it handed out, then let the new
                // colour apply on this same tick so there's no one-beat gap.
                PlainAuraPassives.clear(p);
                removeModifier(p, "spell_power", REQUIEM_POWER_UUID);
                removeModifier(p, "mana_regen", REQUIEM_REGEN_UUID);
            }
            // EGO's own spell power, independent of whichever hue it is currently borrowing.
            modifier(p, "spell_power", EGO_POWER_UUID, "seltevan.ego_power", EGO_SPELL_POWER);
            PlainAuraPassives.tick(p, now); // plain passives ...
            // The recursion ends after one level because borrowed never returns the last colour,
            // which is EGO as long as it stays last.
            tick(p, now);                   // ... and the special, exactly as the colour's own
            return;
        }
        if (c.special == AuraColor.Special.AMBER) {
            effect(p, MobEffects.f_19592_);
        } else if (c.special == AuraColor.Special.CERULEAN) {
            if (isStormy(p)) effect(p, MobEffects.f_19596_);
        } else if (c.special == AuraColor.Special.RETROGRADE) {
            // Snapshots are only recorded while Retrograde is in effect, so rewind can only see
            // history gathered while it was worn or borrowed.
            record(p);
        } else if (c.special == AuraColor.Special.REQUIEM) {
            applyRequiemAttributes(p);
            bleed(p);
        }
    }

    /** Strips the recurring state. */
    public static void clear(ServerPlayer p) {
        EGO_WORN.remove(p.m_20148_());
        removeModifier(p, "spell_power", EGO_POWER_UUID);
        removeModifier(p, "spell_power", REQUIEM_POWER_UUID);
        removeModifier(p, "mana_regen", REQUIEM_REGEN_UUID);
        forget(p.m_20148_());
    }

    /** Drop the rewind history and spent flag for {@code id}. Safe to call for unknown ids. */
    public static void forget(UUID id) {
        // Forgetting also clears REWIND_SPENT, which is the only thing that makes rewind usable
        // again.
        HISTORY.remove(id);
        REWIND_SPENT.remove(id);
    }

    /** Doubling for SEPIA, whether worn directly or borrowed by EGO right now. */
    public static int sepiaExp(ServerPlayer p, int amount) {
        if (!ArcanistData.isAuraActive(p)) return amount;
        return effectiveSpecial(p) == AuraColor.Special.SEPIA ? amount * 2 : amount;
    }

    public static boolean isStormy(ServerPlayer p) {
        // Both rain and open sky at the block position are needed, so a player under a roof in a
        // storm does not count as in the storm.
        return p.m_9236_().m_46471_() && p.m_9236_().m_45527_(p.m_20183_());
    }

    // --- Consumers ------------------------------------------------------------------------

    public static boolean negatesFall(ServerPlayer p) {
        return ArcanistData.isAuraActive(p)
                && effectiveSpecial(p) == AuraColor.Special.CERULEAN
                && isStormy(p);
    }

    public static boolean ignoresLightning(ServerPlayer p) {
        return ArcanistData.isAuraActive(p)
                && effectiveSpecial(p) == AuraColor.Special.CERULEAN;
    }

    public static boolean losesPursuers(ServerPlayer p) {
        return ArcanistData.isAuraActive(p)
                && effectiveSpecial(p) == AuraColor.Special.INK;
    }

    public static boolean blocksHealing(ServerPlayer p) {
        return ArcanistData.isAuraActive(p)
                && effectiveSpecial(p) == AuraColor.Special.REQUIEM;
    }

    // --- Requiem: bleed to a health floor -------------------------------------------------

    /**
     * One heart off every {@link #REQUIEM_BLEED_TICKS} ticks, never below 4 health. It sets
     * health directly and stops at the floor, so it never kills.
     */
    private static void bleed(ServerPlayer p) {
        // Every 100 ticks (5 seconds) at the default value; this is tied to the player's own tick
        // count, not the world clock.
        if (p.f_19797_ % REQUIEM_BLEED_TICKS != 0) return;
        // Stops at 4 health, two hearts, and never raises health that is already lower.
        if (p.m_21223_() <= 4.0F) return; // already at or below the floor
        // One heart is 2 health points: 10 drops to 8, and 5 drops to 4 because max clamps it to
        // the floor.
        p.m_21153_(Math.max(4.0F, p.m_21223_() - 2.0F));
    }

    /** Applied as long as Requiem is worn; the modifiers are only added when missing. */
    private static void applyRequiemAttributes(ServerPlayer p) {
        modifier(p, "spell_power", REQUIEM_POWER_UUID, "seltevan.requiem_power", REQUIEM_SPELL_POWER);
        modifier(p, "mana_regen", REQUIEM_REGEN_UUID, "seltevan.requiem_regen", REQUIEM_MANA_REGEN);
    }

    // --- EGO: the rotating borrow ---------------------------------------------------------

    /** Ticks between rotations of the borrowed colour. */
    public static final int EGO_ROTATE_TICKS = 600;

    /** Fixed modifier on EGO's permanent spell-power aura passive. */
    public static final double EGO_SPELL_POWER = 0.25;         // +25% spell power
    private static final UUID EGO_POWER_UUID = UUID.fromString("9a3f7d18-4e62-4b05-91c7-0d8e2f6a5b34");

    /** The colour EGO was last worn as, per player — so a rotation (or taking the aura off)
     *  can strip the previous colour's recurring state (attributes included) rather than
     *  stacking it under the new one. */
    private static final Map<UUID, AuraColor> EGO_WORN = new HashMap<>();

    // --- Retrograde: the five-second rewind -----------------------------------------------

    private static final int REWIND_SECONDS = 5;

    /** Ticks between rewind snapshots. */
    private static final int SNAPSHOT_EVERY = 20;

    // --- helpers --------------------------------------------------------------------------

    private static void record(ServerPlayer p) {
        if (p.f_19797_ % SNAPSHOT_EVERY != 0) return;
        Deque<Snapshot> q = HISTORY.computeIfAbsent(p.m_20148_(), u -> new ArrayDeque<>());
        // Each snapshot holds position, health and food level at a whole second.
        q.addLast(new Snapshot(p.m_20182_(), p.m_21223_(), p.m_36324_().m_38702_()));
        while (q.size() > REWIND_SECONDS + 1) q.removeFirst();
    }

    /**
     * Restores the oldest snapshot (about five seconds back). Usable once until the player's
     * state is forgotten; the use is spent even when no snapshot exists yet.
     */
    public static boolean rewind(ServerPlayer p) {
        if (!ArcanistData.isAuraActive(p)) return false;
        if (effectiveSpecial(p) != AuraColor.Special.RETROGRADE) return false;
        // The spent flag is set before the history check, so a call with no snapshots still uses
        // up the rewind.
        if (!REWIND_SPENT.add(p.m_20148_())) return false;
        Deque<Snapshot> q = HISTORY.get(p.m_20148_());
        if (q == null || q.isEmpty()) return false;
        Snapshot s = q.peekFirst();
        // Health is at least 1, so restoring a snapshot can never set a player to zero health.
        p.m_21153_(Math.max(1.0F, s.health()));
        p.m_36324_().m_38705_(s.food());
        p.m_21219_();
        p.m_6021_(s.pos().f_82479_, s.pos().f_82480_, s.pos().f_82481_);
        // Velocity and fall distance are reset after teleporting, so speed or a fall from before
        // the jump does not follow the player to the old spot.
        p.m_20256_(Vec3.f_82478_);
        p.f_20916_ = 0;
        p.f_19789_ = 0.0F;
        p.m_5661_(Component.m_237113_("\u00a75\u2726 Five seconds ago."), true);
        return true;
    }

    private static void effect(ServerPlayer p, MobEffect e) {
        // Lasts 40 ticks and is renewed every tick while worn, so it ends about 2 seconds after
        // the aura stops; ambient, with no particles and no icon.
        p.m_7292_(new MobEffectInstance(e, REFRESH, 0, true, false, false));
    }

    private static void modifier(ServerPlayer p, String path, UUID id, String name, double amount) {
        var attribute = IronsCompat.attribute(path);
        if (attribute == null) return;
        var inst = p.m_21051_(attribute);
        // Adding happens only when the UUID is missing, so calling this every tick does not stack;
        // to change the amount, remove the modifier first.
        if (inst == null || inst.m_22111_(id) != null) return;
        // MULTIPLY_TOTAL scales the final value: 0.20 turns 100 into 120.
        inst.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void removeModifier(ServerPlayer p, String path, UUID id) {
        var attribute = IronsCompat.attribute(path);
        if (attribute == null) return;
        var inst = p.m_21051_(attribute);
        if (inst == null) return;
        var m = inst.m_22111_(id);
        if (m != null) inst.m_22130_(m);
    }

    private record Snapshot(Vec3 pos, float health, int food) {}
}
