// Plain stand-in for Minecraft's client: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 0, 0), 0.0F, profile);
    }

    /** "slim" or "default", from the default skin the player's id picks. */
    public String m_108564_() {
        return (m_20148_().hashCode() & 1) == 1 ? "slim" : "default";
    }
}
