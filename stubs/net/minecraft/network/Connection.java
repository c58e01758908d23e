// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network;

/** The network connection; the stand-in game runs in one JVM, so it carries nothing. */
public class Connection {
}
