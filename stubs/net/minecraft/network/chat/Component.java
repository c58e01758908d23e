// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style m_7383_();
    ComponentContents m_214077_();
    List<Component> m_7360_();

    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_());
        copy.m_6270_(m_7383_());
        for (Component c : m_7360_()) copy.m_7220_(c);
        return copy;
    }

    default FormattedCharSequence m_7532_() {
        String s = getString();
        return () -> s;
    }

    @Override default String getString() {
        StringBuilder sb = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) sb.append(c.getString());
        return sb.toString();
    }

    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralText(text)); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(new TranslatableContents(key, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
    static MutableComponent m_237119_() { return m_237113_(""); }
    static MutableComponent empty() { return m_237119_(); }
}
