// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a mob's goals as the game does (the mob calls {@link #m_25373_} and {@link #m_186081_} each server tick):
 * goals that can no longer continue stop; an idle goal starts when it can be used and every flag it needs is free
 * or held by a goal of a larger priority number (which then stops); running goals tick.
 */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locked = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { goals.add(new Entry(priority, goal)); }

    /** The game's full selector tick. */
    public void m_25373_() {
        for (Entry e : goals) if (e.running && !e.goal.m_8045_()) e.stop();
        locked.values().removeIf(e -> !e.running);
        for (Entry e : goals) {
            if (e.running || !free(e) || !e.goal.m_8036_()) continue;
            for (Goal.Flag f : e.goal.m_7684_()) {
                Entry held = locked.put(f, e);
                if (held != null) held.stop();
            }
            e.running = true;
            e.goal.m_8056_();
        }
        m_186081_(true);
    }

    /** Ticks the running goals: all of them, or only those that want every tick. */
    public void m_186081_(boolean all) {
        for (Entry e : goals) if (e.running && (all || e.goal.m_183429_())) e.goal.m_8037_();
    }

    private boolean free(Entry e) {
        for (Goal.Flag f : e.goal.m_7684_()) {
            Entry held = locked.get(f);
            if (held != null && (!held.goal.m_6767_() || held.priority <= e.priority)) return false;
        }
        return true;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        void stop() {
            if (!running) return;
            running = false;
            goal.m_8041_();
        }
    }
}
