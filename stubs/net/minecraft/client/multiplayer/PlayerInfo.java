// Plain stand-in for Minecraft's client: a tab-list entry.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public ResourceLocation m_105337_() {
        // Never a downloaded skin here, unlike Minecraft.
        return DefaultPlayerSkin.m_118627_(profile.getId());
    }
}
