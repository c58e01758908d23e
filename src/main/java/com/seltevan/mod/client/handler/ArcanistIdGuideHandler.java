/*
 * Every fourth client tick, while the player holds the Arcanist ID in either hand and
 * ArcanistClientData.auraUnlocked is false, this finds the nearest SonettoEntity and spawns a
 * dotted line of white dust particles toward it. The static timer gates the work. The entity
 * search and the distance loop pick the target. The spacing and the point cap decide how the line
 * is laid out.
 */
package com.seltevan.mod.client.handler;

import com.seltevan.mod.client.data.ArcanistClientData;
import com.seltevan.mod.entity.SonettoEntity;
import com.seltevan.mod.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Draws a white particle line from the player to the nearest Sonetto entity
 * when the Arcanist ID is in hand and the aura has not been
 * unlocked yet (auraUnlocked == false).
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public class ArcanistIdGuideHandler {

    private static final DustParticleOptions WHITE =
            new DustParticleOptions(new Vector3f(1f, 1f, 1f), 1.0f);

    /**
     * The player's bounding box is grown by this amount on every axis, so the search area is a
     * box, not a sphere.
     */
    private static final double SEEK    = 40.0;
    private static final double SPACING = 1.2;
    private static final int    MAX_POINTS = 40;
    /**
     * Kept across ticks, and only counts ticks where both a player and a level exist.
     */
    private static int timer = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;

        // The rest runs on every fourth tick: the counter returns at 1, 2 and 3, then reaches 4
        // and resets.
        if (++timer < 4) return;
        timer = 0;

        if (ArcanistClientData.auraUnlocked) return;
        if (!holdsArcanistId(player)) return;

        // Find nearest SonettoEntity within generous range
        AABB box = player.m_20191_().m_82400_(SEEK);
        SonettoEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (SonettoEntity s : mc.f_91073_.m_45976_(SonettoEntity.class, box)) {
            // Only the ordering matters here, so whatever distance measure this returns is enough
            // to pick the closest candidate.
            double d = s.m_20280_(player);
            if (d < best) { best = d; nearest = s; }
        }
        if (nearest == null) return;

        Vec3 start = player.m_20182_().m_82520_(0, 0.6, 0);
        // The line ends 0.6 times nearest.m_20206_() above the target's position, while the player
        // end is a fixed 0.6 up.
        Vec3 end   = nearest.m_20182_().m_82520_(0, nearest.m_20206_() * 0.6, 0);
        Vec3 diff  = end.m_82546_(start);
        double len = diff.m_82553_();
        // No line is drawn when the two anchor points are less than 2 blocks apart.
        if (len < 2.0) return;

        Vec3 step = diff.m_82541_().m_82490_(SPACING);
        // The cast truncates the count. For example, len 10 gives 8 points from 1.2 to 9.6 blocks.
        // len 60 gives 50, which is capped to 40, so the line stops 48 blocks out.
        int points = (int) Math.min(len / SPACING, MAX_POINTS);
        // The loop starts at 1, so no particle is placed on the player's own anchor.
        for (int i = 1; i <= points; i++) {
            Vec3 p = start.m_82549_(step.m_82490_(i));
            mc.f_91073_.m_7106_(WHITE, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0);
        }
    }

    private static boolean holdsArcanistId(LocalPlayer player) {
        return player.m_21205_().m_150930_(ModItems.ARCANIST_ID.get())
            || player.m_21206_().m_150930_(ModItems.ARCANIST_ID.get());
    }
}
