package com.seltevan.mod.client;

import com.seltevan.mod.entity.ForgetMeNotEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays the Forget-Me-Not theme while a living Forget-Me-Not in its second
 * phase is near the player. The sound is non-attenuated looping music; the
 * range check is done here on the client tick, and the track is restarted if
 * the sound engine stops it while the boss is still near.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MiniBossMusicHandler {

    /** Distance at which the theme starts. */
    private static final double RANGE = 48.0D;
    /** Slightly wider to stop, so standing on the edge cannot stutter it. */
    private static final double STOP_RANGE = 64.0D;

    private static BossSound current;
    /** Ticks to leave it alone for after starting, while the sound engine
     *  is still fetching the file and has not reported anything playing. */
    private static int restartGrace;

    private MiniBossMusicHandler() {
    }

    /** True while a theme is active. */
    public static boolean isPlaying() {
        return current != null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With no player or level, such as on the title screen or during a disconnect, any playing
        // theme is dropped.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            stop(mc);
            return;
        }

        // Hysteresis: the theme starts at 48 but keeps playing out to 64.
        double reach = current != null ? STOP_RANGE : RANGE;
        boolean want = false;
        AABB box = mc.f_91074_.m_20191_().m_82400_(reach);
        for (ForgetMeNotEntity boss : mc.f_91073_.m_45976_(ForgetMeNotEntity.class, box)) {
            // Boxes overlap at the corners, so the squared distance gives a true sphere.
            if (boss.m_6084_() && boss.isSecondPhase()
                    && mc.f_91074_.m_20280_(boss) <= reach * reach) {
                want = true;
                break;
            }
        }

        if (want) {
            if (current == null) {
                start(mc);
            } else if (restartGrace > 0) {
                restartGrace--;
            } else if (!mc.m_91106_().m_120403_(current)) {
                // The sound ended while the boss is still near: start it again.
                start(mc);
            }
        } else {
            stop(mc);
        }
    }

    private static void start(Minecraft mc) {
        // Stop the regular music so it does not play underneath the theme.
        mc.m_91397_().m_120186_();
        current = new BossSound();
        mc.m_91106_().m_120367_(current);
        // Give the engine time to begin the stream before checking it.
        restartGrace = 100;
    }

    private static void stop(Minecraft mc) {
        if (current != null) {
            mc.m_91106_().m_120399_(current);
            current = null;
        }
        // Reset here so the next start always gets a full grace period.
        restartGrace = 0;
    }

    private static final class BossSound extends AbstractTickableSoundInstance {

        BossSound() {
            super((SoundEvent) ModSounds.MINI_BOSS_MUSIC.get(), SoundSource.MUSIC, RandomSource.m_216327_());
            this.f_119578_ = true;
            // Looping with zero delay between repeats.
            this.f_119579_ = 0;
            // Relative and unattenuated: heard as flat music wherever the player stands.
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119573_ = 0.7F;
        }

        @Override
        public void m_7788_() {
            // Nothing: range is handled by the client tick above.
        }
    }
}
