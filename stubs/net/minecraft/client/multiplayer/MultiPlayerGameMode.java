// Plain stand-in for Minecraft's client: the client side of the game mode; menu button clicks go to the host's sink.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

public class MultiPlayerGameMode {
    /** Plumbing for the host launcher: receives (containerId, buttonId) as the server would. */
    public BiConsumer<Integer, Integer> buttonClickSink = (containerId, buttonId) -> {};

    public void m_105208_(int containerId, int buttonId) {
        buttonClickSink.accept(containerId, buttonId);
    }
}
