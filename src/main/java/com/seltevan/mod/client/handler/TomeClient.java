package com.seltevan.mod.client.handler;

import com.seltevan.mod.client.screen.TomeCodexScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/** Opens the tome screen on the client, with a UI sound. */
public final class TomeClient {

    private TomeClient() {}

    public static void open() {
        // The click sound plays before the screen opens.
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance
                .m_119752_(SoundEvents.f_11713_, 1.0F));
        TomeCodexScreen.open();
    }
}
