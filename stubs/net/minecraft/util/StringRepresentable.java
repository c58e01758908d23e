// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
