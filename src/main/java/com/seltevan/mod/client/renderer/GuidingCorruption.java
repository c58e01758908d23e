package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.entity.GuidingCreationEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The Guiding One's ground corruption. Nothing here sets a block; the corruption is drawn
 * as render geometry only. Ground around the creature goes inky black and a pale mist
 * lies over that dark earth, thinning toward the edge of the corrupted area.
 *
 * <p>Top faces sit on the real terrain height found by scanning the world column by
 * column, so the black follows every ledge and step. The mist is floor-clinging plates
 * forming a thin layer, and close-in smoke is camera-facing billboards. Everything is
 * drawn with plain vertex colors at full brightness.
 */
final class GuidingCorruption {

    private static final ResourceLocation WHITE = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation.png");
    private static final ResourceLocation MIST = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation_mist.png");
    private static final ResourceLocation PUFF_TEXTURE = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation_drop.png");

    /** Corruption radius in blocks. */
    static final int RADIUS = 40;
    private static final float SPREAD_SECONDS = 30.0f;
    /** Vertical reach of the ground scan in blocks, above and below the entity. */
    private static final int SEARCH = 24;

    // Height above the ground and opacity of each drifting mist layer.
    private static final float[][] MIST_LAYERS = {{0.40f, 0.55f}, {1.2f, 0.36f}, {2.1f, 0.20f}};
    // Close-in smoke puffs, each swaying around a fixed spot near the ground.
    private static final int PUFFS = 520;
    private static final float[][] PUFF = new float[PUFFS][];

    private static final int MIST_CELL = 2;

    /** Per-entity ground column scans. */
    private final Map<Integer, Ground> grounds = new HashMap<>();

    /** Scan epoch (tickCount / 200) per entity; the ground is rescanned once it changes. */
    private final Map<Integer, Integer> age = new HashMap<>();

    private Ground ground(GuidingCreationEntity entity) {
        int epoch = entity.f_19797_ / 200;
        // Scans are cached per entity id and reused for 200 ticks (10 seconds at 20 ticks per
        // second), so a moving entity draws against its old ground until the epoch rolls over.
        if (Integer.valueOf(epoch).equals(age.get(entity.m_19879_()))) return grounds.get(entity.m_19879_());
        Level level = entity.m_9236_();
        // One column of margin on every side beyond the radius, so neighbour lookups for side
        // walls and mist plates stay inside the grid: 40 * 2 + 3 = 83 columns across.
        int size = RADIUS * 2 + 3;
        int cx = Mth.m_14107_(entity.m_20185_()), cz = Mth.m_14107_(entity.m_20189_());
        int base = Mth.m_14107_(entity.m_20186_());
        int[] grid = new int[size * size];
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < size; i++) {
            for (int k = 0; k < size; k++) {
                int x = cx - RADIUS - 1 + i, z = cz - RADIUS - 1 + k, top = Integer.MIN_VALUE;
                // Scanning downward from the top of the reach finds the highest solid shape, so an
                // overhang wins over the floor beneath it; columns with nothing solid in the
                // 49-block span keep Integer.MIN_VALUE and are skipped by every drawer.
                for (int y = base + SEARCH; y >= base - SEARCH; y--) {
                    pos.m_122178_(x, y, z);
                    // A block counts as ground when its collision shape is non-empty, so grass,
                    // flowers and other passable blocks are ignored; top is the block above it,
                    // the walkable surface.
                    if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {top = y + 1; break;}
                }
                grid[i * size + k] = top;
            }
        }

        float[] edge = new float[size * size];
        int[] shade = new int[size * size];
        for (int i = 0; i < size; i++) for (int k = 0; k < size; k++) {
            int bx = cx - RADIUS - 1 + i, bz = cz - RADIUS - 1 + k, at = i * size + k;
            edge[at] = edgeShare(bx, bz);
            // Most of the ground stays dead dark, with occasional faintly lighter soil.
            shade[at] = 5 + (int) (9 * smoothNoise(bx, bz, 4));
        }
        Ground g = new Ground(grid, edge, shade, cx, cz);
        grounds.put(entity.m_19879_(), g);
        age.put(entity.m_19879_(), epoch);
        return g;
    }

    // Smooth value noise, used for the uneven edge of the corruption and the ground shading.
    private static float hash(int x, int z) {
        // Integer coordinates are widened to long before multiplying so the products do not
        // overflow int; the result keeps 16 bits and maps to [0,1].
        long h = x * 73856093L ^ z * 19349663L;
        h = (h ^ (h >>> 13)) * 1540483477L;
        return ((h ^ (h >>> 15)) & 0xFFFF) / 65535.0f;
    }

    private static float smoothNoise(float x, float z, float cell) {
        float fx = x / cell, fz = z / cell;
        // Floor rather than a cast so negative coordinates fall into the cell below instead of
        // snapping toward zero.
        int ix = Mth.m_14143_(fx), iz = Mth.m_14143_(fz);
        float tx = fx - ix, tz = fz - iz;
        // Smoothstep on the fractions hides the cell seams that plain bilinear blending would
        // show.
        tx = tx * tx * (3 - 2 * tx);
        tz = tz * tz * (3 - 2 * tz);
        float a = Mth.m_14179_(tx, hash(ix, iz), hash(ix + 1, iz));
        float b = Mth.m_14179_(tx, hash(ix, iz + 1), hash(ix + 1, iz + 1));
        return Mth.m_14179_(tz, a, b);
    }

    private static float edgeShare(int x, int z) {
        // The scale runs from 0.72 up to 1.24, so the uneven rim reaches between 72% and 124% of
        // the current reach; the finer second octave roughens the large lobes.
        return 0.72f + 0.38f * smoothNoise(x, z, 9) + 0.14f * smoothNoise(x + 101, z - 57, 3.5f);
    }

    /**
     * How far the corruption has spread, in [0,1]: an eased ramp over SPREAD_SECONDS,
     * scaled by the entity's remaining ground. One curve drives the ground fill and the
     * mist alike.
     */
    static float spread(GuidingCreationEntity entity, float partialTick) {
        float t = Mth.m_14036_((entity.f_19797_ + partialTick) / 20.0f / SPREAD_SECONDS, 0.0f, 1.0f);
        // Example: after 15 seconds t = 0.5 and the ease gives 0.5, then groundLeft scales it, so
        // a zero there hides everything.
        return t * t * (3.0f - 2.0f * t) * entity.groundLeft(partialTick);
    }

    void render(GuidingCreationEntity entity, float partialTick, PoseStack pose,
                MultiBufferSource buffers, Quaternionf facing, boolean close) {
        float grown = spread(entity, partialTick);
        // Skipping here also skips the ground scan, so nothing is cached before the corruption
        // starts.
        if (grown <= 0f) return;

        Ground ground = ground(entity);
        int[] grid = ground.tops();
        int size = RADIUS * 2 + 3;
        double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
        // Grid origin is the one the scan was laid out from; vertices are still placed relative
        // to the interpolated position.
        int cx = ground.cx(), cz = ground.cz();
        float reach = RADIUS * grown;
        float seconds = (entity.f_19797_ + partialTick) / 20.0f;

        // Ground ink: a top face on each column's real surface plus dark side walls where
        // the neighbouring ground drops, so the black follows the terrain as a volume.
        VertexConsumer black = buffers.m_6299_(GuidingGlowRenderType.GROUND.apply(WHITE));
        Matrix4f p = pose.m_85850_().m_252922_();
        // Outer ring is excluded so the side-wall neighbour reads at i - 1, i + 1, k - 1 and k + 1
        // never leave the grid.
        for (int i = 1; i < size - 1; i++) for (int k = 1; k < size - 1; k++) {
            int top = grid[i * size + k];
            if (top == Integer.MIN_VALUE) continue;
            int at = i * size + k;
            int bx = cx - RADIUS - 1 + i, bz = cz - RADIUS - 1 + k;
            float d = (float) Math.hypot(bx + 0.5 - ex, bz + 0.5 - ez);
            float edge = reach * ground.edge()[at];
            if (d > edge) continue;
            // Thin the ink over the last few blocks of its edge instead of ending in a hard rim.
            int a = (int) (255 * Mth.m_14036_((edge - d) / 3.0f, 0.2f, 1.0f) * 0.94f);
            int shade = ground.shade()[at];
            float x0 = (float) (bx - ex), z0 = (float) (bz - ez);
            // The small lift keeps the ink from z-fighting with the block top.
            float y = (float) (top - ey) + 0.03f;
            vert(black, p, x0, y, z0, shade, a);
            vert(black, p, x0, y, z0 + 1, shade, a);
            vert(black, p, x0 + 1, y, z0 + 1, shade, a);
            vert(black, p, x0 + 1, y, z0, shade, a);
            // Dark side walls, only where the neighbour column drops below this one.
            float hi = y - 0.03f, o = 0.03f;
            int nt = grid[(i - 1) * size + k];
            if (nt != Integer.MIN_VALUE && nt < top) {float lo = (float) (nt - ey); vert(black, p, x0 - o, lo, z0, shade, a); vert(black, p, x0 - o, hi, z0, shade, a); vert(black, p, x0 - o, hi, z0 + 1, shade, a); vert(black, p, x0 - o, lo, z0 + 1, shade, a);}
            nt = grid[(i + 1) * size + k];
            if (nt != Integer.MIN_VALUE && nt < top) {float lo = (float) (nt - ey); vert(black, p, x0 + 1 + o, lo, z0, shade, a); vert(black, p, x0 + 1 + o, lo, z0 + 1, shade, a); vert(black, p, x0 + 1 + o, hi, z0 + 1, shade, a); vert(black, p, x0 + 1 + o, hi, z0, shade, a);}
            nt = grid[i * size + k - 1];
            if (nt != Integer.MIN_VALUE && nt < top) {float lo = (float) (nt - ey); vert(black, p, x0, lo, z0 - o, shade, a); vert(black, p, x0 + 1, lo, z0 - o, shade, a); vert(black, p, x0 + 1, hi, z0 - o, shade, a); vert(black, p, x0, hi, z0 - o, shade, a);}
            nt = grid[i * size + k + 1];
            if (nt != Integer.MIN_VALUE && nt < top) {float lo = (float) (nt - ey); vert(black, p, x0, lo, z0 + 1 + o, shade, a); vert(black, p, x0, hi, z0 + 1 + o, shade, a); vert(black, p, x0 + 1, hi, z0 + 1 + o, shade, a); vert(black, p, x0 + 1, lo, z0 + 1 + o, shade, a);}
        }

        // Close-in smoke puffs are only drawn when requested by the caller.
        if (close) puffs(grid, size, cx, cz, ex, ey, ez, reach, seconds, pose, buffers, facing);

        // Mist: floor-clinging sheets following the terrain in 2x2 block plates, with
        // slowly scrolling texture, fading out toward the edge of the corruption.
        VertexConsumer mist = buffers.m_6299_(GuidingGlowRenderType.INK.apply(MIST));
        for (int layer = 0; layer < MIST_LAYERS.length; layer++) {
            float lift = MIST_LAYERS[layer][0], opacity = MIST_LAYERS[layer][1];
            float du = seconds * (0.010f + 0.004f * layer);
            float dv = seconds * (layer % 2 == 0 ? 0.007f : -0.006f);
            // Steps of two build 2x2 plates; the bound keeps i + 2 and k + 2 within the scanned
            // margin. The height comes from the plate's inner corner column only.
            for (int i = 1; i + 2 < size - 1; i += 2) for (int k = 1; k + 2 < size - 1; k += 2) {
                int top = grid[(i + 1) * size + (k + 1)];
                if (top == Integer.MIN_VALUE) continue;
                int bx = cx - RADIUS - 1 + i, bz = cz - RADIUS - 1 + k;
                float[][] c = {{bx, bz}, {bx, bz + 2}, {bx + 2, bz + 2}, {bx + 2, bz}};
                float y = (float) (top - ey) + lift;
                for (float[] corner : c) {
                    float d = (float) Math.hypot(corner[0] - ex, corner[1] - ez);
                    // Max of 1 avoids dividing by zero while the reach is still tiny.
                    float fade = Mth.m_14036_(1.0f - d / Math.max(1, reach), 0f, 1f);
                    // sqrt keeps the mist visible at distance while the very edge still
                    // melts into the dark.
                    float a = opacity * (float) Math.sqrt(fade);
                    mist.m_252986_(p, (float) (corner[0] - ex), y, (float) (corner[1] - ez))
                        .m_6122_(4, 4, 8, (int) (a * 255)).m_7421_(corner[0] / 14.0f + du, corner[1] / 14.0f + dv)
                        .m_85969_(0xF000F0).m_5752_();
                }
            }
        }
    }

    /**
     * Camera-facing smoke puffs around the entity: each sways around its fixed spot, sits
     * above the ground found there, pulses slowly and fades toward the edge of the
     * corruption.
     */
    private static void puffs(int[] grid, int size, int cx, int cz, double ex, double ey, double ez,
                              float reach, float seconds, PoseStack pose, MultiBufferSource buffers,
                              Quaternionf facing) {
        VertexConsumer vc = buffers.m_6299_(GuidingGlowRenderType.INK.apply(PUFF_TEXTURE));
        Matrix4f p = pose.m_85850_().m_252922_();
        // Billboard axes taken from the camera orientation.
        Vector3f right = facing.transform(new Vector3f(1, 0, 0));
        Vector3f up = facing.transform(new Vector3f(0, 1, 0));
        for (float[] f : PUFF) {
            // Sway amplitude is 1.5 blocks; the 0.8 factor on the z speed keeps the path from
            // being a plain circle.
            float x = f[0] + 1.5f * Mth.m_14031_(seconds * f[5] + f[4]);
            float z = f[1] + 1.5f * Mth.m_14089_(seconds * f[5] * 0.8f + f[4]);
            float d = (float) Math.hypot(x, z);
            if (d > reach) continue;
            // Converts the puff's world position to grid indices; puffs that sway outside the
            // scanned area or over an empty column are dropped.
            int i = Mth.m_14107_(ex + x) - (cx - RADIUS - 1), k = Mth.m_14107_(ez + z) - (cz - RADIUS - 1);
            if (i < 0 || k < 0 || i >= size || k >= size || grid[i * size + k] == Integer.MIN_VALUE) continue;
            float y = (float) (grid[i * size + k] - ey) + f[2];
            float near = Mth.m_14036_(1.0f - d / Math.max(1, reach), 0f, 1f);
            // Alpha grows toward the entity and pulses between 75% and 100% with each puff's own
            // phase.
            float a = (0.35f + 0.40f * near) * (float) Math.sqrt(near) * (0.75f + 0.25f * Mth.m_14031_(seconds * 0.7f + f[4]));
            // Camera-facing quad centered on the puff, wider than it is tall.
            float s = f[3], h = s * 0.55f;
            int alpha = (int) (a * 255);
            float[][] q = {{-s, -h, 0, 1}, {s, -h, 1, 1}, {s, h, 1, 0}, {-s, h, 0, 0}};
            for (float[] c : q) {
                float vx = x + right.x * c[0] + up.x * c[1];
                float vy = y + right.y * c[0] + up.y * c[1];
                float vz = z + right.z * c[0] + up.z * c[1];
                vc.m_252986_(p, vx, vy, vz).m_6122_(3, 3, 7, alpha).m_7421_(c[2], c[3]).m_85969_(0xF000F0).m_5752_();
            }
        }
    }

    private record Ground(int[] tops, float[] edge, int[] shade, int cx, int cz) {}

    static {
        // A fixed seed gives the same puff layout every run and every entity shares it.
        Random rng = new Random(1999);
        for (int i = 0; i < PUFFS; i++) {
            float a = rng.nextFloat() * 6.2831855f;
            // The exponent below 1 pushes radii slightly outward compared with a plain uniform
            // draw; r stays within RADIUS before sway.
            float r = (float) Math.pow(rng.nextFloat(), 0.9f) * RADIUS;
            // [fixedX, fixedZ, height-above-ground, size, phase, swaySpeed]
            PUFF[i] = new float[]{Mth.m_14089_(a) * r, Mth.m_14031_(a) * r,
                0.6f + rng.nextFloat() * 2.4f,                  // spread over the full floor-to-head height
                3.5f + rng.nextFloat() * 4.5f,                  // thick cloud puffs as the bulk of the mass
                rng.nextFloat() * 6.2831855f, 0.15f + rng.nextFloat() * 0.25f};
        }
    }

    private static void vert(VertexConsumer vc, Matrix4f p, float x, float y, float z, int shade, int a) {
        // Blue is four above red and green for a faint cold tint; the fixed texture coordinate
        // samples one texel and 0xF000F0 is full block and sky light.
        vc.m_252986_(p, x, y, z).m_6122_(shade, shade, shade + 4, a).m_7421_(0.5f, 0.5f).m_85969_(0xF000F0).m_5752_();
    }
}
