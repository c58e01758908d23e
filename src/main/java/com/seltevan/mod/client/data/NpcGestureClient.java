package com.seltevan.mod.client.data;

import com.seltevan.mod.event.NpcGesture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * <b>Client-side gesture playback state.</b> Records, per entity id, which
 * gesture is active and since what world tick, so renderers can ask how far
 * through it is via {@link #progress(int, float)}.
 *
 * <p>One slot per entity — a new {@link #start(int, NpcGesture)} for the same
 * entity overwrites the old one. {@link #progress(int,float)} clears non-holding
 * gestures lazily on access once they finish.
 */
public final class NpcGestureClient {
    private NpcGestureClient() {}

    /** One in-flight gesture: the gesture and the world tick it began at. */
    public record Playing(NpcGesture gesture, long startedAt) {}

    /** Current gesture per entity id. */
    private static final Map<Integer, Playing> ACTIVE = new HashMap<>();

    /** Begin (or restart) {@code gesture} on the entity {@code entityId}. */
    public static void start(int entityId, NpcGesture gesture) {
        Minecraft mc = Minecraft.m_91087_();
        // A null gesture is ignored rather than clearing the current one.
        if (mc.f_91073_ == null || gesture == null) return;
        ACTIVE.put(entityId, new Playing(gesture, mc.f_91073_.m_46467_()));
    }

    /** Drop every playback. */
    public static void clear() {
        ACTIVE.clear();
    }

    /**
     * Return the live gesture playback for {@code entityId}, or {@code null} if
     * none.
     */
    public static Playing playing(int entityId) {
        // Returns early while the map is empty, before any lookup.
        if (ACTIVE.isEmpty()) return null;
        return ACTIVE.get(entityId);
    }

    /**
     * Phase progress for the active gesture on {@code entityId}, as a value in
     * {@code [0, 1]} where {@code 0} is gesture start and {@code 1} is gesture
     * end. Returns {@code -1} when no gesture is playing, when there is no
     * world, or when the active gesture is a one-shot that has elapsed (the
     * entry is cleared as a side-effect in those last cases).
     *
     * <p>The fractional part of {@code ageInTicks} is added to the elapsed
     * world ticks so frames within the same tick advance smoothly.
     */
    public static float progress(int entityId, float ageInTicks) {
        Playing p = playing(entityId);
        if (p == null) return -1f;
        Minecraft mc = Minecraft.m_91087_();
        // Without a world there is no clock to measure against, so the entry is dropped.
        if (mc.f_91073_ == null) { ACTIVE.remove(entityId); return -1f; }
        // Sub-tick fraction from ageInTicks.
        float partial = ageInTicks - (float) Math.floor(ageInTicks);
        float elapsed = (mc.f_91073_.m_46467_() - p.startedAt()) + partial;
        // A gesture with 0 or negative ticks is treated as 1 tick long, so there is no division by
        // zero.
        float t = elapsed / Math.max(1, p.gesture().ticks);
        // Negative progress means the start lies ahead of the world clock, as after a world
        // change, so the entry is stale.
        if (t < 0) {
            ACTIVE.remove(entityId);
            return -1f;
        }
        if (t >= 1f) {
            if (!p.gesture().holds) {
                // One-shot finished: drop it.
                ACTIVE.remove(entityId);
                return -1f;
            }
            // Holding gesture: stay frozen at the final pose — DO NOT remove.
            return 1f;
        }
        return t;
    }
}
