// Plain stand-in for Minecraft's client: a font with fixed widths (6 px a character, formatting codes take none) and 9 px lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    static final int CHAR_WIDTH = 6;

    public final int f_92710_ = 9;
    private final StringSplitter splitter = new StringSplitter();

    public int m_92895_(String text) { return text == null ? 0 : visibleLength(text) * CHAR_WIDTH; }
    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }
    public int m_92724_(FormattedCharSequence text) { return m_92895_(text.text()); }

    public String m_92834_(String text, int width) {
        StringBuilder out = new StringBuilder();
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                out.append(c).append(text.charAt(++i));
                continue;
            }
            if (used + CHAR_WIDTH > width) break;
            used += CHAR_WIDTH;
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Component styles on the input are dropped and the lines carry only plain strings, whereas
     * the game keeps each piece's style.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (FormattedText line : splitter.m_92432_(text.getString(), width, Style.f_131099_)) {
            String plain = line.getString();
            out.add(() -> plain);
        }
        return out;
    }

    public StringSplitter m_92865_() { return splitter; }

    /**
     * Colour, shadow, mode, background and light are ignored and nothing reaches the buffers,
     * unlike the game's font, which emits glyphs for the text.
     */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        GuiGraphics.record(text, pose == null ? null : GuiGraphics.through(pose, x, y, m_92895_(text), f_92710_));
        return (int) x + m_92895_(text);
    }

    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        GuiGraphics.record(text.text(), pose == null ? null : GuiGraphics.through(pose, x, y, m_92724_(text), f_92710_));
        return (int) x + m_92724_(text);
    }

    private static int visibleLength(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else n++;
        }
        return n;
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH
    }
}
