package com.seltevan.mod.client.hud;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The travel flash: crossing into or out of the island dimension trips a
 * pale bloom — a quick up-swell that covers the screen while the new
 * dimension loads, then fades out once the player stands in a loaded chunk.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DimensionFlashOverlay {

    /**
     * Ticks taken to open up to full radius, counted from the tick the dimension change is seen.
     */
    private static final int OPEN_TICKS = 5;    // quick up-swell, softly eased — not a snap
    private static final int HOLD_TICKS = 3;    // floor guard before readiness is even looked at
    private static final int FADE_TICKS = 18;   // slow out-fade
    /**
     * Ticks of continuous readiness needed before the fade begins; settle starts over at zero each
     * time the chunk check fails.
     */
    private static final int SETTLE_TICKS = 6;  // keep covering this many ticks after readiness

    private DimensionFlashOverlay() {}

    private static ResourceKey<Level> lastDim;
    private static int age = -1;
    private static int settle;

    private static boolean islandCrossing(ResourceKey<Level> from, ResourceKey<Level> to) {
        return DimensionPortalBlock.ISLAND_DIM.equals(from)
                || DimensionPortalBlock.ISLAND_DIM.equals(to);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            lastDim = null;
            age = -1;
            settle = 0;
            return;
        }
        ResourceKey<Level> now = mc.f_91073_.m_46472_();
        // Only a change in dimension that has the island at one end starts the flash; other
        // dimension changes only update lastDim.
        if (lastDim != null && !lastDim.equals(now) && islandCrossing(lastDim, now)) {
            age = 0;
            settle = 0;
        }
        lastDim = now;
        if (age < 0) {
            return;
        }
        age++;
        if (settled()) {
            settle++;
        } else {
            settle = 0;
        }
        // At 20 ticks per second, 226 ticks is roughly 11 seconds. After that the bloom is dropped
        // even if the player has never settled.
        if (age > 226) {
            age = -1; // failsafe: never wedge the bloom over the screen
        }
    }

    /** True once the player exists and stands in a loaded chunk. */
    private static boolean settled() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null
                && mc.f_91073_ != null
                && !mc.f_91074_.m_213877_()
                && mc.f_91073_.m_46749_(mc.f_91074_.m_20183_());
    }

    /**
     * Reaching zero cover in here sets age to -1, so the render path can end the flash before the
     * tick handler does.
     */
    public static final IGuiOverlay OVERLAY = (gui, graphics, partial, width, height) -> {
        if (age < 0) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) {
            return;
        }
        if (!SelteVanClientConfig.CROSSING_FLASH.get()) {
            return;
        }
        float strength = SelteVanClientConfig.CROSSING_FLASH_STRENGTH.get().floatValue();

        float t = age + partial;
        float open;     // bloom fill radius, 0..1
        float cover;    // overall bloom opacity, 0..1
        if (t < OPEN_TICKS) {
            float k = t / OPEN_TICKS;
            open = 1f - (1f - k) * (1f - k) * (1f - k);   // quick ease-out swell
            cover = 1f;
        } else {
            open = 1f;
            // Hold while the destination is not ready, then fade once it is.
            // The first ticks after readiness stay fully opaque.
            boolean held = age >= OPEN_TICKS + HOLD_TICKS;
            // The fade only runs after OPEN_TICKS + HOLD_TICKS and once settle exceeds
            // SETTLE_TICKS. For example, at settle 15 f = 0.5 and cover = 0.5, and the whole fade
            // lasts 18 ticks.
            float f = held ? (settle - SETTLE_TICKS + partial) / FADE_TICKS : 0f;
            float k = Mth.m_14036_(f, 0f, 1f);
            cover = 1f - k * k * (3f - 2f * k);           // smooth, long out-fade
            // Below about 1/255 opacity nothing shows, so the flash is finished here instead of
            // drawing invisible quads.
            if (cover <= 0.004f) {
                age = -1;
                return;
            }
        }
        draw(graphics, width, height, open, cover, strength, t);
    };

    /** Pale-white core. */
    private static final int CORE = 0x00FFF9EE;
    /** Rim colour. */
    private static final int EDGE = 0x00DCCBFF & 0x00FFFFFF | 0x00DCCBFF;

    private static void draw(GuiGraphics g, int width, int height,
                             float open, float cover, float strength, float t) {
        float cx = width / 2f;
        float cy = height / 2f;
        // 1.12 × the half-diagonal reaches past the screen corners, so at full cover the bloom
        // fills the whole screen.
        float reach = (float) Math.sqrt(cx * cx + cy * cy) * 1.12f;

        // The rings march outward with the swell; afterwards the radius and
        // every opacity follow the cover envelope.
        float r = open < 1f ? reach * open : reach * (0.30f + 0.70f * cover);
        float a = cover * strength;

        // Flush pending GUI draws before writing raw buffers.
        g.m_280262_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        // Vertices are transformed by the current pose so they follow the GUI's transform stack.
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Concentric bands from the centre out; alpha falls off toward the rim.
        float[] at   = { 0.00f, 0.30f, 0.55f, 0.72f, 0.86f, 1.00f };
        // Alpha multipliers for the band edges, paired index by index with at; the zero on the
        // outer edge fades the bloom into the scene.
        float[] left = { 1.00f, 1.00f, 0.96f, 0.78f, 0.38f, 0.00f };
        for (int i = 0; i + 1 < at.length; i++) {
            band(b, m, cx, cy, r * at[i], r * at[i + 1],
                    colour(at[i], left[i] * a), colour(at[i + 1], left[i + 1] * a));
        }
        BufferUploader.m_231202_(b.m_231175_());

        // A few faint additive rays reaching past the bloom. Each ray is a
        // triangle whose root is warm white and whose tips fade to transparent.
        // Drawn additively so overlaps only ever brighten.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int rays = 10;
        // The rays turn 0.02 radians per tick, about 1.1 degrees.
        float turn = t * 0.02f;
        for (int i = 0; i < rays; i++) {
            float ang = turn + i * 6.2831855f / rays;
            float len = r * 1.25f;
            // The half-widths cycle through 0.035, 0.050 and 0.065 radians; the alpha is at most
            // 46 when a is 1.
            ray(b, m, cx, cy, ang, 0.035f + (i % 3) * 0.015f, len, (int) (46f * a));
        }
        // A bright leading ring at the wavefront while the bloom swells.
        if (open < 1f) {
            int ringA = (int) (200f * (1f - open) * strength);
            // The inner ring is drawn at a single alpha; the outer ring fades out to EDGE, which
            // has zero alpha.
            band(b, m, cx, cy, r * 0.97f, r, (ringA << 24) | 0x00DCCBFF, (ringA << 24) | 0x00DCCBFF);
            band(b, m, cx, cy, r, r * 1.05f, (ringA << 24) | 0x00DCCBFF, EDGE);
        }
        BufferUploader.m_231202_(b.m_231175_());

        // Blend function and culling go back to their defaults so later GUI drawing is not
        // additive.
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
    }

    /** Radial mix from a near-white core (255, 249, 238) to lavender (220, 203, 255) at the rim. */
    private static int colour(float share, float alpha) {
        int al = Mth.m_14045_((int) (alpha * 255f), 0, 255);
        // At share 0.55, k is about 0.30, so the colour has moved only 30% toward lavender.
        float k = share * share;   // ease so the core stays white longer
        int r = (int) Mth.m_14179_(k, 255f, 220f);
        int gr = (int) Mth.m_14179_(k, 249f, 203f);
        int bl = (int) Mth.m_14179_(k, 238f, 255f);
        return (al << 24) | (r << 16) | (gr << 8) | bl;
    }

    /** Annulus quads between two radii, colours interpolated from inner to outer edge. */
    private static void band(BufferBuilder b, Matrix4f m, float cx, float cy,
                             float r0, float r1, int c0, int c1) {
        // Bands of zero radius or fully transparent colour add no vertices.
        if (r1 <= 0f || ((c0 >>> 24) == 0 && (c1 >>> 24) == 0)) {
            return;
        }
        // 72 segments, 5 degrees each.
        int seg = 72;
        for (int i = 0; i < seg; i++) {
            float a0 = i * 6.2831855f / seg;
            float a1 = (i + 1) * 6.2831855f / seg;
            float s0 = Mth.m_14031_(a0), k0 = Mth.m_14089_(a0);
            float s1 = Mth.m_14031_(a1), k1 = Mth.m_14089_(a1);
            put(b, m, cx + k0 * r0, cy + s0 * r0, c0);
            put(b, m, cx + k0 * r1, cy + s0 * r1, c1);
            put(b, m, cx + k1 * r1, cy + s1 * r1, c1);
            put(b, m, cx + k1 * r0, cy + s1 * r0, c0);
        }
    }

    /** One additive ray: an isosceles triangle from the centre out to {@code len}. */
    private static void ray(BufferBuilder b, Matrix4f m, float cx, float cy,
                            float ang, float half, float len, int alpha) {
        // Alpha of 1 or below adds no vertices.
        if (alpha <= 1) {
            return;
        }
        float s0 = Mth.m_14031_(ang - half), k0 = Mth.m_14089_(ang - half);
        float s1 = Mth.m_14031_(ang + half), k1 = Mth.m_14089_(ang + half);
        int root = (alpha << 24) | 0x00FFF9EE;
        // centre vertex is duplicated so the triangle renders as a quad
        put(b, m, cx, cy, root);
        put(b, m, cx + k0 * len, cy + s0 * len, EDGE);
        put(b, m, cx + k1 * len, cy + s1 * len, EDGE);
        put(b, m, cx, cy, root);
    }

    private static void put(BufferBuilder b, Matrix4f m, float x, float y, int argb) {
        // Colour is taken as ARGB: the top byte goes last as alpha, and >>> keeps it from going
        // negative.
        b.m_252986_(m, x, y, 0).m_6122_((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24).m_5752_();
    }
}
