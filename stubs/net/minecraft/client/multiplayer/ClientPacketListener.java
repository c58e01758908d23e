// Plain stand-in for Minecraft's client: the connection to the integrated server; its tab list is the level's players.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    public PlayerInfo m_104949_(UUID id) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Player player = level == null ? null : level.m_46003_(id);
        return player == null ? null : new PlayerInfo(player.m_36316_());
    }

    /** An effect update for an entity (the integrated server shares its entities, so there is nothing to copy). */
    public void handleUpdateMobEffect(ClientboundUpdateMobEffectPacket packet) {
    }
}
