package com.seltevan.mod.client.data;

import com.seltevan.mod.client.ui.NpcEmoteTextures;
import com.seltevan.mod.event.NpcEmote;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Client-side emote playback + state.
 *
 * <p>Holds every active emote per entity id. Emotes are short-lived and
 * auto-clear after {@link #DURATION}. The sticker is picked on the client
 * from {@link NpcEmoteTextures} using the NPC, mood and seed.
 */
public final class NpcEmoteClient {
    private NpcEmoteClient() {}

    /** Length of one emote playback in ticks. */
    public static final int DURATION = 70;

    /** An emote in flight on the client. */
    public record Active(NpcEmoteTextures.Sticker sticker, long start) {}

    /**
     * A concurrent map, so get may remove expired entries while show adds others.
     */
    private static final Map<Integer, Active> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Start an emote over the entity. No-op when there is no world, the entity
     * or its NPC id is unknown, or no sticker fits.
     */
    public static void show(int entityId, int moodOrdinal, int seed) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Only entities loaded in the client world can show an emote.
        Entity e = mc.f_91073_.m_6815_(entityId);
        if (e == null) return;
        String npc = NpcEmote.idOf(e);
        if (npc == null) return;
        NpcEmoteTextures.Sticker s = NpcEmoteTextures.pick(
                npc, NpcEmote.Mood.byOrdinalSafe(moodOrdinal), seed);
        if (s == null) return;
        // A new emote on the same entity replaces the old one and restarts its 70-tick timer.
        ACTIVE.put(entityId, new Active(s, mc.f_91073_.m_46467_()));
    }

    /** Lookup the live state for an entity. Auto-clears expired entries. */
    public static Active get(int entityId, long now) {
        Active a = ACTIVE.get(entityId);
        if (a == null) return null;
        // Checked on read only: an emote nobody asks for again stays in the map until clear.
        if (now - a.start() >= DURATION) {
            ACTIVE.remove(entityId);
            return null;
        }
        return a;
    }

    /** True iff no emote is active anywhere. */
    public static boolean isEmpty() { return ACTIVE.isEmpty(); }

    /** Drop every playback. */
    public static void clear() {
        ACTIVE.clear();
    }
}
