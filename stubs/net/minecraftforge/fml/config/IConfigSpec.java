// Plain stand-in for Forge: a config specification that ModConfig holds.
package net.minecraftforge.fml.config;

/**
 * Declares nothing here, whereas Forge's interface has methods to accept, check and correct a
 * config.
 */
public interface IConfigSpec<T extends IConfigSpec<T>> {
}
