/*
 * Draws the Arcanist panel as a fit-scaled container screen and lets the player switch island
 * bonuses on or off. The screen computes a scale factor once when it is set up, and every frame
 * draws and reads input in the unscaled 228×248 design space. The label pass draws level, EXP,
 * aura state and the island-bonus faces, and records each face's x in iconX. Hovering and clicking
 * then read iconX through iconAt, so hit-testing always follows the faces as last drawn. A click
 * on a face sends that bonus's ordinal to the server.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.client.data.AffinityClientData;
import com.seltevan.mod.client.data.ArcanistClientData;
import com.seltevan.mod.client.data.IslandPresenceClientData;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.IslandNpcUi;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.ScreenFit;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.menu.ArcanistInfoMenu;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.PresenceTogglePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Arcanist panel. Resonance row, aura status/description (with a simple
 * Active/Cooldown timer), and Island Bonuses as player-skin faces. Clicking
 * a face toggles its bonus on/off (sent to the server).
 */
public class ArcanistInfoScreen extends AbstractContainerScreen<ArcanistInfoMenu> {

    /**
     * Design width; layout offsets below are written against this and H, and ScreenFit scales the
     * whole panel from them.
     */
    private static final int W = 228;
    /**
     * Scale from design space to the real screen; stays 1 until init computes it.
     */
    private float fit = 1f;
    private static final int H = 248;
    private static final int ACCENT = 0xF0A860;
    private static final int PAD = 8;

    // — Entity skin textures (64×64 sheets). —
    public static final ResourceLocation VERTIN_TEX   = new ResourceLocation("seltevan", "textures/entity/vertin.png");
    public static final ResourceLocation SONETTO_TEX  = new ResourceLocation("seltevan", "textures/entity/sonetto.png");
    public static final ResourceLocation MATILDA_TEX  = new ResourceLocation("seltevan", "textures/entity/matilda.png");
    public static final ResourceLocation DRUVIS_TEX   = new ResourceLocation("seltevan", "textures/entity/druvis.png");
    public static final ResourceLocation REGULUS_TEX  = new ResourceLocation("seltevan", "textures/entity/regulus.png");
    public static final ResourceLocation LILYA_TEX   = new ResourceLocation("seltevan", "textures/entity/lilya.png");
    /** Apple icon (UI emoji). */
    static final ResourceLocation APPLE_ICON = new ResourceLocation("seltevan", "textures/emoji_icon/apple_on_active.png");

    /**
     * Container-relative y of the face row; iconAt adds the container top to it for hit-testing.
     */
    private static final int ICON_Y = 214;
    private static final int ICON_SIZE = 14;
    /** Container-relative x of each island-bonus face this frame (−1 = not shown);
     *  indexed by {@link IslandNpcUi#ordinal()}. */
    private final int[] iconX = new int[IslandNpcUi.values().length];

    public ArcanistInfoScreen(ArcanistInfoMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The container keeps its unscaled design size, so its position and all child offsets stay
        // in design space.
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Shrink the 228×248 panel to fit the screen.
        this.fit = ScreenFit.scaleFor(this.f_96543_, this.f_96544_, W, H);
        // Opening sound for Sonetto's panel.
        Sfx.openNpc("sonetto");
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Called before ScreenFit.push, so it is drawn outside the fit transform.
        this.m_280273_(g);
        // Draw at the design resolution (fit-scaled) and map the cursor into
        // the same space so icon hit-testing + tooltips line up.
        ScreenFit.push(g, this.f_96543_, this.f_96544_, fit);
        // The mapped cursor is also handed to super, so slot hover matches the scaled drawing.
        mouseX = (int) ScreenFit.x(mouseX, this.f_96543_, fit);
        mouseY = (int) ScreenFit.y(mouseY, this.f_96544_, fit);
        super.m_88315_(g, mouseX, mouseY, pt);

        // The label pass has just run inside super's render and refreshed iconX, so this tests
        // against this frame's faces.
        int hover = iconAt(mouseX, mouseY);
        if (hover >= 0) {
            IslandNpcUi npc = IslandNpcUi.values()[hover];
            List<Component> tip = new ArrayList<>(npc.presenceTooltip());
            boolean on = IslandPresenceClientData.enabled(hover);
            tip.add(Component.m_237113_(on ? "§8Click to switch off" : "§7Switched off §8— click to switch on"));
            g.m_280666_(this.f_96547_, tip, mouseX, mouseY);
        }
        // Runs before pop, so these tooltips are scaled with the panel; pop must stay last to
        // balance the push.
        this.m_280072_(g, mouseX, mouseY);
        ScreenFit.pop(g);
    }

    @SuppressWarnings({ "removal", "deprecation" })
    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mouseX, int mouseY) {
        int x = this.f_97735_, y = this.f_97736_;
        ReUi.window(g, x, y, W, H, ACCENT);
        ReUi.titleBarFace(g, this.f_96547_, x, y, W, SONETTO_TEX, "§l"   + "ARCANIST §8♥" + AffinityClientData.sonetto, ACCENT);

        // Three panels behind the label sections: stats rows (drawn at 64 and 78), the aura
        // section (secY 100) and the island-bonus row (ICON_Y 214).
        ReUi.panel(g, x + PAD, y + 56, x + W - PAD, y + 92, ACCENT);
        ReUi.panel(g, x + PAD, y + 96, x + W - PAD, y + 198, ACCENT);
        ReUi.panel(g, x + PAD, y + 202, x + W - PAD, y + 234, ACCENT);

    }

    /**
     * Coordinates here are container-relative, not screen.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        final int X = 12;
        int level = this.f_97732_.getLevel();
        final int innerW = W - PAD * 2;

        String lvStr = "§bLv. " + level + "§7 / " + ArcanistData.MAX_LEVEL;
        // Width is measured on the stripped text because § codes draw nothing, so the level sits 8
        // px from the right edge.
        raw(g, lvStr, W - 8 - f_96547_.m_92895_(strip(lvStr)), 7);

        raw(g, "§7Resonance Profile", X - 4, 28);
        boolean maxed = level >= ArcanistData.MAX_LEVEL;
        int exp = this.f_97732_.getExp();
        // When maxed the bar is full whatever exp holds; otherwise the float cast keeps the ratio
        // fractional. For example, with EXP_PER_LEVEL 200 and exp 50, frac is 0.25 and fills 53 of
        // the 212 px.
        float frac = maxed ? 1f : (float) exp / ArcanistData.EXP_PER_LEVEL;
        // Progress bar: dark frame, accent fill, lighter top edge.
        int barX = X - 4, barY = 40, barW = innerW, barH = 7;
        // Dark frame drawn one pixel outside the bar, so an empty bar still shows its outline.
        g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF05070B);
        g.m_280509_(barX, barY, barX + (int) (barW * frac), barY + barH, ReUi.rgb(ACCENT));
        g.m_280509_(barX, barY, barX + (int) (barW * frac), barY + 1, ReUi.rgb(VintageUi.lift(ACCENT)));

        String expStr = maxed ? "MAX"
                : exp + " / " + ArcanistData.EXP_PER_LEVEL + " EXP";
        raw(g, "§7" + expStr, barX, barY + barH + 2);

        String exp2 = "§8Storm damage = EXP";
        // Right-aligned the same way as the level, and clamped to 120 px.
        ReUi.textClamped(g, f_96547_, exp2, W - 8 - f_96547_.m_92895_(strip(exp2)), barY + barH + 2, 120, 0xFFFFFF);

        statLine(g, "Damage Weight",    "§a+" + this.f_97732_.getDamagePercent() + "% §8(aura)",64);
        statLine(g, "Mana Regen",      "§b+" + this.f_97732_.getManaPercent() + "%",78);

        // ───── Arcanist ID and Aura ─────
        int secY = 100;
        ReUi.section(g, f_96547_, "§fARCANIST AURA", X, secY, ACCENT);
        // Below the unlock level only the locked note shows; aura, status and cooldown lines are
        // skipped.
        if (level < ArcanistData.AURA_UNLOCK_LEVEL) {
            ReUi.textWrapped(g, f_96547_, "§8Locked — reach Level "
                            + ArcanistData.AURA_UNLOCK_LEVEL
                            + ", then attune with an Arcanist ID here.",
                    X + 2, secY + 14, innerW - 8, 10, 0xFFFFFF);
        } else {
            AuraColor aura = this.f_97732_.getAura();
            g.m_280056_(f_96547_, "§7Aura: §f" + aura.displayName, X + 2, secY + 14, 0xFFFFFF, false);
            ReUi.swatch(g, innerW - 6, secY + 12, 10, 9, aura.color);

            String st;
            // Active wins over cooldown, and READY shows only when neither applies.
            if (this.f_97732_.isAuraActive()) {
                st = "§aACTIVE §7" + fmtTime(this.f_97732_.getAuraSeconds());
            } else if (this.f_97732_.getCooldownSeconds() > 0) {
                st = "§cCOOLDOWN §7" + fmtTime(this.f_97732_.getCooldownSeconds());
            } else {
                st = "§aREADY §7press §e[R]";
            }
            g.m_280056_(f_96547_, "§7Status: " + st, X + 2, secY + 26, 0xFFFFFF, false);

            ReUi.divider(g, X + 2, 214, secY + 38, ACCENT);
            g.m_280056_(f_96547_, "§8While active:", X + 2, secY + 42, 0xFFFFFF, false);
            g.m_280056_(f_96547_, "§7+25% Speed §8-§7 +" + this.f_97732_.getDamagePercent() + "% Power",
                    X + 8, secY + 53, 0xFFFFFF, false);
            g.m_280056_(f_96547_, "§7x2 HP Regen §8-§7 +3 Jump",
                    X + 8, secY + 64, 0xFFFFFF, false);

            // Duration comes from the music length if there is one, else the aura's override, else
            // the level-based default. Ticks are divided by 20 for seconds, so 1200 ticks shows
            // "1:00".
            int durTicks = aura.musicDurationTicks();
            if (durTicks <= 0) {
                durTicks = aura.durationOverride > 0 ? aura.durationOverride
                        : ArcanistData.getAuraDuration(level);
            }
            g.m_280056_(f_96547_, "§8Active: §7" + fmtTime(durTicks / 20),
                    X + 2, secY + 78, 0xFFFFFF, false);

            // extraCooldown is in ticks and integer-divided into seconds, so 30 ticks adds 1 s and
            // 19 ticks adds nothing.
            int cdSec = ArcanistData.getAuraCooldownSeconds(aura, level,
                    this.f_97732_.isVertinPassive(), ArcanistClientData.druvisPassive)
                    + (aura.extraCooldown / 20);
            // Both passive tags can appear together, Vertin first.
            String passTag = "";
            if (this.f_97732_.isVertinPassive()) {
                passTag = " §8(Vertin)";
            }
            if (ArcanistClientData.druvisPassive) {
                passTag += " §8(Druvis)";
            }
            // Clamped so it can't run past the panel into the Island Bonuses section.
            ReUi.textClamped(g, f_96547_, "§8Cooldown: §7" + fmtTime(cdSec) + passTag,
                    X + 2, secY + 89, innerW - 8, 0xFFFFFF);
        }

        // Reset every frame so a face that is no longer present can't still be hovered or clicked.
        Arrays.fill(iconX, -1);
        int base = ICON_Y;
        int present = IslandPresenceClientData.presentCount();
        String sub = present > 0 ? " §8(click to toggle)" : "";
        ReUi.section(g, f_96547_, "§fISLAND BONUSES" + sub, X, base - 10, ACCENT);

        int cx = X;
        // Only present NPCs are drawn, packed left to right in enum order 18 px apart, so one
        // face's x depends on which earlier NPCs are present.
        for (IslandNpcUi npc : IslandNpcUi.values()) {
            int i = npc.ordinal();
            if (!IslandPresenceClientData.present(i)) {
                continue;
            }
            boolean on = IslandPresenceClientData.enabled(i);
            drawFace(g, npc.skin, cx, base, ICON_SIZE);
            if (!on) {
                // Dim and strike through while its bonus is switched off.
                g.m_280509_(cx, base, cx + ICON_SIZE, base + ICON_SIZE, 0xB0101418);
                // One pixel per column from the bottom-left to the top-right corner: k=0 lands at
                // (cx, base+13), k=13 at (cx+13, base).
                for (int k = 0; k < ICON_SIZE; k++) {
                    g.m_280509_(cx + k, base + ICON_SIZE - 1 - k, cx + k + 1, base + ICON_SIZE - k, 0xFFB4383C);
                }
            }
            iconX[i] = cx;
            cx += ICON_SIZE + 4;
        }
        // Tested after the loop, so the text takes the row only when no face was drawn.
        if (present == 0) {
            raw(g, "§8None active.", X, base + 3);
        }

        // Footer baseline at H−11 = 237, below the last panel's bottom at 234.
        ReUi.textClamped(g, f_96547_, "§8Arcanist Shard on Sonetto = +50 EXP", X - 4, H - 11, innerW, 0xFFFFFF);
    }

    /** Draws the skin's head: face front layer + hat overlay layer. */
    private void drawFace(GuiGraphics g, ResourceLocation skin, int x, int y, int s) {
        // One-pixel dark border, then the 8×8 face at (8,8) of the 64×64 sheet scaled to s×s. The
        // hat region at (40,8) is drawn second so it lies over the face.
        g.m_280509_(x - 1, y - 1, x + s + 1, y + s + 1, 0xFF05070B); // border
        g.m_280411_(skin, x, y, s, s, 8f, 8f, 8, 8, 64, 64);      // face
        g.m_280411_(skin, x, y, s, s, 40f, 8f, 8, 8, 64, 64);     // hat layer
    }

    private void raw(GuiGraphics g, String text, int x, int y) {
        g.m_280056_(this.f_96547_, text, x, y, 0xFFFFFF, false);
    }

    /** A "Label ........ Value" row with a faint dotted leader between. */
    private void statLine(GuiGraphics g, String label, String value, int y) {
        final int X = 12;
        raw(g, "§7" + label, X, y);
        int vw = f_96547_.m_92895_(strip(value));
        // Values end 12 px from the right edge, at x 216, with width measured on the stripped
        // text.
        int vx = (W - 12) - vw;
        raw(g, value, vx, y);
        // Dots are 2 px wide every 5 px, starting 4 px after the label. The loop stops once a dot
        // would come within 3 px of the value, so a long label can leave no dots at all.
        for (int i = X + f_96547_.m_92895_(label) + 4; i + 3 < vx; i += 5) {
            g.m_280509_(i, y + 6, i + 2, y + 7, ReUi.rgb(VintageUi.dim(ACCENT, 0.42f)));
        }
    }

    private boolean over(double mx, double my, int x, int y) {
        // Half-open box: the pixel at x+ICON_SIZE belongs to the next gap, not this face.
        return mx >= x && mx < x + ICON_SIZE && my >= y && my < y + ICON_SIZE;
    }

    private int iconAt(double mx, double my) {
        // iconX holds container-relative x, so the container left is added here; faces never
        // overlap, so at most one index matches.
        int base = this.f_97736_ + ICON_Y;
        for (int i = 0; i < iconX.length; i++) {
            if (iconX[i] >= 0 && over(mx, my, this.f_97735_ + iconX[i], base)) {
                return i;
            }
        }
        return -1;
    }



    // ───── Input handling ─────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Map the click into the same fit-scaled design space that render uses.
        mx = ScreenFit.x((int) mx, this.f_96543_, fit);
        // Same mapping as render, so a click lands on what was drawn under the cursor.
        my = ScreenFit.y((int) my, this.f_96544_, fit);
        // Click a visible face → toggle that bonus (sent to the server).
        int hit = iconAt(mx, my);
        if (hit >= 0) {
            // Only the ordinal is sent; the local enabled flag isn't changed here, and the face's
            // look follows IslandPresenceClientData.
            ModNetwork.sendToServer(new PresenceTogglePacket(hit));
            // The click sound plays locally right away, without waiting for the server.
            Minecraft.m_91087_().m_91106_()
                    .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1f));
            return true; // consumed
        }
        // Mapped coordinates are passed on, so slot clicks line up with the scaled slots.
        return super.m_6375_(mx, my, button);
    }

    /**
     * Removes each § together with the one character after it, so "§bLv. 3" becomes "Lv. 3" for
     * width measuring.
     */
    private static String strip(String s) { return s.replaceAll("§.", ""); }

    private static String fmtTime(int seconds) {
        // Minutes, then seconds padded to two digits: 125 gives "2:05".
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }
}
