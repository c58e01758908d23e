package com.seltevan.mod.client.sound;

import com.seltevan.mod.config.SelteVanClientConfig;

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

/** Adds an "Aura Music" slider to the vanilla Options ▸ Music &amp; Sounds screen.
 * Uses Forge's {@link ScreenEvent.Init.Post} so no mixin is needed. */
@Mod.EventBusSubscriber(modid = "seltevan", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoundOptionsInjector {

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof SoundOptionsScreen)) return;

        // Load persisted values before the slider reads them
        SelteVanClientConfig.ensureLoaded();

        // Find the "Done" button so its row can be shared with the new slider
        Button done = null;
        for (GuiEventListener w : event.getListenersList()) {
            // Match on the shared Done label, so a renamed or translated button leaves the row
            // untouched.
            if (w instanceof Button b && b.m_6035_().equals(CommonComponents.f_130655_)) {
                done = b;
                break;
            }
        }

        if (done == null) return;   // couldn't find Done — bail, don't misplace the option

        // Split the Done row: Aura Music takes the left half, Done takes the right half
        final int gap = 4;
        int origX  = done.m_252754_();
        int origW  = done.m_5711_();
        // Example: a 200-wide Done button with a 4 gap gives half = 98, so the slider takes 98 and
        // Done keeps 102 starting at origX + 102.
        int half   = (origW - gap) / 2;

        // Done is moved and narrowed before the slider is built, but the slider reads only origX
        // and half, so the order does not matter for width.
        done.m_252865_(origX + half + gap);
        done.m_93674_(origW - half - gap);

        event.addListener(new AuraVolumeSlider(origX, done.m_252907_(), half, done.m_93694_()));
    }

    private static final class AuraVolumeSlider extends AbstractSliderButton {

        AuraVolumeSlider(int x, int y, int w, int h) {
            super(x, y, w, h, net.minecraft.network.chat.Component.m_237119_(),
                  SelteVanClientConfig.auraMusicVolume);
            // Set the label once here, since the superclass starts with an empty message.
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            m_93666_(net.minecraft.network.chat.Component.m_237113_(
                    "Aura Music: " + (int) Math.round(f_93577_ * 100.0) + "%"));
        }

        @Override
        protected void m_5697_() {
            // The value is in 0..1 and is stored as is; the label shows it times 100.
            SelteVanClientConfig.auraMusicVolume = (float) f_93577_;
        }

        @Override
        public void m_7691_(double mx, double my) {
            // Saving only on release writes the config once per drag instead of on every value
            // change.
            SelteVanClientConfig.save();
        }
    }
}
