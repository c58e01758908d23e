/*
 * Reacts to a World Reroll packet on the client: its phase picks either a warning title and a
 * low-pitched sound, or a welcome title and a brighter sound. Both branches need the local player,
 * so a packet that arrives while there is none is dropped.
 */
package com.seltevan.mod.client.handler;

import com.seltevan.mod.network.WorldRerollPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client side of a World Reroll: a warning title and sound during the
 * countdown, and a welcome title and sound in the new world.
 */
@OnlyIn(Dist.CLIENT)
public final class WorldRerollClientHandler {

    private WorldRerollClientHandler() {}

    public static void onPacket(WorldRerollPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        switch (packet.phase()) {
            case WARNING -> {
                // Title timing in ticks. The warning is shorter than the welcome's 10, 70, 20.
                mc.f_91065_.m_168684_(5, 40, 10);
                mc.f_91065_.m_168714_(Component.m_237113_("The Storm takes the world")
                        .m_130940_(ChatFormatting.DARK_PURPLE));
                // The seconds come straight from the packet, so a count of 10 reads "Everything
                // here ends in 10s".
                mc.f_91065_.m_168711_(Component.m_237113_("Everything here ends in " + packet.seconds() + "s")
                        .m_130940_(ChatFormatting.GRAY));
                // Pitch 0.6 lowers the warning sound, while the welcome uses 1.2.
                mc.f_91074_.m_5496_(SoundEvents.f_11689_.get(), 0.9F, 0.6F);
            }
            case WELCOME -> {
                mc.f_91065_.m_168684_(10, 70, 20);
                mc.f_91065_.m_168714_(Component.m_237113_("A different world")
                        .m_130940_(ChatFormatting.AQUA));
                mc.f_91065_.m_168711_(Component.m_237113_("You survived. Nothing else did.")
                        .m_130940_(ChatFormatting.GRAY));
                mc.f_91074_.m_5496_(SoundEvents.f_11736_, 0.7F, 1.2F);
            }
        }
    }
}
