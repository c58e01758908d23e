package com.seltevan.mod.client.sound;

import com.seltevan.mod.entity.ForgetMeNotEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only listener on the game event bus; all state below is static, so there is at most one
 * boss theme at a time.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MiniBossMusicHandler {

    // The theme starts within RANGE of the boss and keeps playing until the
    // player is more than STOP_RANGE away.
    private static final double RANGE = 48.0;
    private static final double STOP_RANGE = 64.0;

    private static BossSound current;

    private MiniBossMusicHandler() {
    }

    public static boolean isPlaying() {
        return current != null;
    }

    // Ticks to wait after starting before checking whether the sound is still playing.
    private static int restartGrace;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            stop(mc);
            return;
        }

        // Hysteresis: while the theme plays the search widens to STOP_RANGE, so walking back and
        // forth near 48 blocks does not restart it each tick.
        double reach = current != null ? STOP_RANGE : RANGE;

        boolean want = false;
        // The box is only a coarse filter; the squared-distance check below keeps the range
        // spherical, e.g. 48 * 48 = 2304.
        AABB box = mc.f_91074_.m_20191_().m_82400_(reach);
        for (ForgetMeNotEntity boss : mc.f_91073_.m_45976_(ForgetMeNotEntity.class, box)) {
            // Only a living boss in its second phase counts; one match is enough, so the loop
            // stops at the first.
            if (boss.m_6084_() && boss.isSecondPhase()
                    && mc.f_91074_.m_20280_(boss) <= reach * reach) {
                want = true;
                break;
            }
        }
        // The storm, rite and event music take precedence over this theme.
        if (StormMusicHandler.isPlaying()) {
            want = false;
        }
        if (RitePressure.isActive()) {
            want = false;
        }
        if (EventMusic.isPlaying()) {
            want = false;
        }

        if (want) {
            if (current == null) {
                start(mc);
            } else if (restartGrace > 0) {
                restartGrace--;
            }            // The sound ended or was dropped by the engine: start it again.
            else if (!mc.m_91106_().m_120403_(current)) {
                start(mc);
            }
        } else {
            stop(mc);
        }
    }

    private static void start(Minecraft mc) {
        // Stops the vanilla music so the two tracks do not overlap.
        mc.m_91397_().m_120186_();
        current = new BossSound();
        mc.m_91106_().m_120367_(current);
        // 100 ticks is about five seconds at the usual 20 ticks per second.
        restartGrace = 100;
    }

    /**
     * Safe to call every tick: a stop with nothing playing only clears the grace counter.
     */
    private static void stop(Minecraft mc) {
        if (current != null) {
            mc.m_91106_().m_120399_(current);
            current = null;
        }
        restartGrace = 0;
    }

    /**
     * Looping, non-positional music at a fixed volume of 0.7.
     */
    private static final class BossSound extends AbstractTickableSoundInstance {
        BossSound() {
            super(ModSounds.MINI_BOSS_MUSIC.get(), SoundSource.MUSIC, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119573_ = 0.7f;
        }

        @Override
        public void m_7788_() {
            // Volume and pitch stay fixed; the handler starts and stops the sound.
        }
    }
}
