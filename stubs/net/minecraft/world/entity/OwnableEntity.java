// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID m_21805_();
}
