package com.seltevan.mod.client.sound;

import com.seltevan.mod.client.handler.StormClientEffects;
import com.seltevan.mod.config.SelteVanClientConfig;
import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Ambient music on the MUSIC channel, toggled and scaled by the client config.
 *
 * <p>Storm music, event music, Rite Pressure, mini-boss music and aura music
 * each take priority; while any of them plays, the ambient track stops.
 *
 * <p>Context order: menu (no world) → island dimension (day/night) → the
 * Depths → rain (unless a storm is active) → high air → cave → snowy biome →
 * day/night.
 *
 * <p>A new context must hold for {@link #SETTLE_TICKS} before the track
 * switches. Tracks whose sound event doesn't resolve are not played.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AmbienceManager {

    private static final ResourceLocation ISLAND_DIM =
            new ResourceLocation("seltevan", "island_dim");

    /** Player Y at or above which the high-air track plays. */
    private static final int HIGH_AIR_Y = 185;
    /** Below this Y with no sky access = cave. */
    private static final int CAVE_Y = 55;
    private static final long DAY_LENGTH = 24_000L;
    private static final long NIGHT_START = 12_000L;

    /** Ticks the proposed context must hold before a switch (~2 s). */
    private static final int SETTLE_TICKS = 40;
    /** Ticks after a start before a stopped track is restarted. */
    private static final int RESTART_GRACE = 100;

    private static Track current;
    private static SoundEvent currentEvent;
    private static int restartGrace;
    private static SoundEvent pending;
    private static int settle;

    private AmbienceManager() {}

    /** True while an ambient track is active. */
    public static boolean isPlaying() {
        return current != null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        if (!SelteVanClientConfig.AMBIENT_MUSIC_ENABLED.get()) { stop(mc); return; }
        // Other mod music takes priority.
        if (StormMusicHandler.isPlaying()
                || EventMusic.isPlaying()
                || RitePressure.isActive()
                || MiniBossMusicHandler.isPlaying()
                || AuraMusicHandler.isMusicPlaying()) {
            stop(mc);
            return;
        }

        RegistryObject<SoundEvent> want = choose(mc);
        // A track whose sound event does not resolve is stopped, not started.
        if (want == null || !resolves(mc, want.get())) { stop(mc); return; }

        SoundEvent wantedEvent = want.get();
        if (current == null) {
            // With nothing playing, a track starts at once without settling.
            start(mc, wantedEvent); // nothing playing: no settling delay
            pending = null;
            settle = 0;
        } else if (currentEvent != wantedEvent) {
            // Context change: hold the NEW context steady before switching.
            if (pending != wantedEvent) {
                pending = wantedEvent;
                settle = 0;
            } else if (++settle >= SETTLE_TICKS) {
                start(mc, wantedEvent);
                pending = null;
                settle = 0;
            }
        } else {
            pending = null;
            settle = 0;
            // Same context: restart the track once it is no longer playing.
            if (restartGrace > 0) {
                restartGrace--;
            } else if (!mc.m_91106_().m_120403_(current)) {
                start(mc, wantedEvent);
            }
        }
        // Vanilla music is stopped every tick that an ambient track is chosen.
        mc.m_91397_().m_120186_(); // keep vanilla music from playing over it
    }

    // ---------------------------------------------------------------------
    //  Context choice
    // ---------------------------------------------------------------------

    private static RegistryObject<SoundEvent> choose(Minecraft mc) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return ModSounds.MUSIC_MENU;
        }
        BlockPos pos = mc.f_91074_.m_20183_();
        boolean night = isNight(mc.f_91073_.m_46468_());

        // The order of these checks is the priority order. The first match wins.
        if (mc.f_91073_.m_46472_().m_135782_().equals(ISLAND_DIM)) {
            return night ? ModSounds.MUSIC_ISLAND_NIGHT : ModSounds.MUSIC_ISLAND_DAY;
        }
        if (DepthOfMyth.isIn(mc.f_91073_)) {
            return ModSounds.MUSIC_DEPTHS;
        }
        // Rain, unless a storm is active.
        if (mc.f_91073_.m_46471_() && !StormClientEffects.isStormActive()) {
            return ModSounds.MUSIC_RAIN;
        }
        if (pos.m_123342_() >= HIGH_AIR_Y) {
            return ModSounds.MUSIC_HIGH_AIR;
        }
        // A cave requires being below CAVE_Y and having no view of the sky.
        if (pos.m_123342_() < CAVE_Y && !mc.f_91073_.m_45527_(pos)) {
            return ModSounds.MUSIC_CAVE;
        }
        // Snowy means the biome would snow at this position.
        if (mc.f_91073_.m_204166_(pos).m_203334_().m_198904_(pos)) {
            return ModSounds.MUSIC_WINTER;
        }
        return night ? ModSounds.MUSIC_NIGHT : ModSounds.MUSIC_DAY;
    }

    /** Vanilla day cycle: day spans 0–12000 ticks, night 12000–24000. */
    private static boolean isNight(long dayTime) {
        // floorMod keeps negative or multi-day times in 0–23999. For example, 36000 maps to 12000,
        // which is night.
        return Math.floorMod(dayTime, DAY_LENGTH) >= NIGHT_START;
    }

    private static boolean resolves(Minecraft mc, SoundEvent event) {
        return mc.m_91106_().m_120384_(event.m_11660_()) != null;
    }

    private static void start(Minecraft mc, SoundEvent event) {
        // Stopping first ensures only one Track exists at a time. It also resets pending and
        // settle.
        stop(mc);
        currentEvent = event;
        current = new Track(event);
        mc.m_91106_().m_120367_(current);
        restartGrace = RESTART_GRACE;
    }

    private static void stop(Minecraft mc) {
        if (current != null) {
            mc.m_91106_().m_120399_(current);
            current = null;
            currentEvent = null;
        }
        restartGrace = 0;
        pending = null;
        settle = 0;
    }

    // ---------------------------------------------------------------------
    //  The bed itself — repeatable, MUSIC category, no distance attenuation.
    // ---------------------------------------------------------------------

    private static final class Track extends AbstractTickableSoundInstance {
        Track(SoundEvent event) {
            super(event, SoundSource.MUSIC, RandomSource.m_216327_());
            // Looping with no delay; the fields are set relative, with no attenuation, so volume
            // does not depend on position.
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            // Volume is read once, when the track is created.
            this.f_119573_ = SelteVanClientConfig.AMBIENT_MUSIC_VOLUME.get().floatValue();
        }

        @Override
        public void m_7788_() {
            // The Depths track follows the depth-hearing pitch.
            if (this.m_7904_().equals(ModSounds.MUSIC_DEPTHS.getId())) {
                this.f_119574_ = DepthHearing.musicPitch();
            }
        }
    }
}
