// Plain stand-in for Minecraft's client: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    /** The movement input (the host hands it to Forge's MovementInputUpdateEvent). */
    public Input f_108618_ = new Input();

    /** Plumbing for the host launcher (the real constructor takes the connection, stats and recipe book). */
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
