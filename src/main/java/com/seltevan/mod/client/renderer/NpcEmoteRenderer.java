/*
 * After each living entity renders, asks the client emote store whether that entity has an active
 * sticker at the current game time. If one is found and the camera is within range, it draws the
 * sticker above the entity's head as a camera-facing quad. The quad grows in with a short
 * overshoot, bobs, cycles through the frames of a vertical sprite strip, and fades out near the
 * end of a fixed 70-tick life. Unloading a client level clears both the emote and gesture stores.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.data.NpcEmoteClient;
import com.seltevan.mod.client.data.NpcGestureClient;
import com.seltevan.mod.client.ui.NpcEmoteTextures;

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
 * Renders NPC emotes as animated stickers floating over the NPC's head.
 * A camera-facing quad is drawn each frame, so it reads as a small sprite
 * that follows the NPC. It draws through a translucent entity render type.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NpcEmoteRenderer {

    private NpcEmoteRenderer() {
    }

    /**
     * Edge length of the sticker in blocks at full scale.
     */
    private static final float SIZE = 0.95F;
    private static final float GAP = 0.45F;
    /**
     * Cull radius in blocks; it is compared as a square, 1024, against the squared camera
     * distance.
     */
    private static final double CULL = 32.0;
    private static final float POP_TICKS = 4.0F;
    private static final float FADE_TICKS = 10.0F;
    /**
     * Each animation frame stays on screen for this many game ticks.
     */
    private static final int FRAME_TICKS = 2;

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        // A cheap check that skips all per-entity work when no emotes are active.
        if (NpcEmoteClient.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Entity entity = event.getEntity();
        long now = mc.f_91073_.m_46467_();
        // Looks up the active emote by entity id and the current game time; null means none is
        // active.
        NpcEmoteClient.Active active = NpcEmoteClient.get(entity.m_19879_(), now);
        if (active == null) {
            return;
        }
        if (mc.f_91063_.m_109153_().m_90583_().m_82557_(entity.m_20182_()) > CULL * CULL) {
            return;
        }
        // Adding the partial tick gives a fractional age, so the pop, bob and fade move smoothly
        // between ticks.
        float age = (now - active.start()) + event.getPartialTick();
        float alpha = alphaAt(age);
        if (alpha <= 0.01F) {
            return;
        }
        draw(event.getPoseStack(), event.getMultiBufferSource(), entity, active.sticker(), age, alpha);
    }

    /** Holds the sticker fully opaque, then fades out over the final stretch. */
    private static float alphaAt(float age) {
        // The life is 70 ticks, with the fade in the last 10. For example, at age 65 left is 5 and
        // alpha is 0.5.
        float left = 70.0F - age;
        if (left <= 0.0F) {
            return 0.0F;
        }
        return left < FADE_TICKS ? left / FADE_TICKS : 1.0F;
    }

    /** Eases the sticker from 0 to full size for a soft pop-in at the start. */
    private static float scaleAt(float age) {
        if (age >= POP_TICKS) {
            return 1.0F;
        }
        // A back-out ease. At age 0, t is -1 and the scale is 0. At age 2, t is -0.5 and the scale
        // is about 1.088, which overshoots before settling at 1 from age 4.
        float t = (age / POP_TICKS) - 1.0F;
        float c1 = 1.70158F;
        float c3 = c1 + 1.0F;
        return 1.0F + (c3 * t * t * t) + (c1 * t * t);
    }

    private static void draw(PoseStack ps, MultiBufferSource buffer, Entity entity,
                             NpcEmoteTextures.Sticker sticker, float age, float alpha) {
        Minecraft mc = Minecraft.m_91087_();
        float bob = (float) Math.sin(age * 0.18F) * 0.035F;
        float scale = SIZE * scaleAt(age);
        ps.m_85836_();
        // The offset adds half the current size, so the sticker's bottom edge stays GAP above the
        // head while it grows. The bob adds up to ±0.035.
        ps.m_85837_(0.0, entity.m_20206_() + GAP + (scale * 0.5F) + bob, 0.0);
        // Turns the quad to match the camera's orientation so it always faces the viewer.
        ps.m_252781_(mc.m_91290_().m_253208_());
        ps.m_85841_(-scale, -scale, scale);
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f normal = ps.m_85850_().m_252943_();

        // Clamping to at least 1 keeps the frame division safe when the sticker reports zero
        // frames.
        int frames = Math.max(1, sticker.frames());
        // The frame steps every 2 ticks and wraps. With 4 frames at age 5, the frame is 2 and the
        // V range is 0.5 to 0.75.
        int frame = frames == 1 ? 0 : (int) ((long) (age / FRAME_TICKS) % frames);
        float vTop = (float) frame / frames;
        float vBot = (float) (frame + 1) / frames;
        int a = (int) (alpha * 255.0F);

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(sticker.texture()));
        // A packed full-brightness light value, so world lighting does not darken the sticker.
        int light = 15728880;
        // The four corners of a unit square centred on the anchor, with U spanning the whole width
        // and V taken from the current frame's slice.
        vertex(vc, pose, normal, -0.5F, -0.5F, 0.0F, 0.0F, vTop, a, light);
        vertex(vc, pose, normal, -0.5F, 0.5F, 0.0F, 0.0F, vBot, a, light);
        vertex(vc, pose, normal, 0.5F, 0.5F, 0.0F, 1.0F, vBot, a, light);
        vertex(vc, pose, normal, 0.5F, -0.5F, 0.0F, 1.0F, vTop, a, light);
        ps.m_85849_();
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, Matrix3f normal,
                               float x, float y, float z, float u, float v, int alpha, int light) {
        // White vertex colour leaves the texture's colours unchanged, so only alpha fades. The
        // normal points along +Z in the rotated pose.
        vc.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only client-side levels hold the stores, so unloads of server levels are ignored.
        if (!event.getLevel().m_5776_()) {
            return;
        }
        // Entries are keyed by entity id. Clearing them stops stale emotes and gestures from
        // carrying into the next level.
        NpcEmoteClient.clear();
        NpcGestureClient.clear();
    }
}
