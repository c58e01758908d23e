package com.seltevan.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class StormClientEffects {

    // Smoothed lerp (0=normal, 1=full storm cloud)
    private static float stormBlend = 0f;
    private static boolean wasStorm = false;
    // Storm state as broadcast by the server.
    public static boolean serverStormActive = false;
    public static void setServerStorm(boolean v) { serverStormActive = v; }

    // Ticks since the storm started; phase progress runs 0..3.
    private static int clientStormTick = 0;
    private static final int TICKS_PER_PHASE = 1200; // 60s per phase
    private static int frozenTicks = 0;
    private static final int FREEZE_DURATION = 38;
    private static float capturedTimeUV = 0f;

    public static float getStormBlend() { return stormBlend; }

    public static float getPhaseProgress() {
        // Progress is capped at 3.0, which is reached after 3600 ticks. The tick count keeps
        // growing past that point.
        return Math.min(3.0f, clientStormTick / (float) TICKS_PER_PHASE);
    }

    // Rain texture scroll. After a storm change it eases from the UV captured at
    // the change back to live time over FREEZE_DURATION ticks.
    public static float getRainTimeUV(long gameTime, float partialTick) {
        float liveUV = -(gameTime + partialTick) / 512.0f;
        if (frozenTicks <= 0) return liveUV;
        // With 38 ticks left the progress is 0, and it eases quadratically to 1 as frozenTicks
        // reaches 0.
        float progress = 1.0f - (frozenTicks / (float) FREEZE_DURATION);
        float eased = progress * progress;
        return Mth.m_14179_(eased, capturedTimeUV, liveUV);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // Leaving the world resets the blend, but clientStormTick and serverStormActive keep
            // their values.
            stormBlend = 0f;
            wasStorm = false;
            return;
        }

        // Single truth: the server-broadcast phase. No client weather guess can disagree.
        boolean isStorm = serverStormActive;

        // Detect storm transitions
        if (isStorm != wasStorm) {
            // The captured UV ignores the partial tick. This can leave a small jump from the live
            // value at the start.
            capturedTimeUV = -(mc.f_91073_.m_46467_()) / 512.0f;
            frozenTicks = FREEZE_DURATION;
            // Phase progress restarts when the storm ends.
            if (!isStorm) {
                clientStormTick = 0;
            }
        }
        wasStorm = isStorm;

        // Tick up current phase (only while storm is active)
        if (isStorm) {
            clientStormTick++;
        }
        
        if (frozenTicks > 0) frozenTicks--;

        // Stop vanilla music while a storm is active or the aura track is playing.
        if (isStorm || AuraMusicHandler.isMusicPlaying()) {
            // Music is stopped every tick while either condition holds, so vanilla tracks never
            // get to start.
            mc.m_91397_().m_120186_();
        }

        // Smooth the visual blend
        float target = isStorm ? 1.0f : 0.0f;
        // Each tick closes 2.5% of the remaining gap, which is about 63% after 40 ticks.
        stormBlend += (target - stormBlend) * 0.025f;
        stormBlend = Mth.m_14036_(stormBlend, 0f, 1f);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (stormBlend < 0.005f) return;
        
        float blend = stormBlend;
        // Blend the fog toward a dark slate blue
        event.setRed((float)(event.getRed() * (1 - blend) + 0.15 * blend));
        event.setGreen((float)(event.getGreen() * (1 - blend) + 0.09 * blend));
        event.setBlue((float)(event.getBlue() * (1 - blend) + 0.27 * blend));
    }
}
