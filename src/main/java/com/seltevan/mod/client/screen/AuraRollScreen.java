package com.seltevan.mod.client.screen;

import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.RevealFx;
import com.seltevan.mod.menu.AuraRollMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The "aura attunement" reveal on the Aura Roll menu, in the
 * {@link com.seltevan.mod.client.ui.ReUi} style, coloured by the rolled
 * aura's tier.
 *
 * <p>A tier-timed charge-up SHAKE and a sound per CHARGE STAGE (begin → peak →
 * seal) build the tension. {@link RevealFx#backdrop} (glow) and
 * {@link RevealFx#foreground} draw the tier graphics around the shake below.
 */
public class AuraRollScreen extends AbstractContainerScreen<AuraRollMenu> {

    private static final int W = 224;
    private static final int H = 198;
    private static final int PAD = 8;

    /** Ticks since the reveal opened; drives the sequence timeline. */
    private int age = 0;
    /** Last charge stage whose sound has fired (-1 = none yet). */
    private int stagePlayed = -1;
    /** Age (ticks) at which each charge stage begins: begin → peak → seal. */
    private static final int[] STAGE_AT = {0, 5, 12};

    public AuraRollScreen(AuraRollMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Fire the FIRST charge stage the moment the reveal opens — the later
        // stages are timed below. Tier drives how many stages there are.
        playStage(0);
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        age++;
        // Crossing this tier's stage thresholds — fire each charge sound in
        // order (begin → peak → seal).
        int total = Sfx.auraRollStages(this.f_97732_.getColor().tier);
        // Starts after the last played stage; a stage whose time has come but follows an unplayed
        // one still plays, as playStage only checks order.
        for (int s = stagePlayed + 1; s < total; s++) {
            if (age >= STAGE_AT[s]) {
                playStage(s);
            }
        }
    }

    /** Plays charge stage {@code stage} at its tier's intensity, once, in order. */
    private void playStage(int stage) {
        // Guards against replays, so every stage sounds at most once even if called again.
        if (stage <= stagePlayed) {
            return;
        }
        this.stagePlayed = stage;
        AuraColor color = this.f_97732_.getColor();
        Sfx.auraRoll(color.tier, color.color, stage);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        AuraColor c = this.f_97732_.getColor();
        // Adding the partial tick gives a time between ticks, so the motion is smooth at any frame
        // rate.
        float t = age + pt; // smooth animation time

        // ── Backdrop: the tier glow. ──
        this.m_280273_(g);
        RevealFx.backdrop(g, this.f_96543_, this.f_96544_, this.f_97735_ + W / 2, this.f_97736_ + H / 2, c, t);

        // ── Charge-up SHAKE (tier-timed): offsetting the pose shakes the
        //    container and the foreground; the backdrop stays steady. ──
        float shake = RevealFx.shake(c.tier, t);
        // The push and pop bracket the shake so the tooltips drawn afterwards stay unshifted.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(shake, 0f, 0f);
        super.m_88315_(g, mouseX, mouseY, pt);
        RevealFx.foreground(g, this.f_97735_, this.f_97736_, W, H, c, t);
        g.m_280168_().m_85849_();

        this.m_280072_(g, mouseX, mouseY);
    }

    @Override
    @SuppressWarnings({ "removal", "deprecation" })
    protected void m_7286_(GuiGraphics g, float pt, int mouseX, int mouseY) {
        int x = this.f_97735_, y = this.f_97736_;
        AuraColor c = this.f_97732_.getColor();
        int accent = c.color;

        ReUi.window(g, x, y, W, H, accent);

        // Header — tier-colored title + the rolled color swatch.
        ReUi.titleBar(g, f_96547_, x, y, W, "§lAURA ATTUNED", accent);
        ReUi.swatch(g, x + W - PAD - 18, y + 5, 16, 14, accent);

        // The colour stamp.
        RevealFx.stamp(g, f_96547_, x, y + 27, W, c, age + pt);

        // Identity panel — the rolled color + tier.
        final int L = x + PAD + 26;
        final int TW = W - PAD * 2 - 34;
        ReUi.panel(g, x + PAD, y + 42, x + W - PAD, y + 64, accent);
        ReUi.swatch(g, x + PAD + 6, y + 46, 14, 14, accent);
        ReUi.textClamped(g, f_96547_, ReUi.colorOf(c) + "§l" + c.displayName
                + " §r§8(" + ReUi.colorOf(c) + c.tier.display + "§8)", L, y + 47, TW, -1);
        ReUi.textClamped(g, f_96547_, c.isSpecial() ? "§7Rolled colour" : "§7Starting colour", L, y + 56, TW, 0xFFB8C2D0);

        // Ability panel.
        ReUi.panel(g, x + PAD, y + 68, x + W - PAD, y + H - PAD, accent);
        ReUi.section(g, f_96547_, "§fABILITIES", x + PAD + 4, y + 72, accent);
        int ty = y + 84;
        int TX = x + PAD + 6;
        int TTW = W - PAD * 2 - 12;
        for (String line : abilities(c)) {
            // textWrapped returns the next y, so wrapped lines stack without overlapping.
            ty = ReUi.textWrapped(g, f_96547_, line, TX, ty, TTW, 11, -1);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Everything is drawn in the background pass; nothing at container coords.
    }

    /** The boons every aura shares, followed by the rolled colour's own ability lines. */
    private static List<String> abilities(AuraColor c) {
        List<String> out = new ArrayList<>();
        out.add("§7+25% speed §8-§7 x2 regen §8-§7 +3 jump");
        out.add("§7Damage Weight §8(spell power)§7 + soft light");
        out.addAll(c.abilityLines());
        return out;
    }
}
