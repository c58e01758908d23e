package com.seltevan.mod.event;

import java.util.Locale;

/** Every distinct NPC gesture animation — the gestures {@link NpcGestures} holds and broadcasts.
 *  Order is the wire ordinal, so append only. */
public enum NpcGesture {
    /** A wave. */
    WAVE(45, false),
    /** Crying — the hurt pose. */
    CRY(70, false),
    /** A cheer — the gift reaction. */
    CHEER(55, false),
    /** A stretch — the idle gesture. */
    STRETCH(80, false),
    /** Settle to sitting — held until {@link #STAND}. */
    SIT(24, true),
    /** Rise back to standing (one-shot). */
    STAND(20, false),
    /** A nod. */
    NOD(30, false),
    /** A side-to-side head shake — the upset gesture. */
    SHAKE(34, false),
    /** A facepalm. */
    FACEPALM(55, false),
    /** Pointing. */
    POINT(45, false);

    /** Length of the gesture, in ticks. */
    public final int ticks;
    /** True if this sets a posture that is held until released. */
    public final boolean holds;

    /**
     * ticks is the pause length for one-shot gestures; when holds is true, the pause length comes
     * from NpcGestures instead.
     */
    NpcGesture(int ticks, boolean holds) {
        this.ticks = ticks;
        this.holds = holds;
    }

    public static NpcGesture byOrdinal(int i) {
        NpcGesture[] all = values();
        // Out-of-range ordinals, such as unknown wire values, map to null rather than throwing.
        return i >= 0 && i < all.length ? all[i] : null;
    }

    /** The lowercase name of the gesture. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The gesture that reads the given mood — or {@code null} for moods with no gesture. */
    public static NpcGesture forMood(NpcEmote.Mood mood) {
        if (mood == NpcEmote.Mood.GIFT) return CHEER;
        if (mood == NpcEmote.Mood.HURT) return CRY;
        if (mood == NpcEmote.Mood.UPSET) return SHAKE;
        if (mood == NpcEmote.Mood.COMPANION) return NOD;
        if (mood == NpcEmote.Mood.IDLE) return STRETCH;
        // TALK and STORM have no gesture and return null.
        return null;
    }
}
