// Plain stand-in for Minecraft's client: the in-game HUD: keeps the title and subtitle shown and the boss bar overlay.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;

public class Gui {
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private Component title;
    private Component subtitle;
    private int fadeIn;
    private int stay;
    private int fadeOut;

    public BossHealthOverlay m_93090_() { return bossOverlay; }

    public void m_168684_(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    /** The title is shown on screen, so its text is recorded like other drawn text. */
    public void m_168714_(Component title) {
        this.title = title;
        GuiGraphics.record(title.getString());
    }

    public void m_168711_(Component subtitle) {
        this.subtitle = subtitle;
        GuiGraphics.record(subtitle.getString());
    }
}
