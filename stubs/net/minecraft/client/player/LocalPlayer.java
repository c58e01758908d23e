// Plain stand-in for Minecraft's client: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkHooks;

public class LocalPlayer extends AbstractClientPlayer {
    /** The movement input (the host hands it to Forge's MovementInputUpdateEvent). */
    public Input f_108618_ = new Input();

    /** Plumbing for the host launcher (the real constructor takes the connection, stats and recipe book). */
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Plumbing for the host: the respawn packet moves the client's player into the client level of its new dimension. */
    public void enterLevel(ClientLevel level) {
        m_8127_();
        m_284535_(level);
        level.m_7967_(this);
    }

    /** Closing on the client also closes the menu of the server player it plays as (the close packet, in one JVM). */
    @Override
    public void m_6915_() {
        ServerPlayer server = NetworkHooks.getClientPlayer();
        if (server != null) server.m_6915_();
        super.m_6915_();
    }
}
