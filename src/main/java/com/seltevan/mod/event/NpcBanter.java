/*
 * Drives short two-line exchanges between island NPCs, with all timing kept as game-time values in
 * each NPC's persistent NBT. The static block fills PAIRS through pair(), which stores every
 * exchange in alphabetical id order and records in REVERSED those whose opener sorts second.
 * tick() runs per NPC: it first delivers any reply queued on that NPC, otherwise it occasionally
 * calls maybeStart(). maybeStart() finds a paired partner nearby, speaks the opening line, locks
 * both NPCs for BANTER_COOLDOWN and queues the reply in the partner's NBT. The partner's own
 * tick() then speaks that reply.
 */
package com.seltevan.mod.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

/**
 * NPC-to-NPC banter.
 *
 * <p>Authored two-line exchanges between pairs of island NPCs. When two NPCs
 * of a known pair stand close together and a player is near enough to hear,
 * one of them occasionally speaks the first line; the partner answers with the
 * second line after a short delay.
 *
 * <p>Lines go out as speech packets to tracking clients, under head-claim
 * holds, so no screen is opened.
 */
public final class NpcBanter {
    private NpcBanter() {}

    /**
     * The partner's reply comes due this many ticks after the opening; deliverReply() also treats
     * any due time further ahead than this as stale.
     */
    private static final int REPLY_DELAY = 34;        // ~1.7s — reads as a reply, not a simultaneous line
    /**
     * A reply already due by more than this many ticks is dropped instead of spoken.
     */
    private static final int REPLY_TTL = 40;
    /**
     * Partners are searched in the NPC's bounding box grown by this many blocks on every side.
     */
    private static final double PAIR_RANGE = 6.0;
    private static final double WITNESS_RANGE = 16.0;
    private static final int BANTER_COOLDOWN = 1200;  // 1 min per pair
    /**
     * At 20 ticks a second, a check every 40 ticks that passes 1 time in 9 gives an average of one
     * start attempt per 360 ticks, about 18 seconds.
     */
    private static final int CHANCE_ONE_IN = 9;       // per ~2s check — rare, not constant
    private static final int CHECK_EVERY = 40;

    /**
     * The cooldown holds an absolute game time; the reply line and its due time are written on the
     * NPC that will answer.
     */
    private static final String NBT_BANTER_CD = "seltevan.banterCd";
    private static final String NBT_REPLY_LINE = "seltevan.banterReply";
    private static final String NBT_REPLY_DUE = "seltevan.banterReplyAt";

    /** One exchange, in the pair's CANONICAL order (first < second by id). */
    public record Exchange(String first, String second) {}

    /**
     * Keyed as "first|second" in alphabetical id order, so both NPCs of a pair find the same list.
     */
    private static final Map<String, List<Exchange>> PAIRS = new HashMap<>();
    /** Exchanges whose opening line belongs to the pair's canonically second NPC. */
    private static final Set<Exchange> REVERSED = Collections.newSetFromMap(new IdentityHashMap<>());

    static {
        // Lines are given in speaking order; pair() stores them in canonical order.
        pair("vertin", "sonetto",
            "You do not have to follow me everywhere.",
            "I know. I would like to anyway.");
        pair("vertin", "sonetto",
            "Did you sleep at all?",
            "I kept watch. Someone had to.");
        pair("vertin", "sonetto",
            "Sonetto. Sit down for five minutes.",
            "...Five minutes. Then I am back up.");
        pair("regulus", "lilya",
            "Bet you cannot fly through the arch.",
            "Bet I already did. Twice.");
        pair("regulus", "lilya",
            "That broom sounds like it is dying.",
            "It is not dying, it is enthusiastic.");
        pair("lilya", "regulus",
            "You want a ride?",
            "I want to LIVE, but yes.");
        pair("matilda", "sotheby",
            "Everything here is dreadfully cheap.",
            "Then you will have no trouble paying full price.");
        pair("matilda", "sotheby",
            "Do you know who my family is?",
            "I know what your family owes. Same thing, really.");
        pair("druvis", "regulus",
            "You are standing on it.",
            "...Standing on what?");
        pair("druvis", "matilda",
            "The soil here remembers.",
            "How ghastly. Does it remember my good side?");
        pair("druvis", "sotheby",
            "This one is not for sale.",
            "Everything is. Eventually.");
        pair("vertin", "druvis",
            "Anything growing yet?",
            "Slowly. Like everything worth it.");
        pair("druvis", "lilya",
            "You flew over the seedlings.",
            "I flew over them very carefully.");
        pair("druvis", "sonetto",
            "You may sit here. It is quiet.",
            "...Thank you.");
        pair("lilya", "sonetto",
            "You ever just take the day off?",
            "I would not know what to do with it.");
        pair("lilya", "vertin",
            "Say the word and I will get us out of here.",
            "Not yet. But keep the engine warm.");
        pair("lilya", "sotheby",
            "How much for a full tank?",
            "For you? Slightly too much.");
        pair("sotheby", "vertin",
            "You never haggle.",
            "You never overcharge me.");
        pair("sotheby", "sonetto",
            "You would make a fine buyer. You never blink.",
            "I am not buying. I am counting exits.");
        pair("matilda", "regulus",
            "Must you be so LOUD?",
            "YES!");
        pair("matilda", "lilya",
            "You smell of engine oil.",
            "You are welcome.");
        pair("matilda", "vertin",
            "I could have this island rebuilt in a month.",
            "Then it would not be this island.");
        pair("matilda", "sonetto",
            "Stand up straight, girl.",
            "I am standing up straight.");
        pair("regulus", "vertin",
            "You are smiling. I saw it.",
            "I was not.");
        pair("regulus", "sonetto",
            "Loosen up! Nothing is on fire!",
            "Something is usually on fire.");
        pair("regulus", "sotheby",
            "Give me a discount and I will sing about you.",
            "I will pay you not to.");
        pair("newbabel", "vertin",
            "You look tired, dear. Have you eaten?",
            "...Not since a timeline ago. Thank you for asking.");
        pair("newbabel", "sonetto",
            "Sit with the little ones a while. They calm people down.",
            "...They are warm. Five minutes.");
        pair("matilda", "newbabel",
            "Must there be fur on EVERYTHING?",
            "Yes, dear. It means you've been loved.");
        pair("newbabel", "druvis",
            "Your garden is lovely. The critters nibble it, I'm afraid.",
            "Let them. It grows back.");
        pair("regulus", "newbabel",
            "Can I pet the grumpy one?",
            "Ask HIM, not me. And use your inside voice.");
        pair("newbabel", "lilya",
            "No taking the critters up on that broom again.",
            "It was ONE critter. And it loved it.");
        pair("sotheby", "newbabel",
            "What would you take for the lodge?",
            "Nothing with a heartbeat is for sale, Sotheby.");
    }

    /**
     * For pair("vertin", "sonetto", ...), "vertin" sorts after "sonetto", so the key becomes
     * "sonetto|vertin", the Exchange holds Sonetto's line first and the exchange is marked
     * reversed.
     */
    private static void pair(String a, String b, String aLine, String bLine) {
        boolean aFirst = a.compareTo(b) <= 0;
        String first = aFirst ? a : b;
        String second = aFirst ? b : a;
        String firstLine = aFirst ? aLine : bLine;
        String secondLine = aFirst ? bLine : aLine;
        Exchange ex = new Exchange(firstLine, secondLine);
        // The set compares by identity, so two exchanges with the same text stay apart and only
        // this instance is marked.
        if (!aFirst) REVERSED.add(ex);
        PAIRS.computeIfAbsent(first + "|" + second, k -> new ArrayList<>())
             .add(ex);
    }

    /** All authored exchanges, keyed by canonical pair id ("first|second"). */
    public static Map<String, List<Exchange>> pairs() { return PAIRS; }

    /**
     * Must order ids exactly as pair() does, or lookups miss the stored key.
     */
    private static String keyFor(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }

    /** Server-side per-tick driver for one NPC. */
    public static void tick(Mob npc) {
        CompoundTag t = npc.getPersistentData();
        long now = npc.m_9236_().m_46467_();

        // Delayed replies first — cheap and deterministic.
        if (t.m_128441_(NBT_REPLY_LINE)) {
            // A pending reply uses up the whole tick, so an NPC that is waiting to answer never
            // starts a new exchange on the same tick.
            deliverReply(npc, t, now);
            return;
        }
        // Start attempts are checked only on ticks that are a multiple of CHECK_EVERY, then gated
        // by the one-in-CHANCE_ONE_IN roll.
        if (npc.f_19797_ % CHECK_EVERY != 0) return;
        if (npc.m_217043_().m_188503_(CHANCE_ONE_IN) != 0) return;
        maybeStart(npc, t, now);
    }

    private static void deliverReply(Mob npc, CompoundTag t, long now) {
        long due = t.m_128454_(NBT_REPLY_DUE);
        if (now < due) {
            // A freshly queued reply is never more than REPLY_DELAY ahead; a larger gap means the
            // stored time is from a later clock.
            if (due - now > REPLY_DELAY) { // game time went backwards — drop the stale reply
                t.m_128473_(NBT_REPLY_LINE);
                t.m_128473_(NBT_REPLY_DUE);
            }
            return;
        }
        String line = t.m_128461_(NBT_REPLY_LINE);
        // Both keys are removed before any check, so each queued reply is attempted at most once,
        // even if chat is off or the head claim fails.
        t.m_128473_(NBT_REPLY_LINE);
        t.m_128473_(NBT_REPLY_DUE);
        if (now - due > REPLY_TTL) return;
        if (!IslandControlData.npcChatAllowed(npc.m_9236_())) return;
        if (!NpcEmote.claimHead(npc, 90)) return;
        com.seltevan.mod.network.ModNetwork.sendToTracking(npc,
            new com.seltevan.mod.network.NpcSpeechPacket(npc.m_19879_(), line));
        NpcGestures.trigger(npc, NpcGesture.NOD);
    }

    private static void maybeStart(Mob npc, CompoundTag t, long now) {
        // The cooldown is set on both partners when an exchange starts, so either one being locked
        // blocks a new start here.
        if (t.m_128454_(NBT_BANTER_CD) > now) return;
        if (!IslandControlData.npcChatAllowed(npc.m_9236_())) return;
        String me = ModEvents.publicNpcId(npc);
        if (me == null) return;
        if (npc.m_9236_().m_45930_(npc, WITNESS_RANGE) == null) return; // no player near enough to hear

        // First authored partner in range wins.
        Mob partner = null;
        String partnerId = null;
        List<Exchange> pool = null;
        // The scan stops at the first entity that is a Mob with a different NPC id, an authored
        // pair with this NPC and no active cooldown; later candidates are ignored.
        for (var e : npc.m_9236_().m_45933_(npc, npc.m_20191_().m_82400_(PAIR_RANGE))) {
            if (!(e instanceof Mob other)) continue;
            String id = ModEvents.publicNpcId(other);
            if (id == null || id.equals(me)) continue;
            var found = PAIRS.get(keyFor(me, id));
            if (found == null || found.isEmpty()) continue;
            if (other.getPersistentData().m_128454_(NBT_BANTER_CD) > now) continue;
            partner = other;
            partnerId = id;
            pool = found;
            break;
        }
        if (partner == null) return;

        Exchange ex = pool.get(npc.m_217043_().m_188503_(pool.size()));
        // Only the NPC who speaks the exchange's opening line opens, so both sides never start at once.
        boolean reversed = REVERSED.contains(ex);
        // With me "vertin" and partner "sonetto", me sorts second (true), and a reversed exchange
        // (true) lets Vertin open. Sonetto, sorting first (false), returns on that same exchange.
        // The returning side sets no cooldown, so the other NPC can still pick the exchange on its
        // own check.
        if ((me.compareTo(partnerId) > 0) != reversed) return;
        String opening = reversed ? ex.second() : ex.first();
        String reply = reversed ? ex.first() : ex.second();
        if (!NpcEmote.claimHead(npc, 90)) return;
        // Lock both partners so neither starts another exchange during the cooldown.
        long lockUntil = now + BANTER_COOLDOWN;
        // Both partners get the same lock time, so neither can open with anyone until it passes.
        t.m_128356_(NBT_BANTER_CD, lockUntil);
        partner.getPersistentData().m_128356_(NBT_BANTER_CD, lockUntil);
        com.seltevan.mod.network.ModNetwork.sendToTracking(npc,
            new com.seltevan.mod.network.NpcSpeechPacket(npc.m_19879_(), opening));
        NpcGestures.trigger(npc, NpcGesture.NOD, partner);
        var pt = partner.getPersistentData();
        // The reply is spoken by the partner's own tick() once REPLY_DELAY ticks have passed.
        pt.m_128359_(NBT_REPLY_LINE, reply);
        pt.m_128356_(NBT_REPLY_DUE, now + REPLY_DELAY);
    }
}
