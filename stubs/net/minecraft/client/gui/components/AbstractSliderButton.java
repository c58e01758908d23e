// Plain stand-in for Minecraft's client: a slider holding a value in 0..1.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /**
     * These bodies are empty here, whereas in the game this class is abstract and each slider must
     * supply both.
     */
    protected void m_5695_() {}

    protected void m_5697_() {}

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        f_93577_ = Math.max(0.0, Math.min(1.0, (mouseX - (m_252754_() + 4)) / (f_93618_ - 8)));
        m_5697_();
        m_5695_();
    }
}
