// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();

    public boolean m_8045_() { return m_8036_(); }
    public void m_8056_() {}
    public void m_8041_() {}
    public void m_8037_() {}

    public boolean m_183429_() { return false; }
    public boolean m_6767_() { return true; }
    public EnumSet<Flag> m_7684_() { return flags; }

    protected static int m_186073_(int ticks) { return (ticks + 1) / 2; }

    protected int m_183277_(int ticks) { return m_183429_() ? ticks : (ticks + 1) / 2; }

    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
