// Plain stand-in for Minecraft's client: the sound buffer cache.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
