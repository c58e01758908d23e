package com.seltevan.mod.client.data;

import com.seltevan.mod.client.screen.YearReelScreen;

import net.minecraft.client.Minecraft;

/** Client-side holder for the player's current year and reel state. */
public final class YearClientData {
    private YearClientData() {}

    /** Synced value. Defaults to 1999 until a packet says otherwise. */
    public static volatile int year = 1999;
    /** True while the storm reel is open; the HUD year counter hides under it. */
    public static volatile boolean reelRunning = false;

    /** Stores the new year and, if asked to animate a real change, opens the reel. */
    public static void accept(int from, int to, boolean animate) {
        // The year is stored even when no reel opens, so the HUD always has the latest value.
        year = to;
        if (!animate || from == to) {
            return;
        }
        // This check comes after the store, so turning the reel off never loses a year update.
        if (!com.seltevan.mod.config.SelteVanClientConfig.YEAR_REEL_SHOW.get()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return; // no player yet
        mc.m_91152_(new YearReelScreen(from, to));
    }
}
