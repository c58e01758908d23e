package com.seltevan.mod.client.hud;

import com.seltevan.mod.client.data.HofmannClientState;
import com.seltevan.mod.client.handler.StormClientEffects;
import com.seltevan.mod.client.storm.StormVfx;
import com.seltevan.mod.effect.ModEffects;
import com.seltevan.mod.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

// Виньетка шторма: фиолетовая рамка по краям экрана, которая раскрывается
// по фазам 0..3 вместе с blend. С фазы 2 без укрытия добавляется внутренняя
// рамка реверс-оттенка.
public final class StormOverlayRenderer {

    private StormOverlayRenderer() {
    }

    public static final IGuiOverlay OVERLAY = StormOverlayRenderer::render;

    /** Основной цвет краёв. */
    private static final int C_VIOLET = 0x12062B;
    /** Цвет реверс-эмиссии — только с фазы 2. */
    private static final int C_REVERSE = 0x4E2F86;

    /** Ширина полосы на тихой фазе (доля ребра). */
    private static final float REACH_MIN = 0.22F;
    /** Та же полоса на пике шторма. */
    private static final float REACH_MAX = 0.40F;
    /** Непрозрачность края на тихой фазе. */
    private static final float ALPHA_MIN = 0.30F;
    /** Непрозрачность края на пике шторма. */
    private static final float ALPHA_MAX = 0.80F;
    /** Множитель непрозрачности боковых рёбер. */
    private static final float SIDE_MUL = 0.62F;
    /** Ослабление виньетки под укрытием (зонт или защита). */
    private static final float SHELTERED = 0.30F;

    private static void render(Gui gui, GuiGraphics g, float partialTick, int w, int h) {
        float blend = StormClientEffects.getStormBlend();
        // Below 1% blend the frame would be invisible, so drawing is skipped.
        if (blend < 0.01F) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) {
            return;
        }

        float phase = StormClientEffects.getPhaseProgress();
        // Прогресс фаз 0..3, сведённый к 0..1.
        float pf = Mth.m_14036_(phase / 3.0F, 0.0F, 1.0F);

        boolean sheltered = isSheltered(p);
        boolean afflicted = p.m_21023_(ModEffects.STORM_SYNDROME.get());

        // Медленная пульсация: под укрытием реже, при синдроме чаще.
        float t = mc.f_91073_.m_46467_() % 100000L + partialTick;
        float rate = (0.03F + pf * 0.045F) * (sheltered ? 0.45F : 1.0F) * (afflicted ? 1.35F : 1.0F);
        float beat = Mth.m_14031_(t * rate) * 0.60F + Mth.m_14031_(t * rate * 1.618F) * 0.40F;
        // beat lies within -1..1, so pulse stays within 0.60..1.0.
        float pulse = 0.80F + 0.20F * beat;      // 0.60..1.0

        // Интенсивность шторма усиливает виньетку, но не ниже четверти.
        float intensity = Mth.m_14036_(StormVfx.intensity(partialTick) / 0.80F, 0.25F, 1.0F);

        float eq = blend * intensity * pulse * (sheltered ? SHELTERED : 1.0F);
        // Opacity goes from ALPHA_MIN at phase 0 to ALPHA_MAX at phase 3, then is scaled by eq.
        float alpha = Mth.m_14179_(pf, ALPHA_MIN, ALPHA_MAX) * eq;
        if (alpha < 0.012F) {
            return;
        }

        int edgeY = Math.round(h * Mth.m_14179_(pf, REACH_MIN, REACH_MAX));
        // At pf = 0 on a 400-wide screen, edgeX = round(400 × 0.22 × 0.75) = 66.
        int edgeX = Math.round(w * Mth.m_14179_(pf, REACH_MIN, REACH_MAX) * 0.75F);   // боковые рёбра уже

        VignetteFx.frame(g, w, h, edgeX, edgeY,
                VignetteFx.argb(alpha, C_VIOLET), SIDE_MUL);

        // С фазы 2 без укрытия — внутренняя, более узкая рамка реверс-оттенка.
        if (phase >= 2.0F && !sheltered) {
            // The reverse frame fades in across phase 2..3 and is full from phase 3.
            float rev = Mth.m_14036_(phase - 2.0F, 0.0F, 1.0F);
            float revA = rev * 0.34F * blend * (0.65F + 0.35F * pulse);
            if (revA > 0.012F) {
                VignetteFx.frame(g, w, h,
                        Math.round(edgeX * 0.45F), Math.round(edgeY * 0.45F),
                        VignetteFx.argb(revA, C_REVERSE), SIDE_MUL);
            }
        }
    }

    /**
     * Any one of these is enough: protection, or the umbrella in either hand.
     */
    private static boolean isSheltered(LocalPlayer p) {
        if (HofmannClientState.isProtected(p.m_20148_())) {
            return true;
        }
        return p.m_21205_().m_150930_(ModItems.EQUILIBRIUM_UMBRELLA.get())
                || p.m_21206_().m_150930_(ModItems.EQUILIBRIUM_UMBRELLA.get());
    }
}
