package com.seltevan.mod.client.storm;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Distant sky lightning: a brief, bright billboard flash near cloud height 50–150 blocks from the
 * camera, sometimes with a crackle streak across it. Heavier storms flash more often.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StormSkyFlash {

    private StormSkyFlash() {
    }

    private static final RandomSource R = RandomSource.m_216327_();

    /**
     * Initial and reset delay of 200 ticks before the first flash can happen.
     */
    private static int cooldown = 200;
    /**
     * -1 means idle; otherwise ticks since the flash started.
     */
    private static int age = -1;
    private static int length;
    /**
     * Sized 3 to match the maximum pulse count built in start.
     */
    private static final float[] PULSE_AT = new float[3];
    private static final float[] PULSE_STRENGTH = new float[3];
    private static int pulses;
    private static double fx, fy, fz;
    private static float size;
    private static float[] crackle = new float[0];

    /** Whether sky flashes are enabled in the client config. */
    static boolean enabled() {
        return SelteVanClientConfig.STORM_VFX_FLASHES.get()
                && !SelteVanClientConfig.HIDE_STORM_VISUAL_DEBUFFS.get();
    }

    /** Current flash brightness [0..1] at the given partial tick; 0 when idle. */
    public static float brightness(float partial) {
        if (age < 0) {
            return 0f;
        }
        float t = age + partial;
        float b = 0f;
        for (int k = 0; k < pulses; k++) {
            if (t >= PULSE_AT[k]) {
                // Each pulse decays by exp(-0.9 t); after 8 ticks a pulse is at about 0.07 percent
                // of its strength.
                b += PULSE_STRENGTH[k] * (float) Math.exp(-(t - PULSE_AT[k]) * 0.9f);
            }
        }
        // Overlapping pulses can sum past 1, so the total is clamped.
        return Mth.m_14036_(b, 0f, 1f);
    }

    static void tick(Minecraft mc, ClientLevel level, float intensity) {
        // Ageing runs before the enabled check so an active flash still ends after the config is
        // turned off.
        if (age >= 0 && ++age > length) {
            age = -1;
        }
        // Cooldown only counts down while a storm of at least 0.4 intensity is active and no flash
        // is running.
        if (!enabled() || intensity < 0.4f || age >= 0) {
            return;
        }
        if (--cooldown > 0) {
            return;
        }
        // Stronger storms flash more often: base cooldown from 260 ticks at the threshold down to
        // 80 at full intensity, plus up to 119 ticks of jitter.
        cooldown = Math.round(Mth.m_14179_((intensity - 0.4f) / 0.6f, 260f, 80f)) + R.m_188503_(120);
        start(mc, level);
    }

    private static void start(Minecraft mc, ClientLevel level) {
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        float cloud = level.m_104583_().m_108871_();
        float ang = R.m_188501_() * 6.2831855F;
        float d = 50f + R.m_188501_() * 100f;
        fx = cam.f_82479_ + Mth.m_14089_(ang) * d;
        fz = cam.f_82481_ + Mth.m_14031_(ang) * d;
        // Cloud height can be NaN when there are no clouds; then the flash goes 80 blocks above
        // the camera, placed 4 below to 8 above that height.
        fy = (Float.isNaN(cloud) ? cam.f_82480_ + 80 : cloud) - 4 + R.m_188501_() * 12;
        size = 30f + R.m_188501_() * 30f;
        age = 0;
        // 1-3 pulses: the main flash and up to two later re-strikes.
        pulses = 1;
        PULSE_AT[0] = 0;
        PULSE_STRENGTH[0] = 0.6f + R.m_188501_() * 0.4f;
        if (R.m_188501_() < 0.6f) {
            PULSE_AT[pulses] = 2 + R.m_188503_(4);
            PULSE_STRENGTH[pulses++] = 0.4f + R.m_188501_() * 0.5f;
            if (R.m_188501_() < 0.4f) {
                PULSE_AT[pulses] = 7 + R.m_188503_(4);
                PULSE_STRENGTH[pulses++] = 0.3f + R.m_188501_() * 0.4f;
            }
        }
        // The flash lasts 8 ticks past its last pulse start.
        length = (int) PULSE_AT[pulses - 1] + 8;
        // One in three flashes gets a jagged crackle polyline centred roughly on the flash.
        if (R.m_188503_(3) == 0) {
            int n = 6 + R.m_188503_(4);
            crackle = new float[(n + 1) * 3];
            float heading = R.m_188501_() * 6.2831855F;
            // The crackle starts half its nominal length back along the heading so the polyline
            // roughly centres on the flash.
            float x = -Mth.m_14089_(heading) * n * 2.5f;
            float y = 0, z = -Mth.m_14031_(heading) * n * 2.5f;
            for (int k = 0; k <= n; k++) {
                crackle[k * 3] = x;
                crackle[k * 3 + 1] = y;
                crackle[k * 3 + 2] = z;
                float step = 3.5f + R.m_188501_() * 3f;
                float bend = heading + (R.m_188501_() - 0.5f) * 1.4f;
                x += Mth.m_14089_(bend) * step;
                z += Mth.m_14031_(bend) * step;
                y += (R.m_188501_() - 0.5f) * 2.5f;
            }
        } else {
            // Emptying the array is what turns the crackle draw off for this flash.
            crackle = new float[0];
        }
    }

    static void reset() {
        // Cooldown is restored too, so a fresh flash cannot fire right after a reset.
        age = -1;
        cooldown = 200;
    }

    /**
     * Draws the flash after weather: two additive camera-facing discs sampled from the storm
     * sheet, plus the crackle streaks while the flash is bright. Depth test stays on, depth
     * writes are off.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        float partial = event.getPartialTick();
        float flash = brightness(partial);
        if (flash < 0.01f) {
            return;
        }
        // Skip the flash entirely when a shader pack is active.
        if (StormVfx.shaderPackActive()) {
            return;
        }
        Vec3 cam = event.getCamera().m_90583_();
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        float rx = (float) (fx - cam.f_82479_);
        float ry = (float) (fy - cam.f_82480_);
        float rz = (float) (fz - cam.f_82481_);
        RenderSystem.enableBlend();
        // Additive blend: output = SRC_ALPHA * src + 1 * dst.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        // Depth writes are off so the translucent flash does not hide geometry drawn after it.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // Bind the sheet texture with linear filtering and no mipmaps.
        Minecraft.m_91087_().m_91097_().m_118506_(StormVfxSheet.TEXTURE).m_117960_(true, false);
        RenderSystem.setShaderTexture(0, StormVfxSheet.TEXTURE);
        RenderSystem.setShader(GameRenderer::m_172820_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        Quaternionf q = event.getCamera().m_253121_();
        // Wide soft glow plus a smaller, brighter core.
        disc(b, pose, q, rx, ry, rz, size, Math.round(150f * flash));
        disc(b, pose, q, rx, ry, rz, size * 0.4f, Math.round(200f * flash));
        // The disc batch must be uploaded before the shader and format switch for the crackle.
        BufferUploader.m_231202_(b.m_231175_());
        // Crackle streaks: untextured position-colour quads.
        if (crackle.length > 0 && flash > 0.4f) {
            RenderSystem.setShader(GameRenderer::m_172811_);
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            int alpha = Math.round(220f * (flash - 0.4f) / 0.6f);
            // Each step joins point k and point k+1; the loop stops before the last point has no
            // successor.
            for (int k = 0; k + 3 < crackle.length; k += 3) {
                segment(b, pose, rx + crackle[k], ry + crackle[k + 1], rz + crackle[k + 2],
                        rx + crackle[k + 3], ry + crackle[k + 4], rz + crackle[k + 5], 0.3f, alpha);
            }
            BufferUploader.m_231202_(b.m_231175_());
        }
        // Restores the state changed above so later stages render normally.
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void disc(BufferBuilder b, Matrix4f pose, Quaternionf q,
            float x, float y, float z, float s, int alpha) {
        alpha = Mth.m_14045_(alpha, 0, 255);
        // The flash cell of the sheet: a 0.25-square starting at (0.5, 0.25).
        float u0 = 0.5f, u1 = u0 + 0.25f;
        float v0 = 0.25f, v1 = v0 + 0.25f;
        Vector3f[] c = {
                new Vector3f(-1, -1, 0), new Vector3f(-1, 1, 0),
                new Vector3f(1, 1, 0), new Vector3f(1, -1, 0)
        };
        float[][] uv = {{u1, v1}, {u1, v0}, {u0, v0}, {u0, v1}};
        for (int k = 0; k < 4; k++) {
            // Rotate the corner by the camera orientation so the disc faces the camera.
            q.transform(c[k]).mul(s);
            b.m_252986_(pose, x + c[k].x(), y + c[k].y(), z + c[k].z())
                    .m_7421_(uv[k][0], uv[k][1]).m_6122_(190, 208, 255, alpha).m_5752_();
        }
    }

    private static void segment(BufferBuilder b, Matrix4f pose, float x0, float y0, float z0,
            float x1, float y1, float z1, float w, int alpha) {
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float mx = (x0 + x1) * 0.5f, my = (y0 + y1) * 0.5f, mz = (z0 + z1) * 0.5f;
        // Side vector perpendicular to the segment and to the view direction at its midpoint.
        float sx = dy * -mz - dz * -my, sy = dz * -mx - dx * -mz, sz = dx * -my - dy * -mx;
        float l = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
        if (l < 1e-4f) {
            return;
        }
        // Scales the side vector to length w, so the streak is 2w wide.
        sx *= w / l;
        sy *= w / l;
        sz *= w / l;
        b.m_252986_(pose, x0 - sx, y0 - sy, z0 - sz).m_6122_(215, 225, 255, alpha).m_5752_();
        b.m_252986_(pose, x0 + sx, y0 + sy, z0 + sz).m_6122_(215, 225, 255, alpha).m_5752_();
        b.m_252986_(pose, x1 + sx, y1 + sy, z1 + sz).m_6122_(215, 225, 255, alpha).m_5752_();
        b.m_252986_(pose, x1 - sx, y1 - sy, z1 - sz).m_6122_(215, 225, 255, alpha).m_5752_();
    }
}
