// Plain stand-in for Minecraft's client: default skins.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    public static ResourceLocation m_118627_(UUID id) {
        boolean slim = (id.hashCode() & 1) == 1;
        return new ResourceLocation("minecraft", slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
    }
}
