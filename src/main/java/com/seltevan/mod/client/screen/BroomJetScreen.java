package com.seltevan.mod.client.screen;

import com.seltevan.mod.broom.BroomStats;
import com.seltevan.mod.entity.BroomJetEntity;
import com.seltevan.mod.menu.BroomJetMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Cargo inventory for a Broom + Jet ({@link BroomJetEntity}): a glass panel
 * whose background is drawn in code, with a fuel gauge for the ridden broom.
 */
public class BroomJetScreen extends AbstractContainerScreen<BroomJetMenu> {

    private static final int GLASS      = 0x8C0E1518; // glass panel face
    private static final int GLASS_EDGE = 0x557999A2; // faint rim
    private static final int SLOT       = 0x55000000; // faint dark sink-well
    private static final int SLOT_EDGE  = 0x33FFFFFF; // soft slot rim

    private static final int FUEL_BAR_H = 4;
    /** The cargo grid starts below the title text AND the fuel bar + "NN%"
     *  line, pushed down so that whole top block clears the first row of slots. */
    private static final int CARGO_TOP      = 20;
    /** Breathing room between the cargo block and the player inventory. */
    private static final int GAP            = 13;
    /** Height of the player-inventory block. */
    private static final int PLAYER_BLOCK_H = 76;

    public BroomJetScreen(BroomJetMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = 176;
        // Top block (CARGO_TOP) + cargo rows + the player-inv gap + its stack.
        this.f_97727_ = CARGO_TOP + menu.rows() * 18 + GAP + PLAYER_BLOCK_H;
        // Place the player-inv label just above its stack.
        this.f_97731_ = playerInvTop() - 12;
    }

    /** Container-relative y the player inventory block starts at — used to place its label. */
    private int playerInvTop() {
        return CARGO_TOP + this.f_97732_.rows() * 18 + GAP;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @SuppressWarnings({ "removal", "deprecation" })
    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mouseX, int mouseY) {
        int x = this.f_97735_, y = this.f_97736_;
        int w = this.f_97726_, h = this.f_97727_;

        // Panel — glass face with a faint rim top and bottom.
        g.m_280509_(x, y, x + w, y + h, GLASS);
        g.m_280509_(x, y, x + w, y + 1, GLASS_EDGE);
        g.m_280509_(x, y + h - 1, x + w, y + h, GLASS_EDGE);

        // Slots — a faint dark well, raised by a soft highlight rim.
        for (Slot slot : this.f_97732_.f_38839_) {
            int sx = x + slot.f_40220_, sy = y + slot.f_40221_;
            // The 18×18 well sits one pixel outside each 16×16 slot.
            g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, SLOT);
            g.m_280509_(sx - 1, sy - 1, sx + 17, sy, SLOT_EDGE); // top highlight
        }

        // Fuel gauge + %, in the gap between the title and the first cargo row.
        drawFuel(g, x, y);
    }

    /** Filled bar + "NN%" (right), read off the ridden broom. */
    private void drawFuel(GuiGraphics g, int x, int y) {
        // Draws nothing unless the local player is riding a BroomJetEntity, so a closed screen or
        // a different vehicle shows no gauge.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null
                || !(this.f_96541_.f_91074_.m_20202_() instanceof BroomJetEntity broom)) {
            return;
        }
        int fuel = broom.fuel();
        // Fuel is clamped to the range 0 to 1 of 3200, e.g. 800 fuel fills a quarter of the bar.
        float frac = Math.max(0f, Math.min(1f, (float) fuel / 3200f));

        int barX = x + 8, barY = y + 12, barW = this.f_97726_ - 16; // just under the title
        g.m_280509_(barX, barY, barX + barW, barY + FUEL_BAR_H, 0x66000000);
        // Below 20 % full the bar turns to the warm low-fuel colour.
        int ink = frac < 0.2f ? 0xFFD2A05C : 0xFF7999A2; // warm when low, blue-grey otherwise
        g.m_280509_(barX, barY, barX + (int) (barW * frac), barY + FUEL_BAR_H, ink);

        // The percentage text comes from BroomStats, not from frac, so it may differ from the bar.
        String pct = BroomStats.fuelPercent(fuel) + "%";
        int pw = this.f_96547_.m_92895_(pct);
        g.m_280056_(this.f_96547_, pct, x + this.f_97726_ - 8 - pw, y + 2, 0xFFB8C6CA, false);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_96539_, 8, 2, 0xFFE6EDEF, false);
        // The "Inventory" caption for the player stack (its Y was set in the constructor).
        g.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97731_, 0xFF9FB0B5, false);
    }
}
