// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
