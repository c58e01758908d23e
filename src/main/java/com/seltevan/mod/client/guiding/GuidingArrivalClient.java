package com.seltevan.mod.client.guiding;

import com.seltevan.mod.entity.GuidingCreationEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client half of the arrival scene: a 200-tick camera reel made of handcrafted marker shots.
 *
 * <p>While {@link #playing()} is true the view rides a marker entity, movement and interaction input
 * are swallowed, the HUD and hand are hidden, and only the {@code seltevan:guiding_arrival} overlay
 * paints: two letterbox bars opening to a 2.39:1 frame, then a centred title that holds and fades.
 * The class also tracks how deep a creation entity is sunk below the ground while it rises.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GuidingArrivalClient {

    private GuidingArrivalClient() {}

    public static final ResourceLocation OVERLAY =
            new ResourceLocation("seltevan", "guiding_arrival");

    /** Full sink depth; the title's full-alpha hold and the bars' open/close ramp, in ticks. */
    private static final float SINK = 80f, TITLE_HOLD = 8f, BARS = 8f;

    /** Camera shots: start tick, origin at shot start and at shot end, and look-at point, each as (right, up, ahead). */
    private static final double[][] SHOTS = {
            // tick, start x/y/z,   end x/y/z,         look x/y/z
            {0,   -55, 38, -75,  -50, 36, -68,         0, 10, 0},
            {24,  -24,  3, -42,  -22,  3, -37,         0, 30, -6},
            {48,   46,  3, -20,   42,  3, -17,        22,  4, -4},
            {72,    6,  2, -34,    5,  2, -29,         0, 48, -4},
            {96,   18, 22,-115,   16, 22,-104,         0, 42,  0},
            {120,  0,  4,  34,    0,  4,  33,         0, 50,  0},
    };

    /** Entities currently rising out of the ground, by entity id, to the client tick their rise started. */
    private static final Map<Integer, Long> RISING = new HashMap<>();
    /**
     * Advances only on unpaused client ticks and is never reset, so rise start ticks stay
     * comparable.
     */
    private static long clientTicks;

    /** How far an entity is sunk: the full depth while underground, easing back to zero over a 120-tick rise. */
    public static float sinkDepth(Entity her, float partialTick) {
        Long started = RISING.get(her.m_19879_());
        if (started == null) {
            return her instanceof GuidingCreationEntity c && c.isUnderground() ? SINK : 0f;
        }
        // 60 ticks into a rise gives a = 0.5, smoothstep 0.5, and a depth of 40.
        float a = (clientTicks - started + partialTick) / 120f;
        if (a >= 1f) return 0f;                  // rise complete
        if (a <= 0f) return SINK;
        float e = a * a * (3f - 2f * a);         // smoothstep out of the ground
        return (1f - e) * SINK;
    }

    private static boolean playing;
    private static int tick, shot = -1;
    private static Vec3 base = Vec3.f_82478_;
    private static float herYaw;
    private static Marker camera;
    private static CameraType savedCameraType;

    public static boolean playing() {
        return playing;
    }

    /** Marks the entity as rising and, unless the reel is already running, starts it anchored at pos facing yaw. */
    public static void start(int entityId, BlockPos pos, float yaw) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a world or player nothing is recorded and no reel starts.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Recorded before the playing check, so a second entity still rises while the first reel
        // keeps its anchor and yaw.
        RISING.put(entityId, clientTicks);
        if (playing) return;

        playing = true;
        tick = 0;
        shot = -1;
        base = Vec3.m_82539_(pos);
        herYaw = yaw;

        camera = new Marker(EntityType.f_147036_, mc.f_91073_);
        savedCameraType = mc.f_91066_.m_92176_();
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // The marker is posed before becoming the camera entity, so the first frame already uses
        // shot 0.
        placeCamera();
        mc.m_91118_(camera);

        mc.f_91073_.m_7785_(base.f_82479_, base.f_82480_, base.f_82481_, SoundEvents.f_215781_,
                SoundSource.HOSTILE, 6f, 0.5f, false);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Paused: neither the reel nor the rise clock advances.
        if (mc.m_91104_()) return;

        // The rise clock outlives the reel: prune finished entries here.
        clientTicks++;
        // Entries are kept 40 ticks past the 120-tick rise. After that, sinkDepth falls back to
        // the entity's own underground flag.
        if (!RISING.isEmpty()) RISING.values().removeIf(start -> clientTicks - start > 160L);

        if (!playing) return;
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stop();                              // disconnected mid-scene: restore the camera
            return;
        }

        // The reel shows ticks 0 to 199 and ends on the 200th advance.
        if (++tick >= 200) {
            stop();
            return;
        }

        placeCamera();
        // Camera type and camera entity are reasserted every tick in case anything else changed
        // them mid-scene.
        if (mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        }
        if (mc.m_91288_() != camera) {
            mc.m_91118_(camera);
        }
    }

    private static void stop() {
        Minecraft mc = Minecraft.m_91087_();
        playing = false;
        tick = 0;
        shot = -1;
        if (mc.f_91074_ != null) {
            mc.m_91118_(mc.f_91074_);
        }
        if (savedCameraType != null) {
            mc.f_91066_.m_92157_(savedCameraType);
        }
        savedCameraType = null;
        camera = null;
    }

    /** Logging out mid-scene or mid-rise: end the reel and forget all rises. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        if (playing) stop();
        RISING.clear();
    }

    private static void placeCamera() {
        int i = 0;
        while (i + 1 < SHOTS.length && tick >= SHOTS[i + 1][0]) i++;
        boolean cut = i != shot;             // a new shot is a hard cut
        shot = i;

        double[] shotData = SHOTS[i];
        double span = (i + 1 < SHOTS.length ? SHOTS[i + 1][0] : 200.0) - shotData[0];
        double a = Mth.m_14008_((tick - shotData[0]) / span, 0, 1);

        Vec3 origin = world(Mth.m_14139_(a, shotData[1], shotData[4]),
                Mth.m_14139_(a, shotData[2], shotData[5]), Mth.m_14139_(a, shotData[3], shotData[6]));
        Vec3 look = world(shotData[7], shotData[8], shotData[9]);

        Vec3 d = look.m_82546_(origin);
        // 57.295776 converts radians to degrees. Yaw is atan2(-dx, dz), and pitch is positive when
        // looking down.
        float yaw = (float) (Mth.m_14136_(-d.f_82479_, d.f_82481_) * 57.295776f);
        float pitch = (float) (-Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.295776f);
        // Keep the last pose as the interpolation start; on a cut, snap it too so nothing blends across.
        camera.m_146867_();
        camera.m_146884_(origin);
        camera.m_146922_(yaw);
        camera.m_146926_(pitch);
        if (cut) camera.m_146867_();
    }

    /** (right, height, ahead-of-her) → world, anchored on her spawn pose. */
    private static Vec3 world(double right, double up, double ahead) {
        // At yaw 0, "ahead" is +z and "right" is +x; yaw turns both together.
        double rad = herYaw * (float) (Math.PI / 180);
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        double rx = Math.cos(rad), rz = Math.sin(rad);
        return new Vec3(base.f_82479_ + rx * right + fx * ahead, base.f_82480_ + up, base.f_82481_ + rz * right + fz * ahead);
    }

    /** Zero all movement input while the reel plays. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!playing) return;
        Input input = event.getInput();
        input.f_108567_ = 0f;
        input.f_108566_ = 0f;
        input.f_108571_ = false;
        input.f_108570_ = false;
        input.f_108569_ = false;
        input.f_108568_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
    }

    /** Swallow attack/use/pick key presses while the reel plays. */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!playing) return;
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    /** Only the arrival overlay may paint while the reel plays; the rest of the HUD hides. */
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        if (playing && !event.getOverlay().id().equals(OVERLAY)) {
            event.setCanceled(true);
        }
    }

    /** No hand while the reel plays. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (playing) {
            event.setCanceled(true);
        }
    }

    /** Handheld shake on the camera, scaled by the screen-effect option. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!playing) return;
        float t = tick + (float) event.getPartialTick();
        // A screen-effect option of 0 gives zero amplitude and the early return below.
        float amp = shake(t) * Minecraft.m_91087_().f_91066_.m_231924_().m_231551_().floatValue();
        if (amp <= 0f) return;
        event.setYaw(event.getYaw() + amp * wobble(t, 0f));
        event.setPitch(event.getPitch() + amp * wobble(t, 11f));
        event.setRoll(event.getRoll() + amp * 0.6f * wobble(t, 23f));
    }

    /** A ramp that builds until tick 120, plus a 6-tick kick at the start of every shot. */
    private static float shake(float t) {
        float flinch = 0f;
        for (double[] shotData : SHOTS) {
            float age = t - (float) shotData[0];
            // Each shot start adds a kick that falls linearly from 1 to 0 over 6 ticks.
            if (age >= 0 && age < 6) flinch = Math.max(flinch, 1f - age / 6f);
        }
        // From tick 120 the ramp stops and only the shot kicks remain, up to 4°.
        if (t >= 120f) return 4f * flinch;
        float ramp = 0.3f + 1.9f * (float) Math.pow(t / 120f, 1.5);   // 0.3° → 2.2°
        return ramp + 1.5f * flinch;
    }

    /** Two overlapping sines per axis — a handheld wobble. */
    private static float wobble(float t, float seed) {
        // Weights 0.6 and 0.4 keep each axis within ±1 before amplitude scaling.
        return 0.6f * Mth.m_14031_(t * 1.9f + seed) + 0.4f * Mth.m_14031_(t * 3.7f + seed * 1.7f);
    }

    public static void renderOverlay(ForgeGui gui, GuiGraphics graphics,
            float partialTick, int width, int height) {
        if (!playing) return;
        float t = tick + partialTick;

        // Letterbox bars to a 2.39:1 frame, opening over the first ticks and closing over the last.
        float barOpen = Math.min(Mth.m_14036_(t / BARS, 0, 1),
                Mth.m_14036_((200f - t) / BARS, 0, 1));
        // On 1920×1080 each bar is (1080 - 1920 / 2.39) / 2, about 138 pixels. Screens already
        // wider than 2.39:1 get no bars.
        int bar = Math.round(Math.max(0, (height - width / 2.39f) / 2f) * barOpen);
        if (bar > 0) {
            graphics.m_280509_(0, 0, width, bar, 0xFF000000);
            graphics.m_280509_(0, height - bar, width, height, 0xFF000000);
        }

        // From tick 120 the title shows at full alpha, holds, then fades out.
        if (t < 120f) return;
        float o = t - 120f;
        float fade = 72f;
        // Full for 8 ticks, then linear over 72, reaching zero exactly at tick 200 as the reel
        // ends.
        float alpha = o < TITLE_HOLD ? 1f : 1f - (o - TITLE_HOLD) / fade;
        int ai = Math.round(Mth.m_14036_(alpha, 0, 1) * 255);
        if (ai < 8) return;

        // One screen-centred title, scaled up to at most 4x and 80% of the screen width.
        Font font = Minecraft.m_91087_().f_91062_;
        Component title = Component.m_237115_("title.seltevan.guiding_ones_creation");
        int textWidth = font.m_92852_(title);
        // max(1, …) avoids dividing by zero on an empty title. A width of 400 with text 150 wide
        // gives a scale of about 2.13.
        float ts = Math.min(4f, width * 0.80f / Math.max(1, textWidth));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(width / 2f, height / 2f, 0);
        graphics.m_280168_().m_85841_(ts, ts, 1f);
        // Alpha goes into the top byte of the ARGB colour. The text is centred on the translated
        // origin.
        graphics.m_280614_(font, title, -textWidth / 2, -font.f_92710_ / 2, (ai << 24) | 0xFFFFFF, false);
        graphics.m_280168_().m_85849_();
    }
}
