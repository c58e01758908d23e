package com.seltevan.mod.event;

import java.util.List;

/**
 * Script-driven subtitles: cues keyed to ticks elapsed since the line started.
 *
 * <p>The active cue at a given elapsed tick is the <b>last</b> one whose
 * {@code [startTick, startTick + holdTicks)} window covers it; a gap leaves no active cue.
 * {@code totalTicks} is the length of the whole line.
 */
public record GraySubtitles(List<Cue> cues, int totalTicks) {

    /** One subtitle shown from {@code startTick} for {@code holdTicks}. */
    public record Cue(int startTick, int holdTicks, String text) {}

    /** A single cue held from tick 0 for {@code totalTicks}. */
    public static GraySubtitles single(String text, int totalTicks) {
        // Here holdTicks equals totalTicks, so the cue covers ticks 0 to totalTicks−1.
        return new GraySubtitles(List.of(new Cue(0, totalTicks, text)), totalTicks);
    }

    /** The cue showing at {@code elapsedTicks}, or null if none covers it. */
    public Cue cueAt(int elapsedTicks) {
        Cue active = null;
        for (Cue c : cues) {
            // The end is exclusive: a cue at 0 holding 75 shows through tick 74 and is gone at 75.
            if (elapsedTicks >= c.startTick() && elapsedTicks < c.startTick() + c.holdTicks()) {
                // No break, so a later overlapping cue takes over; list order decides which cue
                // wins.
                active = c;
            }
        }
        return active;
    }
}
