// Plain stand-in for Minecraft's client: the sound engine (a mixin target only).
package net.minecraft.client.sounds;

public class SoundEngine {
}
