package com.seltevan.mod.client.storm;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A small speck carried by the Storm: dust, a leaf, a droplet or a patch of mist.
 *
 * <p>Each kind uses one cell of the shared sheet ({@link StormVfxSheet}) and is drawn as a
 * camera-facing quad; leaves also narrow and widen to look like they tumble.
 *
 * <p>Each mote picks a way of moving ({@link Move}) and a sideways heading at spawn, and the wind
 * is added on top every tick. Some change course once mid-air, and some vanish shortly after.
 */
public class StormMoteParticle extends Particle {

    /**
     * Live motes, counted up on spawn and down once on removal ({@link #m_107274_}).
     */
    static int live = 0;

    /** What kind of speck this is: texture cell, size range and lifetime range. */
    enum Kind {
        /**
         * Columns are col, row, size range, then lifetime range in ticks (both ends inclusive).
         */
        DUST(0, 1, 0.035F, 0.075F, 40, 80),
        FINE_DUST(3, 1, 0.030F, 0.060F, 30, 70),
        LEAF(1, 1, 0.070F, 0.120F, 60, 110),
        DROPLET(3, 0, 0.030F, 0.060F, 25, 55),
        MIST(2, 1, 1.2F, 2.6F, 90, 150);

        final int col;
        final int row;
        final float sizeMin;
        final float sizeMax;
        final int lifeMin;
        final int lifeMax;

        Kind(int col, int row, float sizeMin, float sizeMax, int lifeMin, int lifeMax) {
            this.col = col;
            this.row = row;
            this.sizeMin = sizeMin;
            this.sizeMax = sizeMax;
            this.lifeMin = lifeMin;
            this.lifeMax = lifeMax;
        }
    }

    /** How each mote moves for most of its life. */
    enum Move {
        DRIFT,        // settles into a steady rise
        ACCELERATE,   // keeps speeding up
        DIAGONAL,     // keeps a strong sideways heading
        STALL,        // brakes while changing, otherwise climbs
        TURN          // changes its heading once, mid-air
    }

    private final Kind kind;
    private final Move move;
    private final float size;
    private final float spin;
    private final float flip;
    private final float alphaMax;
    private final int changeAt;
    private final int changeFor;
    private final boolean vanishes;

    /** Own roll angle, advanced by spin every tick. */
    private float roll;
    /**
     * Previous tick's roll, interpolated with roll when drawing.
     */
    private float oRoll;
    /** Horizontal heading, set at spawn and added to the wind every tick (see {@link #m_5989_}). */
    private float hx;
    private float hz;

    /** See {@link #live}. */
    private boolean counted = true;

    StormMoteParticle(ClientLevel level, double x, double y, double z, Kind kind, int rgb) {
        super(level, x, y, z);
        this.kind = kind;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;
        this.size = Mth.m_14179_(this.f_107223_.m_188501_(), kind.sizeMin, kind.sizeMax);
        // The + 1 makes lifeMax reachable; for example DUST lives 40 to 80 ticks.
        this.f_107225_ = kind.lifeMin + this.f_107223_.m_188503_(kind.lifeMax - kind.lifeMin + 1);
        // Mist always drifts; every other kind picks any Move with equal chance.
        this.move = kind == Kind.MIST ? Move.DRIFT : Move.values()[this.f_107223_.m_188503_(Move.values().length)];
        // One in five non-mist motes vanishes shortly after its change ends.
        this.vanishes = kind != Kind.MIST && this.f_107223_.m_188503_(5) == 0;
        // The change starts somewhere after the first quarter of its life.
        this.changeAt = this.f_107225_ / 4 + this.f_107223_.m_188503_(Math.max(1, this.f_107225_ / 3));
        // The change window lasts 8 to 21 ticks.
        this.changeFor = 8 + this.f_107223_.m_188503_(14);
        this.roll = this.oRoll = this.f_107223_.m_188501_() * 6.2831855F;
        // Spins either way; leaves spin faster.
        this.spin = (this.f_107223_.m_188501_() - 0.5F) * (kind == Kind.LEAF ? 0.25F : 0.08F);
        this.flip = 0.12F + this.f_107223_.m_188501_() * 0.2F;
        // Mostly half-transparent; mist is very faint since it grows large.
        this.alphaMax = kind == Kind.MIST ? 0.05F + this.f_107223_.m_188501_() * 0.06F
                : kind == Kind.LEAF ? 0.95F
                : kind == Kind.DROPLET ? 0.6f + this.f_107223_.m_188501_() * 0.25F
                : 0.5F + this.f_107223_.m_188501_() * 0.35F;

        // A heading for the whole life: strong for DIAGONAL, faint otherwise. The wind adds on top.
        float heading = this.f_107223_.m_188501_() * 6.2831855F;
        float side = this.move == Move.DIAGONAL ? 0.03F + this.f_107223_.m_188501_() * 0.03F
                : this.f_107223_.m_188501_() * 0.008F;
        // Unit direction times strength: DIAGONAL moves 0.03 to 0.06 sideways per tick, the other
        // kinds at most 0.008.
        this.hx = Mth.m_14089_(heading) * side;
        this.hz = Mth.m_14031_(heading) * side;

        // Initial upward speed, depending on the kind.
        this.f_107216_ = (kind == Kind.MIST ? 0.004F + this.f_107223_.m_188501_() * 0.008F
                : kind == Kind.DROPLET ? 0.04F + this.f_107223_.m_188501_() * 0.05F
                : 0.01F + this.f_107223_.m_188501_() * 0.025F);
        // Unpacks 0xRRGGBB into 0 to 1 channels.
        this.f_107227_ = ((rgb >> 16) & 0xFF) / 255.0F;
        this.f_107228_ = ((rgb >> 8) & 0xFF) / 255.0F;
        this.f_107229_ = (rgb & 0xFF) / 255.0F;
        // A small collision box; mist draws far larger than this, which is why shouldCull exempts
        // it.
        m_107250_(0.05F, 0.05F);
        live++;
    }

    @Override
    public void m_5989_() {
        // Position history first, so rendering interpolates between ticks.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.oRoll = this.roll;

        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }

        // When the change window closes, life is cut to at most 4 more ticks; min keeps it from
        // extending life.
        if (this.vanishes && this.f_107224_ == this.changeAt + this.changeFor) {
            this.f_107225_ = Math.min(this.f_107225_, this.f_107224_ + 4); // something took it
        }
        boolean changing = this.f_107224_ >= this.changeAt && this.f_107224_ < this.changeAt + this.changeFor;

        switch (this.move) {
            // Eases 5% per tick toward a steady climb of 0.008 for mist or 0.025 for others.
            case DRIFT -> this.f_107216_ = Mth.m_14179_(0.05F, (float) this.f_107216_, this.kind == Kind.MIST ? 0.008F : 0.025F);
            case ACCELERATE -> this.f_107216_ = Math.min(this.f_107216_ + 0.0025F, 0.22F);
            case DIAGONAL -> this.f_107216_ = Math.min(this.f_107216_ + 0.0008F, 0.08F);
            case STALL -> {
                // During the window speed shrinks to 55% each tick, so after 8 ticks only about
                // 0.8% remains.
                this.f_107216_ = changing ? this.f_107216_ * 0.55F
                        : Math.min(this.f_107216_ + 0.003F, 0.12F);
            }
            case TURN -> {
                if (this.f_107224_ == this.changeAt) {
                    // New heading: turned and tripled, so the old path is actually abandoned.
                    float c = Mth.m_14089_(2.2F);
                    float s = Mth.m_14031_(2.2F);
                    float nx = this.hx * c - this.hz * s;
                    float nz = this.hx * s + this.hz * c;
                    this.hx = nx * 3.0F + (this.f_107223_.m_188501_() - 0.5F) * 0.02F;
                    this.hz = nz * 3.0F + (this.f_107223_.m_188501_() - 0.5F) * 0.02F;
                    this.f_107216_ = -0.02F; // dips for a moment before climbing again
                } else {
                    this.f_107216_ = Math.min(this.f_107216_ + 0.002F, 0.07F);
                    // The tripled heading decays 3% per tick, so the turn fades back toward the
                    // wind.
                    this.hx *= 0.97F;
                    this.hz *= 0.97F;
                }
            }
        }
        this.roll += this.spin;
        // Jitter is a random term up to ±0.002 per tick on each axis.
        float jitter = this.kind == Kind.MIST ? 0.0F : 0.004F;
        // Own heading plus the wind, with a little jitter except for mist.
        this.f_107215_ = this.hx + StormVfx.windX() + (this.f_107223_.m_188501_() - 0.5F) * jitter;
        this.f_107217_ = this.hz + StormVfx.windZ() + (this.f_107223_.m_188501_() - 0.5F) * jitter;
        m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
    }

    @Override
    public void m_107274_() {
        if (this.counted) {
            this.counted = false;
            live = Math.max(0, live - 1);
        }
        super.m_107274_();
    }

    @Override
    public boolean shouldCull() {
        // Mist is drawn far larger than its box, so it is never culled.
        return this.kind != Kind.MIST;
    }

    @Override
    public ParticleRenderType m_7556_() {
        // The Storm's own particle sheet (StormVfxSheet).
        return StormVfxSheet.SHEET;
    }

    @Override
    public void m_5744_(VertexConsumer vc, Camera camera, float partial) {
        Vec3 cam = camera.m_90583_();
        float px = (float) (Mth.m_14139_(partial, this.f_107209_, this.f_107212_) - cam.f_82479_);
        float py = (float) (Mth.m_14139_(partial, this.f_107210_, this.f_107213_) - cam.f_82480_);
        float pz = (float) (Mth.m_14139_(partial, this.f_107211_, this.f_107214_) - cam.f_82481_);

        // Nothing right up against the camera; mist keeps a wider berth.
        if (px * px + py * py + pz * pz < (this.kind == Kind.MIST ? 4.0F : 0.25F)) {
            return;
        }

        // Partial-tick age as a fraction of life; used for fading and for mist growth.
        float life = (this.f_107224_ + partial) / this.f_107225_;
        // Fades in over 6 ticks, or 25 for mist.
        float alpha = this.alphaMax * Mth.m_14036_((this.f_107224_ + partial) / (this.kind == Kind.MIST ? 25.0F : 6.0F), 0F, 1F);
        float fadeFrom = this.kind == Kind.MIST ? 0.55F : 0.75F;
        if (life > fadeFrom) {
            // Linear fade from fadeFrom down to zero at death; for non-mist motes, life 0.875
            // gives half alpha.
            alpha *= Math.max(0F, (1F - life) / (1F - fadeFrom));
        }
        int a = Mth.m_14045_((int) (alpha * 255), 0, 255);
        // Skips quads too faint to see.
        if (a < 2) {
            return;
        }

        // Mist billows as it ages; everything else holds shape and only fades.
        float s = this.size * (this.kind == Kind.MIST ? 0.7F + 0.5F * life : 1.0F);
        // Leaves tumble in depth rather than just spinning in their plane, shown by narrowing the
        // quad's width.
        float sw = this.kind == Kind.LEAF ? Math.max(0.15F, Math.abs(Mth.m_14089_((this.f_107224_ + partial) * this.flip))) : 1.0F;
        // Camera rotation first, then the mote's own roll about the view axis.
        Quaternionf q = new Quaternionf(camera.m_253121_()).rotateZ(Mth.m_14179_(partial, this.oRoll, this.roll));
        // Quad corners: BL, TL, TR, BR.
        Vector3f[] c = {
                new Vector3f(-sw, -1, 0), new Vector3f(-sw, 1, 0),
                new Vector3f(sw, 1, 0), new Vector3f(sw, -1, 0)
        };
        for (Vector3f v : c) {
            q.transform(v).mul(s);
        }

        // Block light floored at 4 so motes never go fully dark.
        int packed = m_6355_(partial);
        // Block light is raised to at least 4; sky light is kept as is.
        int light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packed), 4),
                LightTexture.m_109894_(packed));
        int r = (int) (this.f_107227_ * 255);
        int g = (int) (this.f_107228_ * 255);
        int b = (int) (this.f_107229_ * 255);
        // The sheet is a 4x4 grid; col and row pick the cell.
        float u0 = this.kind.col * 0.25F;
        float u1 = u0 + 0.25F;
        float v0 = this.kind.row * 0.25F;
        float v1 = v0 + 0.25F;
        // Texture coordinates in the same corner order as the quad.
        float[][] uv = {{u1, v1}, {u1, v0}, {u0, v0}, {u0, v1}};
        for (int i = 0; i < 4; i++) {
            vc.m_5483_(px + c[i].x(), py + c[i].y(), pz + c[i].z())
                    .m_7421_(uv[i][0], uv[i][1])
                    .m_6122_(r, g, b, a)
                    .m_85969_(light)
                    .m_5752_();
        }
    }
}
