package com.seltevan.mod.client.hud;

import com.mojang.blaze3d.vertex.PoseStack;
import com.seltevan.mod.guiding.GuidingFight;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the Guiding One's Creation's health bar from its sheet
 * ({@code textures/gui/guiding_boss_bar.png}) and cancels the vanilla bar.
 *
 * <p>Detection is the boss name's translation key
 * ({@code entity.seltevan.guiding_ones_creation}). Only this one bar is
 * bound to that exact key — every other bar renders untouched.
 *
 * <p><b>The sheet contains no text.</b> The name is drawn with the vanilla
 * font.
 *
 * <p>The divider knots are placed from {@link GuidingFight#PHASE_ENDS}.
 */
@Mod.EventBusSubscriber(
        modid = "seltevan",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class GuidingBossBarOverlay {
    private GuidingBossBarOverlay() {}

    private static final ResourceLocation SHEET =
            new ResourceLocation("seltevan", "textures/gui/guiding_boss_bar.png");

    /** Sheet size in pixels. */
    private static final int SHEET_W = 320;
    private static final int SHEET_H = 192;
    private static final int ROW_H = 48;

    /** The empty-capacity track's inner gauge, in sheet pixels. */
    private static final int CORE_X0 = 32;
    private static final int CORE_Y0 = 20;
    private static final int CORE_W = 256;
    private static final int CORE_H = 8;

    /** Sheet rows: 0 track, 1 fill, 2 gold wash, 3 knot. */
    private static final int ROW_TRACK = 0;
    private static final int ROW_FILL  = 1;
    private static final int ROW_GOLD  = 2;
    private static final int ROW_KNOT  = 3;

    /** Divider knot width in sheet px. */
    private static final int KNOT_W = 24;

    /** Vertical space this bar takes from the boss-bar stack. */
    private static final int INCREMENT = 30;

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent boss = event.getBossEvent();
        // The vanilla bar is cancelled only when the name is a translatable component with this
        // exact key; a literal name or any other key falls through untouched.
        if (!(boss.m_18861_().m_214077_() instanceof TranslatableContents t)
                || !"entity.seltevan.guiding_ones_creation".equals(t.m_237508_())) {
            return;
        }
        // Cancelling suppresses the vanilla sprite, so everything this bar shows must be drawn in
        // draw().
        event.setCanceled(true);

        // Keep the neighbouring bars in place.
        event.setIncrement(INCREMENT);

        // The event x is the left edge of the vanilla 182-px bar, so +91 gives its centre; draw()
        // centres the wider sheet on it.
        draw(event.getGuiGraphics(), event.getX() + 91, event.getY(),
                boss.m_142717_(), boss.m_18861_());
    }

    static void draw(GuiGraphics g, int centre, int y, float progress, Component name) {
        // Progress is clamped so a value outside 0..1 can never push the split past either end of
        // the core.
        progress = Math.max(0f, Math.min(1f, progress));

        // Stay inside the screen at low resolutions.
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        int screen = g.m_280182_();
        // Shrinks only, never enlarges: at a 300-px screen, fit = 292 / 320 ≈ 0.91; at 328 px or
        // wider it stays 1.
        float fit = Math.min(1f, (screen - 8) / (float) SHEET_W);
        if (fit < 1f) {
            // Scaling about (centre, y) keeps the bar centred and its top fixed while it shrinks.
            pose.m_252880_(centre, y, 0);
            pose.m_85841_(fit, fit, 1f);
            pose.m_252880_(-centre, -y, 0);
        }

        // Vanilla sprite top is y; the art's core sits ~4px lower in.
        int coreTop = y + 4;
        // The sheet is centred on the bar centre, so its left edge is half the 320-px width to the
        // left.
        int sx = centre - SHEET_W / 2;
        // Shifting up by CORE_Y0 lands the sheet's core row on coreTop.
        int sy = coreTop - CORE_Y0;

        // Split is in sheet pixels from the sheet's left edge: progress 0.5 gives 32 + 128 = 160.
        int split = CORE_X0 + Math.round(progress * CORE_W);

        // 1. Empty track for the whole capacity — what is left to kill.
        g.m_280163_(SHEET, sx, sy, 0, ROW_TRACK * ROW_H, SHEET_W, ROW_H,
                SHEET_W, SHEET_H);

        // 2. Fill to the kill line, clipped left of it.
        if (progress > 0f) {
            // Drawing only split pixels of the fill row clips it at the kill line; the core's left
            // margin is always included.
            g.m_280163_(SHEET, sx, sy, 0, ROW_FILL * ROW_H, split, ROW_H,
                    SHEET_W, SHEET_H);
        }

        // 3. Luminous edge exactly at the kill line.
        if (progress > 0f && progress < 1f) {
            // The edge is skipped at 0 and 1, where it would sit on the core's outer ends.
            g.m_280509_(sx + split, coreTop - 1, sx + split + 1,
                    coreTop + CORE_H + 1, 0xC086F4EA);
        }

        // 4. Gold wash over the fill.
        g.m_280163_(SHEET, sx, sy, 0, ROW_GOLD * ROW_H, SHEET_W, ROW_H,
                SHEET_W, SHEET_H);

        // 5. Divider knots. [PHASE_ENDS] are normalised fractions of the core.
        for (float knot : GuidingFight.PHASE_ENDS) {
            // Knots at or below zero are skipped so no divider sits on the bar's empty end.
            if (knot <= 0f) continue;
            // The knot is centred on its fraction: 0.5 gives sx + 32 + 128 - 12.
            int kx = sx + CORE_X0 + Math.round(knot * CORE_W) - KNOT_W / 2;
            g.m_280163_(SHEET, kx, sy, 0, ROW_KNOT * ROW_H, KNOT_W, ROW_H,
                    SHEET_W, SHEET_H);
        }

        // 6. Name in the vanilla font, centred above the bar.
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280430_(font, name,
                centre - font.m_92852_(name) / 2,
                y - 9, 0xFFFFFF);

        // Pops the push made before any scaling, so the fit scale never leaks into later HUD
        // drawing.
        pose.m_85849_();
    }
}
