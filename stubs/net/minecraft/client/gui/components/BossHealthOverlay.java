// Plain stand-in for Minecraft's client: the boss bar overlay with its live bars by id.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BossHealthOverlay {
    /** Named "events" as in the game, for the mod's accessor mixin. */
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
}
