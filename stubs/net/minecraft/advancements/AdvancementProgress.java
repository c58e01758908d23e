// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of an advancement are done. */
public class AdvancementProgress {
    private final List<List<String>> requirements;
    private final Set<String> done = new LinkedHashSet<>();

    /** Plumbing: fresh progress for an advancement. */
    public AdvancementProgress(Advancement advancement) {
        this.requirements = advancement.requirements();
    }

    public boolean m_8193_() {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) {
            boolean any = false;
            for (String c : group) if (done.contains(c)) { any = true; break; }
            if (!any) return false;
        }
        return true;
    }

    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>();
        for (List<String> group : requirements) for (String c : group) if (!done.contains(c) && !out.contains(c)) out.add(c);
        return out;
    }

    /** Marks the criterion done; false if it was done already or is not one of this advancement's. */
    public boolean m_8196_(String criterion) {
        for (List<String> group : requirements) if (group.contains(criterion)) return done.add(criterion);
        return false;
    }
}
