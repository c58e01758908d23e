package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.data.NpcSpeechClient;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders the NPC speech overhead as a small world-space text card above the
 * entity's head, so it lives in the game world rather than the on-screen HUD.
 *
 * <p>It rides the post-render entity hook: after the body is drawn we translate
 * to the billboard anchor (camera-facing, scaled down to an in-world size) and
 * draw a soft background plus multi-line text via the font's render-to-buffer
 * API. Nothing here touches the entity itself.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NpcSpeechRenderer {

    private NpcSpeechRenderer() {
    }

    // Drawing is skipped beyond this distance.
    private static final double CULL = 24.0;
    // How high above the entity's head the card floats.
    private static final float GAP = 0.55F;
    // Pixel-font units to world blocks (negative X so text reads correctly).
    private static final float TEXT_SCALE = 0.022F;
    // Maximum text width (in font pixels) before wrapping onto more lines.
    private static final int WRAP = 150;
    // Max visible lines.
    public static final int MAX_LINES = 3;
    // Line pitch in font pixels (font height + a little leading).
    private static final int LINE_H = 10;
    // Padding (font pixels) around the text.
    private static final int PAD_X = 4;
    private static final int PAD_Y = 3;

    private static final float POP_TICKS = 3.0F;
    private static final float FADE_TICKS = 12.0F;

    // Translucent near-black card.
    private static final int BG = 0xA0140F08;
    // Warm off-white text.
    private static final int INK = 0xFFEADFC8;

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        if (NpcSpeechClient.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Entity entity = event.getEntity();
        long now = mc.f_91073_.m_46467_();
        NpcSpeechClient.Active active = NpcSpeechClient.get(entity.m_19879_(), now);
        if (active == null) {
            return;
        }
        if (mc.f_91063_.m_109153_().m_90583_().m_82557_(entity.m_20182_()) > CULL * CULL) {
            return;
        }
        float age = (now - active.start()) + event.getPartialTick();
        float alpha = alphaAt(age);
        if (alpha <= 0.01F) {
            return;
        }
        draw(event.getPoseStack(), event.getMultiBufferSource(), entity, active, age, alpha);
    }

    /** Holds the card fully opaque, then fades it out over the final stretch. */
    private static float alphaAt(float age) {
        // Lifetime is 90 ticks and fading starts at 78. Age 84 gives alpha 0.5.
        float left = 90.0F - age;
        if (left <= 0.0F) {
            return 0.0F;
        }
        return left < FADE_TICKS ? left / FADE_TICKS : 1.0F;
    }

    private static void draw(PoseStack ps, MultiBufferSource buffer, Entity entity,
                             NpcSpeechClient.Active active, float age, float alpha) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        // Wraps at 150 font pixels. If wrapping yields no lines, nothing is drawn.
        List<FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(active.line()), WRAP);
        if (lines.isEmpty()) {
            return;
        }
        int w = 0;
        for (FormattedCharSequence l : lines) {
            w = Math.max(w, font.m_92724_(l));
        }
        // For example, 2 lines give a height of 20 font pixels.
        int h = lines.size() * LINE_H;

        // Gentle pop-in on the card itself.
        float grow = Math.min(1.0F, age / POP_TICKS);
        float bob = (float) Math.sin(age * 0.15F) * 0.02F;

        ps.m_85836_();
        ps.m_85837_(0.0, entity.m_20206_() + GAP + bob, 0.0);
        ps.m_252781_(mc.m_91290_().m_253208_());
        // Font Y points down, and negating X and Y keeps the text upright and unmirrored toward
        // the camera.
        ps.m_85841_(-TEXT_SCALE * grow, -TEXT_SCALE * grow, TEXT_SCALE * grow);

        // Fade alpha goes in the top byte and is OR'd onto each RGB value. Alpha 0.5 gives 127 <<
        // 24.
        int a = ((int) (alpha * 255.0F)) << 24;
        Matrix4f pose = ps.m_85850_().m_252922_();

        // Background card, horizontally centered and sitting just above the anchor.
        int x0 = -w / 2 - PAD_X;
        int x1 = w / 2 + PAD_X;
        int y0 = -h - PAD_Y * 2;
        int y1 = 0;
        fill(buffer, pose, x0, y0, x1, y1, 0x140F08 | a);
        // Accent rule along the bottom speaker-coloured edge.
        fill(buffer, pose, x0, y1 - 1, x1, y1, (active.accent() & 0xFFFFFF) | a);

        // Draw each line flowing downward from the padded top edge.
        int ty = y0 + PAD_Y;
        for (FormattedCharSequence line : lines) {
            // Each line is centred on its own width. The text uses full-bright light and no
            // shadow.
            font.m_272191_(line, -font.m_92724_(line) / 2.0F, ty, 0xEADFC8 | a, false, pose, buffer,
                    Font.DisplayMode.NORMAL, 0, 0xF000F0);
            ty += LINE_H;
        }

        ps.m_85849_();
    }

    /** Fills an axis-aligned XY rectangle using the text-background render type. */
    private static void fill(MultiBufferSource buffer, Matrix4f pose, int x0, int y0, int x1, int y1, int argb) {
        VertexConsumer vc = buffer.m_6299_(RenderType.m_269058_());
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        int a = (argb >>> 24) & 0xFF;
        // Vertices follow the same corner order on every call, so all rectangles share one
        // winding.
        vc.m_252986_(pose, x0, y1, 0.0F).m_6122_(r, g, b, a).m_85969_(0xF000F0).m_5752_();
        vc.m_252986_(pose, x1, y1, 0.0F).m_6122_(r, g, b, a).m_85969_(0xF000F0).m_5752_();
        vc.m_252986_(pose, x1, y0, 0.0F).m_6122_(r, g, b, a).m_85969_(0xF000F0).m_5752_();
        vc.m_252986_(pose, x0, y0, 0.0F).m_6122_(r, g, b, a).m_85969_(0xF000F0).m_5752_();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only a client-side level unload clears the cache, so server-level unloads leave speech
        // state in place.
        if (event.getLevel().m_5776_()) {
            NpcSpeechClient.clear();
        }
    }
}
