package com.seltevan.mod.client.storm;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side storm visuals. Eases the storm intensity toward the server's target, drives
 * the wind and cloud drift, ticks the particle spawner and sky flashes, and adjusts fog,
 * fog colour, camera angles and FOV. Every step respects the quality settings.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StormVfx {

    private StormVfx() {}

    /** Intensity threshold at which {@link #phase()} reaches 2. */
    public static final float DISTORTION = 0.25F;
    /** Intensity threshold at which {@link #phase()} reaches 3. */
    public static final float THE_STORM = 0.65F;

    /** Per-tick step: a full 0->1 fade takes 250 ticks. */
    private static final float EASE = 0.004F;

    // Intensity eases toward the server's target.
    private static float target;
    private static float intensity, intensityO;
    // Eases to 1 in the overworld or the island dimension, to 0 elsewhere.
    private static float sky, skyO;
    private static int serverPhase; // phase as the server reported it

    // Mode from the previous server update; entering mode 2 at a low level triggers a surge.
    private static int lastMode = 0;
    /** Set on entry into mode 2; consumed by {@link #takeSurge()}. */
    private static boolean surgePending;
    /** Free-running tick clock; the wind current reads its sine off this. */
    private static int ticks;

    private static ClientLevel lastLevel;

    // The wind: a slowly wandering heading over a layered sine, in world units per tick.
    private static float windX, windZ;

    // Cloud-layer animation offset in world units.
    private static double cloudX, cloudXO, cloudZ, cloudZO;

    /** Cached shader-pack detection. */
    private static boolean shaderPack;
    private static int shaderCheckedAt = -1000;

    /** Idle streak while invisible; sticky purge fires once it passes ~10s. */
    private static int quiet;

    /**
     * Server pushes mode, target intensity and phase.
     */
    public static void accept(int mode, float level, int phase) {
        target = Mth.m_14036_(level, 0F, 1F);
        serverPhase = phase;
        // The level is checked before clamping, so only a low raw value on a fresh entry into mode
        // 2 arms the surge.
        if (mode == 2 && lastMode != 2 && level <= 0.30F) {
            // Only an entry into mode 2 at a low level triggers a surge.
            surgePending = true;
        }
        // Keeping the last mode means a repeated mode 2 update does not arm another surge.
        lastMode = mode;
    }

    /** 0-1 overall strength, for mixing other effects. */
    public static float intensity() {
        // The sky factor fades the storm out outside the overworld and island dimension without
        // changing the target.
        return intensity * sky;
    }

    /** Partial-tick smoothed strength, for the draw path. */
    public static float intensity(float partial) {
        // Both factors are interpolated by the partial tick before they are multiplied, so
        // rendering stays smooth between ticks.
        return Mth.m_14179_(partial, intensityO, intensity) * Mth.m_14179_(partial, skyO, sky);
    }

    /**
     * Storm phase 0-3, read off the gated intensity.
     */
    public static int phase() {
        float i = intensity();
        // The bounds match DISTORTION and THE_STORM.
        if (i < 0.01F) return 0;
        if (i < 0.25F) return 1;
        if (i < 0.65F) return 2;
        return 3;
    }

    /** Phase as the server reported it. */
    public static int serverPhase() {
        return serverPhase;
    }

    /** Animation clock in seconds, wrapped so it stays exact in a float for a long session. */
    public static float time(float partial) {
        // Wrapping every 72000 ticks, one hour, keeps the float precise, but the phase jumps once
        // at each wrap.
        return (ticks % 72000 + partial) / 20F;
    }

    /** The wind right now, in world units per tick. */
    public static float windX() {
        return windX;
    }

    public static float windZ() {
        return windZ;
    }

    /** Cloud-layer animation offset in world units, partial-tick smoothed for the renderer. */
    public static double cloudOffsetX(float partial) {
        return Mth.m_14139_(partial, cloudXO, cloudX);
    }

    public static double cloudOffsetZ(float partial) {
        return Mth.m_14139_(partial, cloudZO, cloudZ);
    }

    // --- quality gates ---

    public static SelteVanClientConfig.StormVfxQuality quality() {
        return SelteVanClientConfig.STORM_VFX_QUALITY.get();
    }

    /** True when the storm is visible and the config does not ask for vanilla rain. */
    public static boolean hidesVanillaRain() {
        return intensity() > 0.02F && !SelteVanClientConfig.STORM_VANILLA_RAIN.get();
    }

    // --- climate gates ---

    /**
     * True in the overworld or the island dimension.
     */
    static boolean inStormSky(Level level) {
        // A null level always counts as outside the storm sky.
        return level != null && (Level.f_46428_.equals(level.m_46472_())
                || DimensionPortalBlock.ISLAND_DIM.equals(level.m_46472_()));
    }

    /** True in the overworld only. */
    static boolean dissolvesHere(Level level) {
        return level != null && Level.f_46428_.equals(level.m_46472_());
    }

    /**
     * Debris lift 0-1: zero outside the overworld, otherwise a smooth ease with intensity.
     */
    public static float debrisLift(Level level) {
        // Lift is 0 below 0.05 intensity and 1 above 0.4.
        return dissolvesHere(level) ? smooth(0.05F, 0.4F, intensity()) : 0F;
    }

    /** Consume the surge edge: one-shot flag, set by {@link #accept} on entry into mode 2. */
    static boolean takeSurge() {
        boolean s = surgePending;
        surgePending = false;
        return s;
    }

    /** True while an Iris or OptiFine shader pack is live. */
    public static boolean shaderPackActive() {
        // Re-check at most every 40 ticks.
        if (ticks - shaderCheckedAt < 40 && ticks >= shaderCheckedAt) return shaderPack;
        shaderCheckedAt = ticks;
        boolean on = false;
        // Iris first (API), then OptiFine, both looked up reflectively.
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            // A failed reflective call or cast leaves on false, and the OptiFine lookup runs next.
            on = (Boolean) api.getMethod("isShaderPackInUse").invoke(instance);
        } catch (Throwable ignored) {
            // not installed / API moved: fall through to Optifine
        }
        if (!on) {
            try {
                Class<?> config = Class.forName("net.optifine.Config");
                on = (Boolean) config.getMethod("isShaders").invoke(null);
            } catch (Throwable ignored) {
                // not installed either way
            }
        }
        shaderPack = on;
        return on;
    }

    // --- drive the ease and the idle purge ---

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) {
            // Out of a world, all state resets, including spawner slots and flashes.
            reset();
            return;
        }

        // Compared by identity, so any new level object, even for the same dimension, drops the
        // spawner slots.
        if (level != lastLevel) {
            lastLevel = level;
            StormVfxSpawner.forgetAll(); // slots from the old world are already dead there
        }

        // Paused: freeze everything, including the idle streak.
        if (mc.m_91104_()) return;

        ticks++;

        // Ease the intensity toward its target and the sky factor in or out.
        intensityO = intensity;
        // The step is capped at EASE per tick, so a jump in target still fades over up to 250
        // ticks.
        intensity += Mth.m_14036_(target - intensity, -EASE, EASE);
        skyO = sky;
        // A step of 0.05 fades the sky factor fully in or out over 20 ticks.
        sky = Mth.m_14036_(sky + (inStormSky(level) ? 0.05F : -0.05F), 0F, 1F);

        // Wind: a heading that wanders over minutes, and a strength on its own slow swell.
        float i = intensity();
        float t = ticks / 20F;
        float heading = t * 0.03F
                + Mth.m_14031_(t * 0.11F) * 1.2F
                + Mth.m_14031_(t * 0.037F + 1F) * 2.0F;
        // Strength swings between 0.022 and 0.032 times intensity, so the wind is still at zero
        // intensity.
        float strength = (0.012F + 0.020F * (0.5F + 0.5F * Mth.m_14031_(t * 0.23F))) * i;
        windX = Mth.m_14089_(heading) * strength;
        windZ = Mth.m_14031_(heading) * strength;

        // Cloud drift, scaled by intensity.
        cloudXO = cloudX;
        cloudZO = cloudZ;
        float k = smooth(0.10F, 0.80F, i);
        cloudX -= 0.030F * k * (1.7F + 0.9F * Mth.m_14031_(t * 0.05F));
        // The Z drift scales linearly with intensity while the X drift uses the smoothstep factor
        // k.
        cloudZ += i * (0.020F * Mth.m_14031_(t * 0.031F + 1.1F) + 0.012F);

        StormVfxSpawner.tick(mc, level, i);
        StormSkyFlash.tick(mc, level, i);

        // Sticky purge after a long quiet streak; any visible intensity resets the streak.
        if (i < 0.005F) {
            // More than 200 quiet ticks, about 10 seconds, purge the spawner once; the count then
            // starts over.
            if (++quiet > 200) {
                quiet = 0;
                StormVfxSpawner.forgetAll();
            }
        } else {
            quiet = 0;
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    private static void reset() {
        intensityO = intensity = target = 0F;
        skyO = sky = 0F;
        serverPhase = lastMode = 0;
        surgePending = false;
        lastLevel = null;
        windX = windZ = 0F;
        StormVfxSpawner.forgetAll();
        StormSkyFlash.reset();
    }

    // --- render hijacks ---

    /**
     * Pulls the fog in with the storm intensity, in open air only.
     */
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float i = intensity((float) event.getPartialTick());
        // Near zero intensity the fog is left as vanilla set it.
        if (i < 0.01F) return;

        // Skip inside fluids and under blindness or darkness.
        if (event.getType() != FogType.NONE) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && (mc.f_91074_.m_21023_(MobEffects.f_19610_)
                || mc.f_91074_.m_21023_(MobEffects.f_216964_))) return;

        // Low quality caps the pull at half, and others at 90%.
        float k = smooth(0F, 1F, i) * (quality() == SelteVanClientConfig.StormVfxQuality.LOW ? 0.50F : 0.90F);
        float near = event.getNearPlaneDistance();
        float far = event.getFarPlaneDistance();
        if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
            // Terrain fog: pull near toward 8 and far toward 54 blocks.
            event.setNearPlaneDistance(Mth.m_14179_(k, near, Math.min(near, 8F)));
            // Math.min means fog that is already closer than 8 or 54 blocks is never pushed out.
            event.setFarPlaneDistance(Mth.m_14179_(k, far, Math.min(far, 54F)));
        } else {
            // Sky fog pulls in only partway.
            event.setFarPlaneDistance(Mth.m_14179_(k * 0.55F, far, far * 0.45F));
        }

        // The modified distances replace vanilla's.
        event.setCanceled(true);
    }

    /**
     * Desaturates the fog colour and blends it toward a drifting storm tone, plus sky flashes.
     */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float partial = (float) event.getPartialTick();
        float i = intensity(partial);
        if (i < 0.005F) return;

        float r = event.getRed();
        float g = event.getGreen();
        float b = event.getBlue();

        // Desaturate toward the luminance.
        float luma = r * 0.299F + g * 0.587F + b * 0.114F;
        float d = 0.65F * smooth(0F, 1F, i);
        r = Mth.m_14179_(d, r, luma); g = Mth.m_14179_(d, g, luma); b = Mth.m_14179_(d, b, luma);

        // Slow colour drift that grows once the intensity passes 0.25.
        float t = time(partial);
        float unstable = Mth.m_14036_((i - 0.25F) / 0.4F, 0F, 1F);
        float drift = (Mth.m_14031_(t * 0.07F) + Mth.m_14031_(t * 0.113F + 1.7F)) * 0.5F * unstable;

        float storm = smooth(0.55F, 1F, i);
        float toneR = Mth.m_14179_(storm, 0.8F, 0.86F) + 0.10F * drift;
        float toneG = Mth.m_14179_(storm, 0.93F, 1.00F) - 0.02F * drift;
        float toneB = Mth.m_14179_(storm, 1.0F, 0.90F) - 0.12F * drift;

        // Scale the tone to the fog's luminance, darkened with intensity.
        float tl = toneR * 0.299F + toneG * 0.587F + toneB * 0.114F;
        // Dividing by the tone's own luminance makes the tinted colour match the fog's brightness,
        // dimmed by up to 28% at full intensity.
        float bright = luma * (1F - 0.28F * i) / tl;
        float m = 0.60F * smooth(0F, 1F, i);
        r = Mth.m_14179_(m, r, toneR * bright); g = Mth.m_14179_(m, g, toneG * bright); b = Mth.m_14179_(m, b, toneB * bright);

        // Sky flashes lift the fog briefly.
        float flash = StormSkyFlash.brightness(partial) * 0.09F;
        // Blue rises the most, so flashes look slightly cool.
        event.setRed(r + flash * 0.85F);
        event.setGreen(g + flash * 0.9F);
        event.setBlue(b + flash);
    }

    // --- the camera cue ---

    /** 1 when camera effects are enabled and visual debuffs aren't hidden; 0 on low quality. */
    private static float cameraScale() {
        if (!SelteVanClientConfig.STORM_VFX_CAMERA.get()) return 0F;
        if (SelteVanClientConfig.HIDE_STORM_VISUAL_DEBUFFS.get()) return 0F;
        if (quality() == SelteVanClientConfig.StormVfxQuality.LOW) return 0F;
        return 1F;
    }

    /**
     * Sways the camera above 0.3 intensity, scaled by the screen effect scale option.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float scale = cameraScale();
        if (scale <= 0F) return;
        float partial = (float) event.getPartialTick();
        float i = intensity(partial);
        if (i < 0.30F) return;
        Minecraft mc = Minecraft.m_91087_();
        // Sway is 0 at intensity 0.3 and reaches full scale at 1, multiplied by the screen effect
        // scale option.
        float s = (i - 0.30F) / 0.70F * scale
                * mc.f_91066_.m_231924_().m_231551_().floatValue();
        if (s <= 0F) return;
        float t = time(partial);
        // Roll sways the most; pitch and yaw only slightly.
        event.setRoll(event.getRoll()
                + (Mth.m_14031_(t * 0.90F) * 0.6F + Mth.m_14031_(t * 1.7F + 2F) * 0.4F)
                * 0.45F * s);
        event.setPitch(event.getPitch() + Mth.m_14031_(t * 0.53F + 1F) * 0.12F * s);
        event.setYaw(event.getYaw() + Mth.m_14031_(t * 0.41F) * 0.12F * s);
    }

    /**
     * Oscillates the FOV by up to 1.5% above 0.3 intensity, scaled by the FOV effect scale
     * option. Only applies when the configured FOV is in use.
     */
    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (!event.usedConfiguredFov()) return;
        float scale = cameraScale();
        if (scale <= 0F) return;
        float partial = (float) event.getPartialTick();
        float i = intensity(partial);
        if (i < 0.30F) return;
        Minecraft mc = Minecraft.m_91087_();
        float s = (i - 0.30F) / 0.70F * scale
                * mc.f_91066_.m_231925_().m_231551_().floatValue();
        float t = time(partial);
        // The sine keeps the factor between 0.985 and 1.015 at full strength.
        event.setFOV(event.getFOV() * (1D + 0.015D * s * Mth.m_14031_(t * 0.35F)));
    }

    /** Cubic smoothstep between two edges. Shared by the fog/camera drivers. */
    static float smooth(float e0, float e1, float x) {
        // e0 must differ from e1, or the division gives NaN or infinity.
        float t = Mth.m_14036_((x - e0) / (e1 - e0), 0F, 1F);
        return t * t * (3F - 2F * t);
    }
}
