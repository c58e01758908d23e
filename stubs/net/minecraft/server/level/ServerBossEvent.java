// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar shown to a set of players. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /** The bars that have had players, for the host's boss event packets (weakly held: bars the mod drops are forgotten). */
    private static final Set<ServerBossEvent> SHOWN = Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** Plumbing for the host: the visible bars this player is on, as the boss event packets give them to its client. */
    public static List<BossEvent> shownTo(ServerPlayer player) {
        List<BossEvent> out = new ArrayList<>();
        for (ServerBossEvent e : SHOWN) if (e.visible && e.players.contains(player)) out.add(e);
        return out;
    }

    public void m_6543_(ServerPlayer player) {
        players.add(player);
        SHOWN.add(this);
    }
    public void m_6539_(ServerPlayer player) { players.remove(player); }
    public void m_7706_() { players.clear(); }
    public void m_8321_(boolean visible) { this.visible = visible; }
    public boolean m_8323_() { return visible; }
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }
}
