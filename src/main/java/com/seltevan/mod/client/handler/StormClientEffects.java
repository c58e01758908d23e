package com.seltevan.mod.client.handler;

import com.seltevan.mod.client.data.StormCountdownClient;
import com.seltevan.mod.client.sound.AuraMusicHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class StormClientEffects {

    private static float stormBlend = 0.0f;
    private static boolean wasStorm = false;

    // Storm state as last reported by the server.
    public static boolean serverStormActive = false;

    public static void setServerStorm(boolean v) {
        serverStormActive = v;
    }

    public static boolean isStormActive() {
        return serverStormActive;
    }

    private static int clientStormTick = 0;
    private static final int TICKS_PER_PHASE = 20 * 60; // one phase per minute

    /** Ticks left for the rain scroll to ease back from its captured value
     *  after a storm change (~2 s). */
    private static int frozenTicks = 0;
    private static final int FREEZE_DURATION = 38;
    /** The scaled rain time captured at the moment of a storm change. */
    private static float capturedTimeUV = 0.0f;

    /** Smoothed 0..1 storm strength. */
    public static float getStormBlend() {
        return stormBlend;
    }

    /**
     * Continuous storm-phase progress: 0 at the moment the storm starts,
     * 1 at one minute, 2 at two, 3 at three (then holds).
     * Reset to 0 when the storm ends.
     */
    public static float getPhaseProgress() {
        // Capped at 3, so the count keeps rising but the progress holds after three minutes.
        return Math.min(3.0f, (float) clientStormTick / TICKS_PER_PHASE);
    }

    public static float getRainTimeUV(long gameTime, float partialTick) {
        // Negative so the scroll runs one way; 512 ticks move the texture one unit.
        float liveUV = -(gameTime + partialTick) / 512.0f;
        if (frozenTicks <= 0) return liveUV;
        // Goes from 0 to 1 as frozenTicks counts down; with 19 of 38 left, progress is 0.5 and
        // eased is 0.25.
        float progress = 1.0f - (frozenTicks / (float) FREEZE_DURATION);
        float eased = progress * progress; // quadratic: lingers, then resumes
        return Mth.m_14179_(eased, capturedTimeUV, liveUV);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.m_91087_();
        // With no level, blend and edge state reset so the next world starts clear and does not
        // see a false storm change.
        if (mc.f_91073_ == null) {
            stormBlend = 0.0f;
            wasStorm = false;
            StormCountdownClient.clear();
            return;
        }

        // Calamity countdown tick — runs regardless of storm state.
        StormCountdownClient.clientTick();

        boolean isStorm = serverStormActive;
        // Runs on both edges, so starting and ending a storm each restart the rain ease from the
        // current scroll.
        if (isStorm != wasStorm) {
            // Capture the current rain scroll so it eases from this value
            // over the next ~2s.
            capturedTimeUV = -(mc.f_91073_.m_46467_()) / 512.0f;
            frozenTicks = FREEZE_DURATION;
            // Phase progress restarts only when the storm ends; a storm starting continues from
            // zero.
            if (!isStorm) clientStormTick = 0;
        }
        wasStorm = isStorm;

        // Advance one tick of continuous phase progress while the storm burns.
        if (isStorm) clientStormTick++;

        if (frozenTicks > 0) frozenTicks--;

        // Silence vanilla music during a storm or while aura music plays.
        if (isStorm || AuraMusicHandler.isMusicPlaying()) {
            mc.m_91397_().m_120186_();
        }

        // Blend: climb to 1 during a storm, fall back to 0 when it ends.
        float target = isStorm ? 1.0f : 0.0f;
        // Moves 2.5% of the remaining gap per tick, so about 90 ticks reach 90% of the target.
        stormBlend += (target - stormBlend) * 0.025f;
        stormBlend = Mth.m_14036_(stormBlend, 0.0f, 1.0f);
    }

}
