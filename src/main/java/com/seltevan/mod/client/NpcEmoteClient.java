/*
 * Tracks which NPC emote sticker each entity is showing. show resolves the entity, its NPC id and
 * a sticker for the mood and seed, then records it with the world time; get hands it back until
 * DURATION passes, removing expired entries as they are read.
 */
package com.seltevan.mod.client;

import com.seltevan.mod.event.NpcEmote;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Active NPC emote stickers, keyed by entity id. */
public final class NpcEmoteClient {

    public static final int DURATION = 70;

    private NpcEmoteClient() {}

    public record Active(NpcEmoteTextures.Sticker sticker, long start) {}

    /**
     * A new show for the same entity replaces its sticker and restarts its timer.
     */
    private static final Map<Integer, Active> ACTIVE = new ConcurrentHashMap<>();

    public static void show(int entityId, int moodOrdinal, int seed) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Entity e = mc.f_91073_.m_6815_(entityId);
        if (e == null) return;
        String npc = NpcEmote.idOf(e);
        if (npc == null) return; // not an emoting NPC
        NpcEmoteTextures.Sticker s =
                NpcEmoteTextures.pick(npc, NpcEmote.Mood.byOrdinalSafe(moodOrdinal), seed);
        if (s == null) return; // no sticker for this mood
        ACTIVE.put(entityId, new Active(s, mc.f_91073_.m_46467_()));
    }

    public static Active get(int entityId, long now) {
        Active a = ACTIVE.get(entityId);
        if (a == null) return null;
        // Started at 1000, an entry is dropped when get is asked at 1070 or later.
        if (now - a.start() >= DURATION) { ACTIVE.remove(entityId); return null; }
        return a;
    }

    public static boolean isEmpty() { return ACTIVE.isEmpty(); }

    public static void clear() { ACTIVE.clear(); }
}
