/*
 * Holds a client-side table from NPC id strings to an EnumMap of NpcEmote.Mood values, each mapped
 * to an array of face name strings. The static blocks below fill the table through face() when the
 * class loads. After that, facesFor, knows and islanders only read it. A lookup for an NPC or mood
 * with no entry gives null rather than a default face, so callers must handle that case.
 */
package com.seltevan.mod.client.ui;

import com.seltevan.mod.event.NpcEmote;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Client-side book of the floating faces each islander NPC wears, per conversational mood.
 */
public final class NpcPersonality {

    /**
     * Every block refers to faces through these constants rather than literals, so a misspelt face
     * name fails to compile instead of quietly adding a new spelling to the table.
     */
    private static final String CRY = "cry";
    private static final String FLUSHED = "flushed";
    private static final String HEART_EYES = "heart_eyes";
    private static final String HOLDING_BACK_TEARS = "holding_back_tears";
    private static final String INNOCENT = "innocent";
    private static final String KISSING = "kissing";
    private static final String LAUGHING = "laughing";
    private static final String NERD = "nerd";
    private static final String PERSEVERE = "persevere";
    private static final String PLEADING = "pleading";
    private static final String RELIEVED = "relieved";
    private static final String ROFL = "rofl";
    private static final String ROLLING_EYES = "rolling_eyes";
    private static final String SLIGHT_FROWN = "slight_frown";
    private static final String SMILING_HEARTS = "smiling_hearts";
    private static final String SMIRK = "smirk";
    private static final String SOB = "sob";
    private static final String STAR_STRUCK = "star_struck";
    private static final String SUNGLASSES = "sunglasses";
    private static final String SWEARING = "swearing";
    private static final String SWEAT = "sweat";
    private static final String SWEAT_SMILE = "sweat_smile";
    private static final String YUM = "yum";
    private static final String COLD_SWEAT = "cold_sweat";
    private static final String ANGRY = "angry";
    private static final String CONFOUNDED = "confounded";
    private static final String DISAPPOINTED = "disappointed";
    private static final String FEARFUL = "fearful";
    private static final String FROWNING = "frowning";
    private static final String SCREAM = "scream";
    private static final String SKULL = "skull";

    /**
     * All members are static, so the private constructor leaves no way to create an instance.
     */
    private NpcPersonality() {
    }

    /** npc id → mood → floating faces. */
    private static final Map<String, EnumMap<NpcEmote.Mood, String[]>> BOOK = new HashMap<>();

    /**
     * computeIfAbsent creates the NPC's EnumMap on its first call, and later calls for the same
     * NPC add to it. A second call with the same NPC and mood replaces the earlier array. The
     * varargs array is stored as passed, in the given order and with any repeats kept. For
     * example, the first "vertin" call creates the map and the next six add the other moods to it.
     */
    private static void face(String npc, NpcEmote.Mood mood, String... faces) {
        BOOK.computeIfAbsent(npc, k -> new EnumMap<>(NpcEmote.Mood.class)).put(mood, faces);
    }

    /**
     * The floating faces {@code npc} wears for a {@code mood}, or {@code null} if the
     * islander or the mood has no entry.
     */
    public static String[] facesFor(String npc, NpcEmote.Mood mood) {
        // A missing NPC short-circuits to null before any mood lookup. The array returned is the
        // one face() stored, so writing into it changes what every later call sees.
        EnumMap<NpcEmote.Mood, String[]> m = BOOK.get(npc);
        return m == null ? null : m.get(mood);
    }

    /** Does {@code npc} have an entry in this book? */
    public static boolean knows(String npc) {
        // True as soon as any one mood has been recorded for the NPC, so facesFor can still return
        // null for a mood that islander lacks.
        return BOOK.containsKey(npc);
    }

    /** The islanders this book covers (read-only view). */
    public static Set<String> islanders() {
        // The view tracks the HashMap's keys, so its iteration order is unspecified and need not
        // follow the order of the blocks below.
        return Collections.unmodifiableSet(BOOK.keySet());
    }

    // ---- The book. One block per islander. -----

    static {
        // Static initialisers run in textual order, and BOOK is declared above these blocks, so it
        // already exists when face() is first called. Moving the field below them would make these
        // calls fail with a null map.
        face("vertin", NpcEmote.Mood.IDLE, INNOCENT, RELIEVED, ROLLING_EYES);
        face("vertin", NpcEmote.Mood.TALK, SUNGLASSES, SMIRK, INNOCENT);
        face("vertin", NpcEmote.Mood.HURT, COLD_SWEAT, PERSEVERE);
        face("vertin", NpcEmote.Mood.GIFT, SMILING_HEARTS, FLUSHED);
        face("vertin", NpcEmote.Mood.UPSET, SLIGHT_FROWN, DISAPPOINTED);
        face("vertin", NpcEmote.Mood.STORM, FEARFUL, COLD_SWEAT);
        face("vertin", NpcEmote.Mood.COMPANION, RELIEVED, SMILING_HEARTS);
    }

    static {
        face("sonetto", NpcEmote.Mood.IDLE, INNOCENT, RELIEVED);
        face("sonetto", NpcEmote.Mood.TALK, SWEAT_SMILE, INNOCENT);
        face("sonetto", NpcEmote.Mood.HURT, PERSEVERE, COLD_SWEAT);
        face("sonetto", NpcEmote.Mood.GIFT, FLUSHED, HEART_EYES, SMILING_HEARTS);
        face("sonetto", NpcEmote.Mood.UPSET, PLEADING, HOLDING_BACK_TEARS);
        face("sonetto", NpcEmote.Mood.STORM, FEARFUL, PERSEVERE);
        // HEART_EYES is listed twice, so this array has three entries, two of them the same face.
        face("sonetto", NpcEmote.Mood.COMPANION, HEART_EYES, HEART_EYES, FLUSHED);
    }

    static {
        // As in every block here, one islander gets entries for IDLE, TALK, HURT, GIFT, UPSET,
        // STORM and COMPANION. Arrays range from two to three faces.
        face("matilda", NpcEmote.Mood.IDLE, SMIRK, SUNGLASSES, ROLLING_EYES);
        face("matilda", NpcEmote.Mood.TALK, SMIRK, STAR_STRUCK);
        face("matilda", NpcEmote.Mood.HURT, SCREAM, CRY, SOB);
        face("matilda", NpcEmote.Mood.GIFT, STAR_STRUCK, HEART_EYES, SMILING_HEARTS);
        face("matilda", NpcEmote.Mood.UPSET, ANGRY, SWEARING, FROWNING);
        face("matilda", NpcEmote.Mood.STORM, SCREAM, FEARFUL);
        face("matilda", NpcEmote.Mood.COMPANION, SUNGLASSES, SMIRK);
    }

    static {
        face("druvis", NpcEmote.Mood.IDLE, INNOCENT, RELIEVED, SLIGHT_FROWN);
        face("druvis", NpcEmote.Mood.TALK, INNOCENT, SWEAT_SMILE);
        face("druvis", NpcEmote.Mood.HURT, COLD_SWEAT, HOLDING_BACK_TEARS);
        face("druvis", NpcEmote.Mood.GIFT, FLUSHED, SMILING_HEARTS);
        face("druvis", NpcEmote.Mood.UPSET, SLIGHT_FROWN, DISAPPOINTED);
        face("druvis", NpcEmote.Mood.STORM, FEARFUL, CONFOUNDED);
        face("druvis", NpcEmote.Mood.COMPANION, RELIEVED, INNOCENT);
    }

    static {
        // Arrays differ in length between moods, for example three faces for IDLE and two for
        // UPSET, so callers must use each array's own length.
        face("regulus", NpcEmote.Mood.IDLE, ROFL, SMIRK, YUM);
        face("regulus", NpcEmote.Mood.TALK, LAUGHING, ROFL, SUNGLASSES);
        face("regulus", NpcEmote.Mood.HURT, SKULL, SCREAM, CONFOUNDED);
        face("regulus", NpcEmote.Mood.GIFT, STAR_STRUCK, HEART_EYES, LAUGHING);
        face("regulus", NpcEmote.Mood.UPSET, ANGRY, SWEARING);
        face("regulus", NpcEmote.Mood.STORM, SCREAM, SWEAT);
        face("regulus", NpcEmote.Mood.COMPANION, ROFL, LAUGHING);
    }

    static {
        face("lilya", NpcEmote.Mood.IDLE, SUNGLASSES, SMIRK, YUM);
        face("lilya", NpcEmote.Mood.TALK, SMIRK, SUNGLASSES, LAUGHING);
        face("lilya", NpcEmote.Mood.HURT, SKULL, SWEAT, PERSEVERE);
        face("lilya", NpcEmote.Mood.GIFT, FLUSHED, SMILING_HEARTS, SUNGLASSES);
        face("lilya", NpcEmote.Mood.UPSET, SWEARING, ANGRY, ROLLING_EYES);
        face("lilya", NpcEmote.Mood.STORM, SWEAT, CONFOUNDED);
        face("lilya", NpcEmote.Mood.COMPANION, LAUGHING, SMIRK);
    }

    static {
        face("sotheby", NpcEmote.Mood.IDLE, NERD, ROLLING_EYES, SMIRK);
        face("sotheby", NpcEmote.Mood.TALK, NERD, INNOCENT, SUNGLASSES);
        face("sotheby", NpcEmote.Mood.HURT, COLD_SWEAT, DISAPPOINTED);
        face("sotheby", NpcEmote.Mood.GIFT, KISSING, HEART_EYES, SMILING_HEARTS);
        face("sotheby", NpcEmote.Mood.UPSET, SLIGHT_FROWN, DISAPPOINTED, FROWNING);
        face("sotheby", NpcEmote.Mood.STORM, CONFOUNDED, COLD_SWEAT);
        face("sotheby", NpcEmote.Mood.COMPANION, SMIRK, RELIEVED);
    }

    static {
        face("newbabel", NpcEmote.Mood.IDLE, INNOCENT, RELIEVED, SMILING_HEARTS);
        face("newbabel", NpcEmote.Mood.TALK, INNOCENT, SMIRK, HEART_EYES);
        face("newbabel", NpcEmote.Mood.HURT, FEARFUL, COLD_SWEAT, PERSEVERE);
        face("newbabel", NpcEmote.Mood.GIFT, SMILING_HEARTS, FLUSHED, HEART_EYES);
        face("newbabel", NpcEmote.Mood.UPSET, DISAPPOINTED, ROLLING_EYES, SLIGHT_FROWN);
        face("newbabel", NpcEmote.Mood.STORM, FEARFUL, PLEADING);
        // This is the last block, so the table is complete once class loading finishes. A new
        // islander needs its own block of face() calls in this class.
        face("newbabel", NpcEmote.Mood.COMPANION, RELIEVED, SMILING_HEARTS);
    }
}
