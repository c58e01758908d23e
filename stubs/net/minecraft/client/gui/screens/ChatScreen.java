// Plain stand-in for Minecraft's client: the chat screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /**
     * The initial text is ignored here; the game's screen puts it in the input box.
     */
    public ChatScreen(String initial) {
        super(Component.m_237119_());
    }
}
