package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.ui.IslandNpcUi;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.menu.SoulReviveMenu;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Picker listing the souls that can be revived, players and island NPCs,
 * each by its face. Pressing a button sends that option's index to the menu.
 */
public class SoulReviveScreen extends AbstractContainerScreen<SoulReviveMenu> {
    private static final int W = 210;
    private static final int LIST_TOP = 40;
    private static final int BTN_H = 22;
    private static final int BTN_GAP = 4;
    private static final int BOTTOM_PAD = 12;
    /** Baseline floor when there are few/no souls (enough for the hint line). */
    private static final int MIN_H = 120;
    /** Height the button list tries to fit within by tightening the pitch. */
    private static final int MAX_H = 236;
    private static final int MIN_PITCH = 20;

    /** Content-fit height for {@code optionCount} soul buttons, never below {@link #MIN_H}. */
    private static int panelHeight(int optionCount) {
        // Total height = list top + buttons + bottom padding, never below 120 so the empty notice
        // and the hint line both fit. With 3 options the content needs 40+78+12 = 130.
        return Math.max(MIN_H, LIST_TOP + optionCount * pitch(optionCount) + BOTTOM_PAD);
    }

    /** Per-button pitch that degrades gracefully: full size when it fits, tighter when it nears {@link #MAX_H}. */
    private static int pitch(int optionCount) {
        if (optionCount <= 0) {
            // With no options this returns the full pitch, which also avoids dividing by zero
            // below.
            return BTN_H + BTN_GAP;
        }
        // Shares the 184 px left by MAX_H among the buttons. With 10 options the pitch is 18,
        // which is raised to the 20 px floor, so from 10 options up the panel grows past MAX_H.
        int fits = (MAX_H - LIST_TOP - BOTTOM_PAD) / optionCount;
        return Math.max(MIN_PITCH, Math.min(BTN_H + BTN_GAP, fits));
    }

    /** Hourglass accent gold. */
    private static final int ACCENT = 0xE0B040;

    public SoulReviveScreen(SoulReviveMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = W;
        // Sized from the option count before init, so the first layout already has the right
        // height.
        this.f_97727_ = panelHeight(menu.getOptions().size());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        List<SoulReviveMenu.ReviveOption> opts = f_97732_.getOptions();
        // Refit the panel height to the current option count.
        f_97727_ = panelHeight(opts.size());
        int btnW = W - 24;
        int x = f_97735_ + 12;
        int y = f_97736_ + LIST_TOP;
        int pitch = pitch(opts.size());
        // Keeps the gap at most 4 but shrinks it at tighter pitches so buttons stay at least 18 px
        // tall. At pitch 26 a button is 22 px; at pitch 20 it is 18 px with a 2 px gap.
        int btnH = pitch - Math.min(BTN_GAP, pitch - 18);
        for (int i = 0; i < opts.size(); i++) {
            // Copied into a final local because the press lambda needs a fixed index; the value
            // sent is this list position, not a soul id.
            final int id = i;
            SoulReviveMenu.ReviveOption o = opts.get(i);
            ResourceLocation face = o.isPlayer() ? playerFace(o.playerId()) : npcFace(o.npcType());
            int acc = o.isPlayer() ? 0xFFE0B040 : npcAccent(o.npcType());
            m_142416_(new SoulButton(x, y + i * pitch, btnW, btnH,
                    Component.m_237113_(o.label()), o.isPlayer(), face, acc,
                    b -> press(id)));
        }
    }

    // Maps an NPC type id to its UI theme; unknown ids fall back to Sonetto.
    static IslandNpcUi npcOf(int npcType) {
        return switch (npcType) {
            case 0 -> IslandNpcUi.VERTIN;
            case 2 -> IslandNpcUi.MATILDA;
            case 3 -> IslandNpcUi.DRUVIS;
            case 4 -> IslandNpcUi.REGULUS;
            case 5 -> IslandNpcUi.LILYA;
            case 6 -> IslandNpcUi.SOTHEBY;
            case 7 -> IslandNpcUi.NEWBABEL;
            // Type 1 and any unknown type both map to Sonetto, so a bad id still shows a portrait
            // and never fails.
            case 1 -> IslandNpcUi.SONETTO;
            default -> IslandNpcUi.SONETTO; // unknown -> Sonetto
        };
    }

    /** Accent colour for an NPC: the shared {@link IslandNpcUi} NPC palette. */
    static int npcAccent(int npcType) { return npcOf(npcType).accent; }

    /** NPC type -> portrait skin, taken from {@link IslandNpcUi#skin}. */
    static ResourceLocation npcFace(int npcType) { return npcOf(npcType).skin; }

    /** Fetch the player's real skin from the client tab list; fall back to their default skin. */
    static ResourceLocation playerFace(UUID id) {
        net.minecraft.client.multiplayer.ClientPacketListener conn =
                Minecraft.m_91087_().m_91403_();
        if (conn != null) {
            net.minecraft.client.multiplayer.PlayerInfo info = conn.m_104949_(id);
            // Uses the skin from the tab-list entry only when that player is listed; otherwise the
            // default skin derived from the UUID is used.
            if (info != null) return info.m_105337_();
        }
        return DefaultPlayerSkin.m_118627_(id);
    }

    private void press(int id) {
        if (f_96541_ != null && f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);
    }

    /**
     * "SOUL HOURGLASS" card: glass window in the accent colour, a gradient
     * title band and a fading rule under the header.
     */
    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_, H = f_97727_;
        // The two glass fills use the same 0xBF alpha, so the title area and the body match in
        // opacity.
        ReUi.window(g, x, y, W, H, ACCENT,
                VintageUi.glass(0x160E08, 0xBF),            // panel body
                VintageUi.glass(0x1C1410, 0xBF));           // title-area top of the fill
        // Accent wash in the title band.
        g.m_280024_(x + 3, y + 3, x + W - 3, y + 33, ReUi.dim(ACCENT, 0.3F), VintageUi.glass(0x160E08, 0xBF));
        // Gradient rule under the header.
        g.m_280024_(x + 8, y + 31, x + W - 8, y + 33, ReUi.rgb(ACCENT), ReUi.alpha(ACCENT, 0));
    }

    /** Title, subtitle, an empty-list notice and the hint line at the bottom. */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280056_(f_96547_, "\u00A76\u00A7lSOUL HOURGLASS", 12, 9, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "\u00A77Choose a soul to restore", 12, 21, 0xFFFFFF, false);
        if (f_97732_.getOptions().isEmpty()) {
            g.m_280056_(f_96547_, "\u00A78No souls available to revive.", 12, LIST_TOP + 4, 0xFFFFFF, false);
        }
        ReUi.textClamped(g, f_96547_, "\u00A78Players \u2192 original spot - NPCs \u2192 island",
                12, f_97727_ - 12, W - 24, 0xFFFFFF);
    }

    /** Soul button: dark gradient face with an accent rim, the soul's face,
     *  a kind tag and its name. */
    private static class SoulButton extends net.minecraft.client.gui.components.Button {
        private final boolean playerKind;
        private final ResourceLocation face;
        private final int accent;

        SoulButton(int x, int y, int w, int h, Component msg, boolean playerKind,
                   ResourceLocation face, int accent, OnPress press) {
            super(x, y, w, h, msg, press, net.minecraft.client.gui.components.Button.f_252438_);
            this.playerKind = playerKind;
            this.face = face;
            this.accent = accent;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font f = Minecraft.m_91087_().f_91062_;
            boolean hov = m_274382_();
            int bx = m_252754_(), by = m_252907_(), bw = f_93618_, bh = f_93619_;
            // Dark face + accent rim (lit on hover).
            int bgTop = hov ? VintageUi.dim(accent, 0.28f) : 0xFF241809;
            int bgBot = hov ? 0xFF2A1E0C : 0xFF1A1206;
            int border = hov ? accent : VintageUi.dim(accent, 0.55f);
            g.m_280024_(bx, by, bx + bw, by + bh, bgTop, bgBot);
            g.m_280509_(bx, by, bx + bw, by + 1, border);
            g.m_280509_(bx, by + bh - 1, bx + bw, by + bh, border);
            g.m_280509_(bx, by, bx + 1, by + bh, border);
            g.m_280509_(bx + bw - 1, by, bx + bw, by + bh, border);
            // Face, 16x16, over a dark backing.
            int fx = bx + 4, fy = by + (bh - 16) / 2;
            g.m_280509_(fx - 1, fy - 1, fx + 17, fy + 17, 0xFF120A04);
            if (face != null) {
                // Draws the 8x8 face region of a 64x64 skin scaled to 16x16; the second blit draws
                // the overlay region over it.
                g.m_280411_(face, fx, fy, 16, 16, 8.0F, 8.0F, 8, 8, 64, 64);
                g.m_280411_(face, fx, fy, 16, 16, 40.0F, 8.0F, 8, 8, 64, 64); // hat layer
            }
            // Kind tag, then the soul's name.
            int tx = bx + 24, ty = by + (bh - 8) / 2;
            String tag = playerKind ? "[Player] " : "[NPC] ";
            g.m_280056_(f, tag, tx, ty, VintageUi.dim(accent, 0.80f), false);
            g.m_280056_(f, m_6035_().getString(),
                    tx + f.m_92895_(tag), ty, accent, false);
        }
    }
}
