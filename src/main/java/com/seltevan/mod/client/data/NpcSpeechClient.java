package com.seltevan.mod.client.data;

import com.seltevan.mod.client.ui.VintageUi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-side speech lines over NPC heads: per entity id, the line, the world tick it was shown
 * at and the speaker's accent colour. A line lasts {@link #LIFETIME} ticks; a new line for the
 * same entity replaces the old one. Written by {@code NpcSpeechPacket}.
 */
public final class NpcSpeechClient {
    private NpcSpeechClient() {}

    /** How long a line stays up, in ticks; the renderer fades it over the last stretch. */
    public static final long LIFETIME = 90L;

    /** One line in flight. */
    public record Active(String line, long start, int accent) {}

    private static final Map<Integer, Active> ACTIVE = new ConcurrentHashMap<>();

    /** Show {@code line} over the entity with network id {@code entityId}. */
    public static void show(int entityId, String line) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || line == null || line.isEmpty()) return;
        // Used when the entity is not loaded on the client or its type has no registry key.
        int accent = VintageUi.accentFor("");
        Entity e = mc.f_91073_.m_6815_(entityId);
        if (e != null) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (key != null) accent = VintageUi.accentFor(key.m_135815_());
        }
        // The start is the world's game time, so get must be called with the same clock.
        ACTIVE.put(entityId, new Active(line, mc.f_91073_.m_46467_(), accent));
    }

    /** The live line for {@code entityId} at world tick {@code now}, or null; expired lines are dropped. */
    public static Active get(int entityId, long now) {
        Active a = ACTIVE.get(entityId);
        if (a == null) return null;
        // A start ahead of the clock (a world change) is stale too.
        if (now - a.start() >= LIFETIME || now < a.start()) {
            // Expired lines only leave the map here or in clear. isEmpty can therefore still be
            // false while every line has timed out.
            ACTIVE.remove(entityId);
            return null;
        }
        return a;
    }

    public static boolean isEmpty() {
        return ACTIVE.isEmpty();
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
