// Plain stand-in for Minecraft's client: a text field: keeps its value, takes typed characters while focused and tells its responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() { return value; }

    public void m_94144_(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94199_(int maxLength) { this.maxLength = maxLength; }
    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    public void m_94202_(int color) { this.textColor = color; }
    public void m_257771_(Component hint) { this.hint = hint; }

    public boolean m_94204_() { return f_93624_ && m_93696_() && f_93623_; }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_94204_() || Character.isISOControl(c)) return false;
        if (value.length() < maxLength) m_94144_(value + c);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_94204_()) return false;
        // Only backspace at the end is handled; the game's box also moves the cursor, deletes
        // forward and selects.
        if (keyCode == 259) { // backspace
            if (!value.isEmpty()) m_94144_(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }
}
