// Plain stand-in for Minecraft's client: the client side of the game mode; menu button and slot clicks go to the host's sinks.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    /** Plumbing for the host launcher: receives (containerId, buttonId) as the server would. */
    public BiConsumer<Integer, Integer> buttonClickSink = (containerId, buttonId) -> {};
    /** Plumbing for the host launcher: receives a slot click {containerId, slotId, button, type ordinal} as the server would. */
    public java.util.function.Consumer<int[]> slotClickSink = click -> {};

    public void m_105208_(int containerId, int buttonId) {
        buttonClickSink.accept(containerId, buttonId);
    }

    /** A slot click: the client's menu runs it at once, then the click packet goes to the server. */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null || menu.f_38840_ != containerId) return;
        menu.m_150399_(slotId, button, type, player);
        slotClickSink.accept(new int[] { containerId, slotId, button, type.ordinal() });
    }
}
