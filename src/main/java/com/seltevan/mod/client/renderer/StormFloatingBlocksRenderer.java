package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.seltevan.mod.client.data.DoveClientState;
import com.seltevan.mod.client.handler.StormClientEffects;
import com.seltevan.mod.config.SelteVanClientConfig;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.stormmod.DoveCoverage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * During the storm, grabs small clusters of <em>copies</em> of blocks near the
 * player and renders them drifting <em>upward</em>. Nothing is removed or
 * modified — these are rendered copies only.
 *
 * <p>Per-instance group size, life, climb distance, drift, spin/tilt and fade
 * are held in the records ({@link Member}/{@link Floater}/{@link Cfg}) and
 * driven by client config.
 */
@Mod.EventBusSubscriber(modid = "seltevan", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StormFloatingBlocksRenderer {

    private StormFloatingBlocksRenderer() {}

    /**
     * One member of a floating group, stored as a fixed offset from the group's
     * anchor block.
     */
    private record Member(BlockPos offset, BlockState state) {}

    /**
     * One live instance of a copied block cluster. Size = {@code members().size()}
     * (1 for singles up to 6 for the largest groups). Every per-instance
     * property (position, members, centroid, timing, climb, drift, spin, tilt) is
     * immutable and owned by the instance.
     */
    private record Floater(
            BlockPos pos,
            List<Member> members,
            Vec3 centroid,      // averaged offset used as the group's spin/scale pivot
            long bornMs,
            long lifeMs,
            float rise,         // total blocks to climb over life (upward)
            float driftX,       // peak lateral drift in blocks (reached at mid-life)
            float driftZ,
            float spinDeg,      // total yaw spin (deg, random sign)
            float tiltDeg       // total pitch tilt (deg, random sign)
    ) {}

    /**
     * Shared across frames and only touched from the render event, so it needs no locking; it is
     * cleared whenever floating is switched off.
     */
    private static final List<Floater> ACTIVE = new ArrayList<>();
    /**
     * Zero means no spawn check has happened yet, so the first frame after a reset counts as zero
     * elapsed time instead of a huge gap.
     */
    private static long lastSpawnCheckMs = 0L;
    /**
     * Holds fractional spawns between frames; at 2 per second and 16 ms frames, about 0.032 builds
     * up per frame until it reaches 1.
     */
    private static float spawnCredit = 0f;

    /** Neighbour directions used to gather clustered copies around the seed block. */
    private static final Direction[] SPREAD = {
            Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN
    };

    /** Max copied blocks in one group (gathered contiguously, no position twice). */
    private static final int GROUP_MAX = 6;

    /** All floating-block knobs pulled from client config in one place. */
    private record Cfg(int radius, int maxActive, float spawnPerSecond, long lifeMin, long lifeMax,
                       float riseMin, float riseMax, float riseEasing, int surfaceDepth,
                       float drift, float spinDeg, float tiltDeg, float fadeTail) {

        /**
         * Upper bounds are clamped to at least the lower bounds, so the later random ranges never
         * go negative when the config is inverted.
         */
        static Cfg read() {
            long lo = SelteVanClientConfig.FLOAT_LIFE_MIN_MS.get();
            long hi = SelteVanClientConfig.FLOAT_LIFE_MAX_MS.get();
            float rlo = SelteVanClientConfig.FLOAT_RISE_MIN.get().floatValue();
            float rhi = SelteVanClientConfig.FLOAT_RISE_MAX.get().floatValue();
            return new Cfg(
                    SelteVanClientConfig.FLOAT_RADIUS.get(),
                    SelteVanClientConfig.FLOAT_MAX_ACTIVE.get(),
                    SelteVanClientConfig.FLOAT_SPAWN_PER_SECOND.get().floatValue(),
                    lo, Math.max(lo, hi),
                    rlo, Math.max(rlo, rhi),
                    SelteVanClientConfig.FLOAT_RISE_EASING.get().floatValue(),
                    SelteVanClientConfig.FLOAT_SURFACE_DEPTH.get(),
                    SelteVanClientConfig.FLOAT_DRIFT.get().floatValue(),
                    SelteVanClientConfig.FLOAT_SPIN_DEGREES.get().floatValue(),
                    SelteVanClientConfig.FLOAT_TILT_DEGREES.get().floatValue(),
                    SelteVanClientConfig.FLOAT_FADE_TAIL.get().floatValue());
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawn after translucent blocks so the copies blend over water and glass that are already
        // on screen.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (!StormClientEffects.isStormActive() || !SelteVanClientConfig.FLOAT_ENABLED.get()
                || !DoveCoverage.isDoveDimension(mc.f_91073_)) {
            // Leaving the storm, the dimension or the enabled state drops all copies and the spawn
            // state, so nothing bursts out when the effect resumes.
            if (!ACTIVE.isEmpty()) ACTIVE.clear();
            lastSpawnCheckMs = 0L;
            spawnCredit = 0f;
            return;
        }
        Cfg cfg = Cfg.read();
        long now = System.currentTimeMillis();

        // Expired copies are retired before spawning, so freed slots count against maxActive in
        // this same frame.
        retireExpired(now);
        spawnNewCopies(mc, cfg, now);
        if (ACTIVE.isEmpty()) return;

        Vec3 camPos = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        BlockRenderDispatcher dispatcher = mc.m_91289_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        // Floor on fadeTail prevents a division by zero when the config sets it to 0.
        float fadeTail = Math.max(0.0001f, cfg.fadeTail());
        for (Floater f : ACTIVE) {
            float progress = (float) (now - f.bornMs()) / (float) f.lifeMs();
            // Guards against a backwards wall clock, which gives a negative progress, and against
            // copies expiring between retire and draw.
            if (progress < 0f || progress >= 1f) continue;
            // Eased climb plus a light sine lateral drift.
            float climb = (float) Math.pow(progress, cfg.riseEasing()) * f.rise();
            // A sine over 0..π is 0 at birth and death and peaks at mid-life, so drift returns to
            // the column and the copy does not end up far sideways.
            float drift = Mth.m_14031_(progress * (float) Math.PI);
            BlockPos pos = f.pos();
            pose.m_85836_();
            pose.m_85837_(pos.m_123341_() - camPos.f_82479_ + f.driftX() * drift,
                    pos.m_123342_() - camPos.f_82480_ + climb,
                    pos.m_123343_() - camPos.f_82481_ + f.driftZ() * drift);

            // Tail-end fade: shrink to nothing before the copy expires.
            float scale = 1f;
            // With fadeTail 0.2, scale falls from 1 at progress 0.8 to 0.5 at 0.9 and to 0 at 1.0.
            if (progress > 1f - fadeTail) {
                scale = 1f - (progress - (1f - fadeTail)) / fadeTail;
            }

            Vec3 c = f.centroid();
            // Translate to the centroid, rotate and scale, then translate back, so the group spins
            // and shrinks about its own centre and not its anchor corner.
            pose.m_85837_(c.f_82479_, c.f_82480_, c.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_(f.spinDeg() * progress));
            pose.m_252781_(Axis.f_252529_.m_252977_(f.tiltDeg() * progress));
            pose.m_85841_(scale, scale, scale);
            pose.m_85837_(-c.f_82479_, -c.f_82480_, -c.f_82481_);

            // Light is sampled at the moving centroid so the copy darkens or brightens as it
            // climbs.
            BlockPos lightAt = BlockPos.m_274561_(pos.m_123341_() + c.f_82479_ + f.driftX() * drift,
                    pos.m_123342_() + c.f_82480_ + climb, pos.m_123343_() + c.f_82481_ + f.driftZ() * drift);
            int light = LevelRenderer.m_109541_(mc.f_91073_, lightAt);

            for (Member m : f.members()) {
                pose.m_85836_();
                pose.m_252880_(m.offset().m_123341_(), m.offset().m_123342_(), m.offset().m_123343_());
                dispatcher.m_110912_(m.state(), pose, buffers, light, OverlayTexture.f_118083_);
                pose.m_85849_();
            }
            pose.m_85849_();
        }
        // Flushed here because these buffers are drawn after the level's own batch for this stage.
        buffers.m_109911_();
    }

    private static void retireExpired(long now) {
        Iterator<Floater> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Floater f = it.next();
            if (now - f.bornMs() >= f.lifeMs()) it.remove();
        }
    }

    /** Spawns new copies near the player at the configured rate (float accumulator). */
    private static void spawnNewCopies(Minecraft mc, Cfg cfg, long now) {
        if (lastSpawnCheckMs == 0L) lastSpawnCheckMs = now;
        // Elapsed time is measured from the last check, so a spawn rate stays independent of frame
        // rate.
        float deltaSec = (now - lastSpawnCheckMs) / 1000f;
        lastSpawnCheckMs = now;

        spawnCredit += deltaSec * cfg.spawnPerSecond();
        int toSpawn = (int) spawnCredit;
        if (toSpawn <= 0) return;
        // Only whole spawns are taken, and the remainder carries over to the next frame.
        spawnCredit -= toSpawn;

        // Unused credit is dropped once maxActive is reached, so a full list does not queue a
        // burst of spawns.
        for (int i = 0; i < toSpawn && ACTIVE.size() < cfg.maxActive(); i++) {
            Floater f = sampleOne(mc, cfg, mc.f_91074_.m_20183_(), now);
            if (f != null) ACTIVE.add(f);
        }
    }

    /** Finds one copyable seed block near the surface and gathers a group of copies around it. */
    private static Floater sampleOne(Minecraft mc, Cfg cfg, BlockPos center, long now) {
        RandomSource random = mc.f_91073_.m_213780_();
        int radius = cfg.radius();
        // After 12 failed samples nothing spawns this frame; the credit is already spent.
        for (int attempt = 0; attempt < 12; attempt++) {
            // Uniform over a square of side 2*radius+1 centred on the player.
            int x = center.m_123341_() + random.m_188503_(radius * 2 + 1) - radius;
            int z = center.m_123343_() + random.m_188503_(radius * 2 + 1) - radius;
            // Never float blocks in a protected shelter bubble.
            if (DoveCoverage.isDoveDimension(mc.f_91073_) && DoveClientState.isSheltered(x, z)) continue;
            // While the server is lifting blocks, keep clear of the area near the player.
            if (StormLiftRenderer.isServerLifting()) {
                int dx = x - center.m_123341_();
                int dz = z - center.m_123343_();
                int near = SelteVanCommonConfig.STORM_LIFT_NEAR_RADIUS.get();
                // Circle check on squared distances, so no square root is needed.
                if (dx * dx + dz * dz <= near * near) continue;
            }
            int top = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
            // surfaceDepth must be at least 1, because nextInt rejects a bound of 0 or less.
            int y = top - 1 - random.m_188503_(cfg.surfaceDepth());   // shallow below the top surface
            // Samples below the world's minimum height are skipped.
            if (y < mc.f_91073_.m_141937_()) continue;

            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = mc.f_91073_.m_8055_(pos);
            if (!copyable(state)) continue;   // no air, fluids or block entities

            List<Member> members = gather(mc, pos, state, random);
            // Group centroid: average of member offsets + 0.5 → block center.
            double cx = 0, cy = 0, cz = 0;
            for (Member m : members) {
                cx += m.offset().m_123341_() + 0.5D;
                cy += m.offset().m_123342_() + 0.5D;
                cz += m.offset().m_123343_() + 0.5D;
            }
            Vec3 centroid = new Vec3(cx / members.size(), cy / members.size(), cz / members.size());

            // Compass direction of the drift, taken uniformly over a full turn.
            float driftAngle = random.m_188501_() * 6.2831855F;
            float driftDist = cfg.drift() * (0.4f + random.m_188501_() * 0.6f); // wander 40–100%
            return new Floater(
                    pos.m_7949_(), members, centroid, now,
                    cfg.lifeMin() + (long) (random.m_188501_() * (cfg.lifeMax() - cfg.lifeMin())),
                    cfg.riseMin() + random.m_188501_() * (cfg.riseMax() - cfg.riseMin()),
                    Mth.m_14089_(driftAngle) * driftDist,
                    Mth.m_14031_(driftAngle) * driftDist,
                    (random.m_188501_() - 0.5f) * 2f * cfg.spinDeg(),   // random direction (either way)
                    (random.m_188501_() - 0.5f) * 2f * cfg.tiltDeg());
        }
        return null;
    }

    private static boolean copyable(BlockState state) {
        // Rejects air, any block holding a fluid, and blocks with a block entity.
        return !state.m_60795_() && state.m_60819_().m_76178_() && !state.m_155947_();
    }

    /**
     * Builds a cluster around the seed: 1–GROUP_MAX copies, no position taken twice.
     * 3/20 are singles, 12/20 a modest 2–4, and 5/20 bigger groups of 5–6.
     */
    private static List<Member> gather(Minecraft mc, BlockPos seed, BlockState seedState, RandomSource random) {
        int roll = random.m_188503_(20);
        // With roll from 0 to 19, 0–2 give 1, 3–14 give 2–4, and 15–19 give 5–6.
        int groupSize = roll < 3 ? 1 : (roll < 15 ? 2 + random.m_188503_(3) : 5 + random.m_188503_(GROUP_MAX - 4));
        List<Member> members = new ArrayList<>(groupSize);
        List<BlockPos> taken = new ArrayList<>(groupSize);
        members.add(new Member(BlockPos.f_121853_, seedState));
        // taken holds world positions, while members holds offsets; both grow together, so index 0
        // is always the seed.
        taken.add(seed);
        int attempts = 0;
        // The attempt cap, six tries per wanted block, ends the loop when neighbours keep being
        // taken or uncopyable, so groups can come out smaller than planned.
        while (members.size() < groupSize && attempts++ < groupSize * 6) {
            // Growing from a random member that is already taken keeps the group connected through
            // faces.
            BlockPos from = taken.get(random.m_188503_(taken.size()));
            BlockPos next = from.m_121945_(SPREAD[random.m_188503_(SPREAD.length)]);
            if (taken.contains(next)) continue;
            BlockState state = mc.f_91073_.m_8055_(next);
            if (!copyable(state)) continue;
            // Neighbours more than 4 below their own column's surface are skipped, so groups stay
            // near the surface.
            if (next.m_123342_() < mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, next.m_123341_(), next.m_123343_()) - 4) continue;
            taken.add(next);
            members.add(new Member(next.m_121996_(seed), state));   // stored as offset from anchor
        }
        return members;
    }
}
