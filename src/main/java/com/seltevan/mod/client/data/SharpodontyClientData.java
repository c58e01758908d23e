package com.seltevan.mod.client.data;

import com.seltevan.mod.money.Sharpodonty;

import net.minecraft.client.Minecraft;

/**
 * Client mirror of the Sharpodonty balance, plus the last change and when it arrived so the HUD
 * can flash it. Written by {@code SharpodontySyncPacket}.
 */
public final class SharpodontyClientData {
    private SharpodontyClientData() {}

    private static volatile int balance = 0;
    private static volatile int delta = 0;
    private static volatile long lastChangeMs = 0L;
    /** The first sync only sets the balance; it is not a change to announce. */
    private static volatile boolean synced = false;

    public static void set(int value) {
        int old = balance;
        balance = value;
        // The first sync and same-value syncs leave delta and lastChangeMs as they were.
        if (synced && value != old) {
            // Example: a balance of 120 then 95 gives a delta of -25.
            delta = value - old;
            lastChangeMs = System.currentTimeMillis();
        }
        synced = true;
        // Screens that read the balance off the player (Sharpodonty.get) see the same value.
        Minecraft mc = Minecraft.m_91087_();
        // The balance above is stored even when no local player exists yet; only the mirror onto
        // the player is skipped.
        if (mc.f_91074_ != null) Sharpodonty.mirrorOnClient(mc.f_91074_, value);
    }

    public static int balance() { return balance; }

    /** The size of the last change (positive gain, negative spend). */
    public static int delta() { return delta; }

    /** Wall-clock time of the last change, 0 before any. */
    public static long lastChangeMs() { return lastChangeMs; }
}
