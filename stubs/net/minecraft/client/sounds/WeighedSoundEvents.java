// Plain stand-in for Minecraft's client: the sounds defined for one sound event id.
package net.minecraft.client.sounds;

/**
 * Holds no sounds in this stub, unlike Minecraft's class.
 */
public class WeighedSoundEvents {
}
