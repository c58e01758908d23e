package com.seltevan.mod.client;

import com.seltevan.mod.SoulReviveMenu;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

// The soul revive menu: a portrait list of revivable souls, one row per option
// with a face, a [Player]/[NPC] tag and a name. Clicking a row sends its index
// to the server as a menu button click.
public class SoulReviveScreen extends AbstractContainerScreen<SoulReviveMenu> {
    private static final int W = 210;
    private static final int LIST_TOP = 40;
    private static final int BTN_H = 22;
    private static final int BTN_GAP = 4;
    // Breathing room under the last button. The panel grows to fit instead of
    // clipping the hint line against the window edge.
    private static final int BOTTOM_PAD = 12;
    private static final int MIN_H = 120;
    private static final int ACCENT = 0xE0B040;       // warm gold

    // The window grows to the number of options so every soul fits inside the
    // panel. The constructor sizes it before super.init() centres the frame.
    private static int panelHeight(int optionCount) {
        // Height grows by 26 per option (a 22 button plus a 4 gap). Three souls give 40 + 78 + 12
        // = 130; one soul gives 78, which is raised to MIN_H 120.
        return Math.max(MIN_H, LIST_TOP + optionCount * (BTN_H + BTN_GAP) + BOTTOM_PAD);
    }

    public SoulReviveScreen(SoulReviveMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = W;
        // The frame height must be set here, before super.init() centres the frame, or the top
        // offset is computed from the wrong height.
        this.f_97727_ = panelHeight(menu.getOptions().size());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        List<SoulReviveMenu.ReviveOption> opts = f_97732_.getOptions();
        // Keep the panel height in sync in case the option count changed; the label /
        // clamped-hint y offsets are panel-relative, so they track automatically.
        this.f_97727_ = panelHeight(opts.size());

        // Buttons leave a 12px margin on each side, so they are 186 wide inside the 210 panel.
        final int btnW = W - 24;
        int x = this.f_97735_ + 12;
        int y = this.f_97736_ + LIST_TOP;
        for (int i = 0; i < opts.size(); i++) {
            // Copies the loop index into a final local so the press lambda can capture it. The
            // index sent is the option's position in getOptions().
            final int id = i;
            SoulReviveMenu.ReviveOption o = opts.get(i);
            ResourceLocation face = o.isPlayer() ? playerFace(o.playerId()) : npcFace(o.npcType());
            // Player rows always use the opaque gold 0xFFE0B040, which is ACCENT with full alpha.
            // NPC rows take the identity's accent.
            int acc = o.isPlayer() ? 0xFFE0B040 : npcAccent(o.npcType());
            this.m_142416_(new SoulButton(x, y + i * (BTN_H + BTN_GAP), btnW, BTN_H,
                    Component.m_237113_(o.label()), o.isPlayer(), face, acc, b -> press(id)));
        }
    }

    // NPC kind -> the identity the whole island UI shares.
    private static IslandNpcUi npcOf(int npcType) {
        if (npcType == 0) return IslandNpcUi.VERTIN;
        if (npcType == 2) return IslandNpcUi.MATILDA;
        if (npcType == 3) return IslandNpcUi.DRUVIS;
        if (npcType == 4) return IslandNpcUi.REGULUS;
        // Type 1 and every unlisted value, including negatives, fall through to SONETTO.
        return IslandNpcUi.SONETTO;
    }

    private static int npcAccent(int npcType) { return npcOf(npcType).accent; }

    // NPC face = the skin of the NPC's shared island identity.
    private static ResourceLocation npcFace(int npcType) { return npcOf(npcType).skin; }

    // Player face = the live tab-list skin, or the default skin for that id.
    private static ResourceLocation playerFace(UUID id) {
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        // With no connection there is no tab list, so the face comes from the default skin for the
        // id.
        if (conn != null) {
            PlayerInfo info = conn.m_104949_(id);
            if (info != null) return info.m_105337_();
        }
        return DefaultPlayerSkin.m_118627_(id);
    }

    private void press(int optionId) {
        // The click is sent only when a game mode handler exists. Otherwise the press is dropped
        // silently.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            // Sends the option index as the button id with this menu's container id. The server
            // reads it as the chosen soul.
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, optionId);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then widgets and labels, then the tooltip last so it sits
        // on top.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_, y = this.f_97736_;
        ReUi.window(g, x, y, W, this.f_97727_, ACCENT, VintageUi.glass(0x160E08, 191), VintageUi.glass(0x1C1410, 191));
        // Header band covering the title area, from y+3 to y+33, fading from dimmed gold into the
        // panel glass.
        g.m_280024_(x + 3, y + 3, x + W - 3, y + 33,
                ReUi.dim(ACCENT, 0.30f), VintageUi.glass(0x160E08, 191));
        // A 2px gold rule under the header that fades to fully transparent.
        g.m_280024_(x + 8, y + 31, x + W - 8, y + 33, ReUi.rgb(ACCENT), ReUi.alpha(ACCENT, 0));
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280056_(this.f_96547_, "\u00A76\u00A7lSOUL HOURGLASS", 12, 9, 0xFFFFFF, false);
        g.m_280056_(this.f_96547_, "\u00A77Choose a soul to restore", 12, 21, 0xFFFFFF, false);
        // With no options no buttons exist, so this message fills the list area.
        if (this.f_97732_.getOptions().isEmpty()) {
            g.m_280056_(this.f_96547_, "\u00A78No souls available to revive.", 12, LIST_TOP + 4, 0xFFFFFF, false);
        }
        // The hint line is clamped to the panel width so it never bleeds past the edge.
        ReUi.textClamped(g, this.f_96547_, "\u00A78Players \u2192 original spot "
                + "\u00B7 NPCs \u2192 island", 12, this.f_97727_ - 12, W - 24, 0xFFFFFF);
    }

    // A row entry that draws a tiny face + "[Player]/[NPC]" + name, on a panel
    // tinted by accent so players (gold) and NPCs read as distinct kinds.
    private static class SoulButton extends Button {
        private final boolean playerKind;
        private final ResourceLocation face;
        private final int accent;

        SoulButton(int x, int y, int w, int h, Component msg, boolean playerKind,
                   ResourceLocation face, int accent, OnPress onPress) {
            super(x, y, w, h, msg, onPress, f_252438_);
            this.playerKind = playerKind;
            this.face = face;
            this.accent = accent;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            boolean hov = this.m_274382_();
            int x = this.m_252754_(), y = this.m_252907_(), w = this.f_93618_, h = this.f_93619_;
            int bgTop = hov ? VintageUi.dim(accent, 0.28f) : 0xFF241809;
            int bgBot = hov ? 0xFF2A1E0C : 0xFF1A1206;
            int edge = hov ? accent : VintageUi.dim(accent, 0.55f);
            g.m_280024_(x, y, x + w, y + h, bgTop, bgBot);
            g.m_280509_(x, y, x + w, y + 1, edge);
            g.m_280509_(x, y + h - 1, x + w, y + h, edge);
            g.m_280509_(x, y, x + 1, y + h, edge);
            g.m_280509_(x + w - 1, y, x + w, y + h, edge);

            // The 16px face, vertically centred in the row, on a dark backing.
            int fx = x + 4, fy = y + (h - 16) / 2;
            // The backing is 18x18, one pixel larger than the face on every side.
            g.m_280509_(fx - 1, fy - 1, fx + 17, fy + 17, 0xFF120A04);
            if (face != null) {
                // Both blits sample an 8x8 region of a 64x64 skin sheet and draw it at 16x16. u=8
                // is the face and u=40 is the overlay layer, drawn second so it covers the base.
                g.m_280411_(face, fx, fy, 16, 16, 8.0f, 8.0f, 8, 8, 64, 64);   // base
                g.m_280411_(face, fx, fy, 16, 16, 40.0f, 8.0f, 8, 8, 64, 64);  // hat layer
            }

            int tx = x + 24, ty = y + (h - 8) / 2;
            String tag = playerKind ? "[Player] " : "[NPC] ";
            g.m_280056_(font, tag, tx, ty, VintageUi.dim(accent, 0.80f), false);
            // The name starts right after the measured tag width, so the two texts never overlap.
            g.m_280056_(font, this.m_6035_().getString(),
                    tx + font.m_92895_(tag), ty, accent, false);
        }
    }
}
