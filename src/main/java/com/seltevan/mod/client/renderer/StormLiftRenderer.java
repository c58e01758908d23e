package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.seltevan.mod.client.handler.StormClientEffects;
import com.seltevan.mod.config.SelteVanClientConfig;
import com.seltevan.mod.network.StormLiftPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders block groups sent by the server in {@link StormLiftPacket}: each piece
 * rises and drifts upward, optionally after an outward burst, with per-piece
 * timing, climb, drift, spin and tilt rolled from the packet seed and client config.
 * After the storm ends, remaining pieces shrink away over a short beat.
 * Rendered copies only: nothing here touches the world.
 */
@Mod.EventBusSubscriber(modid = "seltevan", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StormLiftRenderer {

    private StormLiftRenderer() {}

    /**
     * When full, accept drops the oldest piece to make room.
     */
    private static final int MAX_ACTIVE = 256;   // hard cap on live pieces

    private static final List<Piece> ACTIVE = new ArrayList<>();
    private static long lastPieceMs = 0L;              // for isServerLifting(); 0 = never
    private static final long RETIRE_MS = 1200L;       // post-storm shrink-out duration
    private static long stormEndedMs = 0L;             // wall-clock time the storm ended; 0 while it is active

    /** True within 10 seconds of the last non-burst lift piece received from the server. */
    public static boolean isServerLifting() {
        // Resetting lastPieceMs to 0 makes this false, unless the clock is within 10 s of the
        // epoch.
        return System.currentTimeMillis() - lastPieceMs < 10_000L;
    }

    /** One copied member, stored relative to the piece origin. */
    private record Member(BlockPos offset, BlockState state) {}

    private record Piece(
            BlockPos origin,
            List<Member> members,
            Vec3 centroid,
            long bornMs,
            long lifeMs,
            float rise,
            float driftX,
            float driftZ,
            float spinDeg,
            float tiltDeg,
            Vec3 burst,          // outward offset carried in during the burst phase
            long burstMs         // how long the outward carry lasts; 0 = no burst
    ) {
        // A piece lives until both its burst and its climb have finished.
        long totalMs() { return Math.max(burstMs, lifeMs); }
    }

    public static void accept(StormLiftPacket packet) {
        List<BlockPos> offsets = packet.offsets();
        List<BlockState> states = packet.states();
        if (offsets.isEmpty()) return;
        List<Member> members = new ArrayList<>(offsets.size());
        double cx = 0, cy = 0, cz = 0;
        // If the lists differ in length, only pairs present in both are used.
        for (int i = 0; i < offsets.size() && i < states.size(); i++) {
            BlockState state = states.get(i);
            // Null or air states are dropped, and the centroid averages only the members that
            // remain.
            if (state == null || state.m_60795_()) continue;
            BlockPos offset = offsets.get(i);
            members.add(new Member(offset, state));
            cx += offset.m_123341_() + 0.5D;
            cy += offset.m_123342_() + 0.5D;
            cz += offset.m_123343_() + 0.5D;
        }
        // A packet holding only air adds nothing and does not mark the server as lifting.
        if (members.isEmpty()) return;
        Vec3 centroid = new Vec3(cx / members.size(), cy / members.size(), cz / members.size());

        // Every random value comes from the packet seed, so equal seeds under equal config give
        // equal motion.
        RandomSource rng = RandomSource.m_216335_(packet.seed());
        long lifeMin = SelteVanClientConfig.FLOAT_LIFE_MIN_MS.get();
        long lifeMax = Math.max(lifeMin, SelteVanClientConfig.FLOAT_LIFE_MAX_MS.get());
        float riseMin = SelteVanClientConfig.FLOAT_RISE_MIN.get().floatValue();
        float riseMax = Math.max(riseMin, SelteVanClientConfig.FLOAT_RISE_MAX.get().floatValue());
        float driftMax = SelteVanClientConfig.FLOAT_DRIFT.get().floatValue();
        float driftAngle = rng.m_188501_() * 6.2831855F;
        float driftDist = driftMax * (0.4f + rng.m_188501_() * 0.6f);
        // Pieces with a burst get an outward carry lasting 1600–2600ms.
        Vec3 burst = packet.burst();
        long burstMs = burst == null ? 0 : 1600L + (long) (rng.m_188501_() * 1000f);
        if (burst == null) {
            lastPieceMs = System.currentTimeMillis();   // only non-burst pieces count as an active server lift
        }

        // Removing index 0 of an ArrayList shifts all the others, at most 255 here.
        if (ACTIVE.size() >= MAX_ACTIVE) ACTIVE.remove(0);     // cap reached: drop the oldest, prefer fresh
        ACTIVE.add(new Piece(packet.origin(), members, centroid, System.currentTimeMillis(),
                lifeMin + (long) (rng.m_188501_() * (lifeMax - lifeMin)),
                riseMin + rng.m_188501_() * (riseMax - riseMin),
                Mth.m_14089_(driftAngle) * driftDist,
                Mth.m_14031_(driftAngle) * driftDist,
                (rng.m_188501_() - 0.5f) * 2f * SelteVanClientConfig.FLOAT_SPIN_DEGREES.get().floatValue(),
                (rng.m_188501_() - 0.5f) * 2f * SelteVanClientConfig.FLOAT_TILT_DEGREES.get().floatValue(),
                burst == null ? Vec3.f_82478_ : burst, burstMs));
    }

    /** Drops all in-flight pieces and resets the timers. */
    public static void clear() {
        ACTIVE.clear();
        lastPieceMs = 0L;
        stormEndedMs = 0L;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Disabled in config: drop everything.
        if (!SelteVanClientConfig.FLOAT_ENABLED.get()) {
            if (!ACTIVE.isEmpty()) clear();
            return;
        }

        long now = System.currentTimeMillis();
        boolean stormActive = StormClientEffects.isStormActive();
        // stormEndedMs keeps the first frame after the storm ends, so the retire fraction grows
        // from then and does not restart.
        if (stormActive) stormEndedMs = 0L;
        else if (stormEndedMs == 0L) stormEndedMs = now;
        // Storm ended: shrink pieces away over RETIRE_MS instead of cutting them off.
        float retire = stormEndedMs == 0L ? 0f : Mth.m_14036_((now - stormEndedMs) / (float) RETIRE_MS, 0f, 1f);

        // Once fully retired, drop everything and stop rendering.
        if (retire >= 1f) {
            // A full retire wipes the pieces but leaves lastPieceMs untouched.
            if (!ACTIVE.isEmpty()) ACTIVE.clear();
            return;
        }
        // Remove expired pieces.
        Iterator<Piece> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Piece piece = it.next();
            if (now - piece.bornMs() >= piece.totalMs()) it.remove();
        }
        if (ACTIVE.isEmpty()) return;

        Vec3 camPos = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        BlockRenderDispatcher dispatcher = mc.m_91289_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        float fadeTail = Math.max(0.0001f, SelteVanClientConfig.FLOAT_FADE_TAIL.get().floatValue());
        float easing = SelteVanClientConfig.STORM_LIFT_RISE_EASING.get().floatValue();
        for (Piece piece : ACTIVE) {
            long age = now - piece.bornMs();
            // Covers a backwards clock and pieces that expire mid-frame.
            if (age < 0 || age >= piece.totalMs()) continue;
            // Burst phase: outward carry (sin ease) — fast then settles; the
            // climb below starts from wherever the burst left the group.
            float liftT = piece.burstMs() == 0 ? 1f
                    : Mth.m_14031_(Mth.m_14036_((float) age / piece.burstMs(), 0f, 1f) * 1.5707964F);
            // progress holds at 1 while a longer burst is still running, so the fade ends at zero
            // scale.
            float progress = Mth.m_14036_((float) age / (float) piece.lifeMs(), 0f, 1f);
            float spinT = (float) age / (float) piece.totalMs();   // spin spans the whole lifetime, burst included
            float climb = (float) Math.pow(progress, easing) * piece.rise();
            float drift = Mth.m_14031_(progress * (float) Math.PI);
            BlockPos pos = piece.origin();
            pose.m_85836_();
            float outX = piece.driftX() * drift + (float) piece.burst().f_82479_ * liftT;
            float outZ = piece.driftZ() * drift + (float) piece.burst().f_82481_ * liftT;
            climb += (float) piece.burst().f_82480_ * liftT;   // the burst also carries the piece vertically
            pose.m_85837_(pos.m_123341_() - camPos.f_82479_ + outX,
                    pos.m_123342_() - camPos.f_82480_ + climb,
                    pos.m_123343_() - camPos.f_82481_ + outZ);
            // Both shrinks multiply, so a piece half retired and half faded is drawn at quarter
            // scale.
            float scale = 1f - retire;   // storm ended: shrink away
            if (progress > 1f - fadeTail) {
                scale *= 1f - (progress - (1f - fadeTail)) / fadeTail;
            }
            Vec3 c = piece.centroid();
            pose.m_85837_(c.f_82479_, c.f_82480_, c.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_(piece.spinDeg() * spinT));
            pose.m_252781_(Axis.f_252529_.m_252977_(piece.tiltDeg() * spinT));
            pose.m_85841_(scale, scale, scale);
            pose.m_85837_(-c.f_82479_, -c.f_82480_, -c.f_82481_);
            // Light the piece at its current position, following the drift.
            BlockPos lightAt = BlockPos.m_274561_(pos.m_123341_() + c.f_82479_ + outX,
                    pos.m_123342_() + c.f_82480_ + climb, pos.m_123343_() + c.f_82481_ + outZ);
            int light = LevelRenderer.m_109541_(mc.f_91073_, lightAt);
            for (Member m : piece.members()) {
                pose.m_85836_();
                pose.m_252880_(m.offset().m_123341_(), m.offset().m_123342_(), m.offset().m_123343_());
                dispatcher.m_110912_(m.state(), pose, buffers, light, OverlayTexture.f_118083_);
                pose.m_85849_();
            }
            pose.m_85849_();
        }
        // Flushed now so the pieces are drawn within this stage.
        buffers.m_109911_();
    }
}
