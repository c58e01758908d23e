// Plain stand-in for Minecraft's client: a boss bar as the client shows it.
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(UUID id, Component name, float progress, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay,
                            boolean darkenScreen, boolean playMusic, boolean createWorldFog) {
        // The three flags are ignored here; the game's bar keeps them.
        super(id, name, color, overlay);
        m_142711_(progress);
    }
}
