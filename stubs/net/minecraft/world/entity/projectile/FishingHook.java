// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A cast fishing line's bobber, owned by the player who cast it. */
public class FishingHook extends Projectile {
    /**
     * Ignores luck and lureSpeed, unlike Minecraft.
     */
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(null, level);
        m_5602_(player);
        m_6034_(player.m_20185_(), player.m_20188_(), player.m_20189_());
    }
}
