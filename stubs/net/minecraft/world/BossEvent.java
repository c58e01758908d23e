// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    private Component name;
    private float progress;
    private BossBarColor color;
    private BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
        this.progress = 1.0F;
    }

    public UUID m_18860_() { return id; }

    public Component m_18861_() { return name; }

    public BossBarColor m_18862_() { return color; }

    public BossBarOverlay m_18863_() { return overlay; }

    public void m_6456_(Component name) { this.name = name; }

    public float m_142717_() { return progress; }

    public void m_142711_(float progress) { this.progress = progress; }

    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    /**
     * Only PROGRESS exists here; Minecraft also has notched overlays split into 6, 10, 12 and 20
     * segments.
     */
    public enum BossBarOverlay { PROGRESS }
}
