/*
 * Draws the active emote sticker for a living entity after that entity has been rendered, but only
 * when NpcEmoteClient holds an active entry for it. The sticker's age in ticks, measured from the
 * entry's start time plus the partial tick, drives everything else: alphaAt for the fade, scaleAt
 * for the pop-in, a sine bob, and the choice of animation frame. draw pushes the pose stack,
 * places and scales a unit quad, emits four vertices through vertex, then pops the stack. When a
 * level unloads and passes its check, the shared NpcEmoteClient store is cleared.
 */
package com.seltevan.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws the active sticker as a pop-in, float, and soft-fade face card above the NPC.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NpcEmoteRenderer {

    // sticker edge length in blocks
    private static final float SIZE = 0.95f;
    // gap between the top of the NPC and the sticker bottom
    private static final float GAP  = 0.45f;
    private static final double CULL = 32.0;
    /**
     * Length of the pop-in animation that scaleAt plays out.
     */
    private static final float POP_TICKS = 4f;
    /**
     * The last 10 visible ticks fade linearly; see alphaAt.
     */
    private static final float FADE_TICKS = 10f;
    /**
     * Each sheet frame stays on screen for 2 ticks.
     */
    private static final int FRAME_TICKS = 2;

    private NpcEmoteRenderer() {}

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        // Returns before any per-entity work when the store holds nothing, since this runs for
        // every living entity rendered.
        if (NpcEmoteClient.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while the client's level field is null, because the current tick is
        // read from it just below.
        if (mc.f_91073_ == null) return;

        Entity e = event.getEntity();
        long now = mc.f_91073_.m_46467_();
        // A null result means this entity has no sticker to show right now.
        NpcEmoteClient.Active act = NpcEmoteClient.get(e.m_19879_(), now);
        if (act == null) return;

        // skip stickers farther than 32 blocks from the camera
        if (mc.f_91063_.m_109153_().m_90583_().m_82557_(e.m_20182_()) > 32.0 * 32.0) return;

        // Adding the partial tick keeps the scale, bob and fade smooth between game ticks. For
        // example, 12 ticks after start with partial tick 0.4, age is 12.4.
        float age = (now - act.start()) + event.getPartialTick();   // ticks since start
        float alpha = alphaAt(age);
        // Once alpha is this small the sticker counts as finished, and nothing is drawn.
        if (alpha <= 0.01f) return; // expired

        draw(event.getPoseStack(), event.getMultiBufferSource(), e, act.sticker(), age, alpha);
    }

    // fully opaque for 70 ticks minus the fade, then a linear fade over FADE_TICKS
    private static float alphaAt(float age) {
        // Example: at age 65, left is 5, giving alpha 0.5; at age 55, left is 15, giving 1; at age
        // 70 or later, alpha is 0.
        float left = 70.0f - age;
        if (left <= 0f) return 0f;
        return left < FADE_TICKS ? left / FADE_TICKS : 1f;
    }

    // pop-in: overshoot ease-out reaching 1 at POP_TICKS
    private static float scaleAt(float age) {
        // Ages before 0 can't occur here, so the curve runs only over 0..POP_TICKS.
        if (age >= POP_TICKS) return 1f;
        // t runs from -1 to 0. At age 0 the scale is 0; at age 2, t is -0.5, giving about 1.088,
        // an overshoot that settles to 1 at age 4.
        float t = age / POP_TICKS - 1f;
        return 1f + 2.70158f * t * t * t + 1.70158f * t * t;
    }

    private static void draw(PoseStack ps, MultiBufferSource buffers, Entity e, NpcEmoteTextures.Sticker sticker,
                             float age, float alpha) {
        Minecraft mc = Minecraft.m_91087_();

        // gentle float
        float bob = (float) Math.sin(age * 0.18f) * 0.035f;
        // Example: at age 2 the scale is about 1.088, so the edge is about 1.03 blocks.
        float s = SIZE * scaleAt(age);

        // The pose stack must be balanced by the pop at the end, or the transform would leak into
        // whatever renders next.
        ps.m_85836_();
        // Lifts the quad's centre by half its edge, so its bottom sits GAP above the entity's top
        // before the bob is added.
        ps.m_85837_(0.0, e.m_20206_() + GAP + s * 0.5f + bob, 0.0);
        ps.m_252781_(mc.m_91290_().m_253208_()); // face camera
        // flip x and y so the texture shows upright on the camera-facing quad
        ps.m_85841_(-s, -s, s);

        // The matrices are read after all the transforms, so the vertices carry the position,
        // rotation and scale.
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f normal = ps.m_85850_().m_252943_();

        // Clamping to 1 keeps the modulo below from dividing by zero.
        int frames = Math.max(1, sticker.frames());
        // Example: with 4 frames at age 7.5, 7.5/2 gives 3, and 3 % 4 is 3, so v spans 0.75 to 1.0
        // of the vertical strip.
        int frame = frames == 1 ? 0 : (int) ((long) (age / FRAME_TICKS) % frames);
        float v0 = frame / (float) frames;
        float v1 = (frame + 1) / (float) frames;

        // alpha is at most 1, so this stays within 0..255.
        int a = (int) (alpha * 255);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(sticker.texture()));
        // Packed light at full block and sky level, so the sticker stays bright in dark places.
        int light = 0xF000F0;
        // The v0 edge is at y = -0.5 and the v1 edge at y = 0.5, so with the negative y scale the
        // frame's top row ends up at the top of the quad.
        vertex(vc, pose, normal, -0.5f, -0.5f, 0f, 0f, v0, a, light);
        vertex(vc, pose, normal, -0.5f,  0.5f, 0f, 0f, v1, a, light);
        vertex(vc, pose, normal,  0.5f,  0.5f, 0f, 1f, v1, a, light);
        vertex(vc, pose, normal,  0.5f, -0.5f, 0f, 1f, v0, a, light);

        ps.m_85849_();
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, Matrix3f normal,
                               float x, float y, float z, float u, float v, int alpha, int light) {
        // Vertex colour is white, so the texture shows unchanged apart from alpha, and the normal
        // faces +z in the quad's local space.
        vc.m_252986_(pose, x, y, z)
          .m_6122_(255, 255, 255, alpha)
          .m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(light)
          .m_252939_(normal, 0f, 0f, 1f)
          .m_5752_();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Stale entries would otherwise carry over into the next level.
        if (event.getLevel().m_5776_()) NpcEmoteClient.clear();
    }
}
