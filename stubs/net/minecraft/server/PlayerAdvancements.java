// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** One player's advancement progress. */
public class PlayerAdvancements {
    /**
     * Kept only in memory; the game's also saves it.
     */
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

    private final ServerPlayer player;

    /** Plumbing: the progress of this player. */
    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement.m_138327_(), k -> new AdvancementProgress(advancement));
    }

    public boolean m_135988_(Advancement advancement, String criterion) {
        return m_135996_(advancement).m_8196_(criterion);
    }
}
