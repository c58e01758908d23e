// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {

    boolean m_7050_();

    record Default(boolean advanced) implements TooltipFlag {
        @Override public boolean m_7050_() { return advanced; }
    }
}
