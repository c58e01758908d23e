/*
 * Draws glowing translucent boxes around the chunk areas covered by dove anchors, plus animated
 * wires from each anchor to its secondary positions, once per frame after translucent blocks.
 * onRenderLevelStage is the entry point. It rebuilds the static barrier list through
 * refreshBarrierCache only when the anchor set or the viewer's chunk changes, then draws walls and
 * grid lines for each barrier and then the wires. drawBarrier, gridLine and wire all emit
 * camera-facing quads through ribbon and vertex. Both the barrier list and the cache keys are
 * static state shared across frames.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.data.DoveClientState;
import com.seltevan.mod.stormmod.DoveCoverage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ProtectionDoveBarrierRenderer {

    /**
     * Added to each anchor's block radius in refreshBarrierCache, so a barrier is kept while the
     * player is within this many blocks of its outer edge.
     */
    private static final int DRAW_DISTANCE = 192;     // skip barriers further than this from the player
    private static final int WIRE_DISTANCE = 256;     // wires only within this reach of the player

    private static final int WIRE_SEGMENTS = 24;     // segments per line between two anchors
    private static final float WIRE_K     = 0.35F;    // dim base brightness of the wiring between anchors
    private static final double WIRE_HALF_WIDTH = 0.09;   // anchor wiring kept fairly thick

    private static final float COL_R = 1.00F;
    private static final float COL_G = 0.82F;
    private static final float COL_B = 0.35F;

    private static final float LINE_K     = 0.42F;  // dim base brightness of the grid
    private static final float FILL_K     = 0.16F;  // faint wash between lines
    private static final float PULSE_K    = 0.45F;  // extra brightness added at the pulse band
    private static final double LINE_HALF_WIDTH = 0.045;  // base grid-ribbon half-width (widens w/ distance)
    private static final double LINE_WIDEN     = 0.0016; // extra width per block of camera distance

    /**
     * Tile and grid spacing in blocks. It matches the chunk width, so barrier spans divide evenly
     * into whole tiles.
     */
    private static final double LINE_PIECE         = 16.0;

    private static final ResourceLocation WALL     = new ResourceLocation("seltevan", "textures/aura/dove_barrier.png");
    private static final ResourceLocation LINE     = new ResourceLocation("seltevan", "textures/aura/flask_orb.png");

    /**
     * Created lazily on first use and reused for every frame; both glow render types share this
     * buffer source.
     */
    private static VfxBuffers buffers;
    private static VfxBuffers buffers() {
        if (buffers == null) {
            buffers = new VfxBuffers(AuraRenderType.GLOW.apply(WALL), AuraRenderType.GLOW.apply(LINE));
        }
        return buffers;
    }

    private static final float PULSE_PERIOD_SECONDS = 3.5F;
    private static final float PULSE_WIDTH          = 0.14F;

    private static final List<Barrier> KNOWN_BARRIERS = new ArrayList<>();

    /**
     * A value of -1 can never equal a list size, so it forces the next refreshBarrierCache call to
     * rebuild.
     */
    private static int cachedAnchorCount = -1;
    private static int cachedRadiusSignature = -1;
    private static ChunkPos cachedViewerChunk = null;

    private ProtectionDoveBarrierRenderer() {}

    /**
     * Block-space bounds with the max corner exclusive, for example chunks -2..1 give x from -32
     * to 32.
     */
    private record Barrier(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Runs only once per frame, at this stage, so the additive glow draws over already
        // rendered translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Leaving the dove dimension drops the barriers and resets the count to -1, so re-entering
        // always rebuilds.
        if (!DoveCoverage.isDoveDimension(mc.f_91073_)) {
            if (!KNOWN_BARRIERS.isEmpty()) KNOWN_BARRIERS.clear();
            cachedAnchorCount = -1;
            return;
        }

        if (DoveClientState.isEmpty()) {
            if (!KNOWN_BARRIERS.isEmpty()) KNOWN_BARRIERS.clear();
            cachedAnchorCount = 0;
            return;
        }

        refreshBarrierCache(mc);
        if (KNOWN_BARRIERS.isEmpty()) return;

        Vec3 camPos = event.getCamera().m_90583_();
        // Fraction in [0,1) of the 3.5 s cycle: for example 1750 ms into a cycle gives 0.5, which
        // puts the pulse band at mid-height of each barrier.
        float pulse = (System.currentTimeMillis() % (long) (PULSE_PERIOD_SECONDS * 1000)) / (PULSE_PERIOD_SECONDS * 1000);

        MultiBufferSource.BufferSource source = buffers().source();
        VertexConsumer wall = source.m_6299_(AuraRenderType.GLOW.apply(WALL));
        VertexConsumer line = source.m_6299_(AuraRenderType.GLOW.apply(LINE));
        for (Barrier b : KNOWN_BARRIERS) {
            drawBarrier(wall, line, event.getPoseStack(), camPos, b, pulse);
        }

        // Uses the pose stack after every drawBarrier call has popped, so its matrix has no
        // barrier translation and the wire coordinates stay camera-relative.
        drawWiring(line, event.getPoseStack(), camPos, DoveClientState.anchors(), mc);
        // Flushing here submits walls, grid and wires together; without it the vertices buffered
        // this frame are not drawn.
        buffers().flush();
    }

    private static void drawWiring(VertexConsumer vc, PoseStack pose, Vec3 camPos,
                                   List<DoveCoverage.Anchor> anchors, Minecraft mc) {
        // A separate two-second cycle for the bead travelling along each wire, independent of the
        // barrier pulse.
        float phase = (System.currentTimeMillis() % 2000L) / 2000F;
        Matrix4f m = pose.m_85850_().m_252922_();
        for (DoveCoverage.Anchor a : anchors) {
            for (BlockPos s : a.secondaries()) {
                // Draw the wire while at least one of its two ends is within reach of the player.
                if (sqDist(s, mc) <= (double) WIRE_DISTANCE * WIRE_DISTANCE
                        || sqDist(a.pos(), mc) <= (double) WIRE_DISTANCE * WIRE_DISTANCE) {
                    // Wires always run from the anchor to the secondary, so the bead moves in that
                    // direction.
                    wire(vc, m, camPos, a.pos(), s, phase);
                }
            }
        }
    }

    private static void wire(VertexConsumer vc, Matrix4f m, Vec3 camPos,
                             BlockPos from, BlockPos to, float phase) {
        // Start point relative to the camera. Because of this, ribbon gets a zero origin here and
        // span only adds offsets.
        Vec3 a = Vec3.m_82512_(from).m_82546_(camPos);
        Vec3 span = Vec3.m_82512_(to).m_82546_(Vec3.m_82512_(from));
        // Splitting the line into 24 pieces lets brightness vary along it; each piece takes the
        // brightness at its two end fractions.
        for (int i = 0; i < WIRE_SEGMENTS; i++) {
            float t0 = (float) i / WIRE_SEGMENTS;
            float t1 = (float) (i + 1) / WIRE_SEGMENTS;
            ribbon(vc, m, Vec3.f_82478_,
                    a.m_82549_(span.m_82490_(t0)), a.m_82549_(span.m_82490_(t1)),
                    WIRE_HALF_WIDTH, wireK(t0, phase), wireK(t1, phase));
        }
    }

    // Brightness of the traveling energy bead at position t along the wire.
    private static float wireK(float t, float phase) {
        // Forward distance from the bead head, wrapped into [0,1). For t=0.5 and phase=0.4, d=0.1,
        // band=0.6 and k=0.35+0.5·0.36=0.53. A point just behind the head wraps to near 1 and
        // stays dim.
        float d = Math.abs(((t - phase) % 1F + 1F) % 1F);
        float band = Math.max(0F, 1F - d / 0.25F);
        return WIRE_K + 0.5F * band * band;
    }

    private static void refreshBarrierCache(Minecraft mc) {
        List<DoveCoverage.Anchor> anchors = DoveClientState.anchors();
        ChunkPos viewer = mc.f_91074_.m_146902_();
        // Order-sensitive hash of every anchor's radius. It tracks only radii, count and viewer
        // chunk, so other changes to the list do not trigger a rebuild.
        int signature = 0;
        for (DoveCoverage.Anchor a : anchors) {
            signature = signature * 31 + a.radiusChunks();
        }

        if (anchors.size() == cachedAnchorCount
                && signature == cachedRadiusSignature
                && viewer.equals(cachedViewerChunk)) {
            return;
        }
        // The keys are stored before the rebuild, so the next frame with the same inputs returns
        // early.
        cachedAnchorCount = anchors.size();
        cachedRadiusSignature = signature;
        cachedViewerChunk = viewer;

        KNOWN_BARRIERS.clear();
        for (DoveCoverage.Anchor anchor : anchors) {
            BlockPos dove = anchor.pos();
            // For example, a coverage radius of 64 blocks gives edge 256, so anchors more than 256
            // blocks away horizontally are skipped.
            double edge = DRAW_DISTANCE + DoveCoverage.radiusBlocks(anchor.radiusChunks());
            if (sqDist(dove, mc) > edge * edge) continue;

            // Reduces the covered chunks to their bounding rectangle. If no chunk is reported, the
            // MAX/MIN sentinels would stay in place and then be multiplied by 16.
            int minCx = Integer.MAX_VALUE, minCz = Integer.MAX_VALUE;
            int maxCx = Integer.MIN_VALUE, maxCz = Integer.MIN_VALUE;
            for (ChunkPos chunk : coveredChunks(dove, anchor.radiusChunks())) {
                minCx = Math.min(minCx, chunk.f_45578_);
                minCz = Math.min(minCz, chunk.f_45579_);
                maxCx = Math.max(maxCx, chunk.f_45578_);
                maxCz = Math.max(maxCz, chunk.f_45579_);
            }
            // Spans the level's full vertical range, from its minimum build height to its maximum.
            KNOWN_BARRIERS.add(new Barrier(
                    minCx * 16, mc.f_91073_.m_141937_(), minCz * 16,
                    (maxCx + 1) * 16, mc.f_91073_.m_151558_(), (maxCz + 1) * 16
            ));
        }
    }

    // Squared horizontal distance from the player, measured at the position's own height.
    private static double sqDist(BlockPos pos, Minecraft mc) {
        // Passing the position's own y makes the vertical term zero, so the height difference is
        // ignored.
        return pos.m_203198_(mc.f_91074_.m_20185_(), pos.m_123342_(), mc.f_91074_.m_20189_());
    }

    private static List<ChunkPos> coveredChunks(BlockPos dove, int radiusChunks) {
        List<ChunkPos> out = new ArrayList<>();
        DoveCoverage.forEachCoveredChunk(dove, radiusChunks, out::add);
        return out;
    }

    private static void drawBarrier(VertexConsumer wall, VertexConsumer line, PoseStack pose,
                                    Vec3 camPos, Barrier b, float pulse) {
        // Paired with the pop at the end; every geometry coordinate below is local to the
        // barrier's min corner.
        pose.m_85836_();
        // The corner relative to the camera. It is also passed to gridLine so it can recover each
        // point's distance from the camera.
        Vec3 corner = new Vec3(b.minX() - camPos.f_82479_, b.minY() - camPos.f_82480_, b.minZ() - camPos.f_82481_);
        pose.m_85837_(corner.f_82479_, corner.f_82480_, corner.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();

        int spanX = b.maxX() - b.minX();
        int spanY = b.maxY() - b.minY();
        int spanZ = b.maxZ() - b.minZ();

        // Exact whole-tile counts, because the spans are chunk multiples. stepsY is clamped to at
        // least 1 so the loops and the division by stepsY stay valid when the height is under 16.
        int stepsX = spanX / (int) LINE_PIECE;
        int stepsZ = spanZ / (int) LINE_PIECE;
        int stepsY = Math.max(1, spanY / (int) LINE_PIECE);

        // Fills only the four side faces, tile by tile, and never the top or bottom. For example,
        // a span of 384 gives 24 bands.
        for (int iy = 0; iy < stepsY; iy++) {
            double y0 = spanY * (double) iy / stepsY;
            double y1 = spanY * (double) (iy + 1) / stepsY;
            for (int ix = 0; ix < stepsX; ix++) {
                double a = ix * LINE_PIECE, bb = (ix + 1) * LINE_PIECE;
                quad(wall, m, spanY, pulse, a, y0, 0, bb, y0, 0, bb, y1, 0, a, y1, 0);
                quad(wall, m, spanY, pulse, a, y0, spanZ, bb, y0, spanZ, bb, y1, spanZ, a, y1, spanZ);
            }
            for (int iz = 0; iz < stepsZ; iz++) {
                double a = iz * LINE_PIECE, bb = (iz + 1) * LINE_PIECE;
                quad(wall, m, spanY, pulse, 0, y0, a, 0, y0, bb, 0, y1, bb, 0, y1, a);
                quad(wall, m, spanY, pulse, spanX, y0, a, spanX, y0, bb, spanX, y1, bb, spanX, y1, a);
            }
        }

        // The loops use <= so lines are drawn on both boundaries as well as on every tile seam.
        for (int ix = 0; ix <= stepsX; ix++) {
            double x = ix * LINE_PIECE;
            gridLine(line, m, corner, spanY, pulse, x, 0, 0, x, spanY, 0);
            gridLine(line, m, corner, spanY, pulse, x, 0, spanZ, x, spanY, spanZ);
        }
        for (int iz = 0; iz <= stepsZ; iz++) {
            double z = iz * LINE_PIECE;
            gridLine(line, m, corner, spanY, pulse, 0, 0, z, 0, spanY, z);
            gridLine(line, m, corner, spanY, pulse, spanX, 0, z, spanX, spanY, z);
        }
        // Horizontal rings around all four faces at each band boundary, including the floor and
        // ceiling.
        for (int iy = 0; iy <= stepsY; iy++) {
            double y = (double) spanY * iy / stepsY;
            gridLine(line, m, corner, spanY, pulse, 0, y, 0, spanX, y, 0);
            gridLine(line, m, corner, spanY, pulse, 0, y, spanZ, spanX, y, spanZ);
            gridLine(line, m, corner, spanY, pulse, 0, y, 0, 0, y, spanZ);
            gridLine(line, m, corner, spanY, pulse, spanX, y, 0, spanX, y, spanZ);
        }

        pose.m_85849_();
    }

    private static void quad(VertexConsumer vc, Matrix4f m, int spanY, float pulse,
                             double x0, double y0, double z0, double x1, double y1, double z1,
                             double x2, double y2, double z2, double x3, double y3, double z3) {
        // Each tile maps the whole texture once, with v=1 at the lower edge.
        fillVertex(vc, m, spanY, pulse, x0, y0, z0, 0, 1);
        fillVertex(vc, m, spanY, pulse, x1, y1, z1, 1, 1);
        fillVertex(vc, m, spanY, pulse, x2, y2, z2, 1, 0);
        fillVertex(vc, m, spanY, pulse, x3, y3, z3, 0, 0);
    }

    private static float pulseAt(double y, int spanY, float pulse) {
        // Uses normalized height. With spanY=384 and pulse=0.5, y=192 gives 1, while y=230 gives a
        // band of about 0.29, squared to about 0.086; the band is zero beyond 0.14 of height.
        float band = Math.max(0F, 1F - Math.abs((float) (y / spanY) - pulse) / PULSE_WIDTH);
        return band * band;
    }

    private static void fillVertex(VertexConsumer vc, Matrix4f m, int spanY, float pulse,
                                   double x, double y, double z, float u, float v) {
        vertex(vc, m, x, y, z, u, v, FILL_K + PULSE_K * pulseAt(y, spanY, pulse));
    }

    private static void gridLine(VertexConsumer vc, Matrix4f m, Vec3 corner, int spanY, float pulse,
                                 double x0, double y0, double z0,
                                 double x1, double y1, double z1) {
        Vec3 a = new Vec3(x0, y0, z0);
        Vec3 b = new Vec3(x1, y1, z1);
        // Long edges are cut into pieces of at most 16 blocks so both width and pulse brightness
        // can change along the edge.
        int pieces = Math.max(1, (int) Math.ceil(a.m_82554_(b) / LINE_PIECE));
        Vec3 prev = a;
        for (int i = 1; i <= pieces; i++) {
            Vec3 p = a.m_82549_(b.m_82546_(a).m_82490_((double) i / pieces));
            // The piece midpoint plus the camera-relative corner gives its distance from the
            // camera. For example, 100 blocks gives a half-width of 0.045+0.0016·100=0.205, so
            // distant lines stay visible.
            double far = prev.m_82549_(p).m_82490_(0.5).m_82549_(corner).m_82553_();
            ribbon(vc, m, corner, prev, p, LINE_HALF_WIDTH + LINE_WIDEN * far,
                    LINE_K + PULSE_K * pulseAt(prev.f_82480_, spanY, pulse),
                    LINE_K + PULSE_K * pulseAt(p.f_82480_, spanY, pulse));
            prev = p;
        }
    }

    private static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 origin, Vec3 a, Vec3 b,
                               double half, float ka, float kb) {
        Vec3 along = b.m_82546_(a);
        // Midpoint as seen from the camera; adding origin turns local coordinates into
        // camera-relative ones.
        Vec3 view = a.m_82549_(b).m_82490_(0.5).m_82549_(origin);
        // The cross product of the line direction and the view ray is perpendicular to both, which
        // turns the ribbon face toward the camera.
        Vec3 side = along.m_82537_(view);
        double len = side.m_82553_();
        // If the line points straight at the camera the cross product is near zero, so the ribbon
        // widens vertically instead of dividing by zero.
        side = len < 1e-6 ? new Vec3(0, half, 0) : side.m_82490_(half / len);

        vertex(vc, m, a.f_82479_ - side.f_82479_, a.f_82480_ - side.f_82480_, a.f_82481_ - side.f_82481_, 0, 0.5F, ka);
        vertex(vc, m, b.f_82479_ - side.f_82479_, b.f_82480_ - side.f_82480_, b.f_82481_ - side.f_82481_, 0, 0.5F, kb);
        vertex(vc, m, b.f_82479_ + side.f_82479_, b.f_82480_ + side.f_82480_, b.f_82481_ + side.f_82481_, 1, 0.5F, kb);
        vertex(vc, m, a.f_82479_ + side.f_82479_, a.f_82480_ + side.f_82480_, a.f_82481_ + side.f_82481_, 1, 0.5F, ka);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, double x, double y, double z,
                               float u, float v, float k) {
        // Colour channels are clamped at 1. For example, k=0.87 gives roughly (0.87, 0.71, 0.30),
        // and alpha is always fully opaque.
        vc.m_252986_(m, (float) x, (float) y, (float) z)
                .m_85950_(Math.min(1F, COL_R * k), Math.min(1F, COL_G * k), Math.min(1F, COL_B * k), 1F)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0F, 1F, 0F)
                .m_5752_();
    }
}
