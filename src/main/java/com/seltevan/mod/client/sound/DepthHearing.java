package com.seltevan.mod.client.sound;

import com.seltevan.mod.client.data.DepthClientState;
import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Muffles the outside world inside the Depth of Myth. The depth follows
 * {@link DepthClientState}; every {@link SoundSource} but MUSIC and MASTER
 * loses volume and pitch as it rises, while music only sinks in pitch.
 *
 * <p>Client-only.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DepthHearing {

    private DepthHearing() {}

    /** Smoothed depth fraction: it chases the target by at most 0.05 per
     * tick, so jumps in the depth glide instead of cutting. */
    private static float depth = 0f;
    private static boolean inside = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // While inside, the depth counts as at least 10.
        inside = mc.f_91073_ != null && DepthOfMyth.isIn(mc.f_91073_);
        // Outside the depth the target is 0, so the smoothed depth glides back toward zero after
        // leaving.
        float target = inside ? DepthOfMyth.fraction(Math.max(10, DepthClientState.get())) : 0f;
        // A jump from 0 to 1 takes 20 ticks (one second).
        depth += Mth.m_14036_(target - depth, -0.05f, 0.05f);
    }

    /** Volume multiplier for one source; spared sources, and everything
     * outside, stay at full volume. */
    public static float volume(SoundSource source) {
        if (!inside || spared(source)) return 1.0f;
        // Even at zero depth the volume is cut to 0.9 once inside; at depth 0.5 it is 0.9 *
        // 0.5^1.4, about 0.34.
        return 0.9f * (float) Math.pow(1.0f - depth, 1.4f);
    }

    /** Pitch multiplier for one source: it drops as the depth rises. */
    public static float pitch(SoundSource source) {
        if (!inside || spared(source)) return 1.0f;
        return 1.0f - 0.2f * depth;
    }

    /** Pitch multiplier for music: it sinks with the depth. */
    public static float musicPitch() {
        // Not gated on being inside; it follows the smoothed depth, which returns to 0 outside.
        return 1.0f - 0.38f * depth;
    }

    private static boolean spared(SoundSource source) {
        return source == SoundSource.MUSIC || source == SoundSource.MASTER;
    }
}
