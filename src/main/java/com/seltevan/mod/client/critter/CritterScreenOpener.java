/*
 * Opens the critter whistle screen by making a new instance the game's current screen, on the
 * client side only.
 */
package com.seltevan.mod.client.critter;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-only screen hookups for the critter screens. */
public final class CritterScreenOpener {

    private CritterScreenOpener() {}

    @OnlyIn(Dist.CLIENT)
    public static void openWhistle() {
        Minecraft.m_91087_().m_91152_(new CritterWhistleScreen());
    }
}
