/*
 * A confirmation dialog for summoning a storm at a block position. open() makes it the current
 * screen, and init centres a fixed 230×132 panel. Render draws the title band, three translated
 * lines and two buttons. A left click on the confirm button sends a StormSummonPacket holding the
 * stored position, then closes the screen; the cancel button only closes it. Rendering and
 * clicking use the same yesX/noX/btnY rectangles, so the hover highlight matches the clickable
 * area.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.StormSummonPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The storm-summoning confirmation modal. The player has to confirm here before
 * the {@link StormSummonPacket} is sent to the server.
 */
public class StormConfirmScreen extends Screen {

    private static final int ACC_STORM = 0xFF9A6FD6;
    private static final int DEEP_STORM = 0xFF241A3D;
    private static final int WARN = 0xFFD98A8A;
    private static final int W = 230, H = 132;

    private final BlockPos wheel;
    private int left, top;

    /**
     * The constructor is private, so the only way to create one is open(), which installs it as
     * the current screen.
     */
    private StormConfirmScreen(BlockPos blockRef) {
        super(Component.m_237115_("screen.seltevan.storm_confirm.title"));
        this.wheel = blockRef;
    }

    public static void open(BlockPos blockRef) {
        Minecraft.m_91087_().m_91152_(new StormConfirmScreen(blockRef));
    }

    @Override
    protected void m_7856_() {
        // Recomputed on each init, so a resize re-centres the panel; for example, a width of 480
        // gives left = (480 - 230) / 2 = 125.
        left = (this.f_96543_ - W) / 2;
        top = (this.f_96544_ - H) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        VintageUi.window(g, left, top, W, H, ACC_STORM);

        g.m_280509_(left + 3, top + 3, left + W - 3, top + 24, DEEP_STORM);
        String title = Component.m_237115_("screen.seltevan.storm_confirm.title").getString().toUpperCase();
        g.m_280137_(this.f_96547_, "§l" + title, left + W / 2, top + 9, ACC_STORM);
        VintageUi.divider(g, left + 10, top + 28, left + W - 10, ACC_STORM);

        line(g, "screen.seltevan.storm_confirm.line1", top + 38, 0xFFEADFC8);
        line(g, "screen.seltevan.storm_confirm.line2", top + 50, 0xFFEADFC8);
        line(g, "screen.seltevan.storm_confirm.line3", top + 62, WARN);

        boolean overYes = hovering(mouseX, mouseY, yesX(), btnY(), 92, 20);
        boolean overNo = hovering(mouseX, mouseY, noX(), btnY(), 92, 20);
        VintageUi.button(g, this.f_96547_, yesX(), btnY(), 92, 20,
                Component.m_237115_("screen.seltevan.storm_confirm.yes").getString(), overYes, true, ACC_STORM);
        VintageUi.button(g, this.f_96547_, noX(), btnY(), 92, 20,
                Component.m_237115_("screen.seltevan.storm_confirm.no").getString(), overNo, true, 0xFF9C8E71);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void line(GuiGraphics g, String key, int y, int colour) {
        g.m_280137_(this.f_96547_, Component.m_237115_(key).getString(), left + W / 2, y, colour);
    }

    private int yesX() { return left + 14; }
    /**
     * Right-aligns the 92-wide button with a 14-pixel margin, at left + 124; the confirm button
     * spans left + 14 to left + 106.
     */
    private int noX() { return left + W - 14 - 92; }
    /**
     * Puts both 20-high buttons at top + 102, leaving 10 pixels below them.
     */
    private int btnY() { return top + H - 30; }

    private static boolean hovering(int mx, int my, int x, int y, int w, int h) {
        // Half-open test: a point at exactly x + w or y + h counts as outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 is handled here; other buttons, and clicks outside both rectangles, go to
        // the superclass.
        if (button == 0) {
            if (hovering((int) mx, (int) my, yesX(), btnY(), 92, 20)) {
                ModNetwork.sendToServer(new StormSummonPacket(wheel));
                this.m_7379_();
                return true;
            }
            if (hovering((int) mx, (int) my, noX(), btnY(), 92, 20)) {
                this.m_7379_();
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
