// Plain stand-in for Forge: the logical side (client thread or server thread) an event belongs to.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;
}
