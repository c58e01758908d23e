package com.seltevan.mod.client.sound;

import com.mojang.blaze3d.systems.RenderSystem;
import com.seltevan.mod.entity.GuidingCreationEntity;
import com.seltevan.mod.mixin.BossHealthOverlayAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Which event theme a player hears.
 *
 * <ul>
 *   <li>The Guiding phase 1 / phase 2 theme while a live
 *       {@link GuidingCreationEntity} nearby is fighting in that phase.</li>
 *   <li>Otherwise, while the raid bar is shown, the raid theme or — by how
 *       much of the bar is filled ({@link #DANGER_AT}) — its dangerous mix.</li>
 * </ul>
 *
 * <p>A newly started track gets a grace before a stopped {@code isActive} may
 * restart it; a track that is no longer chosen fades out while the next one
 * starts. While one of our tracks plays, other music-channel sounds are
 * dropped, except the storm's. The dangerous mix also pulses the FOV and a red
 * vignette on its beat.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class EventMusic {

    private EventMusic() {}

    /** Search radius for a fighting Guiding Creation. */
    private static final double BOSS_RANGE = 128.0;
    /** Wider radius used while a Guiding theme is already playing, so the
     * track is not dropped at the edge of the selection range. */
    private static final double BOSS_STOP_RANGE = 150.0;
    /** A raid bar filled to at least this selects the dangerous mix, which
     * drops back to the standard one below {@link #SAFE_BELOW} — the gap
     * between the two is hysteresis. */
    private static final float DANGER_AT = 0.75f;
    private static final float SAFE_BELOW = 0.62f;
    /** Ticks after starting a track during which {@code isActive} is not
     * trusted to trigger a restart. */
    private static final int RESTART_GRACE = 100;
    /** Tempo and loop length (seconds) of the dangerous mix, for the beat pulse. */
    private static final double DANGER_BPM = 139.75;
    /**
     * Also the modulus for elapsed time, so the beat grid restarts with each loop of the track.
     */
    private static final double DANGER_LENGTH = 80.86;

    private static Track current;
    private static SoundEvent currentEvent;
    /** The track being faded out, gliding under whatever took its place. */
    private static Track fading;
    private static int restartGrace;
    private static boolean dangerous;
    /** {@code nanoTime} at which the dangerous mix was first seen playing;
     * zero while the standard mix (or nothing) plays. */
    private static long beatZero;

    public static boolean isPlaying() {
        return current != null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Forget the faded track once it has stopped.
        if (fading != null && fading.gone()) fading = null;

        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            stop(mc, false);
            return;
        }

        RegistryObject<SoundEvent> want = choose(mc);
        // A theme whose sound event is not registered counts as nothing to play, so a missing
        // asset fades out instead of looping a failed start.
        if (want == null || !resolves(mc, want.get())) {
            // Nothing to play: fade out.
            stop(mc, true);
            return;
        }
        SoundEvent wantedEvent = want.get();
        // Sound events are compared by identity, which holds because they come from registry
        // objects.
        if (current != null && currentEvent == wantedEvent) {
            if (restartGrace > 0) {
                restartGrace--;
            } else if (!mc.m_91106_().m_120403_(current)) {
                start(mc, wantedEvent);
            }
        } else {
            start(mc, wantedEvent);
        }
        // The beat clock starts when the dangerous mix is first seen playing rather than when it
        // was queued, so the pulse follows the audio.
        if (wantedEvent == ModSounds.MUSIC_MANUS_RAID_DANGEROUS.get()
                && beatZero == 0L && mc.m_91106_().m_120403_(current)) {
            beatZero = System.nanoTime();
        }
    }

    /** True for the tracks this class plays. */
    public static boolean isEventTrack(SoundInstance sound) {
        return sound instanceof Track;
    }

    /** While our track plays, anything else on the music channel is dropped,
     * except the storm's music. */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (current != null && sound != null && !(sound instanceof Track)
                && sound.m_8070_() == SoundSource.MUSIC) {
            // Storm music passes through even while an event theme plays.
            if (StormMusicHandler.isStormTrack(sound)) return;
            event.setSound(null);
        }
    }

    /** A fighting Guiding Creation nearby picks its phase theme; else the raid
     * bar picks between the two raid mixes; else {@code null}. */
    private static RegistryObject<SoundEvent> choose(Minecraft mc) {
        // Wider reach while a Guiding theme already plays.
        double reach = (currentEvent == ModSounds.MUSIC_GUIDING_PHASE1.get()
                || currentEvent == ModSounds.MUSIC_GUIDING_PHASE2.get())
                ? BOSS_STOP_RANGE : BOSS_RANGE;
        for (GuidingCreationEntity guide : mc.f_91073_.m_45976_(GuidingCreationEntity.class,
                mc.f_91074_.m_20191_().m_82400_(reach))) {
            // The box query can return entities in its corners beyond the radius, so the exact
            // distance is checked again here.
            if (guide.m_213877_() || !guide.m_6084_() || guide.m_20280_(mc.f_91074_) > reach * reach) continue;
            int state = guide.fightState();
            if (state != 1 && state != 2) continue;
            // The first fighting boss in phase 1 or higher decides the theme: phase 1 plays phase
            // 1, and any higher phase plays phase 2.
            if (guide.phase() < 1) continue;
            return guide.phase() <= 1 ? ModSounds.MUSIC_GUIDING_PHASE1 : ModSounds.MUSIC_GUIDING_PHASE2;
        }
        float held = raidContest(mc);
        if (held < 0.0f) {
            dangerous = false;
            return null;
        }
        // Between 0.62 and 0.75 the previous choice is kept; e.g. a bar at 0.70 stays dangerous
        // after reaching 0.75.
        if (held >= DANGER_AT) dangerous = true;
        else if (held < SAFE_BELOW) dangerous = false;
        return dangerous ? ModSounds.MUSIC_MANUS_RAID_DANGEROUS : ModSounds.MUSIC_MANUS_RAID;
    }

    /** The fill of the raid boss bar, or -1 when no raid bar is shown. */
    private static float raidContest(Minecraft mc) {
        for (LerpingBossEvent bar : ((BossHealthOverlayAccessor) mc.f_91065_.m_93090_())
                .seltevan$events().values()) {
            // The raid bar is recognised by its translation key, not by its position in the
            // overlay.
            if (bar.m_18861_().m_214077_() instanceof TranslatableContents contents
                    && "seltevan.raid.bar".equals(contents.m_237508_())) {
                return bar.m_142717_();
            }
        }
        return -1.0f;
    }

    /** Whether the sound manager knows this event. */
    private static boolean resolves(Minecraft mc, SoundEvent event) {
        return mc.m_91106_().m_120384_(event.m_11660_()) != null;
    }

    private static void start(Minecraft mc, SoundEvent event) {
        // The old track fades out under the new one rather than cutting off.
        stop(mc, true);
        // Stop the vanilla music.
        mc.m_91397_().m_120186_();
        currentEvent = event;
        current = new Track(event);
        mc.m_91106_().m_120367_(current);
        restartGrace = RESTART_GRACE;
        beatZero = 0L;
    }

    private static void stop(Minecraft mc, boolean fade) {
        if (current != null) {
            if (fade) {
                // Only one track fades at a time: an older fader stops at once.
                if (fading != null) mc.m_91106_().m_120399_(fading);
                fading = current;
                fading.fadeOut();
            } else {
                mc.m_91106_().m_120399_(current);
            }
            current = null;
            currentEvent = null;
        }
        restartGrace = 0;
        beatZero = 0L;
    }

    /**
     * The dangerous mix's beat pulse: a fast decay on every beat, at full
     * strength on every fourth beat and 0.55 on the others. Zero unless the
     * dangerous mix is playing and {@code beatZero} is set.
     */
    private static float pulse(float partial) {
        if (current == null || currentEvent != ModSounds.MUSIC_MANUS_RAID_DANGEROUS.get()
                || beatZero == 0L) {
            return 0.0f;
        }
        // Elapsed seconds within one loop, then to beats: at 139.75 BPM one beat is about 0.43 s.
        double elapsed = ((System.nanoTime() - beatZero) / 1.0e9) % DANGER_LENGTH;
        double beats = elapsed * DANGER_BPM / 60.0;
        float into = (float) (beats - Math.floor(beats));
        // Decays to about e^-7 (about 0.001) by the end of each beat, so the pulse is a sharp
        // spike.
        float k = (float) Math.exp(-into * 7.0);
        return ((long) Math.floor(beats) % 4 == 0) ? k : k * 0.55f;
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        // Only the player's own configured FOV.
        if (!event.usedConfiguredFov()) return;
        // Scaled by the player's FOV effect setting.
        float p = pulse((float) event.getPartialTick());
        if (p <= 0.001f) return;
        // The FOV effects setting, 0 to 1; at 0 the FOV pulse is skipped entirely.
        float scale = Minecraft.m_91087_().f_91066_.m_231924_().m_231551_().floatValue();
        // At most a 1.2% narrowing of the FOV on the strongest beat.
        event.setFOV(event.getFOV() * (1.0 - 0.012 * p * scale));
    }

    private static final ResourceLocation VIGNETTE = new ResourceLocation(
            "seltevan", "textures/vfx/guiding/vignette.png");

    /**
     * A red vignette pulsing to the dangerous mix's beat, skipped while the
     * GUI is hidden. Depth test and depth writes are off while it is drawn.
     */
    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Pre event) {
        float p = pulse(event.getPartialTick());
        if (p <= 0.01f) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;

        // Unlike the FOV pulse, the vignette keeps 40% of its strength even when FOV effects are
        // set to 0.
        float scale = 0.4f + 0.6f * mc.f_91066_.m_231924_().m_231551_().floatValue();
        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(0.75f, 0.05f, 0.08f,
                Mth.m_14036_(0.32f * p * scale, 0.0f, 1.0f));
        event.getGuiGraphics().m_280411_(VIGNETTE, 0, 0, w, h, 0.0f, 0.0f, 256, 256, 256, 256);
        // Shader colour and depth state are restored, since the GUI drawn afterwards depends on
        // them.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * A looping, non-positional music track that fades in when started and
     * fades out on request, ducked while rite pressure is active.
     */
    private static final class Track extends AbstractTickableSoundInstance {
        /** Starting volume and per-tick fade step. */
        private static final float FADE_STEP = 0.05f;
        private float level = FADE_STEP;
        private boolean out;

        Track(SoundEvent event) {
            super(event, SoundSource.MUSIC, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119573_ = level;
        }

        void fadeOut() {
            this.out = true;
        }

        boolean gone() {
            return m_7801_();
        }

        @Override
        public void m_7788_() {
            // Fade in up to full, or out until stopped.
            level = out ? level - FADE_STEP : Math.min(1.0f, level + FADE_STEP);
            if (level <= 0.0f) {
                m_119609_();
                return;
            }
            // The level keeps running at full value; rite pressure only scales what is heard, so
            // releasing the duck restores the volume at once.
            this.f_119573_ = level * (RitePressure.isActive() ? 0.15f : 1.0f);
        }
    }
}
