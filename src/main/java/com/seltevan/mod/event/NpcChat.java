package com.seltevan.mod.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The NPC "Talk" conversation — a short prompt → pick exchange. Each session takes a random
 * 2–3 ordinary topics, or a rare 10–15-round sitting, drawn from the NPC's {@link NpcChatTopics}
 * pool (4 options per topic). A special topic counts double toward the bond. Plain server-side
 * state keyed by player; the data is built in {@link NpcChatTopics}.
 */
public final class NpcChat {

    private NpcChat() {}

    /** Number of reply options per topic. An ordinary sitting pulls 2–3 topics; the rare sitting 10–15. */
    public static final int OPTIONS = 4;
    public static final int ROUNDS_MIN = 2;
    public static final int ROUNDS_MAX = 3;
    public static final int LONG_ROUNDS_MIN = 10;
    public static final int LONG_ROUNDS_MAX = 15;
    /** Percent chance a sitting is the rare long one. */
    public static final int LONG_CHANCE_PERCENT = 5;

    /** How much a special topic counts toward the bond vs an ordinary one. */
    public static final int SPECIAL_MULTIPLIER = 2;

    /** One reply: its label, the bond it shifts, and the NPC's in-character line. */
    public record Option(String text, int delta, String reply) {}

    /** A conversation topic — an NPC line plus its reply options; {@code special} counts double. */
    public record Topic(String prompt, List<Option> options, boolean special) {}

    /** A live chat: the npc, its drawn round list, the current round, and the running score. */
    public static final class Session {
        public final String npc;
        private final List<Topic> topics;
        private int round;
        private int score;
        private long touchedAt;

        private Session(String npc, List<Topic> topics, long now) {
            this.npc = npc;
            this.topics = topics;
            this.touchedAt = now;
        }

        public Topic current() { return round < topics.size() ? topics.get(round) : null; }
        public int roundNumber() { return round + 1; }
        public int totalRounds() { return topics.size(); }
        public int score() { return score; }
        public boolean finished() { return round >= topics.size(); }
    }

    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    /** Idle window (~5 min) before a session is dropped. */
    private static final long IDLE_TIMEOUT_TICKS = 6000L;

    /** Begins a sitting — almost always a short one, with a rare long 10–15-round variant — and stores it. */
    public static Session start(ServerPlayer p, String npc) {
        // Seeded from the player's own random source, so one draw fixes the shuffles, the
        // long-sitting roll and the round count for this session.
        Random rng = new Random(p.m_217043_().m_188505_());
        List<Topic> ordinary = new ArrayList<>(NpcChatTopics.ordinary(npc));
        List<Topic> specials = new ArrayList<>(NpcChatTopics.specials(npc));
        Collections.shuffle(ordinary, rng);
        Collections.shuffle(specials, rng);

        // With LONG_CHANCE_PERCENT at 5, values 0–4 of 0–99 give a long sitting, so 5 in 100.
        boolean longSitting = rng.nextInt(100) < LONG_CHANCE_PERCENT;
        // Inclusive ranges: a short sitting is 2 + nextInt(2), giving 2 or 3; a long one is 10 +
        // nextInt(6), giving 10 to 15.
        int wanted = longSitting
                ? LONG_ROUNDS_MIN + rng.nextInt(LONG_ROUNDS_MAX - LONG_ROUNDS_MIN + 1)
                : ROUNDS_MIN + rng.nextInt(ROUNDS_MAX - ROUNDS_MIN + 1);

        // A normal chat pulls short: 2–3 ordinary topics. A rare long chat puts the specials
        // up top so they make the cut ahead of ordinary topics.
        List<Topic> pool = new ArrayList<>(ordinary);
        // Specials are only ever added to a long sitting; a short one draws ordinary topics alone.
        if (longSitting) pool.addAll(0, specials);
        // Capped at the pool size, so an NPC with few topics gets fewer rounds, and an empty pool
        // gives a session already finished.
        int rounds = Math.min(wanted, pool.size());
        // Copied out of the subList so the session's list stays separate from the shuffled pool.
        List<Topic> picked = new ArrayList<>(pool.subList(0, rounds));
        // Without this shuffle, the specials placed at the front would always come first in a long
        // sitting.
        if (longSitting) Collections.shuffle(picked, rng); // vary a long sitting's flow

        Session s = new Session(npc, picked, p.m_9236_().m_46467_());
        // Replaces any earlier session for this player, so starting again discards the old round
        // and score.
        ACTIVE.put(p.m_20148_(), s);
        return s;
    }

    /** The player's active session, or {@code null} if none or it has sat idle past the timeout. */
    public static Session get(ServerPlayer p) {
        Session s = ACTIVE.get(p.m_20148_());
        if (s == null) return null;
        // Game time can move backwards, for example after a time command, so a negative age is
        // treated as stale along with one past the timeout.
        long age = p.m_9236_().m_46467_() - s.touchedAt;
        if (age < 0 || age > IDLE_TIMEOUT_TICKS) {
            ACTIVE.remove(p.m_20148_());
            return null;
        }
        return s;
    }

    /** Drops the player's active session. */
    public static void end(ServerPlayer p) {
        ACTIVE.remove(p.m_20148_());
    }

    /** Drops a session by player id. */
    public static void end(UUID id) {
        ACTIVE.remove(id);
    }

    /**
     * Records the player's answer to the current round: shifts the score, refreshes the idle
     * timer, and advances. {@code delta} shifts the {@link AffinityData} bond; a special
     * topic counts {@link #SPECIAL_MULTIPLIER}× toward it. Returns the chosen
     * option (for its reply line) or {@code null}.
     */
    public static Option answer(ServerPlayer p, int index) {
        Session s = get(p);
        // Stale, absent or finished sessions accept no answer and leave the bond untouched.
        if (s == null || s.finished()) return null;
        Topic t = s.current();
        // An out-of-range option index is refused before anything changes, so the round does not
        // advance.
        if (t == null || index < 0 || index >= t.options().size()) return null;
        Option chosen = t.options().get(index);
        // The score takes the raw delta, unweighted, and only decides which closing line is shown.
        s.score += chosen.delta();
        s.round++;
        s.touchedAt = p.m_9236_().m_46467_();
        // The talk amount scales the bond change; zero or less earns nothing.
        if (chosen.delta() != 0) {
            int weight = t.special() ? SPECIAL_MULTIPLIER : 1;
            // A talk amount below zero is clamped to 0, so it earns nothing. Example: delta 2 on a
            // special topic with talk amount 3 adds 2 × 2 × 3 = 12.
            AffinityData.add(p, s.npc, chosen.delta() * weight * Math.max(0, AffinityData.talkAmount()));
        }
        return chosen;
    }

    /** The in-character closing line for a finished session, scaled to how the chat went. */
    public static String closing(String npc, int score) {
        // Only the sign of the score matters: above 0 is positive, below 0 negative, and exactly 0
        // neutral.
        if (score > 0) return positiveClose(npc);
        if (score < 0) return negativeClose(npc);
        return neutralClose(npc);
    }

    private static String positiveClose(String npc) {
        return switch (npc) {
            case "vertin" -> "That was a good hour. I don't say that often.";
            case "sonetto" -> "Thank you — really. I feel steadier than I did.";
            case "matilda" -> "Well. You're better company than the average visitor.";
            case "druvis" -> "Stay as long as you like. The garden doesn't mind you.";
            case "regulus" -> "You're FUN. Do you know how rare that is around here?";
            default -> "That was a good conversation.";
        };
    }

    private static String neutralClose(String npc) {
        return switch (npc) {
            case "vertin" -> "Hm. We'll pick this up another hour.";
            case "sonetto" -> "Thank you for stopping. I should get back to it.";
            case "matilda" -> "Mm. Come back when you've thought about it.";
            case "druvis" -> "The roots keep growing either way. Come again.";
            case "regulus" -> "Not bad. Not memorable. Work on it.";
            default -> "Until next time.";
        };
    }

    private static String negativeClose(String npc) {
        return switch (npc) {
            case "vertin" -> "...Let's leave it there. Time is patient. I'm working on it.";
            case "sonetto" -> "I see. I'll... go and practise, I think.";
            case "matilda" -> "Right. I have work. You have a door.";
            case "druvis" -> "Mm. Sit with it a while. The garden will still be here.";
            case "regulus" -> "You know what? Go and talk to the apple. It listens better.";
            default -> "...Let's stop there.";
        };
    }

    /** An NPC's ordinary topic pool. */
    public static List<Topic> topicsFor(String npc) {
        // Returns the ordinary pool only; specials are never included here.
        return NpcChatTopics.ordinary(npc);
    }
}
