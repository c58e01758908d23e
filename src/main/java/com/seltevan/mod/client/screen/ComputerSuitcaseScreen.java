/*
 * Draws a green retro terminal panel for a ComputerSuitcaseMenu, with eight TerminalButtons and
 * status text read from the menu's getters. Each button sends its fixed id (0–7) through press
 * together with the menu's f_38840_. Each m_181908_ call rebuilds the four toggle labels from the
 * menu and sets every button's f_93623_ flag to isUnlocked(). The 230x260 layout is drawn under a
 * ScreenFit transform using the scale in fit, and mouse positions are mapped the same way before
 * they reach the superclass. The static bootSound is stopped and restarted on each setup.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.client.ui.ScreenFit;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.menu.ComputerSuitcaseMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ComputerSuitcaseScreen extends AbstractContainerScreen<ComputerSuitcaseMenu> {

    /**
     * Panel size in layout pixels. The constructor copies it into f_97726_/f_97727_, and every
     * offset in the background, labels and button rows is measured against it.
     */
    private static final int W = 230;
    private static final int H = 260;

    /**
     * Recomputed from the window size on each setup call and stays 1 until then. The drag override
     * divides its deltas by this value.
     */
    private float fit = 1f;

    /**
     * Static, so it outlives any one screen. Setup stops the sound an earlier instance left here
     * before it starts a new one, so repeated setups do not stack boot sounds.
     */
    private static SoundInstance bootSound;

    private Button monsterButton;
    private Button dimensionPortalLockButton;
    private Button exitSpawnButton;
    private Button exitPortalButton;
    private Button resetButton;
    private Button logButton;
    private Button npcChatButton;
    private Button npcPassiveButton;

    /**
     * Counts m_181908_ calls. Every tenth call resets it to 0 and flips cursorVisible, which makes
     * the output prompt blink.
     */
    private int cursorTimer = 0;
    private boolean cursorVisible = true;

    public ComputerSuitcaseScreen(ComputerSuitcaseMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_  = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Scale that fits a W x H panel into the window size held in f_96543_/f_96544_. Mouse
        // mapping and the draw transform both read this value.
        fit = ScreenFit.scaleFor(this.f_96543_, this.f_96544_, W, H);
        int btnW = 102, btnH = 26;
        // Two columns of 102 px buttons. The left column spans 8..110 and the right spans
        // 120..222, leaving a 10 px gap between them and 8 px to the right edge (230 - 222).
        int lx = f_97735_ + 8, rx = f_97735_ + 120;
        // Rows are 38 px apart, so 26 px buttons leave 12 px between rows. The background panels
        // use the same 38 px step but start 2 px higher, at y+72.
        int y1 = f_97736_ + 74;      // MONSTERS        | PORT.LOCK
        int y2 = f_97736_ + 74 + 38; // SPAWN EXIT      | SUITCASE EXIT
        int y3 = f_97736_ + 74 + 76; // VISITOR LOG     | RESET ISLAND
        int y4 = f_97736_ + 74 + 114;// NPC CHAT        | NPC CALM

        // The ids do not follow layout order. VISITOR LOG sends 5 and RESET ISLAND sends 4. Only
        // RESET ISLAND gets the red danger style.
        monsterButton = m_142416_(termBtn(lx, y1, btnW, btnH, monsterText(), 0, false));
        dimensionPortalLockButton = m_142416_(termBtn(rx, y1, btnW, btnH, portalLockText(), 1, false));
        exitSpawnButton = m_142416_(termBtn(lx, y2, btnW, btnH, Component.m_237113_("EXIT: SPAWN"), 2, false));
        exitPortalButton = m_142416_(termBtn(rx, y2, btnW, btnH, Component.m_237113_("EXIT: SUITCASE"), 3, false));
        logButton = m_142416_(termBtn(lx, y3, btnW, btnH, Component.m_237113_("VISITOR LOG"), 5, false));
        resetButton = m_142416_(termBtn(rx, y3, btnW, btnH, Component.m_237113_("RESET ISLAND"), 4, true));
        npcChatButton = m_142416_(termBtn(lx, y4, btnW, btnH, npcChatText(), 6, false));
        npcPassiveButton = m_142416_(termBtn(rx, y4, btnW, btnH, npcPassiveText(), 7, false));

        // Runs after all eight buttons are added, so they show the lock state at once instead of
        // waiting for the first m_181908_ call.
        updateButtonStates();

        // Останавливаем предыдущий звук загрузки и запускаем его заново
        SoundManager sm = Minecraft.m_91087_().m_91106_();
        // Null only before any instance has played the sound.
        if (bootSound != null) sm.m_120399_(bootSound);
        bootSound = SimpleSoundInstance.m_119752_(ModSounds.UI_SUITCASE_COMPUTER.get(), 1.0f);
        sm.m_120367_(bootSound);
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        if (++cursorTimer >= 10) { cursorTimer = 0; cursorVisible = !cursorVisible; }
        // Labels are rebuilt on every call because the menu flags they show can change while the
        // screen is open. The exit, log and reset labels are fixed.
        monsterButton.m_93666_(monsterText());
        dimensionPortalLockButton.m_93666_(portalLockText());
        npcChatButton.m_93666_(npcChatText());
        npcPassiveButton.m_93666_(npcPassiveText());
        // Keeps the buttons in step with isUnlocked(). Inserting or removing the card takes effect
        // without reopening the screen.
        updateButtonStates();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Called before the push, so it runs outside the scaled transform.
        this.m_280273_(g);
        ScreenFit.push(g, this.f_96543_, this.f_96544_, fit);
        // Converts the mouse position into layout space, so hover checks in the superclass and in
        // m_280072_ match what is drawn scaled.
        mouseX = (int) ScreenFit.x(mouseX, this.f_96543_, fit);
        mouseY = (int) ScreenFit.y(mouseY, this.f_96544_, fit);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
        // Must pair with the push above, or the scale would leak into whatever is drawn next.
        ScreenFit.pop(g);
    }

    @Override
    public boolean m_6375_(double mx, double my, int b) { return super.m_6375_(ScreenFit.x(mx, this.f_96543_, fit), ScreenFit.y(my, this.f_96544_, fit), b); }

    @Override
    public boolean m_6348_(double mx, double my, int b) { return super.m_6348_(ScreenFit.x(mx, this.f_96543_, fit), ScreenFit.y(my, this.f_96544_, fit), b); }

    @Override
    public boolean m_7979_(double mx, double my, int b, double dx, double dy) { return super.m_7979_(ScreenFit.x(mx, this.f_96543_, fit), ScreenFit.y(my, this.f_96544_, fit), b, dx / fit, dy / fit); }

    @Override
    public boolean m_6050_(double mx, double my, double d) { return super.m_6050_(ScreenFit.x(mx, this.f_96543_, fit), ScreenFit.y(my, this.f_96544_, fit), d); }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;

        // тень
        g.m_280509_(x + 4, y + 4, x + W + 4, y + H + 4, 0x55000000);

        // внешняя рамка
        g.m_280509_(x - 1, y - 1, x + W + 1, y + H + 1, 0x3344CC44);

        // корпус терминала — стеклянный
        g.m_280509_(x, y, x + W, y + H, VintageUi.glass(0x050905, 191));
        // Second glass layer inset by 1 px, darker at the centre than at the rim.
        g.m_280509_(x + 1, y + 1, x + W - 1, y + H - 1, VintageUi.glass(0x080D08, 191));

        // outer bevel
        g.m_280509_(x, y, x + W, y + 1, 0xFF1A5A1A);
        // Light top and left edges with dark bottom and right edges give a raised bevel.
        g.m_280509_(x, y + H - 1, x + W, y + H, 0xFF0A2A0A);
        g.m_280509_(x, y + 1, x + 1, y + H - 1, 0xFF1A5A1A);
        g.m_280509_(x + W - 1, y + 1, x + W, y + H - 1, 0xFF0A2A0A);

        // corner accents
        g.m_280509_(x, y, x + 3, y + 3, 0xFF44CC44);
        g.m_280509_(x + W - 3, y, x + W, y + 3, 0xFF44CC44);
        g.m_280509_(x, y + H - 3, x + 3, y + H, 0xFF227722);
        g.m_280509_(x + W - 3, y + H - 3, x + W, y + H, 0xFF227722);

        // title bar separators
        int ty = y + 35;
        // Each separator is a bright 1 px line over a dark 1 px line. The two separators sit at
        // y+35 and y+62 and frame the status lines.
        g.m_280509_(x + 4, ty, x + W - 4, ty + 1, 0xFF1E5A1E);
        g.m_280509_(x + 4, ty + 1, x + W - 4, ty + 2, 0xFF0A1A0A);
        ty += 27;
        g.m_280509_(x + 4, ty, x + W - 4, ty + 1, 0xFF1E5A1E);
        g.m_280509_(x + 4, ty + 1, x + W - 4, ty + 2, 0xFF0A1A0A);

        // Панельки под кнопками
        int py = y + 72;
        // Three 30 px panels behind the first three button rows.
        g.m_280509_(x + 6, py,       x + W - 6, py + 30, 0xFF050B05);  py += 38;
        g.m_280509_(x + 6, py, x + W - 6, py + 30, 0xFF050B05);  py += 38;
        g.m_280509_(x + 6, py,       x + W - 6, py + 30, 0xFF050B05);

        // выходная панель
        int oy = y + H - 44;
        // Sits at H-44, one pixel above the [ OUTPUT ] label drawn at f_97727_ - 43.
        g.m_280509_(x + 4, oy,     x + W - 4, oy + 1, 0xFF1E5A1E);
        g.m_280509_(x + 4, oy + 1, x + W - 4, oy + 2, 0xFF0A1A0A);

        // Сканирующие линии
        for (int sy = y + 2; sy < y + H - 1; sy += 4) g.m_280509_(x + 1, sy, x + W - 1, sy + 1, 0x10000000);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        boolean unlocked = this.f_97732_.isUnlocked();
        // заголовок + sysTag справа в одной строке
        g.m_280056_(this.f_96547_, "\u00a72ISLAND CONTROL SYSTEM", 8, 8, 0xFFFFFF, false);
        // The raw tag is measured without the colour prefix, so the right alignment ignores the
        // formatting characters.
        String sysTagRaw     = unlocked ? "[ONLINE]" : "[LOCKED]";
        String sysTagColored = unlocked ? "\u00a7a[ONLINE]" : "\u00a76[LOCKED]";
        g.m_280056_(this.f_96547_, sysTagColored,
                f_97726_ - 8 - this.f_96547_.m_92895_(sysTagRaw), 8, 0xFFFFFF, false);

        g.m_280056_(this.f_96547_, "\u00a72v1.0  //  island_dim", 8, 21, 0xFFFFFF, false);

        // While locked, the two status lines are replaced by the prompt text below.
        if (unlocked) {
            String monRaw = this.f_97732_.isMonsterSpawningEnabled() ? "[ENABLED]" : "[DISABLED]";
            String monFmt = this.f_97732_.isMonsterSpawningEnabled() ? "\u00a7a[ENABLED]" : "\u00a76[DISABLED]";
            drawStatusLine(g, "MONSTER SPAWN",  monRaw,  monFmt,  42);
            String portRaw = this.f_97732_.isDimensionPortalLocked() ? "[ACTIVE]" : "[OPEN]";
            String portFmt = this.f_97732_.isDimensionPortalLocked() ? "\u00a7a[ACTIVE]" : "\u00a77[OPEN]";
            drawStatusLine(g, "PORTAL LOCK",    portRaw, portFmt, 53);
        } else {
            g.m_280056_(this.f_96547_, "\u00a76> Insert Suitcase Master Card to unlock.", 8, 41, 0xFFFFFF, false);
            g.m_280056_(this.f_96547_, "\u00a78> All control functions disabled.",         8, 52, 0xFFFFFF, false);
        }

        // section labels
        g.m_280056_(this.f_96547_, "\u00a72[ CONTROLS ]",     8, 66,               0xFFFFFF, false);
        g.m_280056_(this.f_96547_, "\u00a72[ OUTPUT ]",       8, f_97727_ - 43, 0xFFFFFF, false);
        // Blinks by swapping the underscore for spaces on each cursorVisible flip.
        g.m_280056_(this.f_96547_, cursorVisible ? "\u00a7a> _" : "\u00a72>  ", 8, f_97727_ - 30, 0xFFFFFF, false);

        // build info справа снизу
        String buildInfo = "rev.eon-ctrl  build:1.20.1";
        // Width is measured on buildInfo without its colour prefix, so the text ends 8 px from the
        // right edge.
        g.m_280056_(this.f_96547_, "\u00a78" + buildInfo,
                f_97726_ - 8 - this.f_96547_.m_92895_(buildInfo), f_97727_ - 9, 0xFFFFFF, false);
    }

    /** "  LABEL .......... [VALUE]" — точки рисуют пунктирную линию до значения. */
    private void drawStatusLine(GuiGraphics g, String label, String valueRaw, String valueFmt, int lineY) {
        g.m_280056_(this.f_96547_, "\u00a72" + label, 8, lineY, 0xFFFFFF, false);
        // Right-aligns the value 8 px from the panel edge, measured on the uncoloured text.
        int valueX = f_97726_ - 8 - this.f_96547_.m_92895_(valueRaw);
        g.m_280056_(this.f_96547_, valueFmt, valueX, lineY, 0xFFFFFF, false);
        // пунктирные линии
        int dotStart = 8 + this.f_96547_.m_92895_(label) + 3;
        int dotY = lineY + 6;
        // Draws 2 px dashes every 6 px while dash start + 4 stays left of the value. With dotStart
        // 80 and valueX 100, dashes are drawn at 80, 86 and 92, and 98 is skipped. A long label
        // leaves no dashes at all.
        for (int dx = dotStart; dx + 4 < valueX; dx += 6) {
            g.m_280509_(dx, dotY, dx + 2, dotY + 1, 0xFF1A4A1A);
        }
    }

    private Button termBtn(int x, int y, int w, int h, Component msg, int id, boolean danger) {
        // The lambda captures this button's id, so every button routes through press.
        return new TerminalButton(x, y, w, h, msg, btn -> press(id), danger);
    }

    private void press(int buttonId) {
        // If either reference is null, the press is dropped silently.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null)
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
    }

    private Component monsterText() {
        return Component.m_237113_(this.f_97732_.isMonsterSpawningEnabled() ? "MONSTERS  [ON ]" : "MONSTERS  [OFF]");
    }
    private Component portalLockText() {
        return Component.m_237113_(this.f_97732_.isDimensionPortalLocked() ? "PORT.LOCK [ON ]" : "PORT.LOCK [OFF]");
    }
    private Component npcChatText() {
        return Component.m_237113_(this.f_97732_.isNpcChatEnabled() ? "NPC CHAT  [ON ]" : "NPC CHAT  [OFF]");
    }
    private Component npcPassiveText() {
        return Component.m_237113_(this.f_97732_.isNpcPassive() ? "NPC CALM  [ON ]" : "NPC CALM  [OFF]");
    }

    private void updateButtonStates() {
        boolean active = this.f_97732_.isUnlocked();
        // Applies to every Button in f_169369_, so any button added later also follows the lock
        // state.
        for (Renderable widget : this.f_169369_) if (widget instanceof Button btn) btn.f_93623_ = active;
    }

    /** Ретро-терминальная кнопка с префиксом "> ". Danger-вариант красит в красный. */
    private static class TerminalButton extends Button {
        /**
         * Selects the red palette. The disabled palette still takes precedence over it.
         */
        private final boolean danger;
        TerminalButton(int x, int y, int w, int h, Component msg, net.minecraft.client.gui.components.Button.OnPress press, boolean danger) {
            super(x, y, w, h, msg, press, f_252438_);
            this.danger = danger;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            Font f = Minecraft.m_91087_().f_91062_;
            // Hover counts only when m_142518_ is true, so a disabled button never lights up.
            boolean hov = this.m_274382_() && this.m_142518_();
            boolean dis = !this.m_142518_();

            int bg, border, text;
            if (dis) {
                bg = 0xFF060C06; border = 0xFF162A16; text = 0xFF2A4A2A;
            } else if (danger) {
                bg = hov ? 0xFF1A0505 : 0xFF0E0303;
                border = hov ? 0xFFFF5555 : 0xFF882222;
                text = hov ? 0xFFFF9999 : 0xFFCC4444;
            } else {
                bg = hov ? 0xFF071407 : 0xFF040A04;
                border = hov ? 0xFF55FF55 : 0xFF228822;
                text = hov ? 0xFF88FF88 : 0xFF44CC44;
            }

            int bx = this.m_252754_(), by = this.m_252907_();
            int bw = this.f_93618_, bh = this.f_93619_;

            // Filled background
            g.m_280509_(bx, by, bx + bw, by + bh, bg);
            // Border 1px
            g.m_280509_(bx, by,             bx + bw, by + 1,      border);
            g.m_280509_(bx, by + bh - 1,    bx + bw, by + bh,     border);
            g.m_280509_(bx, by + 1,         bx + 1,  by + bh - 1, border);
            g.m_280509_(bx + bw - 1, by + 1, bx + bw, by + bh - 1, border);

            // Label: "> " + message, левое выравнивание
            g.m_280056_(f, "> " + this.m_6035_().getString(), bx + 6, by + (bh - 8) / 2, text, false);
        }
    }
}
