// Plain stand-in for Minecraft's client: splits text into lines by width (see Font).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    /**
     * The style argument is ignored and each line comes back as a plain literal, unlike the game's
     * splitter, which keeps the style on the lines it returns.
     */
    public List<FormattedText> m_92432_(String text, int width, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : wrap(text, width)) out.add(Component.m_237113_(line));
        return out;
    }

    /** Greedy word wrap at the given pixel width (6 px a character); explicit newlines always break. */
    private static List<String> wrap(String text, int width) {
        int max = Math.max(1, width / 6);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                int len = visibleLength(line.toString());
                int wl = visibleLength(word);
                if (len > 0 && len + 1 + wl > max) {
                    lines.add(line.toString());
                    line.setLength(0);
                    len = 0;
                }
                while (wl > max) {
                    if (line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
                    lines.add(word.substring(0, max));
                    word = word.substring(max);
                    wl = visibleLength(word);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    private static int visibleLength(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else n++;
        }
        return n;
    }
}
