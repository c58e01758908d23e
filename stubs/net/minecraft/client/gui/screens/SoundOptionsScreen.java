// Plain stand-in for Minecraft's client: the sound options screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

public class SoundOptionsScreen extends Screen {
    /**
     * Both arguments are ignored here; the game's screen returns to its parent on close.
     */
    public SoundOptionsScreen(Screen parent, Options options) {
        super(Component.m_237115_("options.sounds.title"));
    }
}
