// Plain stand-in for Minecraft's client: the background music manager (no music plays).
package net.minecraft.client.sounds;

public class MusicManager {
    public void m_120186_() {}
}
