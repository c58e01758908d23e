package com.seltevan.mod.client.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side sightings: the ids ("seltevan:vertin") of this mod's creatures the local player
 * has been near, found by the same kind of proximity scan the server's bestiary runs. Lets the
 * Tome show a creature as discovered before the server's next bestiary sync arrives.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BestiaryTracker {
    private BestiaryTracker() {}

    /** Scan once every two seconds. */
    private static final int SCAN_TICKS = 40;
    /** Sighting range in blocks, as on the server. */
    private static final double SEEN_RADIUS = 20.0;

    /** Entity ids discovered this session. */
    public static final Set<String> DISCOVERED = ConcurrentHashMap.newKeySet();

    private static int ticks = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the scan runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer self = mc.f_91074_;
        // Leaving the world forgets the session's sightings.
        if (mc.f_91073_ == null || self == null) {
            // Cleared on every tick spent outside a world, so sightings never carry from one world
            // to the next.
            DISCOVERED.clear();
            return;
        }
        // 40 ticks between scans, about every two seconds at 20 ticks a second.
        if (++ticks % SCAN_TICKS != 0) return;
        // The inflated box is a cube; the predicate below trims it to a 20-block sphere.
        AABB box = self.m_20191_().m_82400_(SEEN_RADIUS);
        for (LivingEntity e : mc.f_91073_.m_6443_(LivingEntity.class, box,
                le -> le != self && le.m_20280_(self) <= SEEN_RADIUS * SEEN_RADIUS)) {
            ResourceLocation key = EntityType.m_20613_(e.m_6095_());
            // Only this mod's namespace is kept, so vanilla creatures never enter the set.
            if (key != null && "seltevan".equals(key.m_135827_())) DISCOVERED.add(key.toString());
        }
    }
}
