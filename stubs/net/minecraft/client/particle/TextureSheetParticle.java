// Plain stand-in for Minecraft's client: a particle drawn as one textured quad.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class TextureSheetParticle extends Particle {
    /**
     * Fixed here; Minecraft picks 0.1 to 0.2 at random.
     */
    protected float f_107663_ = 0.1F;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
