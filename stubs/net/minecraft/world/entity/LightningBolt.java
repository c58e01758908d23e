// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private ServerPlayer cause;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /**
     * The game sets the cause when a player's trident calls the bolt down; nothing sets it in this
     * stub, so this gives null.
     */
    public ServerPlayer m_147158_() { return cause; }
    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
}
