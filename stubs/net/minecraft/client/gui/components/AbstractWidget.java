// Plain stand-in for Minecraft's client: a widget with position, size, message, active/visible flags and click handling.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93618_;
    protected int f_93619_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private boolean hovered;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    /** Plumbing for the host launcher: where the last render put this widget's centre on the screen (through the pose), or null. */
    public double[] drawnCenter;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        org.joml.Vector3f c = graphics.m_280168_().m_85850_().m_252922_().transformPosition(x + f_93618_ / 2f, y + f_93619_ / 2f, 0f, new org.joml.Vector3f());
        drawnCenter = new double[] { c.x, c.y };
        hovered = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * This body is empty here, whereas the game's widget class is abstract and each widget must
     * draw itself in this method.
     */
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    protected void m_168797_(NarrationElementOutput output) {
    }

    public void m_5716_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // No click sound is played here, unlike the game, which plays one before running the click
        // handler.
        if (f_93623_ && f_93624_ && button == 0 && m_5953_(mouseX, mouseY)) {
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void m_7691_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        m_7691_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public int m_5711_() { return f_93618_; }
    public void m_93674_(int width) { this.f_93618_ = width; }
    public int m_93694_() { return f_93619_; }
    public boolean m_274382_() { return hovered; }
    public boolean m_142518_() { return f_93623_; }

    @Override
    public void m_93692_(boolean focused) { this.focused = focused; }

    @Override
    public boolean m_93696_() { return focused; }
}
