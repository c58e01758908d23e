package com.seltevan.mod.client.storm;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * One parallax raindrop in one of three depth layers — see {@link Layer}. Drawn as a thin
 * streak along its motion rather than a round particle; the speed and alpha differences between
 * layers create the sense of depth.
 *
 * <p>Drops that {@link StormVfxSpawner#leftBehind} reports as out of their box fade out over a
 * few ticks and are removed, in addition to the normal lifetime expiry.
 *
 * <p>Rendered through the custom {@link StormVfxSheet} render type with the layer's cell of the
 * sheet texture.
 */
public class StormRainParticle extends Particle {

    /** Parallax depth layer — back = far / thin / slow, fore = near / long / fast. */
    enum Layer {
        //                    min   max   width length  speedMin speedMax accelMin accelMax lifeMin lifeMax alphaMin alphaMax r    g    b   cell
        BACK(18.0F, 48.0F, 0.024F, 0.45F,  0.08F,    0.16F,    0.0F,     0.003F,   60,     108,     0.22F,   0.38F,   150, 168, 186, 0),
        /**
         * Columns run min/max distance, width, length, speedMin/Max, accelMin/Max, lifeMin/Max in
         * ticks, alphaMin/Max, base RGB and sheet cell; nearer layers get wider, longer, faster,
         * shorter-lived and more opaque drops.
         */
        MID(  7.0F, 18.0F, 0.04F,  0.70F,  0.14F,    0.27F,   0.0014F,  0.0056F,  36,     72,      0.45F,   0.68F,   172, 192, 210, 1),
        FORE( 1.5F,  7.0F, 0.06F,  0.95F,  0.27F,    0.46F,   0.004F,   0.01F,    17,     36,      0.55F,   0.80F,   190, 210, 228, 2);

        /**
         * min and max are not read in this class; they are passed to StormVfxSpawner through the
         * layer.
         */
        final float min, max;
        final float width, length;
        final float speedMin, speedMax;
        final float accelMin, accelMax;
        final int lifeMin, lifeMax;
        final float alphaMin, alphaMax;
        final int r, g, b;
        /**
         * Cell index 0 to 2 picks a 0.25-wide column of the sheet, so a value of 4 or more would
         * sample outside the texture.
         */
        final int cell;

        Layer(float min, float max, float width, float length,
                float speedMin, float speedMax, float accelMin, float accelMax,
                int lifeMin, int lifeMax, float alphaMin, float alphaMax,
                int r, int g, int b, int cell) {
            this.min = min;
            this.max = max;
            this.width = width;
            this.length = length;
            this.speedMin = speedMin;
            this.speedMax = speedMax;
            this.accelMin = accelMin;
            this.accelMax = accelMax;
            this.lifeMin = lifeMin;
            this.lifeMax = lifeMax;
            this.alphaMin = alphaMin;
            this.alphaMax = alphaMax;
            this.r = r;
            this.g = g;
            this.b = b;
            this.cell = cell;
        }

        /** Mean lifetime in ticks of this layer's drops. */
        float meanLife() {
            // Integer sum then float divide, so BACK gives (60 + 108) / 2 = 84.0 ticks.
            return (lifeMin + lifeMax) / 2.0F;
        }
    }

    /** Live particle counts per layer, maintained by the constructor and {@link #m_107274_}. */
    static final int[] LIVE = new int[Layer.values().length];

    private final Layer layer;
    private final float width;
    private final float length;
    private final float accel;
    private final float maxSpeed;
    private final float swayAmp;
    private final float swayFreq;
    private final float swayPhase;
    private final float driftX;
    private final float driftZ;
    private final float windScale;
    private final float baseAlpha;
    private final int r;
    private final int g;
    private final int b;
    /**
     * Guards the LIVE decrement so a second remove call cannot count the drop twice.
     */
    private boolean counted = true;
    /** >0 while fading after leaving the box; ticks up to {@link #LEAVE_TICKS} then removed. */
    private int leaving;

    private static final int LEAVE_TICKS = 6;

    StormRainParticle(ClientLevel level, double x, double y, double z,
            Layer layer, float speedBoost) {
        super(level, x, y, z);
        this.layer = layer;
        // Collision with blocks is off, so drops pass through terrain and end only by lifetime or
        // by leaving their box.
        this.f_107219_ = false;
        // Zero gravity; vertical motion comes only from the speed and accel fields set below.
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;

        // Per-drop size/speed/alpha vary around the layer's base values.
        float sizeRnd = 0.8F + this.f_107223_.m_188501_() * 0.45F;
        this.width = layer.width * sizeRnd;
        this.length = layer.length * (0.75F + this.f_107223_.m_188501_() * 0.5F);

        // speedBoost scales the start speed; the value stored in the vertical motion field is used
        // directly by move().
        float speed = Mth.m_14179_(this.f_107223_.m_188501_(), layer.speedMin, layer.speedMax)
                * speedBoost;
        this.f_107216_ = speed;
        this.accel = Mth.m_14179_(this.f_107223_.m_188501_(), layer.accelMin, layer.accelMax);
        // Speed ceiling scales with the caller's boost.
        this.maxSpeed = layer.speedMax * 1.8F * speedBoost;

        // nextInt bound is inclusive of lifeMax, e.g. BACK gives 60 to 108 ticks.
        this.f_107225_ = layer.lifeMin
                + this.f_107223_.m_188503_(layer.lifeMax - layer.lifeMin + 1);
        // ~1 in 5 drops gets half the lifetime (at least 6 ticks).
        if (this.f_107223_.m_188503_(5) == 0) {
            // The floor of 6 matches LEAVE_TICKS, so a halved drop still lasts as long as a full
            // fade.
            this.f_107225_ = Math.max(6, this.f_107225_ / 2);
        }

        // Small sinusoidal sway so drops don't all move in perfect parallel.
        this.swayAmp = this.f_107223_.m_188501_() < 0.6F ? this.f_107223_.m_188501_() * 0.35F : 0.0F;
        this.swayFreq = 0.05F + this.f_107223_.m_188501_() * 0.18F;
        this.swayPhase = this.f_107223_.m_188501_() * 6.2831855F;

        // Small random horizontal drift; about one in five drops leans more strongly.
        float lean = this.f_107223_.m_188501_() < 0.2F ? 0.05F : 0.012F;
        this.driftX = (this.f_107223_.m_188501_() - 0.5F) * 2.0F * lean;
        this.driftZ = (this.f_107223_.m_188501_() - 0.5F) * 2.0F * lean;

        this.windScale = 0.6F + this.f_107223_.m_188501_() * 0.8F;
        this.baseAlpha = Mth.m_14179_(this.f_107223_.m_188501_(), layer.alphaMin, layer.alphaMax);
        // Shade is uniform in -8..8 and is added to all three channels, giving a grey shift rather
        // than a hue change.
        int shade = this.f_107223_.m_188503_(17) - 8;
        this.r = Mth.m_14045_(layer.r + shade, 0, 255);
        this.g = Mth.m_14045_(layer.g + shade, 0, 255);
        this.b = Mth.m_14045_(layer.b + shade, 0, 255);

        this.m_107250_(0.05F, 0.05F);
        // Must pair with the single decrement in remove; the spawner relies on these counts
        // staying in step.
        LIVE[layer.ordinal()]++;
    }

    @Override
    public void m_5989_() {
        // Previous position is copied before any removal so interpolation in render stays valid on
        // the last frame.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // Post-increment: the age compared is the value before this tick.
        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }
        // Start fading once the drop has left its spawn box; checked every 4th tick.
        if (this.leaving == 0
                && (this.f_107224_ & 3) == 0
                && StormVfxSpawner.leftBehind(this.layer,
                    this.f_107212_, this.f_107213_, this.f_107214_)) {
            this.leaving = 1;
        }
        if (this.leaving > 0) {
            this.leaving++;
            // leaving goes 2..7 after being set to 1, so removal happens on the sixth tick of
            // fading.
            if (this.leaving > LEAVE_TICKS) {
                m_107274_();
                return;
            }
        }
        // Accelerate up to the speed cap, then apply drift, wind and sway sideways.
        this.f_107216_ = Math.min(this.f_107216_ + this.accel, this.maxSpeed);
        float angle = this.f_107224_ * this.swayFreq + this.swayPhase;
        this.f_107215_ = this.driftX + StormVfx.windX() * this.windScale
                + this.swayAmp * this.swayFreq * Mth.m_14089_(angle);
        this.f_107217_ = this.driftZ + StormVfx.windZ() * this.windScale
                + this.swayAmp * this.swayFreq * Mth.m_14031_(angle * 0.83F);
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
    }

    @Override
    public void m_107274_() {
        if (this.counted) {
            this.counted = false;
            // Clamped at zero so a reset of LIVE elsewhere cannot drive a count negative.
            LIVE[this.layer.ordinal()] = Math.max(0, LIVE[this.layer.ordinal()] - 1);
        }
        super.m_107274_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Custom sheet — see {@link StormVfxSheet}.
        return StormVfxSheet.SHEET;
    }

    @Override
    public boolean shouldCull() {
        return this.layer != Layer.FORE; // foreground drops are never culled
    }

    @Override
    public void m_5744_(VertexConsumer vc, Camera camera, float partial) {
        Vec3 cam = camera.m_90583_();
        float px = (float) (Mth.m_14139_(partial, this.f_107209_, this.f_107212_) - cam.f_82479_);
        float py = (float) (Mth.m_14139_(partial, this.f_107210_, this.f_107213_) - cam.f_82480_);
        float pz = (float) (Mth.m_14139_(partial, this.f_107211_, this.f_107214_) - cam.f_82481_);

        // Skip drops that are basically on top of the camera.
        float dist2 = px * px + py * py + pz * pz;
        // 0.36 is 0.6 squared, so drops within 0.6 blocks of the camera are not drawn.
        if (dist2 < 0.36F) {
            return;
        }

        float vx = (float) (this.f_107212_ - this.f_107209_);
        float vy = (float) (this.f_107213_ - this.f_107210_);
        float vz = (float) (this.f_107214_ - this.f_107211_);
        float speed = Mth.m_14116_(vx * vx + vy * vy + vz * vz);
        if (speed < 1.0e-4F) {
            // Falls back to a vertical unit direction so normalising a near-still drop cannot
            // divide by zero.
            vx = 0.0F; vy = 1.0F; vz = 0.0F; speed = 1.0F;
        }
        float ax = vx / speed;
        float ay = vy / speed;
        float az = vz / speed;

        // Streak length scales with the per-tick speed: 0.3 gives 1x, clamped between 0.7x and
        // 1.6x.
        float len = this.length * Mth.m_14036_(speed / 0.3F, 0.7F, 1.6F);

        // Camera-facing side vector = cross(direction, -position), i.e. perpendicular to both the
        // streak and the line of sight.
        float sx = ay * -pz - az * -py;
        float sy = az * -px - ax * -pz;
        float sz = ax * -py - ay * -px;
        float sl = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
        // Side vector vanishes when looking straight along the streak; drawing is skipped rather
        // than normalising zero.
        if (sl < 0.00001F) {
            return;
        }
        float hw = this.width * 0.5F / sl;
        sx *= hw; sy *= hw; sz *= hw;

        float life = (this.f_107224_ + partial) / this.f_107225_;
        // Fades in over the first 5 ticks and, after 70 percent of life, fades linearly to zero at
        // the end.
        float alpha = this.baseAlpha * Mth.m_14036_((this.f_107224_ + partial) / 5.0F, 0.0F, 1.0F);
        if (life > 0.7F) {
            alpha *= Math.max(0.0F, (1.0F - life) / 0.3F);
        }
        if (this.layer == Layer.FORE) {
            // Fade foreground drops as they get close to the camera.
            alpha *= Mth.m_14036_((Mth.m_14116_(dist2) - 0.6F) / 0.9F, 0.0F, 1.0F);
        }
        if (this.leaving > 0) {
            alpha *= Math.max(0.0F, 1.0F - (this.leaving + partial) / (float) LEAVE_TICKS);
        }
        int alphaByte = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        // Near-invisible quads are dropped rather than emitted.
        if (alphaByte < 3) {
            return;
        }

        int packed = this.m_6355_(partial);
        // Floor the block light at level 5 so streaks don't render black in unlit spots.
        int light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packed), 5),
                LightTexture.m_109894_(packed));

        // Each layer samples its own 0.25-wide cell in the top row of the sheet.
        float u0 = this.layer.cell * 0.25F, u1 = u0 + 0.25F;
        float v0 = 0.0F, v1 = 0.25F;

        // Tail trails behind the head along the direction of motion.
        float tx = px - ax * len, ty = py - ay * len, tz = pz - az * len;
        // Quad corners go tail-left, tail-right, head-right, head-left so the winding stays
        // consistent for the QUADS mode.
        vc.m_5483_(tx - sx, ty - sy, tz - sz).m_7421_(u0, v1)
                .m_6122_(this.r, this.g, this.b, alphaByte).m_85969_(light).m_5752_();
        vc.m_5483_(tx + sx, ty + sy, tz + sz).m_7421_(u1, v1)
                .m_6122_(this.r, this.g, this.b, alphaByte).m_85969_(light).m_5752_();
        vc.m_5483_(px + sx, py + sy, pz + sz).m_7421_(u1, v0)
                .m_6122_(this.r, this.g, this.b, alphaByte).m_85969_(light).m_5752_();
        vc.m_5483_(px - sx, py - sy, pz - sz).m_7421_(u0, v0)
                .m_6122_(this.r, this.g, this.b, alphaByte).m_85969_(light).m_5752_();
    }
}
