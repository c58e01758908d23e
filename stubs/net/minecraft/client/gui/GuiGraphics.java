// Plain stand-in for Minecraft's client: draw calls leave no pixels, but every text drawn is recorded in DRAWN_TEXT, with where it landed through the pose in DRAWN_AT.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    /** Plumbing for the host launcher: every string drawn (screens, HUD, tooltips, in-world text), in order; read and clear it. */
    public static final List<String> DRAWN_TEXT = Collections.synchronizedList(new ArrayList<>());

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
    }

    /** Plumbing for the host launcher: where each DRAWN_TEXT entry landed on the screen, through the pose
     *  ({x, y, width, height} of its box, or null if not known), same order. */
    public static final List<double[]> DRAWN_AT = Collections.synchronizedList(new ArrayList<>());

    static void record(String text) { record(text, null); }

    static synchronized void record(String text, double[] at) {
        if (text != null && !text.isEmpty()) {
            DRAWN_TEXT.add(text);
            DRAWN_AT.add(at);
        }
    }

    /** The box (x, y, w, h) carried through a pose matrix onto the screen: {x, y, width, height}. */
    static double[] through(Matrix4f m, float x, float y, float w, float h) {
        Vector3f a = m.transformPosition(x, y, 0f, new Vector3f());
        Vector3f b = m.transformPosition(x + w, y + h, 0f, new Vector3f());
        return new double[] { Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y) };
    }

    private double[] at(Font font, String text, int x, int y) {
        return through(pose.m_85850_().m_252922_(), x, y, font.m_92895_(text), font.f_92710_);
    }

    /** Tooltip lines as the game lays them out: from (x + 12, y - 12), 10 apart, the first set off by 2 more. */
    private void tooltip(Font font, List<String> lines, int x, int y) {
        // Nothing shifts the box to keep it on screen, which the game does near the edges.
        for (int i = 0; i < lines.size(); i++)
            record(lines.get(i), at(font, lines.get(i), x + 12, y - 12 + i * 10 + (i > 0 ? 2 : 0)));
    }

    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }
    /**
     * Flush, colour and scissor calls do nothing here.
     */
    public void m_280262_() {}
    public void m_280246_(float r, float g, float b, float a) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}

    /**
     * Fills, blits and item draws are empty, leaving no pixels and no record, unlike the game's
     * drawing.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_285944_(RenderType type, int x1, int y1, int x2, int y2, int color) {}
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void m_280480_(ItemStack stack, int x, int y) {}
    public void m_280370_(Font font, ItemStack stack, int x, int y) {}

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record(text, at(font, text, x, y));
        return x + font.m_92895_(text);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            m_280649_(font, line, x, y, color, false);
            y += font.f_92710_;
        }
    }

    public void m_280557_(Font font, Component text, int x, int y) {
        tooltip(font, List.of(text.getString()), x, y);
    }

    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        tooltip(font, lines.stream().map(Component::getString).toList(), x, y);
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        tooltip(font, lines.stream().map(FormattedCharSequence::text).toList(), x, y);
    }

    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        m_280666_(font, Screen.m_280152_(minecraft, stack), x, y);
    }
}
