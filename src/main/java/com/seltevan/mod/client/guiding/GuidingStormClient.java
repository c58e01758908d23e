package com.seltevan.mod.client.guiding;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.seltevan.mod.entity.GuidingCreationEntity;
import com.seltevan.mod.guiding.GuidingParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * A client-side ink storm: while a surfaced Guiding creation is near the
 * player, the sky darkens into black rain.
 *  - the vanilla rain level is raised to at least the storm strength and
 *    restored once the storm is gone;
 *  - ink splats and a few ink drops appear on the ground around the player,
 *    with an occasional soft rain sound;
 *  - black rain streaks are drawn after the weather stage.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GuidingStormClient {

    private GuidingStormClient() {}

    private static final double RANGE = 192.0;
    private static final float EASE = 60.0f;
    private static final int RAIN_RADIUS = 14;     // blocks around the camera that get streaks
    private static final float RAIN_DENSITY = 0.4F; // share of columns that carry a streak at full strength

    /** Whether the storm is currently active. */
    public static boolean hidesVanillaRain() {
        return strength > 0.0F;
    }

    /** Black-rain strength: 0 clear sky .. 1 thick ink. Eases in and out over
     *  {@link #EASE} ticks. */
    private static float strength;
    private static float strengthO;
    private static boolean herNear;
    private static int ticks;
    /** Whether the level's rain level is being overridden, so it is restored once. */
    private static boolean holding;

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private static float strength(float pt) {
        return Mth.m_14179_(pt, strengthO, strength);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Without a level or player everything resets, including holding, so no rain level is
        // restored into a world that is gone.
        if (level == null || mc.f_91074_ == null) { strengthO = strength = 0.0f; herNear = false; holding = false; return; }
        // While paused the storm holds as it is.
        if (mc.m_91104_()) return;

        // The storm follows a living, surfaced creation within RANGE; checked every 10 ticks.
        if (++ticks % 10 == 0) {
            // The search box is the player's bounding box grown by RANGE on every side, so it is a
            // cube, not a sphere.
            herNear = !level.m_6443_(GuidingCreationEntity.class,
                    mc.f_91074_.m_20191_().m_82400_(RANGE),
                    e -> e.m_6084_() && GuidingArrivalClient.sinkDepth(e, 0f) <= 0f).isEmpty();
        }
        strengthO = strength;
        // Moves 1/60 per tick toward full or clear, so a full fade in or out takes 60 ticks.
        strength = Mth.m_14036_(strength + (herNear ? 1.0f : -1.0f) / EASE, 0.0f, 1.0f);

        // Hold the rain level up while the storm lasts, and hand it back to the
        // world's own weather once when it ends.
        float vanilla = level.m_6106_().m_6533_() ? 1.0F : 0.0F;
        if (strength > 0.0f) {
            holding = true;
            // Never lowers rain that the world is already showing.
            level.m_46734_(Math.max(vanilla, strength));
            splashesAndSound(mc, level);
        } else if (holding) {
            // Runs only once, on the tick strength first reaches zero.
            level.m_46734_(vanilla);
            holding = false;
        }
    }

    // Entering a new world/server must not inherit a stale storm.
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        strength = strengthO = 0.0f;
        herNear = false;
        holding = false;
    }

    /** Ground effects around the player: ink splats where the storm lands,
     *  occasional ink drops bouncing off them, and a rare soft rain sound. */
    private static void splashesAndSound(Minecraft mc, ClientLevel level) {
        Vec3 at = mc.f_91074_.m_20182_();
        // Up to four splashes a tick, scaled by the storm strength.
        int splashes = Math.round(4 * strength);
        for (int i = 0; i < splashes; i++) {
            double x = at.f_82479_ + (RANDOM.m_188500_() - 0.5) * 2 * RAIN_RADIUS;
            double z = at.f_82481_ + (RANDOM.m_188500_() - 0.5) * 2 * RAIN_RADIUS;
            if (Mth.m_211589_(x - at.f_82479_, z - at.f_82481_) < 4) continue; // not right beside the player
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z));
            if (y > at.f_82480_ + 24) continue; // skip surfaces far above the player
            level.m_7106_(GuidingParticles.INK_SPLAT.get(), x, y + 0.01, z, 0, 0, 0);
            // One splash in three throws up an ink drop.
            if (RANDOM.m_188503_(3) == 0) {
                level.m_7106_(GuidingParticles.INK.get(), x, y + 0.1, z,
                        (RANDOM.m_188500_() - 0.5) * 0.06, 0.12 + RANDOM.m_188500_() * 0.08,
                        (RANDOM.m_188500_() - 0.5) * 0.06);
            }
        }
        // Rare soft rain sound, quieter and lower than vanilla rain.
        if (ticks % 4 == 0 && RANDOM.m_188501_() < strength) {
            double x = at.f_82479_ + (RANDOM.m_188500_() - 0.5) * 16;
            double z = at.f_82481_ + (RANDOM.m_188500_() - 0.5) * 16;
            level.m_7785_(x, at.f_82480_, z, SoundEvents.f_12541_, SoundSource.WEATHER,
                    0.25F * strength, 0.55F, false);
        }
    }

    /** Draws the black rain after the weather stage while the storm is active. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        float str = strength(event.getPartialTick());
        if (str <= 0.0F) return;
        blackRain(event, str);
    }

    /** Dark, camera-facing rain streaks in a share of the columns around the
     *  camera, falling from above the camera down to the ground and fading
     *  toward the edge of the radius. */
    private static void blackRain(RenderLevelStageEvent event, float str) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        Vec3 cam = event.getCamera().m_90583_();
        // Wrapped at 24000 so the float keeps precision over long worlds; streak positions can
        // jump once at the wrap.
        float time = level.m_46467_() % 24000L + event.getPartialTick();
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        int cx = Mth.m_14107_(cam.f_82479_);
        int cz = Mth.m_14107_(cam.f_82481_);
        float density = RAIN_DENSITY * str;
        int streaks = 0;
        for (int dx = -RAIN_RADIUS; dx <= RAIN_RADIUS; dx++) {
            for (int dz = -RAIN_RADIUS; dz <= RAIN_RADIUS; dz++) {
                int d2 = dx * dx + dz * dz;
                if (d2 > RAIN_RADIUS * RAIN_RADIUS) continue;
                int x = cx + dx;
                int z = cz + dz;
                // Per-column gate from a stable hash, so columns don't flicker.
                if (hash(x, z, 1) > density) continue;
                double bottom = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                double top = cam.f_82480_ + 24.0;
                if (bottom >= top) continue; // ground reaches above the streak top
                // Dividing by radius + 1 keeps edge columns slightly visible instead of exactly
                // zero.
                float fadeOut = 1.0F - (float) Math.sqrt(d2) / (RAIN_RADIUS + 1);
                int alpha = Math.round(170 * str * fadeOut);
                // Streaks too faint to see are skipped.
                if (alpha <= 2) continue;
                double span = top - bottom;
                // Jittered position inside the column.
                double px = x + 0.2 + 0.6 * hash(x, z, 2);
                double pz = z + 0.2 + 0.6 * hash(x, z, 3);
                double rx = px - cam.f_82479_;
                double rz = pz - cam.f_82481_;
                // Skip streaks right at the camera.
                if (rx * rx + rz * rz < 1.0D) continue;
                // Guards against dividing by zero, though nearby streaks are already skipped
                // above.
                double len = Math.max(0.01D, Math.sqrt(rx * rx + rz * rz));
                // Unit vector perpendicular to the camera direction, scaled to half the streak
                // width, so each streak faces the camera.
                double wx = -rz / len * 0.035D;
                double wz = rx / len * 0.035D;
                // Two short streaks per column, each falling at its own speed.
                for (int k = 0; k < 2; k++) {
                    double speed = 0.8D + 0.3D * hash(x, z, 4 + k);
                    // Wraps the fall inside the column's span, each streak offset by its own hash
                    // phase.
                    double y = top - ((time * speed + hash(x, z, 6 + k) * span) % span);
                    // Streaks are up to 1.6 blocks long and clipped at the ground.
                    double y0 = Math.max(bottom, y - 1.6D);
                    if (y <= y0) continue;
                    float ry0 = (float) (y0 - cam.f_82480_);
                    float ry1 = (float) (y - cam.f_82480_);
                    b.m_252986_(pose, (float) (rx - wx), ry0, (float) (rz - wz)).m_6122_(8, 8, 10, alpha).m_5752_();
                    b.m_252986_(pose, (float) (rx + wx), ry0, (float) (rz + wz)).m_6122_(8, 8, 10, alpha).m_5752_();
                    b.m_252986_(pose, (float) (rx + wx), ry1, (float) (rz + wz)).m_6122_(8, 8, 10, alpha).m_5752_();
                    b.m_252986_(pose, (float) (rx - wx), ry1, (float) (rz - wz)).m_6122_(8, 8, 10, alpha).m_5752_();
                    streaks++;
                }
            }
        }
        // The buffer is always ended; with no streaks it is released instead of drawn.
        BufferBuilder.RenderedBuffer mesh = b.m_231175_();
        if (streaks > 0) BufferUploader.m_231202_(mesh);
        else mesh.m_231200_();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        // Restores the state changed above; cull and depth writes go back on.
        RenderSystem.disableBlend();
    }

    /** A cheap, stable 0..1 hash of a column (and a salt). */
    private static float hash(int x, int z, int salt) {
        // Large odd multipliers spread neighbouring columns and salts apart; the long math may
        // overflow, which only mixes bits further.
        long h = (long) x * 374761393L + (long) z * 668265263L + salt * 1442695040888963407L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        h ^= h >>> 16;
        // Keeps the low 24 bits and divides by 2^24, so the result is in 0 to just under 1.
        return (h & 0xFFFFFFL) / (float) 0x1000000;
    }
}
