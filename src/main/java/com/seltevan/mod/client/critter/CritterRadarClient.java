package com.seltevan.mod.client.critter;

import com.seltevan.mod.client.ui.GuiLines;
import com.seltevan.mod.network.CritterRadarPacket;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The critter radar, client side: keeps the last scan result, opens the radar screen, and
 * tracks one chosen critter with a small compass card on the HUD.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CritterRadarClient {

    private CritterRadarClient() {}

    /** Whether the last scan was made from the Overworld. */
    static boolean fromOverworld;

    static List<CritterRadarPacket.Blip> blips = List.of();

    /** When the last scan result arrived. */
    static long sweptAt;

    /**
     * Store a scan result and open the radar screen.
     */
    public static void accept(boolean here, List<CritterRadarPacket.Blip> found) {
        fromOverworld = here;
        // The list is copied so later changes to the caller's list do not reach the radar.
        blips = List.copyOf(found);
        sweptAt = System.currentTimeMillis();
        Minecraft.m_91087_().m_91152_(new CritterRadarScreen());
    }

    /*
     * ---------- Tracking ----------
     */

    /** The one creature being followed, if any. */
    @Nullable
    private static CritterRadarPacket.Blip tracked;

    /** Last known position, refreshed from the entity while it is loaded. */
    private static double tx, ty, tz;

    /** Ticks spent tracking — gives up after {@link #TRACK_LIMIT}. */
    private static int trackTicks;

    /** Ticks left on the "found" flash before tracking stops for good. */
    private static int foundFlash;

    /**
     * 12,000 client ticks is ten minutes at 20 ticks per second.
     */
    private static final int TRACK_LIMIT = 12_000;

    @Nullable
    static CritterRadarPacket.Blip tracked() {
        return tracked;
    }

    /** Start tracking the given blip, or stop with {@code null}. */
    static void track(@Nullable CritterRadarPacket.Blip blip) {
        tracked = blip;
        trackTicks = 0;
        if (blip != null) {
            // Block coordinates are moved to the block centre horizontally; y stays at the block's
            // base.
            tx = blip.x() + 0.5;
            ty = blip.y();
            tz = blip.z() + 0.5;
        }
    }

    static String speciesName(String species) {
        return Component.m_237115_("entity.seltevan." + species).getString();
    }

    static String who(CritterRadarPacket.Blip b) {
        return b.name().isEmpty()
                ? (b.tamed() ? "" : "Wild ") + speciesName(b.species())
                : b.name();
    }

    /** Eight-point bearing for a horizontal offset. */
    static String compass(double dx, double dz) {
        String[] points = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        double deg = Math.toDegrees(Math.atan2(-dx, dz));
        // atan2(-dx, dz) gives 0 for due south (+z) and 90 for west; each 45° step picks the next
        // point. For dx 0, dz -5 the result is 180°, index 4, "N".
        int i = Math.floorMod((int) Math.round(deg / 45.0), 8);
        return points[i];
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || tracked == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        // The flash counts down first; on the tick it hits zero tracking ends, so the final frame
        // of "found" is not followed by a timeout check.
        if (foundFlash > 0 && --foundFlash == 0) {
            tracked = null; // flash over; stop tracking
            return;
        }
        // Repeated because the flash branch above can clear tracked.
        if (tracked == null) {
            return;
        }
        if (++trackTicks > TRACK_LIMIT) {
            tracked = null;
            return;
        }
        // Only an Overworld discovery has a place to point at.
        if (!Level.f_46428_.equals(mc.f_91073_.m_46472_())) {
            return;
        }
        // Every ten ticks, refresh the position from the entity while it is loaded.
        if (trackTicks % 10 == 0) {
            // Stops at the first matching UUID; when the entity is not loaded the last known
            // position is kept.
            for (Entity e : mc.f_91073_.m_104735_()) {
                if (e.m_20148_().equals(tracked.id())) {
                    tx = e.m_20185_();
                    ty = e.m_20186_();
                    tz = e.m_20189_();
                    break;
                }
            }
        }
        // Close enough: start the found flash.
        if (foundFlash == 0 && mc.f_91074_.m_20275_(tx, ty, tz) < 3.0 * 3.0) {
            foundFlash = 40;
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout stops a target from one world showing after joining another.
        tracked = null;
        blips = List.of();
    }

    /*
     * ---------- The overlay: a small compass card near the top of the screen ----------
     */

    public static final IGuiOverlay OVERLAY = CritterRadarClient::render;

    private static void render(Gui gui, GuiGraphics g, float partial, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing to draw without a target or a player, or while the HUD is hidden.
        if (tracked == null || mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        boolean here = mc.f_91073_ != null && Level.f_46428_.equals(mc.f_91073_.m_46472_());
        int pw = 132, ph = 22;
        int x = (w - pw) / 2;
        int y = 30;
        g.m_280509_(x - 1, y - 1, x + pw + 1, y + ph + 1, 0xA0000000);
        g.m_280024_(x, y, x + pw, y + ph, 0xF21C2A21, 0xF2141D17);
        CritterUi.stitch(g, x + 2, y + 2, x + pw - 2, y + ph - 2);

        g.m_280411_(CritterWhistleScreen.faceFor(tracked.species()), x + 5, y + 3, 16, 16, 0, 0, 40, 40, 40, 40);
        String name = mc.f_91062_.m_92834_(who(tracked), 70);
        g.m_280056_(mc.f_91062_, name, x + 25, y + 3, 0xFFEDE5CE, false);

        if (foundFlash > 0) {
            g.m_280056_(mc.f_91062_, "found", x + 25, y + 12, 0xFF8FD26A, false);
            return;
        }
        if (!here) {
            // No bearing outside the Overworld.
            g.m_280056_(mc.f_91062_, "in the Overworld", x + 25, y + 12, 0xFF94A48C, false);
            return;
        }
        double dx = tx - mc.f_91074_.m_20185_();
        double dz = tz - mc.f_91074_.m_20189_();
        // Horizontal distance only; height difference is ignored and the value is truncated, not
        // rounded.
        int dist = (int) Math.sqrt(dx * dx + dz * dz);
        g.m_280056_(mc.f_91062_, String.format(Locale.ROOT, "%dm", dist), x + 25, y + 12, 0xFFD9B66A, false);

        // The needle points where you have to turn: the offset in the player's view frame.
        float yaw = (float) Math.toRadians(mc.f_91074_.m_5675_(partial));
        // Minecraft's facing vector is (-sin yaw, cos yaw), so this projection is the distance
        // ahead.
        double fwd = dx * -Mth.m_14031_(yaw) + dz * Mth.m_14089_(yaw);    // positive = ahead
        double right = dx * -Mth.m_14089_(yaw) + dz * -Mth.m_14031_(yaw); // positive = to your right
        // 0 means straight ahead and positive angles turn clockwise, matching the screen, where up
        // is ahead.
        float ang = (float) Math.atan2(right, fwd);
        float ax = x + pw - 14, ay = y + ph / 2f;
        float sin = Mth.m_14031_(ang), cos = Mth.m_14089_(ang);
        int colour = CritterUi.speciesColour(tracked.species());
        GuiLines.draw(g, false, b -> {
            b.disc(ax, ay, 8.5f, 0xFF0B110D);
            b.arc(ax, ay, 8.5f, 0, 360, 1.0f, 0xFF6E5A2E);
            float tipX = ax + sin * 7f, tipY = ay - cos * 7f;
            // The two base corners sit 4 px behind the centre and 3.5 px either side, forming the
            // arrowhead.
            float lx = ax - sin * 4f - cos * 3.5f, ly = ay + cos * 4f - sin * 3.5f;
            float rx = ax - sin * 4f + cos * 3.5f, ry = ay + cos * 4f + sin * 3.5f;
            b.line(lx, ly, tipX, tipY, 2.0f, colour)
                    .line(rx, ry, tipX, tipY, 2.0f, colour)
                    .line(lx, ly, rx, ry, 1.2f, colour);
        });
    }
}
