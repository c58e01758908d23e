// Plain stand-in for Minecraft's client: the boss bar overlay with its live bars by id; draws their names.
package net.minecraft.client.gui.components;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.BossEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class BossHealthOverlay {
    /** Named "events" as in the game, for the mod's accessor mixin. */
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    /** Draws each bar from the top down, as the game does: Forge's BossEventProgress first (a listener may cancel the
     *  vanilla bar and set the room it takes), else the bar's name centred above it. */
    public void m_280652_(GuiGraphics g) {
        Minecraft mc = Minecraft.m_91087_();
        int width = g.m_280182_(), y = 12;
        for (LerpingBossEvent e : events.values()) {
            int x = width / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress ev = new CustomizeGuiOverlayEvent.BossEventProgress(mc.m_91268_(), g, 0f, e, x, y,
                    10 + mc.f_91062_.f_92710_);
            // Only the name is drawn here; the game also draws the bar itself when the event is
            // not cancelled.
            if (!MinecraftForge.EVENT_BUS.post(ev)) g.m_280430_(mc.f_91062_, e.m_18861_(), width / 2 - mc.f_91062_.m_92852_(e.m_18861_()) / 2, y - 9, 0xFFFFFF);
            y += ev.getIncrement();
            if (y >= mc.m_91268_().m_85446_() / 3) break;
        }
    }

    /** Plumbing for the host: the boss event packets, so the bars shown are these (added, their name and progress updated, the rest removed). */
    public void show(List<BossEvent> bars) {
        Set<UUID> ids = new HashSet<>();
        for (BossEvent b : bars) {
            ids.add(b.m_18860_());
            LerpingBossEvent e = events.computeIfAbsent(b.m_18860_(), id -> new LerpingBossEvent(id, b.m_18861_(), b.m_142717_(),
                    b.m_18862_(), b.m_18863_(), false, false, false));
            e.m_6456_(b.m_18861_());
            e.m_142711_(b.m_142717_());
        }
        events.keySet().retainAll(ids);
    }
}
