package com.seltevan.mod.client.sound;

import com.seltevan.mod.entity.BroomJetEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ensures every nearby, ridden {@link BroomJetEntity} has its engine sound
 * instances playing — the engine body and the afterburner. Scans entities at
 * a fixed interval and keeps a client-side set of which brooms already have
 * instances. Each {@link BroomEngineSound} follows its broom and stops itself
 * once the broom is gone or unridden, so this only starts instances for
 * newly-arrived or newly-mounted brooms and never double-stacks them.
 *
 * <p>Client-only.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BroomSoundHandler {

    private BroomSoundHandler() {}

    /** Scan radius around the player. */
    private static final double RANGE = 64.0;
    /** Re-scan interval in ticks. */
    private static final int SCAN_INTERVAL = 10;

    /** Entity IDs we've already started engine instances for. */
    private static final Set<Integer> voiced = new HashSet<>();
    /** Engine body instance started for each voiced broom ID. */
    private static final Map<Integer, SoundInstance> engines = new HashMap<>();
    /**
     * Counts ticks since the last scan; a scan runs every SCAN_INTERVAL ticks (twice a second).
     */
    private static int counter = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // Entity IDs are only meaningful within one world, so the set is emptied when the
            // world is gone.
            voiced.clear();
            engines.clear();
            return;
        }

        counter++;
        if (counter < SCAN_INTERVAL) return;
        counter = 0;

        // Forget brooms that despawned / were ridden off so the set doesn't leak.
        voiced.removeIf(id -> {
            Entity e = mc.f_91073_.m_6815_(id);
            boolean stale = !(e instanceof BroomJetEntity b) || b.m_213877_()
                    || b.m_6688_() == null
                    || !mc.m_91106_().m_120403_(engines.get(id));
            if (stale) engines.remove(id);
            return stale;
        });

        var area = mc.f_91074_.m_20191_().m_82400_(RANGE);
        for (BroomJetEntity broom : mc.f_91073_.m_45976_(BroomJetEntity.class, area)) {
            // Unridden brooms get no engine sound.
            if (broom.m_6688_() == null) continue;
            // add() returns false for a known ID, which is what prevents stacking a second pair of
            // instances.
            if (!voiced.add(broom.m_19879_())) continue; // already has its instances

            // Two independent instances: the engine body and the afterburner.
            BroomEngineSound body = new BroomEngineSound(broom, false);
            engines.put(broom.m_19879_(), body);
            mc.m_91106_().m_120367_(body);
            mc.m_91106_().m_120367_(new BroomEngineSound(broom, true));
        }
    }
}
