// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface NeutralMob {
    int m_6784_();
    void m_7870_(int time);
    UUID m_6120_();
    void m_6925_(UUID target);
    void m_6825_();

    default void m_21678_(CompoundTag tag) {
        tag.m_128405_("AngerTime", m_6784_());
        if (m_6120_() != null) tag.m_128362_("AngryAt", m_6120_());
    }

    default void m_147285_(Level level, CompoundTag tag) {
        m_7870_(tag.m_128451_("AngerTime"));
        m_6925_(tag.m_128403_("AngryAt") ? tag.m_128342_("AngryAt") : null);
    }

    /** Counts the anger time down; when it runs out the grudge is forgotten. */
    default void m_21666_(ServerLevel level, boolean updateAnger) {
        // Ignores both arguments, unlike the game, which also tracks the current target.
        if (m_6784_() > 0) {
            m_7870_(m_6784_() - 1);
            if (m_6784_() == 0) m_6925_(null);
        }
    }
}
