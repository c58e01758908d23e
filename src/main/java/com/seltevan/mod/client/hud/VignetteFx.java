package com.seltevan.mod.client.hud;

import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;

// Общий рисовальщик «виньетки-рамки»: градиенты по четырём рёбрам экрана,
// уходящие к центру в прозрачность.
public final class VignetteFx {

    private VignetteFx() {
    }

    /**
     * Рисует рамку из четырёх градиентов: непрозрачно у края экрана,
     * прозрачно к центру.
     *
     * @param w       ширина экрана
     * @param h       высота экрана
     * @param edgeX   ширина полосы боковых рёбер
     * @param edgeY   высота полосы верхнего/нижнего рёбер
     * @param color   цвет рамки с альфой (0xAARRGGBB) — альфа в старшем байте
     * @param sideMul множитель непрозрачности боковых рёбер
     */
    public static void frame(GuiGraphics g, int w, int h, int edgeX, int edgeY, int color,
                             float sideMul) {
        int rgb = color & 0xFFFFFF;
        int a = (color >>> 24) & 0xFF;
        // Nothing is drawn at zero alpha.
        if (a <= 0) {
            return;
        }
        int solid = (a << 24) | rgb;
        // The clear end keeps the same RGB at alpha 0, so the gradient fades without darkening
        // toward black.
        int clear = rgb;

        if (edgeY > 0) {
            g.m_280024_(0, 0, w, edgeY, solid, clear);
            // The bottom edge swaps the colours so it is opaque at the screen edge.
            g.m_280024_(0, h - edgeY, w, h, clear, solid);
        }
        if (edgeX <= 0) {
            return;
        }
        // The side alpha is clamped to 0..255 because sideMul is not limited.
        int sideA = (int) (a * sideMul);
        sideA = Math.max(0, Math.min(255, sideA));
        if (sideA <= 0) {
            return;
        }
        int sideSolid = (sideA << 24) | rgb;

        // Боковые рёбра — тот же вертикальный градиент, повёрнутый на ∓90°.
        g.m_280168_().m_85836_();
        // After rotating -90°, the region x in -h..0 and y in 0..edgeX maps onto the left strip,
        // and the vertical gradient runs from left to right.
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-90f));
        g.m_280024_(-h, 0, 0, edgeX, sideSolid, clear);
        g.m_280168_().m_85849_();

        g.m_280168_().m_85836_();
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(90f));
        // After rotating +90°, the rectangle lands on the right strip, with edgeX measured in from
        // x = w.
        g.m_280024_(0, -w, h, -w + edgeX, sideSolid, clear);
        g.m_280168_().m_85849_();
    }

    /** Собирает ARGB из альфы 0..1 и RGB. */
    public static int argb(float alpha01, int rgb) {
        // The alpha is clamped so values outside 0..1 cannot overflow into the RGB bits.
        int a = Math.max(0, Math.min(255, Math.round(alpha01 * 255f)));
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
