package com.seltevan.mod.client.hud;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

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
 * Draws the Manus raid's boss bar from its sheet
 * ({@code textures/gui/manus_raid_bar.png}) and cancels the vanilla bar.
 *
 * <p>Detection is the bar name's translation key
 * ({@code seltevan.raid.bar}).
 *
 * <p>Manus's fill runs left of the seam, the gold tail right of it. Additive
 * glows light the seam; their colour follows which way the progress is
 * moving, and drifting motes show the direction while it moves.
 */
@Mod.EventBusSubscriber(
        modid = "seltevan",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class ManusRaidBarOverlay {
    private ManusRaidBarOverlay() {}

    private static final ResourceLocation SHEET =
            new ResourceLocation("seltevan", "textures/gui/manus_raid_bar.png");
    /** Soft radial falloff used by every additive glow. */
    private static final ResourceLocation GLOW =
            new ResourceLocation("seltevan", "textures/gui/manus_raid_glow.png");
    private static final int GLOW_SIZE = 32;

    /**
     * Progress velocity (progress fraction / second) between frames.
     * Positive = Manus's progress rose. Smoothed so the glow breathes
     * instead of flickering.
     */
    private static float progressVel;
    private static float lastProgress = -1f;
    private static long lastNanos;
    private static final float PROGRESS_VEL_EPS = 0.004f;

    /** Sheet pixels: 256×256. */
    private static final int SHEET_W = 256;
    private static final int SHEET_H = 256;
    private static final int ROW_H = 64;

    /** Inner core geometry, sheet pixels. */
    private static final int CORE_X0 = 37;
    private static final int CORE_Y0 = 25;
    private static final int CORE_W = 182;
    private static final int CORE_H = 14;

    /** Sheet rows: 0 stone, 1 pinned gold, 2 cracked gold, 3 gold tail. */
    private static final int ROW_TRACK = 0;
    private static final int ROW_MANUS = 1;
    private static final int ROW_OVERRUN = 2;
    private static final int ROW_GOLD = 3;
    /** Progress past which the gold reads as cracked / overrun. */
    private static final float OVERRUN_AT = 0.75f;

    /** Vertical space this bar takes from the boss-bar stack. */
    private static final int INCREMENT = 34;

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent boss = event.getBossEvent();
        // Matches only a translatable name with this key; other bars render as vanilla.
        if (!(boss.m_18861_().m_214077_() instanceof TranslatableContents t)
                || !"seltevan.raid.bar".equals(t.m_237508_())) {
            return;
        }
        event.setCanceled(true);
        event.setIncrement(INCREMENT);
        // Unlike the guiding bar, x here is the core's left edge, so the sheet is shifted left by
        // CORE_X0.
        draw(event.getGuiGraphics(), event.getX(), event.getY(),
                boss.m_142717_(), boss.m_18861_());
    }

    static void draw(GuiGraphics g, int x, int y, float manus, Component name) {
        // Progress here is Manus's fraction of the bar, clamped to 0..1.
        manus = Math.max(0f, Math.min(1f, manus));

        int coreTop = y + 2;
        int sx = x - CORE_X0;
        int sy = coreTop - CORE_Y0;

        // Seam is in sheet pixels; manus 0.5 gives 37 + 91 = 128.
        int seam = CORE_X0 + Math.round(manus * CORE_W); // gold boundary px in the sheet

        // 1) Base stone over the whole sheet.
        g.m_280163_(SHEET, sx, sy, 0, ROW_TRACK * ROW_H, SHEET_W, ROW_H,
                SHEET_W, SHEET_H);

        // 2) Manus's gold, clipped left of the seam; cracked once overrun.
        int manusRow = (manus >= OVERRUN_AT) ? ROW_OVERRUN : ROW_MANUS;
        // Rows switch at OVERRUN_AT, so from 0.75 on the whole left part is drawn cracked.
        g.m_280163_(SHEET, sx, sy, 0, manusRow * ROW_H, seam, ROW_H,
                SHEET_W, SHEET_H);

        // 3) The gold tail to the right of the seam.
        g.m_280163_(SHEET, sx + seam, sy, seam,
                ROW_GOLD * ROW_H, SHEET_W - seam, ROW_H,
                SHEET_W, SHEET_H);

        // Screen-space x of the seam.
        int seamX = x + Math.round(manus * CORE_W);
        // Must run every frame the bar is drawn; the velocity needs consecutive samples.
        updateProgressVel(manus);

        // ── Additive glows, pulsing on a wall-clock sine.
        float t = (float) (System.nanoTime() % 60_000_000_000L) / 1_000_000_000f;
        float lamp = 0.5f + 0.5f * (float) Math.sin(t * 4.0);

        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE adds colour onto what is below, so each glow only brightens.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        try {
            // 4) Brighten the gold tail additively.
            int goldW = SHEET_W - seam;
            RenderSystem.setShaderColor(1.0f, 0.85f, 0.45f, 0.30f + 0.15f * lamp);
            g.m_280163_(SHEET, sx + seam, sy, seam,
                    ROW_GOLD * ROW_H, goldW, ROW_H, SHEET_W, SHEET_H);
            // A soft glow from the seam to just past the core's right end.
            RenderSystem.setShaderColor(1.0f, 0.78f, 0.30f, 0.28f + 0.10f * lamp);
            // Width reaches 6 px past the core's right end; at full progress it is 6 and glow()
            // skips non-positive widths.
            glow(g, seamX, coreTop - 8, x + CORE_W + 6 - seamX, 30);

            boolean manusUp = progressVel > PROGRESS_VEL_EPS;
            boolean kills = progressVel < -PROGRESS_VEL_EPS;
            // Blue while Manus gains, gold while the players gain, pale when still.
            float r, gr, b;
            if (manusUp)      { r = 0.25f; gr = 0.50f; b = 1.00f; }
            else if (kills)   { r = 1.00f; gr = 0.80f; b = 0.30f; }
            else              { r = 0.90f; gr = 0.90f; b = 1.00f; }
            // Stronger while the progress moves, a calmer hum when idle.
            float amp = Math.min(1f, 0.55f + Math.abs(progressVel) * 25f);

            // Soft glow on the boundary.
            RenderSystem.setShaderColor(r, gr, b, (0.55f + 0.35f * lamp) * amp);
            glow(g, seamX - 14, coreTop - 10, 28, 34);
            // Bright nucleus — the boundary is always lit.
            RenderSystem.setShaderColor(r, gr, b, 0.9f * amp);
            glow(g, seamX - 4, coreTop - 3, 8, 20);

            // Drifting motes while the progress moves; dir follows who gains
            // (+1 Manus, −1 players). Three at a time.
            if (manusUp || kills) {
                int dir = manusUp ? 1 : -1;
                for (int i = 0; i < 3; i++) {
                    // Each mote's offset is a third apart, so the three are spread along the 30-px
                    // drift.
                    float u = (t * 0.9f + i / 3f) % 1f;   // staggered drift, loops
                    int px = seamX + dir * Math.round(u * 30) - 5;
                    int py = coreTop + 1 + (i * 5) % 10;
                    RenderSystem.setShaderColor(r, gr, b, (1f - u) * 0.9f * amp);
                    glow(g, px, py - 3, 10, 8);
                }
            }
        } finally {
            // Restored in finally so a failed draw cannot leave tint or additive blending on later
            // HUD layers.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();
        }

        // Crisp seam line.
        g.m_280509_(seamX, coreTop - 1, seamX + 1, coreTop + CORE_H + 1,
                0xE0FFFFFF);

        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280430_(font, name, x + 91 - font.m_92852_(name) / 2, y - 9, 0xFFFFFF);
    }

    /**
     * One additive glow puff, stretched from the radial {@link #GLOW} texture.
     */
    private static void glow(GuiGraphics g, int x, int y, int w, int h) {
        // Zero or negative sizes draw nothing rather than reach the blit.
        if (w <= 0 || h <= 0) return;
        g.m_280411_(GLOW, x, y, w, h, 0f, 0f, GLOW_SIZE, GLOW_SIZE,
                GLOW_SIZE, GLOW_SIZE);
    }

    /**
     * Track the progress velocity (progress/sec), smoothed toward the latest
     * rate. Frame gaps of a second or more are skipped.
     */
    private static void updateProgressVel(float manus) {
        long now = System.nanoTime();
        // The first call only records a sample, since -1 marks no previous progress.
        if (lastProgress >= 0f) {
            float dt = (now - lastNanos) / 1_000_000_000f;
            // Gaps of a second or more, and non-positive gaps, keep the old velocity instead of
            // spiking it.
            if (dt > 0f && dt < 1f) {
                float v = (manus - lastProgress) / dt;
                // Smoothing weight grows with the gap: a 0.1 s frame moves 25% toward the new
                // rate.
                float k = Math.min(1f, dt * 2.5f);
                progressVel += (v - progressVel) * k;
            }
        }
        lastProgress = manus;
        lastNanos = now;
    }
}
