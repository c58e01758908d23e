// Plain stand-in for Minecraft's client: a block-break particle.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The state and position are ignored here; the game's version takes its sprite from the block
 * state.
 */
public class TerrainParticle extends TextureSheetParticle {
    public TerrainParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, BlockState state, BlockPos pos) {
        super(level, x, y, z);
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        this.f_107226_ = 1.0F;
    }
}
