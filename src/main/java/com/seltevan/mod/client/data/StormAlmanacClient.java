package com.seltevan.mod.client.data;

import com.seltevan.mod.client.handler.StormClientEffects;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side Almanac state: open flag, dial fold, and the forecast synced from the server. */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StormAlmanacClient {
    private StormAlmanacClient() {}

    private static boolean open = false;
    private static boolean hasData = false;
    private static boolean enabled = true;
    private static boolean stormActive = false;
    private static boolean vertinHere = false;
    private static float chance = 0.0F;
    private static float vertinBonus = 0.0F;
    // Remaining global storm cooldown, synced from the server for the forecast read.
    private static int cooldown = 0;

    // Fold, 0 = folded .. 1 = open, stepped once per client tick toward its target.
    private static final int FOLD_TICKS = 5;
    private static final float FOLD_STEP = 1.0F / FOLD_TICKS;
    private static float fold = 0.0F;
    private static float foldPrev = 0.0F;

    public static void toggle() {
        // The open flag only asks for the dial. It unfolds only while the Almanac is also held.
        open = !open;
        if (open) {
            // Opening always starts from fully folded.
            foldPrev = 0.0F;
            fold = 0.0F;
        } else {
            // Closing forgets the forecast until the next one arrives.
            hasData = false;
        }
        Sfx.page();
    }

    public static void setForecast(boolean enabled, boolean stormActive, boolean vertinHere,
                                   float chance, float vertinBonus, int cooldown) {
        StormAlmanacClient.enabled = enabled;
        StormAlmanacClient.stormActive = stormActive;
        StormAlmanacClient.vertinHere = vertinHere;
        StormAlmanacClient.chance = chance;
        StormAlmanacClient.vertinBonus = vertinBonus;
        // A negative cooldown from the server is clamped to 0 so the countdown never shows
        // negative minutes.
        StormAlmanacClient.cooldown = Math.max(0, cooldown);
        hasData = true;
    }

    public static boolean isOpen() { return open; }
    public static boolean hasData() { return hasData; }
    public static boolean isEnabled() { return enabled; }
    public static boolean vertinHere() { return vertinHere; }
    public static float chance() { return chance; }
    public static float vertinBonus() { return vertinBonus; }
    public static int cooldown() { return cooldown; }

    /** Single truth, borrowed from the client effects layer: the broadcast. */
    public static boolean stormActive() { return StormClientEffects.serverStormActive; }

    /** How folded the dial is this frame, 0..1. */
    public static float fold(float partialTick) {
        // The fold is interpolated between the previous and current tick values for smooth frames.
        // Partial ticks are clamped to 0..1.
        return Mth.m_14179_(Mth.m_14036_(partialTick, 0.0F, 1.0F),
                foldPrev, fold);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // Outside a world: close the dial and reset its state.
            open = false;
            hasData = false;
            foldPrev = 0.0F;
            fold = 0.0F;
            return;
        }
        // foldPrev must be saved before stepping, or fold(partialTick) has nothing to interpolate
        // from.
        foldPrev = fold;
        float target = (open && holdingAlmanac(mc.f_91074_)) ? 1.0F : 0.0F;
        // Approach the target by a fixed step, clamped so it can never overshoot.
        fold = Mth.m_14036_(
                fold + Mth.m_14036_(target - fold, -FOLD_STEP, FOLD_STEP), 0.0F, 1.0F);
        // The local cooldown keeps counting down between server syncs. It pauses while a storm is
        // active.
        if (cooldown > 0 && !stormActive()) cooldown--;
    }

    // The hand belongs to the item, not the inventory: dropping the Almanac
    // folds the dial even though `open` is still true.
    private static boolean holdingAlmanac(LocalPlayer player) {
        return player.m_21205_().m_150930_(ModItems.STORM_ALMANAC.get())
                || player.m_21206_().m_150930_(ModItems.STORM_ALMANAC.get());
    }
}
