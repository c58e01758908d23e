/*
 * Draws a fixed 236×222 status panel for one apple buddy entity and lets the player send it home.
 * The buddy level drives everything: at level 10 or above the panel, accent and tarnish colours
 * switch to the gold set, and it decides which spell rows show as unlocked. Each frame reads the
 * entity's health and level live, so the screen holds no copy of its own. A click inside the
 * send-home rectangle sends a dismiss packet with the entity id and closes the screen.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.buddy.BuddyType;
import com.seltevan.mod.buddy.BuddyUpgrade;
import com.seltevan.mod.client.ui.NpcPanel;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.entity.AppleBuddyEntity;
import com.seltevan.mod.network.BuddyDismissPacket;
import com.seltevan.mod.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/** Status panel for the apple buddy: health, spells by level, and a button to send it home. */
public class BuddyInfoScreen extends Screen {

    private static final NpcPanel PANEL = NpcPanel.of("apple");
    private static final NpcPanel PANEL_GOLD = NpcPanel.of("apple_gold");

    /**
     * Picks the gold panel when golden() is true, using the same level threshold as accent().
     */
    private NpcPanel panel() {
        return golden() ? PANEL_GOLD : PANEL;
    }

    private int accent() {
        return golden() ? 0xFFE6D179 : 0xFFE65656;
    }

    private int tarnish() {
        // Darker variant of the current accent, so it follows the red/gold switch; frames, the
        // header underline and locked spell stripes use it.
        return VintageUi.dim(accent(), 0.52f);
    }

    private boolean golden() {
        // Level 10 is also the top of the "Lv n/10" display and the "max" flag in the render
        // method, so all three change together.
        return buddy.getBuddyLevel() >= 10;
    }

    private static final int W = 236, H = 222;
    private static final int RED = 0xFFD85A50, GREEN = 0xFF9CBF8B;
    private static final int HOLY = 0xFFEDE3B0;

    /**
     * Each row is {name, unlock level, detail}; the level column must be an integer string because
     * the render loop parses it.
     */
    private static final String[][] SPELLS = {
        {"Guiding Bolt", "1", "4.5 dmg - glow 25s - cd 7.5s"},
        {"Wisp",         "3", "9 dmg - cd 10s"},
        {"Divine Smite", "5", "11 dmg - cd 20s"},
        {"Fortify",      "7", "+9 temp HP - 8 blocks - cd 3m"},
        {"Haste",        "10", "+20% haste 35s - 5 allies - cd 80s"}
    };

    private final AppleBuddyEntity buddy;
    private int left;
    private int top;

    private BuddyInfoScreen(AppleBuddyEntity buddy) {
        super(Component.m_237113_("Buddy Status"));
        this.buddy = buddy;
    }

    public static void open(AppleBuddyEntity buddy) {
        Minecraft.m_91087_().m_91152_(new BuddyInfoScreen(buddy));
    }

    @Override
    protected void m_7856_() {
        // Centres the panel once here; left and top are reused by render and by dismissRect, so
        // both stay aligned.
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - H) / 2;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // If the buddy check fails, the screen closes itself before drawing anything, so a stale
        // entity is never shown.
        if (!buddy.m_6084_()) {
            m_7379_();
            return;
        }
        m_280273_(g);
        int x = left;
        int y = top;
        int lvl = buddy.getBuddyLevel();
        boolean max = lvl >= 10;
        int acc = accent();
        int tar = tarnish();
        NpcPanel panel = panel();
        panel.window(g, x, y, W, H);

        // Header, tinted with the buddy's accent.
        g.m_280509_(x + 3, y + 3, x + W - 3, y + 26, VintageUi.HDR);
        VintageUi.frame(g, x + 6, y + 5, x + 26, y + 24, tar);
        g.m_280411_(ArcanistInfoScreen.APPLE_ICON, x + 8, y + 6, 16, 16, 0.0f, 0.0f, 500, 500, 500, 500);
        String nm = BuddyType.APPLE.display.toUpperCase();
        g.m_280056_(f_96547_, "§l" + nm, x + 31, y + 6, acc, false);
        g.m_280509_(x + 31, y + 15, x + 31 + f_96547_.m_92895_(nm), y + 16, tar);
        g.m_280056_(f_96547_, "Buddy - Lv " + lvl + "/10", x + 31, y + 17, 0xFF9C8E71, false);
        String air = "\u25cf ON AIR";
        g.m_280056_(f_96547_, air, x + W - 8 - f_96547_.m_92895_(air), y + 6,
                VintageUi.withAlpha(RED, 224), false);
        float mult = BuddyUpgrade.statMultiplier(lvl);
        String ms = "x" + String.format("%.1f", mult);
        g.m_280056_(f_96547_, ms, x + W - 8 - f_96547_.m_92895_(ms), y + 16, acc, false);

        // Health - inset bar framed in metal.
        float hp = buddy.m_21223_();
        float maxHp = buddy.m_21233_();
        int barX0 = x + 8, barX1 = x + W - 8, barY = y + 31;
        g.m_280509_(barX0, barY, barX1, barY + 9, VintageUi.INSET);
        VintageUi.frame(g, barX0, barY, barX1, barY + 9, tar);
        // The inner bar is 4 pixels narrower than the frame: (236 − 16) − 4 = 216 pixels. The
        // ratio is clamped to 0..1, so 10 of 20 health fills 108 pixels, and overheal cannot spill
        // past the frame.
        int fill = Math.round((barX1 - barX0 - 4) * Mth.m_14036_(hp / maxHp, 0.0f, 1.0f));
        if (fill > 0) {
            // The colour switches strictly above 30%. At 6 of 20 health the ratio is exactly 0.3,
            // so the bar is red.
            g.m_280509_(barX0 + 2, barY + 2, barX0 + 2 + fill, barY + 7,
                    hp / maxHp > 0.3f ? GREEN : RED);
        }
        // The extra amount is appended in yellow formatting only when it is positive; otherwise
        // the text is just current/max.
        String hpTxt = "\u2665 " + Math.round(hp) + " / " + Math.round(maxHp)
                + (buddy.m_6103_() > 0 ? " \u00a7e+" + Math.round(buddy.m_6103_()) : "");
        g.m_280137_(f_96547_, hpTxt, x + W / 2, barY + 1, 0xFFEADFC8);

        // Meta.
        g.m_280056_(f_96547_, "spd +25% - mana " + Math.round(BuddyType.APPLE.baseMana)
                        + " - " + (max ? "\u2605 fully amped" : "stats x" + String.format("%.1f", mult)),
                x + 8, y + 44, 0xFF9C8E71, false);

        // Spells - locked rows dimmed.
        VintageUi.divider(g, x + 8, y + 55, x + W - 8, acc);
        for (int i = 0; i < SPELLS.length; i++) {
            // Rows are 20 pixels tall on a 22-pixel pitch, so the five rows span top+60 to
            // top+168, above the footer text at top+182.
            int ry = y + 60 + i * 22;
            int need = Integer.parseInt(SPELLS[i][1]);
            // A spell counts as unlocked once the level reaches its requirement. For example,
            // level 5 unlocks the first three rows.
            boolean unlocked = lvl >= need;
            g.m_280509_(x + 8, ry, x + W - 8, ry + 20, VintageUi.CARD);
            g.m_280509_(x + 8, ry, x + 8 + 2, ry + 20, unlocked ? acc : tar);
            g.m_280509_(x + 14, ry + 4, x + 26, ry + 16, unlocked ? 0xFFEDE3B0 : 0xFF2A2416);
            VintageUi.frame(g, x + 14, ry + 4, x + 26, ry + 16, unlocked ? acc : VintageUi.dim(acc, 0.3f));
            g.m_280137_(f_96547_, "\u2726", x + 20, ry + 6, unlocked ? tar : 0xFF5F5540);
            g.m_280056_(f_96547_, (unlocked ? "\u00a7l" : "") + SPELLS[i][0], x + 31, ry + 2,
                    unlocked ? 0xFFEADFC8 : 0xFF9C8E71, false);
            String tag = unlocked ? "Holy" : "Lv " + SPELLS[i][1];
            g.m_280056_(f_96547_, tag, x + W - 12 - f_96547_.m_92895_(tag), ry + 2,
                    unlocked ? acc : 0xFF9C8E71, false);
            ReUi.textClamped(g, f_96547_, SPELLS[i][2],
                    x + 31, ry + 11, W - 46, unlocked ? 0xFF9C8E71 : 0xFF5F5540);
        }

        // Footer.
        g.m_280056_(f_96547_, "fights hostiles - avenges & assists you", x + 8, y + H - 40, 0xFF9C8E71, false);
        int[] r = dismissRect();
        // This uses the same half-open hit test as the click handler, so the button highlights
        // exactly where a click registers.
        boolean hov = mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
        panel.button(g, f_96547_, r[0], r[1], r[2], r[3], "\u2715 Send home", hov, true);
    }

    /** Bounds of the "Send home" button as {x, y, width, height}. */
    private int[] dismissRect() {
        // Example: the button spans left+144 to left+228 and top+198 to top+214, leaving 8 pixels
        // to the right and bottom edges.
        return new int[] {left + W - 92, top + H - 24, 84, 16};
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int[] r = dismissRect();
        if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) {
            f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.m_203334_(), 0.9f));
            // The server is told which entity to dismiss by its id. The screen closes right after
            // sending and does not wait for any reply.
            ModNetwork.sendToServer(new BuddyDismissPacket(buddy.m_19879_()));
            m_7379_();
            return true;
        }
        // Clicks outside the button fall through to the base screen's handling.
        return super.m_6375_(mx, my, button);
    }
}
