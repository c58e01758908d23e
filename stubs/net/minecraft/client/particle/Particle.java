// Plain stand-in for Minecraft's client: a particle with position, motion, age and colour; tick moves it without collisions.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107218_;
    protected boolean f_107219_ = true;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_172258_ = 0.98F;
    private boolean removed;
    private float bbWidth = 0.6F;
    private float bbHeight = 1.8F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        m_107264_(x, y, z);
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
        // Minecraft's constructor also shrinks the box to 0.2 by 0.2, so here the box stays 0.6 by
        // 1.8.
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
    }

    /**
     * Draws nothing and reports NO_RENDER here, while in Minecraft both methods are abstract.
     */
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {}

    public ParticleRenderType m_7556_() { return ParticleRenderType.NO_RENDER; }

    public void m_6257_(double dx, double dy, double dz) {
        f_107212_ += dx;
        f_107213_ += dy;
        f_107214_ += dz;
        f_107218_ = false;
    }

    public void m_107264_(double x, double y, double z) {
        f_107212_ = x;
        f_107213_ = y;
        f_107214_ = z;
    }

    protected void m_107250_(float width, float height) {
        bbWidth = width;
        bbHeight = height;
    }

    /**
     * Skips Minecraft's check that the position's chunk is loaded, which gives 0 light when it is
     * not.
     */
    protected int m_6355_(float partialTick) {
        return LevelRenderer.m_109541_(f_107208_, new BlockPos((int) Math.floor(f_107212_), (int) Math.floor(f_107213_), (int) Math.floor(f_107214_)));
    }

    public void m_107274_() { removed = true; }

    /** Forge: whether the particle may be frustum-culled. */
    public boolean shouldCull() { return true; }

    public boolean m_107276_() { return !removed; }
}
