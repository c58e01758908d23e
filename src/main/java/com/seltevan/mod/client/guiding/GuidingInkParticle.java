/*
 * Builds and draws one client-side ink particle, with its behaviour chosen by a Kind value. The
 * Provider creates the particle and passes its velocity through, and the constructor sets the
 * motion, size, frame and spin for that kind. Each tick stores the previous roll, advances the
 * particle and adds spin, and a landed DROP spawns a SPLAT that receives its size through the x
 * speed. Rendering uses the stored life fraction to set alpha and scale, picks a texture slice,
 * and builds a quad. SPLAT quads lie flat on the ground, and DROP and GLOW quads face the camera.
 */
package com.seltevan.mod.client.guiding;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.seltevan.mod.guiding.GuidingParticles;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Guiding's ink particles.
 *
 *  - DROP: a falling, spinning drop from ink_particles.png that turns into a
 *    SPLAT on landing.
 *  - GLOW: a soft additive blue glow from soft.png, drawn at full brightness.
 *  - SPLAT: a blot lying flat on the ground, growing fast then holding.
 */
public class GuidingInkParticle extends Particle {

    /**
     * SPLAT is the default branch in both the constructor and the render switch, so any kind other
     * than DROP or GLOW behaves as a splat.
     */
    public enum Kind { DROP, GLOW, SPLAT }

    /**
     * The provider forwards the velocity arguments unchanged, and the constructor decides per kind
     * whether to use them.
     */
    public record Provider(Kind kind) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double dx, double dy, double dz) {
            return new GuidingInkParticle(level, x, y, z, dx, dy, dz, kind);
        }
    }

    private static final ResourceLocation SHEET =
            new ResourceLocation("seltevan", "textures/vfx/guiding/ink_particles.png");
    private static final ResourceLocation GLOW =
            new ResourceLocation("seltevan", "textures/vfx/guiding/soft.png");

    // ink_particles.png holds four frames side by side, drawn with the default
    // alpha blend.
    private static final ParticleRenderType INK_SHEET = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager tm) {
            // Depth writes are off so overlapping translucent quads do not hide one another.
            RenderSystem.depthMask(false);
            tm.m_118506_(SHEET).m_117960_(true, false);
            RenderSystem.setShaderTexture(0, SHEET);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Both render types build quads in the same vertex format, which matches the position,
            // uv, colour and light chain that the render method writes.
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
        }

        @Override
        public String toString() {
            return "seltevan:guiding_ink";
        }
    };

    // Additive blend for the glow sprite; the default blend is restored afterwards.
    private static final ParticleRenderType GLOW_SHEET = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager tm) {
            RenderSystem.depthMask(false);
            tm.m_118506_(GLOW).m_117960_(true, false);
            RenderSystem.setShaderTexture(0, GLOW);
            RenderSystem.enableBlend();
            // SRC_ALPHA with ONE adds the sprite colour, scaled by alpha, onto what is already
            // drawn, so overlapping glows brighten rather than cover each other.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            // This is reset only after the batch is drawn, so later render types do not inherit
            // additive blending.
            RenderSystem.defaultBlendFunc();
        }

        @Override
        public String toString() {
            return "seltevan:guiding_ink_glow";
        }
    };

    private final Kind kind;
    /**
     * This is the column in the four-frame sheet: drops pick 0 or 1, splats pick 2 or 3, and the
     * glow ignores it.
     */
    private final int frame;
    private final float size;
    private final float spin;
    /**
     * The value from the previous tick is kept so rendering can interpolate the roll between
     * ticks.
     */
    private float roll;
    private float oRoll;

    GuidingInkParticle(ClientLevel level, double x, double y, double z,
                       double dx, double dy, double dz, Kind kind) {
        super(level, x, y, z);
        this.kind = kind;
        // The starting angle is random within a full turn, so neighbouring particles do not line
        // up.
        this.roll = this.oRoll = this.f_107223_.m_188501_() * 6.2831855F;
        switch (kind) {
            case DROP -> {
                this.f_107215_ = dx;
                this.f_107216_ = dy;
                this.f_107217_ = dz;
                this.f_107225_ = 24 + this.f_107223_.m_188503_(18);
                this.f_107226_ = 0.55F;
                this.f_172258_ = 0.96F;
                this.size = 0.07F + this.f_107223_.m_188501_() * 0.12F;
                this.frame = this.f_107223_.m_188503_(2);
                this.spin = (this.f_107223_.m_188501_() - 0.5F) * 0.3F;
                this.f_107219_ = true;
            }
            case GLOW -> {
                this.f_107215_ = dx;
                this.f_107216_ = dy;
                this.f_107217_ = dz;
                this.f_107225_ = 16 + this.f_107223_.m_188503_(14);
                this.f_107226_ = 0.1F;
                this.f_172258_ = 0.94F;
                this.size = 0.1F + this.f_107223_.m_188501_() * 0.14F;
                this.frame = 0;
                this.spin = 0.0F;
                this.f_107219_ = false;
            }
            default -> {
                this.f_107215_ = 0;
                this.f_107216_ = 0;
                this.f_107217_ = 0;
                this.f_107225_ = 28 + this.f_107223_.m_188503_(16);
                this.f_107226_ = 0.0F;
                // A positive x speed carries the splat size.
                this.size = dx > 0 ? (float) dx : 0.22F + this.f_107223_.m_188501_() * 0.3F;
                this.frame = 2 + this.f_107223_.m_188503_(2);
                this.spin = 0.0F;
                this.f_107219_ = false;
            }
        }
    }

    /**
     * The super tick runs between the two roll updates; oRoll must be saved first, or the
     * interpolation would skip this tick's spin.
     */
    @Override
    public void m_5989_() {
        this.oRoll = this.roll;
        super.m_5989_();
        this.roll += this.spin;
        // Only drops turn into splats; GLOW and SPLAT just age out.
        if (this.kind == Kind.DROP && this.f_107218_ && this.m_107276_()) {
            // The drop lands: leave a splat decal on the ground in its place.
            this.f_107208_.m_7106_(GuidingParticles.INK_SPLAT.get(), this.f_107212_, this.f_107213_ + 0.01,
                    this.f_107214_, this.size * 1.8, 0.0, 0.0);
            // The drop ends in the same tick the splat appears, so only one of the two is drawn.
            this.m_107274_();
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        // DROP and SPLAT share the ink sheet render type, so only GLOW uses additive blending.
        return this.kind == Kind.GLOW ? GLOW_SHEET : INK_SHEET;
    }

    @Override
    public void m_5744_(VertexConsumer vc, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        // The position is interpolated between the previous and current tick and made relative to
        // the camera, since the vertices are written in camera-relative space.
        float px = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cam.f_82479_);
        float py = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cam.f_82480_);
        float pz = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cam.f_82481_);

        // t is the life fraction including the partial tick, clamped to 0..1 so the curves below
        // stay in range.
        float t = Mth.m_14036_((this.f_107224_ + partialTick) / this.f_107225_, 0, 1);
        float alpha;
        float s;
        switch (this.kind) {
            case DROP -> {
                // A drop is opaque until t reaches 0.7 and then fades linearly; at t=0.85 alpha is
                // 0.15/0.3=0.5. It also shrinks to 70% of its size by the end of its life.
                alpha = t < 0.7F ? 1.0F : (1.0F - t) / 0.3F;
                s = this.size * (1.0F - 0.3F * t);
            }
            case GLOW -> {
                // The glow fades along a curve and swells to 1.5 times its size; at t=0.5 alpha is
                // about 0.35.
                alpha = (float) Math.pow(1.0F - t, 1.5);
                s = this.size * (1.0F + 0.5F * t);
            }
            default -> {
                // Grows fast then holds, fading over the last 40% of life.
                float grow = Mth.m_14036_(t / 0.18F, 0, 1);
                // This is a smoothstep of grow. At t=0.09, grow=0.5, ease=0.5*0.5*2=0.5, and the
                // size is size*(0.4+0.3)=0.7*size; from t=0.18 on, the size holds at full.
                float ease = grow * grow * (3.0F - 2.0F * grow);
                alpha = t < 0.6F ? 1.0F : (1.0F - t) / 0.4F;
                s = this.size * (0.4F + 0.6F * ease);
            }
        }

        // The alpha is converted to 0..255 and clamped, so the vertex colour stays a valid byte.
        int a = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        int r = 255;
        int g = 255;
        int b = 255;
        if (this.kind == Kind.GLOW) {
            // Tint the glow sprite blue.
            r = 55;
            g = 105;
            b = 255;
        }
        int light = this.kind == Kind.GLOW ? 15728880 : this.m_6355_(partialTick);

        // Which frame: four frames across a single row; the glow uses its whole texture.
        float u0;
        float u1;
        if (this.kind == Kind.GLOW) {
            u0 = 0.0F;
            u1 = 1.0F;
        } else {
            // Each frame is a quarter of the width; for example, frame 3 gives u from 0.75 to 1.0.
            u0 = this.frame * 0.25F;
            u1 = u0 + 0.25F;
        }

        // The roll is interpolated between ticks so the spin looks smooth.
        float rl = Mth.m_14179_(partialTick, this.oRoll, this.roll);
        Vector3f[] corners;
        if (this.kind == Kind.SPLAT) {
            // Flat on the ground, rotated about the vertical axis.
            float cs = Mth.m_14089_(rl) * s;
            // With rl=0, cs=s and sn=0, so the corners are (-s,-s), (-s,s), (s,s), (s,-s) in x,z:
            // a square of half-width s.
            float sn = Mth.m_14031_(rl) * s;
            corners = new Vector3f[]{
                    new Vector3f(-cs + sn, 0, -sn - cs), new Vector3f(-cs - sn, 0, -sn + cs),
                    new Vector3f(cs - sn, 0, sn + cs), new Vector3f(cs + sn, 0, sn - cs)
            };
            // This lifts the splat slightly above the surface it was spawned on, so it is not
            // coplanar with the block face.
            py += 0.015F;
        } else {
            // The camera rotation turns the quad to face the viewer, then rotateZ spins it in its
            // own plane.
            Quaternionf q = new Quaternionf(camera.m_253121_()).rotateZ(rl);
            corners = new Vector3f[]{
                    new Vector3f(-1, -1, 0), new Vector3f(-1, 1, 0),
                    new Vector3f(1, 1, 0), new Vector3f(1, -1, 0)
            };
            for (Vector3f v : corners) {
                // Scaling after the rotation keeps the half-width at s whatever the roll.
                q.transform(v).mul(s);
            }
        }

        // Texture coordinates for the four corners, in the same order.
        float[][] uv = {{u1, 1}, {u1, 0}, {u0, 0}, {u0, 1}};
        for (int i = 0; i < 4; i++) {
            // The corners are written in the same order as the uv table, so the texture is neither
            // mirrored nor rotated; each vertex is finished with m_5752_ before the next one
            // starts.
            vc.m_5483_(px + corners[i].x(), py + corners[i].y(), pz + corners[i].z())
                    .m_7421_(uv[i][0], uv[i][1])
                    .m_6122_(r, g, b, a)
                    .m_85969_(light)
                    .m_5752_();
        }
    }
}
