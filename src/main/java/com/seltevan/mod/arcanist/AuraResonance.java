package com.seltevan.mod.arcanist;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Aura Resonance — bonds between nearby Arcanists. When two Arcanists with
 * active auras stand within range and their colours form a <em>pair</em>, both
 * are in that bond; three or more sharing one colour form a Chorus.
 *
 * <p>Resonance is pure presence: walk into reach, get the bond; walk out,
 * lose it. Nothing is saved. It is read on demand from {@link ArcanistData}.
 */
public final class AuraResonance {

    private AuraResonance() {}

    /** Block radius within which Arcanists resonate. */
    public static double RANGE = 12.0;

    /** How many same-aura Arcanists together make one Chorus. */
    public static final int CHORUS_SIZE = 3;

    /**
     * A bond between two aura colours, or the same-colour party bond.
     */
    public enum Pair {
        BLOODLETTING("Bloodletting", AuraColor.RED, AuraColor.VERDANT,
                "§7heal §c25% §7of damage dealt"),
        LONG_HOUR("The Long Hour", AuraColor.PURPLE, AuraColor.GOLD,
                "§7auras burn §5half as fast"),
        BULWARK("Bulwark", AuraColor.SILVER, AuraColor.OBSIDIAN,
                "§7take §f30% less §7damage"),
        /** Party bond — same aura, three or more together. Not a colour pair. */
        CHORUS("Chorus", null, null,
                "§7the aura §6never fades");

        public final String display;
        /** The first member. {@code null} only for {@link #CHORUS}. */
        public final AuraColor a;
        /** The second member. {@code null} only for {@link #CHORUS}. */
        public final AuraColor b;
        public final String blurb;

        Pair(String display, AuraColor a, AuraColor b, String blurb) {
            this.display = display;
            this.a = a;
            this.b = b;
            this.blurb = blurb;
        }

        public boolean isChorus() {
            // Only the Chorus is built with null members, so a null first member marks it.
            return a == null;
        }

        /** True when {mine, theirs} are exactly this pair, in either order. */
        public boolean matches(AuraColor x, AuraColor y) {
            // The Chorus has null members, so without this guard two null colours would match it.
            if (isChorus()) {
                return false;
            }
            return (x == a && y == b) || (x == b && y == a);
        }
    }

    /**
     * One resonance a player is participating in.
     *
     * @param pair    the bond
     * @param partner the other half; {@code null} for a Chorus
     */
    public record Active(Pair pair, ServerPlayer partner) {}

    // ---------------------------------------------------------------- queries

    /**
     * Every resonance {@code p} is currently in. Empty when {@code p} has no
     * active aura or nobody fitting stands nearby.
     *
     * <p>Walks the level's players within {@link #RANGE} and pairs the aura
     * <em>colours</em>, so both members of a bond report it.
     */
    public static List<Active> activeFor(ServerPlayer p) {
        // Sized for the usual one pair plus a Chorus; the list grows if more partners of the pair
        // colour stand nearby.
        List<Active> out = new ArrayList<>(2);
        if (!ArcanistData.isAuraActive(p)) {
            return out;
        }
        AuraColor mine = ArcanistData.getAuraColor(p);
        double rangeSq = RANGE * RANGE;
        // include self in the count so Chorus means a party of three or more,
        // not three or more others.
        AABB box = p.m_20191_().m_82400_(RANGE);
        // Starts at 1 to count the player, so two same-colour neighbours already reach the Chorus
        // size of 3.
        int sameColour = 1;
        for (ServerPlayer other : p.m_284548_().m_45976_(ServerPlayer.class, box)) {
            if (other == p || !ArcanistData.isAuraActive(other)) continue;
            // The box query is a cube, so its corners reach about 1.73 times the range; this
            // squared-distance check trims the result to a true sphere of RANGE blocks.
            if (other.m_20280_(p) > rangeSq) continue;
            AuraColor theirs = ArcanistData.getAuraColor(other);
            // Same-colour neighbours count toward the Chorus but never match a colour pair, since
            // no pair here has equal members.
            if (theirs == mine) sameColour++;
            // One entry is added per matching partner, so two nearby partners for one pair give
            // two entries for the same bond.
            for (Pair pair : Pair.values()) {
                if (pair.matches(mine, theirs)) {
                    out.add(new Active(pair, other));
                }
            }
        }
        // The Chorus is reported once, with no partner, however many same-colour players stand in
        // range.
        if (sameColour >= CHORUS_SIZE) {
            out.add(new Active(Pair.CHORUS, null));
        }
        return out;
    }

    /** Convenience: is {@code pair} currently active for {@code p}? */
    public static boolean has(ServerPlayer p, Pair pair) {
        // Recomputes the full neighbour scan on every call; callers checking several pairs pay for
        // the scan each time.
        for (Active a : activeFor(p)) {
            if (a.pair() == pair) return true;
        }
        return false;
    }

    /** The pair formed by {mine, theirs}, or {@code null} if they are not a bond. */
    public static Pair between(AuraColor x, AuraColor y) {
        for (Pair pair : Pair.values()) {
            if (pair.matches(x, y)) return pair;
        }
        return null;
    }

    /** The bonds {@code mine} can form, plus the party bond. */
    public static List<Pair> partnersOf(AuraColor mine) {
        List<Pair> out = new ArrayList<>(2);
        for (Pair pair : Pair.values()) {
            // The Chorus is always included because any colour can form one; a colour that is in
            // no pair yields just the Chorus.
            if (pair.isChorus() || pair.a == mine || pair.b == mine) {
                out.add(pair);
            }
        }
        return out;
    }

    /** The colour that completes {@code pair} with {@code mine}; {@code null} for the Chorus. */
    public static AuraColor partnerColour(Pair pair, AuraColor mine) {
        if (pair.isChorus()) return null;
        // Assumes mine is a member of the pair; for an unrelated colour it returns the first
        // member.
        return pair.a == mine ? pair.b : pair.a;
    }
}
