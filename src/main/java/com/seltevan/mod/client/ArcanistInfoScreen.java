/*
 * Client screen for the arcanist info container: it draws a framed window with a level header, an
 * EXP bar, the aura's state and timings, and a row of heads for the island passives that are on. A
 * render pass first draws the panels in m_7286_, then the text and heads in m_280003_, then shows
 * a tooltip for whichever head the mouse is over. Text in m_280003_ is placed relative to the
 * window corner, so the hover test adds f_97735_ and f_97736_ back in. The head x-positions are
 * written by m_280003_ during super.m_88315_ and read just after it returns, so the tooltip test
 * always uses the current frame's layout.
 */
package com.seltevan.mod.client;

import com.seltevan.mod.ArcanistInfoMenu;
import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.AuraColor;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Sonetto's arcanist info screen (server-driven container):
 * - shows level, EXP progress and the arcanist aura status from the menu
 * - shows each passive that's active for you as a hoverable island-head tooltip
 */
public class ArcanistInfoScreen extends AbstractContainerScreen<ArcanistInfoMenu> {

    /**
     * Fixed window size and orange accent; inner content spans PAD to W - PAD, which is 8 to 220,
     * so panels are 212 px wide.
     */
    private static final int W = 228, H = 248, ACCENT = 0xF0A860;
    private static final int PAD = 8;

    /**
     * Skin sheets that drawFace reads as 64×64 images.
     */
    static final ResourceLocation VERTIN_TEX   = new ResourceLocation("seltevan", "textures/entity/vertin.png");
    static final ResourceLocation SONETTO_TEX  = new ResourceLocation("seltevan", "textures/entity/sonetto.png");
    static final ResourceLocation MATILDA_TEX  = new ResourceLocation("seltevan", "textures/entity/matilda.png");
    static final ResourceLocation DRUVIS_TEX   = new ResourceLocation("seltevan", "textures/entity/druvis.png");
    static final ResourceLocation REGULUS_TEX  = new ResourceLocation("seltevan", "textures/entity/regulus.png");
    static final ResourceLocation APPLE_ICON   = new ResourceLocation("seltevan", "textures/emoji_icon/apple_on_active.png");

    /**
     * The heads row sits 214 px below the window top, and each head is a 14 px square.
     */
    private static final int ICON_Y = 214, ICON_SIZE = 14;

    // Hover x-positions of island icons for tooltips (-1 = not shown this frame)
    private int vIconX = -1, sIconX = -1, mIconX = -1, dIconX = -1, rIconX = -1;

    public ArcanistInfoScreen(ArcanistInfoMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Stores the fixed 228×248 size in the inherited size fields that the base screen uses to
        // place the window.
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        // Base setup runs first, then Sonetto's open cue plays.
        super.m_7856_();
        // Sonetto's NPC open cue
        Sfx.openNpc("sonetto");
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Background goes down first so the window and tooltips are drawn over it.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        // Only one tooltip is shown, checked in order Vertin, Sonetto, Matilda, Druvis, Regulus.
        // Heads are 18 px apart and the hit box is 14 px, so at most one can match anyway.
        if (vIconX >= 0 && over(mouseX, mouseY, f_97735_ + vIconX, f_97736_ + ICON_Y)) {
            g.m_280666_(f_96547_, IslandNpcUi.VERTIN.presenceTooltip(), mouseX, mouseY);
        } else if (sIconX >= 0 && over(mouseX, mouseY, f_97735_ + sIconX, f_97736_ + ICON_Y)) {
            g.m_280666_(f_96547_, IslandNpcUi.SONETTO.presenceTooltip(), mouseX, mouseY);
        } else if (mIconX >= 0 && over(mouseX, mouseY, f_97735_ + mIconX, f_97736_ + ICON_Y)) {
            g.m_280666_(f_96547_, IslandNpcUi.MATILDA.presenceTooltip(), mouseX, mouseY);
        } else if (dIconX >= 0 && over(mouseX, mouseY, f_97735_ + dIconX, f_97736_ + ICON_Y)) {
            g.m_280666_(f_96547_, IslandNpcUi.DRUVIS.presenceTooltip(), mouseX, mouseY);
        } else if (rIconX >= 0 && over(mouseX, mouseY, f_97735_ + rIconX, f_97736_ + ICON_Y)) {
            g.m_280666_(f_96547_, IslandNpcUi.REGULUS.presenceTooltip(), mouseX, mouseY);
        }
        this.m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        // Window origin on screen; every panel is offset from it.
        int x = f_97735_, y = f_97736_;
        // Vintage window frame with Sonetto's head in the title bar
        ReUi.window(g, x, y, W, H, ACCENT);
        ReUi.titleBarFace(g, f_96547_, x, y, W, SONETTO_TEX,
                "§lARCANIST §8♥" + AffinityClientData.sonetto, ACCENT);

        // Panel rows are 56–92 for progress, 96–198 for aura and 202–234 for bonuses, and
        // m_280003_ places its text inside these same bands.
        int innerL = PAD, innerR = W - PAD;
        // Resonance progress panel
        ReUi.panel(g, x + innerL, y + 56, x + innerR, y + 92, ACCENT);
        // Aura panel
        ReUi.panel(g, x + innerL, y + 96, x + innerR, y + 198, ACCENT);
        // Bonuses strip
        ReUi.panel(g, x + innerL, y + 202, x + innerR, y + 234, ACCENT);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        int level = ((ArcanistInfoMenu) f_97732_).getLevel();
        int innerW = W - PAD * 2; // drawable width inside panels

        // ===================== HEADER =============================
        String lvlPlain = "Lv. " + level + " / " + ArcanistData.MAX_LEVEL;
        // Width is measured on the uncoloured text, so the right edge lands at W - PAD.
        g.m_280056_(f_96547_, "§bLv. " + level + "§7 / " + ArcanistData.MAX_LEVEL, W - PAD - f_96547_.m_92895_(lvlPlain), 7, 0xFFFFFF, false);

        // ================= RESONANCE PROGRESS =====================
        g.m_280056_(f_96547_, "§7Resonance Profile", PAD, 28, 0xFFFFFF, false);
        int barX = PAD, barY = 40, barW = innerW, barH = 7;
        // At max level the bar is full and reads MAX, whatever EXP the menu reports.
        boolean maxed = level >= ArcanistData.MAX_LEVEL;
        int exp = ((ArcanistInfoMenu) f_97732_).getExp();
        // Example: exp at half of EXP_PER_LEVEL gives frac 0.5, which fills 106 of the 212 px.
        float frac = maxed ? 1f : ((float) exp / ArcanistData.EXP_PER_LEVEL);
        // A dark rectangle 1 px larger on each side forms the bar's border.
        g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF05070B);
        g.m_280509_(barX, barY, barX + (int) (barW * frac), barY + barH, ReUi.rgb(ACCENT));
        // A 1 px top strip in a lighter accent over the filled part.
        g.m_280509_(barX, barY, barX + (int) (barW * frac), barY + 1, ReUi.rgb(VintageUi.lift(ACCENT)));
        String expText = maxed ? "MAX" : (exp + " / " + ArcanistData.EXP_PER_LEVEL + " EXP");
        g.m_280056_(f_96547_, "§7" + expText, barX, barY + barH + 2, 0xFFFFFF, false);
        ReUi.textClamped(g, f_96547_, "§8Storm damage = EXP",
                W - PAD - f_96547_.m_92895_("Storm damage = EXP"), barY + barH + 2, 120, 0xFFFFFF);

        // ------------------- LEVEL STATS --------------------------
        statLine(g, "Damage Weight", "§a+" + ((ArcanistInfoMenu) f_97732_).getDamagePercent() + "% §8(aura)", 64);
        statLine(g, "Mana Regen", "§b+" + ((ArcanistInfoMenu) f_97732_).getManaPercent() + "%", 78);

        // ===================== AURA PANEL =========================
        int ay = 100;
        ReUi.section(g, f_96547_, "§fARCANIST AURA", PAD + 4, ay, ACCENT);

        // Below the unlock level only the locked notice is drawn, with no aura name, status or
        // timings.
        if (level < ArcanistData.AURA_UNLOCK_LEVEL) {
            ReUi.textWrapped(g, f_96547_,
                    "§8Locked — reach Level " + ArcanistData.AURA_UNLOCK_LEVEL + ", then attune with an Arcanist ID here.",
                    PAD + 6, ay + 14, innerW - 8, 10, 0xFFFFFF);
        } else {
            AuraColor aura = ((ArcanistInfoMenu) f_97732_).getAura();
            g.m_280056_(f_96547_, "§7Aura: §f" + aura.displayName, PAD + 6, ay + 14, 0xFFFFFF, false);
            // color swatch at the right end of the aura line
            ReUi.swatch(g, W - PAD - 10 - 4, ay + 12, 10, 9, aura.color);

            String status;
            // Status priority is active (shows time left), then cooldown (shows time remaining),
            // then ready.
            if (((ArcanistInfoMenu) f_97732_).isAuraActive()) {
                status = "§aACTIVE §7" + fmtTime(((ArcanistInfoMenu) f_97732_).getAuraSeconds());
            } else if (((ArcanistInfoMenu) f_97732_).getCooldownSeconds() > 0) {
                status = "§cCOOLDOWN §7" + fmtTime(((ArcanistInfoMenu) f_97732_).getCooldownSeconds());
            } else {
                status = "§aREADY §7press §e[R]";
            }
            g.m_280056_(f_96547_, "§7Status: " + status, PAD + 6, ay + 26, 0xFFFFFF, false);

            ReUi.divider(g, PAD + 6, W - PAD - 6, ay + 38, ACCENT);
            g.m_280056_(f_96547_, "§8While active:", PAD + 6, ay + 42, 0xFFFFFF, false);
            g.m_280056_(f_96547_, "§7+25% Speed §8·§7 +" + ((ArcanistInfoMenu) f_97732_).getDamagePercent() + "% Power", PAD + 12, ay + 53, 0xFFFFFF, false);
            g.m_280056_(f_96547_, "§7x2 HP Regen §8·§7 +3 Jump", PAD + 12, ay + 64, 0xFFFFFF, false);

            // Duration follows the aura's music track when it has one,
            // otherwise the aura's override or the level-based duration.
            int durTicks = aura.musicDurationTicks();
            // A music length of zero or less falls back to the aura's own override if positive,
            // else the level-based duration.
            if (durTicks <= 0) {
                durTicks = aura.durationOverride > 0 ? aura.durationOverride : ArcanistData.getAuraDuration(level);
            }
            // Ticks become whole seconds at 20 per second, e.g. 600 ticks shows 0:30.
            g.m_280056_(f_96547_, "§8Active: §7" + fmtTime(durTicks / 20), PAD + 6, ay + 78, 0xFFFFFF, false);
            // The aura's extraCooldown is in ticks and is cut to whole seconds before being added,
            // e.g. 30 ticks adds 1 s.
            int cdSec = ArcanistData.getAuraCooldownSeconds(level, ((ArcanistInfoMenu) f_97732_).isVertinPassive(),
                    ArcanistClientData.druvisPassive) + aura.extraCooldown / 20;
            // Tags name each passive that shortened or changed the cooldown.
            String note = ((ArcanistInfoMenu) f_97732_).isVertinPassive() ? " §8(Vertin)" : "";
            if (ArcanistClientData.druvisPassive) note += " §8(Druvis)";
            ReUi.textClamped(g, f_96547_, "§8Cooldown: §7" + fmtTime(cdSec) + note, PAD + 6, ay + 89, innerW - 8, 0xFFFFFF);
        }

        // ===================== BONUSES STRIP ======================
        vIconX = sIconX = mIconX = dIconX = rIconX = -1;
        boolean v = ((ArcanistInfoMenu) f_97732_).isVertinPassive();
        boolean s = ((ArcanistInfoMenu) f_97732_).isSonettoPassive();
        boolean m = ((ArcanistInfoMenu) f_97732_).isMatildaPassive();
        boolean d = ArcanistClientData.druvisPassive;
        boolean r = ArcanistClientData.regulusPassive;
        // The hover hint appears only when there is at least one head to hover.
        String hint = (v || s || m || d || r) ? " §8(hover)" : "";
        ReUi.section(g, f_96547_, "§fISLAND BONUSES" + hint, PAD + 4, 204, ACCENT);

        // Heads pack left from x = 12 with an 18 px step, so active ones leave no gaps, e.g.
        // Sonetto and Druvis alone sit at 12 and 30.
        int ix = PAD + 4;
        if (v) { drawFace(g, VERTIN_TEX, ix, ICON_Y, ICON_SIZE); vIconX = ix; ix += ICON_SIZE + 4; }
        if (s) { drawFace(g, SONETTO_TEX, ix, ICON_Y, ICON_SIZE); sIconX = ix; ix += ICON_SIZE + 4; }
        if (m) { drawFace(g, MATILDA_TEX, ix, ICON_Y, ICON_SIZE); mIconX = ix; ix += ICON_SIZE + 4; }
        if (d) { drawFace(g, DRUVIS_TEX, ix, ICON_Y, ICON_SIZE); dIconX = ix; ix += ICON_SIZE + 4; }
        if (r) { drawFace(g, REGULUS_TEX, ix, ICON_Y, ICON_SIZE); rIconX = ix; ix += ICON_SIZE + 4; }
        // Placeholder text appears when no passive is active.
        if (!v && !s && !m && !d && !r) g.m_280056_(f_96547_, "§8None active.", PAD + 4, ICON_Y + 3, 0xFFFFFF, false);

        // EXP source note
        ReUi.textClamped(g, f_96547_, "§8Arcanist Shard on Sonetto = +50 EXP", PAD, H - 11, innerW, 0xFFFFFF);
    }

    /** "label ...dots... value" stat line. */
    private void statLine(GuiGraphics g, String label, String value, int sy) {
        g.m_280056_(f_96547_, "§7" + label, PAD + 4, sy, 0xFFFFFF, false);
        // Value is right-aligned to W - PAD - 4, measured without its colour codes so the codes do
        // not shift it.
        int valueX = W - PAD - 4 - f_96547_.m_92895_(strip(value));
        g.m_280056_(f_96547_, value, valueX, sy, 0xFFFFFF, false);
        int dx = PAD + 4 + f_96547_.m_92895_(label) + 4;
        // Dots start 4 px past the label and repeat every 5 px while one more fits before the
        // value. Example: label ending at 72 and value at 180 puts dots at 76, 81, … 176.
        while (dx + 3 < valueX) {
            g.m_280509_(dx, sy + 6, dx + 2, sy + 7, ReUi.rgb(VintageUi.dim(ACCENT, 0.42f)));
            dx += 5;
        }
    }

    private void drawFace(GuiGraphics g, ResourceLocation skin, int x, int y, int size) {
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF05070B);
        // Copies the 8×8 face at (8,8) of the 64×64 skin, scaled to size.
        g.m_280411_(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        // Draws the 8×8 hat layer at (40,8) over the face.
        g.m_280411_(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }

    private boolean over(int mx, int my, int ix, int iy) {
        // Half-open box, so the 4 px gaps between heads never trigger a tooltip.
        return mx >= ix && mx < ix + ICON_SIZE && my >= iy && my < iy + ICON_SIZE;
    }

    /**
     * Removes each § together with the character after it, leaving the visible text for width
     * measuring.
     */
    private static String strip(String s) { return s.replaceAll("§.", ""); }

    private static String fmtTime(int seconds) {
        // Minutes and zero-padded seconds, e.g. 125 becomes "2:05".
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }
}
