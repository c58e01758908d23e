package com.seltevan.mod.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Two looping FATE_PRESSURE layers that follow the pressure pushed each tick:
// a main track and a lower-pitched deep layer that only swells at high pressure.
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RitePressure {
    private RitePressure() {
    }

    // target: the pushed pressure; weight: the eased value the layers follow.
    private static float target;
    private static float weight;
    // Ticks since the last push.
    private static int unpushed = 999;
    private static boolean releasing;

    private static Layer track;
    private static Layer deep;

    public static boolean isActive() {
        return track != null;
    }

    // Pressure is clamped to 0..1.
    public static void push(float pressure) {
        // Sets the target only; the audible change eases in on later ticks.
        target = Mth.m_14036_(pressure, 0f, 1f);
        // A push each tick keeps the layers alive; more than five ticks without one releases them.
        unpushed = 0;
        releasing = false;
    }

    // Fades the layers out; on a loss they stop at once.
    public static void release(boolean won) {
        // A won release fades out through the weight and level easing; a lost one also resets
        // weight so the next start is silent.
        releasing = true;
        target = 0f;
        if (!won) {
            stopLayers();
            weight = 0f;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            stopLayers();
            releasing = false;
            unpushed = 999;
            return;
        }
        // The counter also advances while idle; it starts at 999 so nothing plays before the first
        // push.
        if (++unpushed > 5 && !releasing && track != null) {
            release(true);
        }
        // Rise slowly, fall faster.
        weight += Mth.m_14036_(target - weight, -0.06f, 0.02f);
        // The layers stop only once the main track's level is nearly silent, so no click is heard
        // at the end.
        if (releasing && track != null && track.level <= 0.02f) {
            stopLayers();
        }
        if (track == null) {
            if (unpushed > 5 || releasing) {
                return;
            }
            // Only start once the sound event is known to the sound manager.
            if (mc.m_91106_().m_120384_(ModSounds.FATE_PRESSURE.getId()) == null) {
                return;
            }
            track = new Layer();
            deep = new Layer();
            mc.m_91106_().m_120367_(track);
            mc.m_91106_().m_120367_(deep);
        }
        float w = weight;
        // At full pressure the main track is at volume 1.0 and pitch 1.3; at zero pressure it is
        // at 0.35 and 0.9.
        track.aim(releasing ? 0f : 0.35f + 0.65f * w, 0.9f + 0.4f * w);
        // Squared so the deep layer stays quiet at low pressure.
        deep.aim(releasing ? 0f : 0.8f * w * w, 0.5f + 0.12f * w);
    }

    private static void stopLayers() {
        Minecraft mc = Minecraft.m_91087_();
        if (track != null) {
            mc.m_91106_().m_120399_(track);
        }
        if (deep != null) {
            mc.m_91106_().m_120399_(deep);
        }
        track = null;
        deep = null;
    }

    private static final class Layer extends AbstractTickableSoundInstance {
        float level;
        float wantLevel;
        float wantPitch = 1f;

        Layer() {
            // MASTER source, so these layers do not follow the music or ambient sliders.
            super(ModSounds.FATE_PRESSURE.get(), SoundSource.MASTER, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            // Starts almost silent and fades in; a volume of exactly zero may make the engine drop
            // the sound.
            this.f_119573_ = 0.001f;
        }

        void aim(float volume, float pitch) {
            wantLevel = volume;
            wantPitch = pitch;
        }

        @Override
        public void m_7788_() {
            // Ease volume and pitch toward their targets.
            level += Mth.m_14036_(wantLevel - level, -0.05f, 0.03f);
            this.f_119573_ = Math.max(0.001f, level);
            this.f_119574_ += (wantPitch - this.f_119574_) * 0.15f;
        }
    }
}
