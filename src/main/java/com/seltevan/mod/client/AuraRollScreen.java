package com.seltevan.mod.client;

import com.seltevan.mod.AuraRollMenu;
import com.seltevan.mod.arcanist.AuraColor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class AuraRollScreen extends AbstractContainerScreen<AuraRollMenu> {
    /**
     * The fixed size is also written into the container's image size, so centring and the slot
     * offsets use it.
     */
    private static final int W = 224, H = 184;
    private static final int PAD = 8;

    public AuraRollScreen(AuraRollMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // A rolled special colour plays the reward cue; a starting colour
        // plays the NPC open cue.
        if (this.f_97732_.getColor().isSpecial()) {
            Sfx.reward();
        } else {
            Sfx.openNpc("matilda");
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // The dimmed background goes first, the container with the panel next, and tooltips last
        // so that they stay on top.
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = this.f_97735_, y = this.f_97736_;
        AuraColor c = this.f_97732_.getColor();
        // The window, title bar, swatches and panels all take their accent from this one value.
        int accent = c.color; // the rolled aura's own colour themes the window
        ReUi.window(g, x, y, W, H, accent);
        ReUi.titleBar(g, this.f_96547_, x, y, W, "§lAURA ATTUNED", accent);
        // Colour swatch at the right end of the title bar.
        ReUi.swatch(g, x + W - PAD - 18, y + 5, 16, 14, accent);

        int innerX = x + PAD, innerW = W - PAD * 2;

        // --- the aura you rolled -----------------------------------------
        ReUi.panel(g, innerX, y + 28, innerX + innerW, y + 50, accent);
        ReUi.swatch(g, innerX + 6, y + 32, 14, 14, accent);
        String name = ReUi.colorOf(c)
                + "§l" + c.displayName
                + " §r§8(" + ReUi.colorOf(c) + c.tier.display + "§8)";
        // Width is innerW - 34 to leave room for the 14 px swatch and its margins at innerX + 6.
        ReUi.textClamped(g, this.f_96547_, name, innerX + 26, y + 33, innerW - 34, 0xFFFFFFFF);
        ReUi.textClamped(g, this.f_96547_, c.isSpecial() ? "§7Rolled colour" : "§7Starting colour",
                innerX + 26, y + 42, innerW - 34, 0xFFB8C2D0);

        // --- what you can do ---------------------------------------------
        ReUi.panel(g, innerX, y + 54, innerX + innerW, y + H - PAD, accent);
        ReUi.section(g, this.f_96547_, "§fABILITIES", innerX + 4, y + 58, accent);
        int ty = y + 70;
        int textX = innerX + 6, maxW = innerW - 12;
        for (String line : abilities(c)) {
            // textWrapped returns the next y, so long lines push the following ones down by 11 px
            // per wrapped row.
            ty = ReUi.textWrapped(g, this.f_96547_, line, textX, ty, maxW, 11, 0xFFFFFFFF);
        }
    }

    /**
     * Empty on purpose, so the default title and inventory labels are not drawn over the custom
     * title bar.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // The title bar drawn with the background replaces the default labels.
    }

    private static List<String> abilities(AuraColor c) {
        List<String> l = new ArrayList<>();
        // Universal part of the pack: movement + stats + soft light.
        l.add("§7+25% speed §8·§7 x2 regen §8·§7 +3 jump");
        l.add("§7Damage Weight §8(spell power)§7 + soft light");
        // The universal lines come first, followed by the colour's own lines.
        l.addAll(c.abilityLines()); // colour-specific lines
        return l;
    }
}
