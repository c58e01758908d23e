// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

/** Keeps the goals an entity adds, with their priorities; runs none of them by itself. */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) { goals.add(new Entry(priority, goal)); }

    private record Entry(int priority, Goal goal) {
    }
}
