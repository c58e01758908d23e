/*
 * Moving, fading, camera-facing quads tinted in one colour, with one render type cached per sprite
 * name. The constructor sets the velocity, lifetime, clamped peak alpha and a random roll and
 * spin. Each tick keeps the last position and roll, then moves the mote and damps its velocity.
 * Rendering interpolates between the previous and current position and roll, shapes alpha and size
 * by age, and emits four vertices. The sprite's render type turns on additive blending before the
 * quads and restores the default blend after drawing them.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One aura mote: a small additive, full-bright sprite ({@code textures/aura/mote/<sprite>.png})
 * tinted in the aura's colour, drifting with the velocity it was given and slowing as it goes. It
 * fades in quickly, fades out over the last third of its life and shrinks a little at the end.
 * Motes tagged {@link #owned(boolean) owned} belong to the local player and are drawn faint in
 * first person, like the rest of the player's own aura.
 */
public class AuraMoteParticle extends Particle {

    /** One render type per sprite, each binding its texture with additive blending. */
    private static final Map<String, ParticleRenderType> SHEETS = new ConcurrentHashMap<>();

    private final ParticleRenderType sheet;
    private final float size;
    private final float alphaMax;
    private final float spin;
    private float roll;
    private float oRoll;
    private boolean owned;

    public AuraMoteParticle(ClientLevel level, double x, double y, double z,
                            double vx, double vy, double vz,
                            String sprite, int rgb, float size, int life, float alpha) {
        super(level, x, y, z);
        // A null or empty sprite falls back to "mote", so the sheet cache always gets a real name.
        this.sheet = sheetFor(sprite == null || sprite.isEmpty() ? "mote" : sprite);
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.size = size;
        // At least one tick, so the age-over-lifetime division in rendering never divides by zero.
        this.f_107225_ = Math.max(1, life);
        this.alphaMax = Mth.m_14036_(alpha, 0f, 1f);
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        // Velocity is multiplied by this every tick, so after 20 ticks about 0.44 of the start
        // speed remains (0.96^20).
        this.f_172258_ = 0.96F;
        // Unpacks 0xRRGGBB into 0..1 channels; 0xFF8000 gives 1.0, about 0.502 and 0.
        this.f_107227_ = ((rgb >> 16) & 0xFF) / 255.0F;
        this.f_107228_ = ((rgb >> 8) & 0xFF) / 255.0F;
        this.f_107229_ = (rgb & 0xFF) / 255.0F;
        // Random start angle over a full turn; the previous roll starts equal, so the first frame
        // does not swing in from zero.
        this.roll = this.oRoll = this.f_107223_.m_188501_() * 6.2831855F;
        // Per-tick turn between -0.05 and 0.05 radians.
        this.spin = (this.f_107223_.m_188501_() - 0.5F) * 0.1F;
        m_107250_(0.05F, 0.05F);
    }

    /** Tag the mote as the local player's own; returns this for chaining. */
    public AuraMoteParticle owned(boolean self) {
        this.owned = self;
        return this;
    }

    @Override
    public void m_5989_() {
        // The old position is saved before moving so rendering can interpolate between ticks.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.oRoll = this.roll;
        // Age is compared before it is incremented; once it reaches the lifetime the mote is
        // removed and neither moves nor spins again.
        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }
        this.roll += this.spin;
        m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return sheet;
    }

    @Override
    public void m_5744_(VertexConsumer vc, Camera camera, float partial) {
        Vec3 cam = camera.m_90583_();
        // Interpolated by the partial tick and made relative to the camera.
        float px = (float) (Mth.m_14139_(partial, this.f_107209_, this.f_107212_) - cam.f_82479_);
        float py = (float) (Mth.m_14139_(partial, this.f_107210_, this.f_107213_) - cam.f_82480_);
        float pz = (float) (Mth.m_14139_(partial, this.f_107211_, this.f_107214_) - cam.f_82481_);

        float age = this.f_107224_ + partial;
        float life = age / this.f_107225_;
        // Fades in over 4 ticks and out over the last third.
        float alpha = this.alphaMax * Mth.m_14036_(age / 4.0F, 0F, 1F);
        // Example: at life 0.83 the factor is 0.17 / 0.34 = 0.5, so alpha halves.
        if (life > 0.66F) alpha *= Math.max(0F, (1F - life) / 0.34F);
        if (this.owned) alpha *= AuraFxProfile.viewFactor(Minecraft.m_91087_().f_91074_);
        int a = Mth.m_14045_((int) (alpha * 255), 0, 255);
        // Nearly transparent motes emit no vertices at all.
        if (a < 2) return;

        // Shrinks over the last fifth of life: at 0.9 it is 0.8 of full size, at the end 0.6.
        float s = this.size * (life > 0.8F ? 1F - (life - 0.8F) * 2F : 1F);
        // Starts from the camera's rotation so the quad faces the viewer, then rolls it about the
        // view axis.
        Quaternionf q = new Quaternionf(camera.m_253121_()).rotateZ(Mth.m_14179_(partial, this.oRoll, this.roll));
        Vector3f[] c = {
                new Vector3f(-1, -1, 0), new Vector3f(-1, 1, 0),
                new Vector3f(1, 1, 0), new Vector3f(1, -1, 0)
        };
        // Corners of a ±1 square, so the finished quad is 2 × s across.
        for (Vector3f v : c) q.transform(v).mul(s);
        int r = (int) (this.f_107227_ * 255);
        int g = (int) (this.f_107228_ * 255);
        int b = (int) (this.f_107229_ * 255);
        float[][] uv = {{1, 1}, {1, 0}, {0, 0}, {0, 1}};
        for (int i = 0; i < 4; i++) {
            // Packed light 0xF000F0 is maximum block and sky light, so world lighting never
            // darkens the mote.
            vc.m_5483_(px + c[i].x(), py + c[i].y(), pz + c[i].z())
                    .m_7421_(uv[i][0], uv[i][1])
                    .m_6122_(r, g, b, a)
                    .m_85969_(0xF000F0)
                    .m_5752_();
        }
    }

    private static ParticleRenderType sheetFor(String sprite) {
        // Built once per sprite name and shared by every mote using it; the concurrent map lets
        // parallel callers use the cache.
        return SHEETS.computeIfAbsent(sprite, name -> {
            ResourceLocation tex = new ResourceLocation("seltevan", "textures/aura/mote/" + name + ".png");
            return new ParticleRenderType() {
                @Override
                public void m_6505_(BufferBuilder builder, TextureManager tm) {
                    // Motes do not write depth, so overlapping translucent sprites do not cut each
                    // other out.
                    RenderSystem.depthMask(false);
                    tm.m_118506_(tex).m_117960_(true, false);
                    RenderSystem.setShaderTexture(0, tex);
                    RenderSystem.enableBlend();
                    // Source times alpha added onto the destination: colours add up toward white
                    // where motes overlap.
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                            GlStateManager.DestFactor.ONE);
                    builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
                }

                @Override
                public void m_6294_(Tesselator tesselator) {
                    tesselator.m_85914_();
                    // After the batch is drawn, the normal blend is restored so later particles
                    // are not drawn additively.
                    RenderSystem.defaultBlendFunc();
                }

                @Override
                public String toString() {
                    return "seltevan:aura_mote_" + name;
                }
            };
        });
    }
}
