package com.seltevan.mod.client.handler;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Particle trail from the player toward the Wheel of Karma
 * whenever the player is on the Island dimension and holds the
 * Soul Hourglass in either hand. The trail is a short line of yellow
 * particles sampled from player → wheel position; the closer to the
 * wheel the player gets, the shorter the trail (until it disappears
 * once within 2 blocks).
 */
@Mod.EventBusSubscriber(modid = "seltevan", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HourglassGuideHandler {

    // Wheel of Karma position the trail points at.
    private static final Vec3 WHEEL = new Vec3(35.5, 173.5, 70.5);

    // Particle marker — 1 yellow particle per 1.5 blocks of distance.
    private static final DustParticleOptions YELLOW =
            new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.15f), 1.2f);

    /**
     * Points are placed every 1.5 blocks along the line; e.g. a wheel 30 blocks away gives 30 /
     * 1.5 = 20 particles.
     */
    private static final double SPACING = 1.5;
    /**
     * Caps the trail at 48 points, so it never reaches past 72 blocks (48 × 1.5) however far away
     * the wheel is.
     */
    private static final int MAX_POINTS = 48;
    private static int timer = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire at START and END; without this check the timer would advance twice per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;

        // Only spawn the trail every 4 ticks.
        if (++timer < 4) return;
        // The timer resets only after the null checks pass, so it never counts while no player or
        // level exists.
        timer = 0;

        // Only show in Island dimension while the player holds the hourglass.
        if (!player.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        if (!holdsHourglass(player)) return;

        // Starts 0.6 blocks above the feet so the trail does not run along the ground.
        Vec3 start = player.m_20182_().m_82520_(0, 0.6, 0);
        Vec3 delta = WHEEL.m_82546_(start);
        double dist = delta.m_82553_();
        if (dist < 2.0) return; // close enough — no guide needed

        Vec3 step = delta.m_82541_().m_82490_(SPACING);
        // Truncates toward zero; e.g. dist 4.4 gives 2 points, and the 2-block cutoff above keeps
        // this at 1 or more.
        int points = (int) Math.min(dist / SPACING, MAX_POINTS);
        // Starts at i = 1 so no particle is spawned at the start point itself.
        for (int i = 1; i <= points; i++) {
            Vec3 pt = start.m_82549_(step.m_82490_(i));
            mc.f_91073_.m_7106_(YELLOW, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, 0, 0);
        }
    }

    /**
     * Checks main hand first, then offhand; either one is enough.
     */
    private static boolean holdsHourglass(LocalPlayer p) {
        return p.m_21205_().m_150930_(ModItems.SOUL_HOURGLASS.get())
                || p.m_21206_().m_150930_(ModItems.SOUL_HOURGLASS.get());
    }
}
