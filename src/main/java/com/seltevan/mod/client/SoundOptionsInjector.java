package com.seltevan.mod.client;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.SoundOptionsScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds the "Aura Music" volume slider to {@link SoundOptionsScreen}.
 *
 * Runs on ScreenEvent.Init.Post with no mixin: finds the Done button (it anchors
 * the layout), splits its slot in two, and places the slider in the left half
 * with Done on the right. The slider reads/writes
 * {@link SelteVanClientConfig#auraMusicVolume} and saves the config on release.
 */
@Mod.EventBusSubscriber(modid = "seltevan", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoundOptionsInjector {

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof SoundOptionsScreen)) return;
        SelteVanClientConfig.ensureLoaded();

        // Find the Done button (it's what anchors the bottom row of this screen).
        Button done = null;
        for (GuiEventListener w : event.getListenersList()) {
            // The Done button is matched by its message text. A translated or replaced label is
            // not found, and nothing is changed.
            if (w instanceof Button b && b.m_6035_().equals(CommonComponents.f_130655_)) {
                done = b;
                break;
            }
        }
        if (done == null) return;   // layout changed under us — fail safe, no crash

        // Split the bottom row: slider on the left half, Done on the right half.
        final int gap = 4;
        int origX = done.m_252754_();
        int origW = done.m_5711_();
        // A 200 wide Done gives half = 98. The slider is 98 wide at origX, and Done moves to origX
        // + 102 with width 98.
        int half = (origW - gap) / 2;
        done.m_252865_(origX + half + gap);
        done.m_93674_(origW - half - gap);

        // The slider reuses Done's original y and height so the row stays aligned.
        event.addListener(new AuraVolumeSlider(origX, done.m_252907_(), half, done.m_93694_()));
    }

    /** Volume slider. Drives the client config live; saves on mouse release. */
    private static final class AuraVolumeSlider extends AbstractSliderButton {
        AuraVolumeSlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.m_237119_(), SelteVanClientConfig.auraMusicVolume);
            // The slider's label is empty until this call fills it, so it is populated immediately
            // rather than on the first drag.
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            int pct = (int) Math.round(this.f_93577_ * 100.0);
            this.m_93666_(Component.m_237113_("Aura Music: " + pct + "%"));
        }

        @Override
        protected void m_5697_() {
            // The value is updated on every drag step, but it is written to disk only on release.
            SelteVanClientConfig.auraMusicVolume = (float) this.f_93577_;
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            // A release on this slider triggers the save, whether or not the value changed.
            SelteVanClientConfig.save();
        }
    }
}
