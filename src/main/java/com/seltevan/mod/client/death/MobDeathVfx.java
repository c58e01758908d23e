package com.seltevan.mod.client.death;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side death effects that replace the vanilla tip-over and poof.
 * <ul>
 *     <li>A mob that dies comes apart: its model is split into pieces ({@link BodyPieces}) that
 *     are flung out, tumble, drop and fade, with a puff of dust.</li>
 *     <li>A body unmade by the Storm burns away from the top down ({@link BurnClip}), embers
 *     rising from the burning front. Players unmade by the Storm burn the same way.</li>
 * </ul>
 * The server removes the body at once (or after the death ticks), so each death keeps the entity
 * and, once it is gone from the level, draws it itself until the effect is over.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MobDeathVfx {
    private MobDeathVfx() {}

    /** How long the pieces fly, in ticks. */
    private static final float FALL_TICKS = 32f;
    /** How long the burn takes to eat the body from top to bottom, in ticks. */
    private static final float BURN_TICKS = 40f;
    /** Height of the tinted band under the burn line, blocks. */
    private static final float BAND = 0.35f;
    /** How far the burn line wavers, blocks. */
    private static final float WOBBLE = 0.12f;
    /** Pieces fall this much per tick squared, in model units (y points down there). */
    private static final float GRAVITY = 0.045f;

    private static final RandomSource RNG = RandomSource.m_216327_();

    /** One death in progress. */
    private static final class Death {
        final LivingEntity entity;
        final long start;
        final boolean burn;
        @Nullable List<BodyPieces.Piece> pieces;
        /**
         * Game tick of the last ember burst. MIN_VALUE never matches a real game time, so the
         * first burn frame always emits.
         */
        long lastEmbers = Long.MIN_VALUE;

        Death(LivingEntity entity, long start, boolean burn) {
            this.entity = entity;
            this.start = start;
            this.burn = burn;
        }

        /**
         * Ticks since the death began plus the partial tick. For example, start 100, game time 110
         * and pt 0.5 give 10.5.
         */
        float age(ClientLevel level, float pt) {
            return level.m_46467_() - start + pt;
        }

        /**
         * A burn lasts 48 ticks and a fall 32. The client tick drops an entry once its age passes
         * this.
         */
        float life() {
            return burn ? BURN_TICKS + 8f : FALL_TICKS;
        }
    }

    /**
     * Keyed by network entity id. Each entry holds the entity itself, so the body can still be
     * drawn after the level drops it.
     */
    private static final Map<Integer, Death> DEATHS = new HashMap<>();

    /** The level's camera rotation this frame; BurnClip needs it to find world heights. */
    private static final Matrix4f VIEW = new Matrix4f();

    /** Set while this class draws a body itself, so its own render hook lets the draw through. */
    private static boolean drawing = false;

    // ---- entry points ------------------------------------------------------------------------

    /** First client tick of a death (from the death-tick mixin): a mob comes apart. */
    public static void onDeathStart(LivingEntity entity) {
        Minecraft mc = Minecraft.m_91087_();
        // Players never come apart; the Storm path is the only one that gives them an effect.
        if (mc.f_91073_ == null || entity instanceof Player) return;
        // A body the Storm already claimed keeps its burn.
        if (DEATHS.containsKey(entity.m_19879_())) return;
        DEATHS.put(entity.m_19879_(), new Death(entity, mc.f_91073_.m_46467_(), false));
        puff(mc.f_91073_, entity.m_20191_(), DeathMote.Kind.DUST, 0x8C847A, 14);
    }

    /** Whether the vanilla poof is replaced for this body. */
    public static boolean replacesPoof(LivingEntity entity) {
        // True for both kinds of death until the entry expires or the level changes.
        return DEATHS.containsKey(entity.m_19879_());
    }

    /** The Storm unmade the entity with network id {@code entityId} ({@code kind} 0 a mob, 1 a player). */
    public static void stormUnmade(int entityId, byte kind) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // An id this level no longer knows, or one that is not living, gets no effect.
        Entity e = mc.f_91073_.m_6815_(entityId);
        if (!(e instanceof LivingEntity living)) return;
        // This uses put, not putIfAbsent, so a Storm unmaking overrides a coming-apart already
        // under way and restarts its clock.
        DEATHS.put(entityId, new Death(living, mc.f_91073_.m_46467_(), true));
        // Players get a bigger puff: 20 motes against 12.
        puff(mc.f_91073_, living.m_20191_(), DeathMote.Kind.STORM, 0x6F5C8C, kind == 1 ? 20 : 12);
    }

    // ---- hooks -------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so expiry happens once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no level, every death is dropped so no entity from the old world is kept.
        if (mc.f_91073_ == null) {
            DEATHS.clear();
            return;
        }
        // Ages here use a partial tick of 0. A fall started at game time 100 is removed at 133,
        // the first tick with age over 32.
        ClientLevel level = mc.f_91073_;
        // Done, or left behind in another level.
        DEATHS.values().removeIf(d -> d.entity.m_9236_() != level || d.age(level, 0f) > d.life());
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Stored every frame, even with no deaths, so burn always has a recent view matrix.
        VIEW.set(event.getPoseStack().m_85850_().m_252922_());
        if (DEATHS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Bodies already gone from the level are drawn here; the render hook below shapes them.
        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        boolean drew = false;
        for (Death d : DEATHS.values()) {
            LivingEntity e = d.entity;
            // Bodies still in the level are drawn by the normal entity pass; only removed ones are
            // drawn here.
            if (!e.m_213877_()) continue;
            // Interpolated between the last and current tick positions, then made relative to the
            // camera.
            double x = Mth.m_14139_(pt, e.f_19790_, e.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(pt, e.f_19791_, e.m_20186_()) - cam.f_82480_;
            double z = Mth.m_14139_(pt, e.f_19792_, e.m_20189_()) - cam.f_82481_;
            // This draw fires the living render event, which sends the body to burn or fallApart.
            mc.m_91290_().m_114384_(e, x, y, z, e.m_146908_(), pt, event.getPoseStack(), buffers,
                    mc.m_91290_().m_114394_(e, pt));
            drew = true;
        }
        // A single flush, only when something was added, so these bodies are drawn within this
        // stage.
        if (drew) buffers.m_109911_();
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // burn sets drawing while it calls the renderer itself. Without this check, that inner
        // call would come back here and be cancelled.
        if (drawing || DEATHS.isEmpty()) return;
        LivingEntity e = event.getEntity();
        Death d = DEATHS.get(e.m_19879_());
        // The same id on a different entity object means the id was reused, so that entity draws
        // normally.
        if (d == null || d.entity != e) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Cancelled before anything is drawn, so the normal model never shows for a tracked body.
        event.setCanceled(true);
        float age = d.age(mc.f_91073_, event.getPartialTick());
        if (d.burn) {
            burn(event, d, age);
        } else {
            fallApart(event, d, age);
        }
    }

    // ---- the burn ----------------------------------------------------------------------------

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void burn(RenderLivingEvent.Pre<?, ?> event, Death d, float age) {
        LivingEntity e = d.entity;
        AABB box = e.m_20191_();
        // From just above the head down to the feet.
        float t = Mth.m_14036_(age / BURN_TICKS, 0f, 1f);
        // Starting two wobbles above the box keeps the wavering line wholly above the head at t 0.
        double top = box.f_82292_ + WOBBLE * 2;
        // Ending one band below the feet lets the tinted band pass fully out under the body.
        double bottom = box.f_82289_ - BAND;
        // Smoothstep gives a slow start and end. For example, t 0.1 gives 0.028 and t 0.5 gives
        // 0.5.
        double line = Mth.m_14139_(t * t * (3f - 2f * t), top, bottom);
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // The last argument is the age in seconds, at 20 ticks to the second.
        BurnClip clip = new BurnClip(event.getMultiBufferSource(), VIEW, cam, line, BAND, WOBBLE, age / 20f);
        LivingEntityRenderer renderer = event.getRenderer();
        // The finally resets the flag even if the draw throws; otherwise every later body would
        // skip the hook.
        drawing = true;
        try {
            renderer.m_7392_(e, e.m_146908_(), event.getPartialTick(), event.getPoseStack(), clip,
                    event.getPackedLight());
        } finally {
            drawing = false;
        }
        // The front stays at full strength until t 0.85, then falls linearly to 0 at t 1. For
        // example, t 0.925 gives 0.5.
        float fade = t < 0.85f ? 1f : (1f - t) / 0.15f;
        clip.drawFront(event.getMultiBufferSource(), fade);

        // Embers off the burning front, once per game tick.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        long now = level.m_46467_();
        // Frames outnumber ticks, so comparing game time keeps embers to one burst per tick.
        if (now != d.lastEmbers) {
            d.lastEmbers = now;
            List<Vec3[]> front = clip.worldFront();
            // At most four embers, fewer if the front has fewer edges, and none when it is empty.
            for (int i = 0; i < Math.min(4, front.size()); i++) {
                Vec3[] edge = front.get(RNG.m_188503_(front.size()));
                // A random point along the chosen edge.
                Vec3 p = edge[0].m_165921_(edge[1], RNG.m_188501_());
                DeathMote.spawn(level, p.f_82479_, p.f_82480_, p.f_82481_,
                        (RNG.m_188500_() - 0.5) * 0.02, 0.02 + RNG.m_188500_() * 0.03, (RNG.m_188500_() - 0.5) * 0.02,
                        DeathMote.Kind.EMBER, RNG.m_188499_() ? 0xFF7A30 : 0xFFB060, 0.03f,
                        14 + RNG.m_188503_(12));
            }
        }
    }

    // ---- coming apart ------------------------------------------------------------------------

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fallApart(RenderLivingEvent.Pre<?, ?> event, Death d, float age) {
        LivingEntity e = d.entity;
        LivingEntityRenderer renderer = event.getRenderer();
        // Pieces and their velocities are made on the first draw and kept, so the flight is the
        // same on every frame.
        if (d.pieces == null) {
            d.pieces = BodyPieces.of(renderer.m_7200_());
            for (BodyPieces.Piece p : d.pieces) {
                // Out from the body's middle, a little up (y is down in model space), tumbling.
                float ox = p.px + (RNG.m_188501_() - 0.5f) * 0.4f;
                float oz = p.pz + (RNG.m_188501_() - 0.5f) * 0.4f;
                // The 0.2 floor avoids dividing by zero and slows pieces near the middle: an
                // offset of 0.1 moves at half speed.
                float len = Math.max(0.2f, Mth.m_14116_(ox * ox + oz * oz));
                p.vx = ox / len * (0.03f + RNG.m_188501_() * 0.04f);
                p.vz = oz / len * (0.03f + RNG.m_188501_() * 0.04f);
                // Upward, from 0.06 to 0.12 per tick.
                p.vy = -(0.06f + RNG.m_188501_() * 0.06f);
                // Each axis spins between -7 and 7 degrees per tick.
                p.spinX = (RNG.m_188501_() - 0.5f) * 14f;
                p.spinY = (RNG.m_188501_() - 0.5f) * 14f;
                p.spinZ = (RNG.m_188501_() - 0.5f) * 14f;
            }
        }
        ResourceLocation texture = renderer.m_5478_(e);
        // With no texture or no pieces the body is not drawn at all, since the event is already
        // cancelled.
        if (texture == null || d.pieces.isEmpty()) return;

        float t = age / FALL_TICKS;
        // Alpha stays full until 60% of the fall, then falls linearly. For example, age 28 gives t
        // 0.875 and alpha 0.31.
        float alpha = t < 0.6f ? 1f : Math.max(0f, (1f - t) / 0.4f);
        // This also stops drawing after the fall, where a t over 1 gives alpha 0.
        if (alpha <= 0.01f) return;

        PoseStack pose = event.getPoseStack();
        float bodyYaw = Mth.m_14189_(event.getPartialTick(), e.f_20884_, e.f_20883_);
        // Balanced by the pop after the loop; each piece pushes and pops its own pose inside.
        pose.m_85836_();
        // The same frame LivingEntityRenderer sets up before drawing its model.
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_252880_(0f, -1.501f, 0f);
        VertexConsumer vc = event.getMultiBufferSource().m_6299_(RenderType.m_110473_(texture));
        int overlay = LivingEntityRenderer.m_115338_(e, 0f);
        for (BodyPieces.Piece p : d.pieces) {
            // Flight, stopped by the ground (y 1.5 in model units is the feet).
            float dy = p.vy * age + 0.5f * GRAVITY * age * age;
            // Clamped at 1.45, just above the feet, so pieces rest on the ground. With vy -0.09
            // from py 0.5, a piece lands near age 9.
            float y = Math.min(p.py + dy, 1.45f);
            boolean landed = p.py + dy >= 1.45f;
            // A landed piece keeps turning only until age 10, then holds that angle.
            float spinAge = landed ? Math.min(age, 10f) : age;
            pose.m_85836_();
            pose.m_252880_(p.px + p.vx * age, y, p.pz + p.vz * age);
            pose.m_252781_(Axis.f_252529_.m_252977_(p.spinX * spinAge));
            pose.m_252781_(Axis.f_252436_.m_252977_(p.spinY * spinAge));
            pose.m_252781_(Axis.f_252403_.m_252977_(p.spinZ * spinAge));
            // The move to the new spot plus this move back by the rest spot turn the piece about
            // its own rest point.
            pose.m_252880_(-p.px, -p.py, -p.pz);
            p.render(pose, vc, event.getPackedLight(), overlay, alpha);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    // ---- motes -------------------------------------------------------------------------------

    private static void puff(ClientLevel level, AABB box, DeathMote.Kind kind, int rgb, int count) {
        if (Minecraft.m_91087_().f_91061_ == null) return;
        for (int i = 0; i < count; i++) {
            // Each mote starts at a random point inside the body's box.
            double x = Mth.m_14139_(RNG.m_188500_(), box.f_82288_, box.f_82291_);
            double y = Mth.m_14139_(RNG.m_188500_(), box.f_82289_, box.f_82292_);
            double z = Mth.m_14139_(RNG.m_188500_(), box.f_82290_, box.f_82293_);
            DeathMote.spawn(level, x, y, z,
                    (RNG.m_188500_() - 0.5) * 0.06, RNG.m_188500_() * 0.04, (RNG.m_188500_() - 0.5) * 0.06,
                    kind, rgb, 0.05f + RNG.m_188501_() * 0.04f, 20 + RNG.m_188503_(20));
        }
    }
}
