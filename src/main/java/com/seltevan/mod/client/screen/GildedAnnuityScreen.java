package com.seltevan.mod.client.screen;

import com.seltevan.mod.block.entity.GildedAnnuityBlockEntity;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.GildedAnnuityMenu;
import com.seltevan.mod.money.Sharpodonty;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The Gilded Annuity's screen: a dark lacquer field with faint gilt stripes, a gilt frame and
 * header rule, the vault tube and payout dial, and the upgrade bond cards.
 */
public class GildedAnnuityScreen extends AbstractContainerScreen<GildedAnnuityMenu> {

    private static final int W = 236, H = 214, PAD = 12;

    /** Palette: dark lacquer (panels), brass/gilt (borders, headers, accents). */
    private static final int LACQUER = 0xF20D0A07, LACQUER_LT = 0xF01A140C;
    private static final int WELL = 0xFF070504, GILT = 0xFFE3BC55, GILT_LT = 0xFFFFEAA6;
    private static final int GILT_D = 0xFF7A5A1C, GILT_DD = 0xFF3A2A0C, IVORY = 0xFFF1E6CC;
    private static final int INK = 0xFF9A8A66, GAIN = 0xFF86D9A2, SHORT = 0xFFD8705E;

    /** The three owned upgrade tracks, in screen order. */
    private static final String[] TRACK = {"Yield", "Tempo", "Vault"};

    /** What each track does, shown in its tooltip. */
    private static final String[] TRACK_NOTE = {
            "Coin paid each time it pays.",
            "How often it pays.",
            "How much it holds before it stops.",
    };

    /** Per-track glyphs for the Bond cards, in palette characters. */
    private static final String[][] GLYPH = {{                                     // coin (Yield)
            "..###..",
            ".#+++#.",
            "#+#-#+#",
            "#+-#-+#",
            "#+#-#+#",
            ".#+++#.",
            "..###..",
    }, {                                     // hourglass (Tempo)
            "#######",
            ".#+++#.",
            "..#+#..",
            "...#...",
            "..#-#..",
            ".#+++#.",
            "#######",
    }, {                                     // iron chest (Vault)
            ".#####.",
            "#+++++#",
            "#######",
            "#--#--#",
            "#-#+#-#",
            "#--#--#",
            "#######",
    }};

    /** A cage glyph, shown at the header's left. */
    private static final String[] CAGE = {
            "...#...",
            "..###..",
            ".#####.",
            "#.#.#.#",
            "#.#.#.#",
            "#.#.#.#",
            "#######",
    };

    /** Coins in flight after a collect, each {x, y, vx, vy, age, spin}. */
    private final List<float[]> shower = new ArrayList<>();
    private long lastFrame = -1;

    /**
     * The panel size is fixed at W×H, and the base screen centres it from these values.
     */
    public GildedAnnuityScreen(GildedAnnuityMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    /**
     * The inherited title and inventory labels are moved far off the panel so they don't draw. The
     * header draws its own title.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97728_ = -1000;
        this.f_97731_ = -1000;
    }

    /**
     * The order sets the stacking: background, then the panel and slots, then the flying coins,
     * then hover tips, then the item tooltip.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Coins in the air go over the panel but under the tooltip, so "Collect" can't hide them.
        drawShower(g);
        hoverTips(g, mouseX, mouseY);
        this.m_280072_(g, mouseX, mouseY);
    }

    /** The player's wallet total, read client-side. */
    private int purse() {
        return f_96541_ != null && f_96541_.f_91074_ != null
                ? Sharpodonty.get(f_96541_.f_91074_) : 0;
    }

    /** Kern Madams in the player's inventory, summed client-side for the bond prices. */
    private int kernMadams() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return 0;
        int n = 0;
        Inventory inv = f_96541_.f_91074_.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(ModItems.KERN_MADAM.get())) n += s.m_41613_();
        }
        return n;
    }

    /** A 0..1 sawtooth over the period in ms. */
    private static float wave(long periodMs) {
        return (float) (System.currentTimeMillis() % periodMs) / periodMs;
    }

    /** Every region in one place, so render and the hit-test measure off identical rectangles.
      * All offsets are relative to the panel. */
    private record Layout(int vaultTop, int vaultBottom, int tubeX, int tubeW,
                          int dialX, int dialY, int dialR, int statsX,
                          int collectY, int collectH,
                          int bondsHeadY, int cardY, int cardH, int cardW,
                          int buyH, int unlockY, int unlockH, int innerW) {
        /**
         * Cards are cardW wide with a 5px gap, starting at the left padding.
         */
        int cardX(int t) {
            return PAD + t * (cardW + 5);
        }

        /**
         * The buy button sits inside the card's bottom, 4px above its lower edge.
         */
        int buyY() {
            return cardY + cardH - buyH - 4;
        }
    }

    private Layout layout() {
        int inner = W - PAD * 2;
        int cardW = (inner - 10) / 3;
        return new Layout(
                34, 110,
                14, 24,
                78, 72, 27,
                116,
                116, 18,
                142, 152, 56, cardW, 14,
                180, 20, inner);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        // Drop shadow.
        g.m_280509_(x - 4, y - 4, x + W + 4, y + H + 4, 0x70000000);
        // Field: the lighter lacquer at the top easing into the darker one below.
        g.m_280024_(x, y, x + W, y + H, LACQUER_LT, LACQUER);
        // Faint gilt stripes every 8px below the header.
        for (int px = x + 8; px < x + W - 4; px += 8) {
            // A low-alpha gilt line, 1px wide every 8px, from just under the header line to 3px
            // above the bottom.
            g.m_280509_(px, y + 28, px + 1, y + H - 3, 0x0EE3BC55);
        }

        // Gilt frame + corner studs.
        VintageUi.frame(g, x, y, x + W, y + H, GILT);
        VintageUi.frame(g, x + 2, y + 2, x + W - 2, y + H - 2, GILT_D);
        VintageUi.corners(g, x, y, x + W, y + H, GILT);
        VintageUi.filigree(g, x, y, x + W, y + H, GILT);

        header(g, x, y);

        if (!f_97732_.unlocked()) renderLocked(g, x, y, mx, my);
        else renderRunning(g, x, y, mx, my);
    }

    /** Title with a passing shine, the owner line, and the live wallet total. */
    private void header(GuiGraphics g, int x, int y) {
        int cx = x + W / 2, base = y + 27;

        // A quiet sunburst behind the title: rays fanning up out of the header line.
        g.m_280509_(x + 3, y + 3, x + W - 3, y + 27, 0x40000000);
        final int RAY = 0x26E3BC55;    // faint translucent gilt
        for (int r = 0; r < 13; r++) {
            double a = Math.toRadians(195 + r * 12.5);     // fan spanning up from the rule
            int len = (r % 2 == 0) ? 24 : 16;
            for (int s = 6; s < len; s++) {
                int dx = (int) Math.round(Math.cos(a) * s * 2.6);   // wide: a fan, not a spike
                int dy = (int) Math.round(Math.sin(a) * s);
                int px = cx + dx, py = base + dy;
                if (px > x + 4 && px < x + W - 4 && py > y + 3) {
                    g.m_280509_(px, py, px + 1, py + 1, RAY);
                }
            }
        }
        // Header rule.
        VintageUi.headerRule(g, x + 3, y + 27, x + W - 3, GILT);
        // Title — gilt, bold, with a shine crossing it.
        String title = "GILDED ANNUITY";
        int tw = f_96547_.m_92895_("§l" + title);
        g.m_280056_(f_96547_, "§l" + title, cx - tw / 2, y + 7, GILT, false);
        // The shine crosses the title during the first 35% of each 4.2s cycle and is hidden for
        // the rest.
        float t = wave(4200);
        if (t < 0.35f) {
            int gx = cx - tw / 2 + (int) (tw * (t / 0.35f));
            g.m_280509_(gx, y + 6, gx + 2, y + 16, 0x60FFF4C8);
        }
        // Subtitle — the owner's name, ink, small.
        String who = f_96541_ != null && f_96541_.f_91074_ != null
                ? "ledger of " + f_96541_.f_91074_.m_7755_().getString() : "ledger";
        // The owner line is fitted to 120px so a long name can't reach the cage glyph or the
        // wallet plate.
        who = VintageUi.fit(f_96547_, who, 120);
        g.m_280056_(f_96547_, who, cx - f_96547_.m_92895_(who) / 2, y + 17, INK, false);

        // The cage glyph, left; the wallet, in a brass plate, right.
        glyph(g, CAGE, x + 12, y + 9, GILT);
        String purse = compact(purse()) + "c";
        int pw = f_96547_.m_92895_(purse) + 12, px = x + W - PAD - pw;
        g.m_280509_(px, y + 8, px + pw, y + 20, WELL);
        VintageUi.frame(g, px, y + 8, px + pw, y + 20, GILT_D);
        coin(g, px + 3, y + 11);
        g.m_280056_(f_96547_, purse, px + 10, y + 10, IVORY, false);
    }

    /* --------------------------------------------------------------------- Locked state */

    private void renderLocked(GuiGraphics g, int x, int y, int mx, int my) {
        Layout l = layout();
        // The door is centred 40px in from the padding, leaving the right side for the prospectus
        // text at +86.
        int cx = x + PAD + 40, cy = y + 82;
        // The sealed door: nested rings with bars around the rim.
        ring(g, cx, cy, 34, GILT_D, 2);
        ring(g, cx, cy, 31, GILT, 1);
        disc(g, cx, cy, 29, 0xFF120E08);
        ring(g, cx, cy, 20, GILT_D, 1);
        for (int i = 0; i < 12; i++) {      // bars: small studs around the rim
            double a = Math.toRadians(i * 30);
            int bx = cx + (int) Math.round(Math.cos(a) * 25), by = cy + (int) Math.round(Math.sin(a) * 25);
            g.m_280509_(bx - 1, by - 1, bx + 2, by + 2, GILT_D);
            g.m_280509_(bx, by - 1, bx + 1, by, GILT_LT);    // lit edge
        }
        // Three lines across the door, then a padlock.
        for (int i = 0; i < 3; i++) {
            double a = Math.toRadians(i * 60 + 15);
            line(g, cx - (int) Math.round(Math.cos(a) * 17), cy - (int) Math.round(Math.sin(a) * 17),
                    cx + (int) Math.round(Math.cos(a) * 17), cy + (int) Math.round(Math.sin(a) * 17), GILT);
        }
        // Padlock body with a dark keyhole slot.
        g.m_280509_(cx - 5, cy - 2, cx + 6, cy + 7, GILT);
        g.m_280509_(cx - 4, cy - 1, cx + 5, cy + 6, GILT_D);
        g.m_280509_(cx, cy + 1, cx + 1, cy + 4, WELL);
        VintageUi.frame(g, cx - 3, cy - 7, cx + 4, cy - 1, GILT);   // shackle over it

        // The prospectus, with dotted-leader rows.
        int tx = x + PAD + 86, tw = 126;
        g.m_280056_(f_96547_, "§lPROSPECTUS", tx, y + 40, GILT, false);
        g.m_280509_(tx, y + 50, tx + tw, y + 51, GILT_D);
        g.m_280056_(f_96547_, VintageUi.fit(f_96547_, "The door is wired shut.", tw), tx, y + 55, IVORY, false);
        g.m_280056_(f_96547_, VintageUi.fit(f_96547_, "Pay the deposit and it", tw), tx, y + 66, INK, false);
        g.m_280056_(f_96547_, VintageUi.fit(f_96547_, "keeps coin for you, even", tw), tx, y + 76, INK, false);
        g.m_280056_(f_96547_, VintageUi.fit(f_96547_, "while you're away.", tw), tx, y + 86, INK, false);

        int ry = y + 102;
        term(g, tx, ry, tw, "Pays",
                GildedAnnuityBlockEntity.YIELD_BASE + "c / "
                        + GildedAnnuityBlockEntity.CYCLE_SECONDS_BASE + "s");
        term(g, tx, ry + 12, tw, "Per hour", "~" + perHour(
                GildedAnnuityBlockEntity.YIELD_BASE, GildedAnnuityBlockEntity.YIELD_BASE,
                GildedAnnuityBlockEntity.CYCLE_SECONDS_BASE) + "c");
        term(g, tx, ry + 24, tw, "Holds up to", GildedAnnuityBlockEntity.CAP_BASE + "c");
        // Hours for the deposit to repay itself at the base rate.
        int hourly = perHour(GildedAnnuityBlockEntity.YIELD_BASE, GildedAnnuityBlockEntity.YIELD_BASE,
                GildedAnnuityBlockEntity.CYCLE_SECONDS_BASE);
        term(g, tx, ry + 36, tw, "Repays in",
                "~" + Math.max(1, Math.round((float) f_97732_.unlockCost() / Math.max(1, hourly))) + "h");

        // Unlock button.
        int cost = f_97732_.unlockCost();
        boolean can = purse() >= cost;
        int bx = x + PAD, by = y + l.unlockY(), bw = l.innerW();
        goldButton(g, bx, by, bw, l.unlockH(), "UNLOCK  -  " + cost + "c",
                hovered(mx, my, bx, by, bw, l.unlockH()), can, false);
        // The shortfall uses a fresh read of the wallet. It shows only while the unlock is
        // unaffordable, so it is always positive.
        if (!can) {
            String s = "Short by " + (cost - purse()) + "c";
            g.m_280056_(f_96547_, s, x + (W - f_96547_.m_92895_(s)) / 2, by - 12, SHORT, false);
        }
    }

    /** One ledger row: a label, dot leaders, and the value to the right. */
    private void term(GuiGraphics g, int tx, int ty, int tw, String label, String value) {
        g.m_280056_(f_96547_, label, tx, ty, INK, false);
        g.m_280056_(f_96547_, value, tx + tw - f_96547_.m_92895_(value), ty, IVORY, false);
        int dotsFrom = tx + f_96547_.m_92895_(label) + 3;
        int dotsTo = tx + tw - f_96547_.m_92895_(value) - 3;
        for (int dx = dotsFrom; dx < dotsTo; dx += 3) g.m_280509_(dx, ty + 7, dx + 1, ty + 8, GILT_DD);
    }

    /* --------------------------------------------------------------------- Running state */

    private void renderRunning(GuiGraphics g, int x, int y, int mx, int my) {
        Layout l = layout();
        // cap is at least 1, so the fill ratio never divides by zero. A cap of 0 still reads as
        // full once anything is stored.
        int stored = f_97732_.stored(), cap = Math.max(1, f_97732_.cap());
        boolean full = stored >= cap;

        // Left — the vault tube and timing dial.
        tube(g, x + l.tubeX(), y + l.vaultTop(), l.tubeW(), l.vaultBottom() - l.vaultTop(),
                (float) stored / cap, full);
        dial(g, x + l.dialX(), y + l.dialY(), l.dialR(), full);

        // Right — the key figures as ledger rows.
        int sx = x + l.statsX(), sw = (W - PAD) - l.statsX();
        g.m_280056_(f_96547_, "HELD", sx, y + 38, INK, false);
        String held = "" + stored;
        g.m_280056_(f_96547_, "§l" + held, sx, y + 48, full ? GILT_LT : IVORY, false);
        g.m_280056_(f_96547_, "/ " + cap + "c", sx + f_96547_.m_92895_("§l" + held) + 3, y + 48, INK, false);
        g.m_280509_(sx, y + 60, sx + sw, y + 61, GILT_DD);

        term(g, sx, y + 65, sw, "Pays", payRate());
        term(g, sx, y + 77, sw, "Per hour",
                perHour(f_97732_.yieldMin(), f_97732_.yieldMax(), f_97732_.cycleSeconds()) + "c");
        // While full, the remaining-time row gets an empty value so only its label and leaders
        // show, with a flashing FULL right-aligned over the gap.
        if (full) {
            // A full vault stops earning: flash the notice.
            boolean on = wave(900) < 0.5f;
            term(g, sx, y + 89, sw, "Full in", "");
            String f = "FULL";
            g.m_280056_(f_96547_, f, sx + sw - f_96547_.m_92895_(f), y + 89, on ? GILT_LT : SHORT, false);
            g.m_280056_(f_96547_, VintageUi.fit(f_96547_, "§8stopped: collect it", sw),
                    sx, y + 100, INK, false);
        } else {
            term(g, sx, y + 89, sw, "Full in", untilFull(stored, cap));
        }

        // Collect button, across the whole width.
        boolean any = stored > 0;
        goldButton(g, x + PAD, y + l.collectY(), l.innerW(), l.collectH(),
                any ? "COLLECT  -  " + stored + "c" : "NOTHING TO COLLECT",
                hovered(mx, my, x + PAD, y + l.collectY(), l.innerW(), l.collectH()), any, full);

        // Bond cards: each upgrade costs coin and one Kern Madam.
        int headY = y + l.bondsHeadY();
        VintageUi.divider(g, x + PAD, headY - 4, x + W - PAD);
        g.m_280056_(f_96547_, "§lBONDS", x + PAD, headY, GILT, false);
        int madams = kernMadams();
        String have = "have " + madams;
        int haveX = x + W - PAD - f_96547_.m_92895_(have);
        g.m_280056_(f_96547_, have, haveX, headY, madams > 0 ? IVORY : SHORT, false);
        String terms = "1 Kern Madam each - ";
        g.m_280056_(f_96547_, terms, haveX - f_96547_.m_92895_(terms), headY, INK, false);
        int coin = purse();
        // The wallet and Kern Madam counts are read once and shared by all three cards, so they
        // judge affordability on the same numbers.
        for (int t = 0; t < 3; t++) bond(g, x, y, l, t, coin, madams, mx, my);
    }

    private void bond(GuiGraphics g, int x, int y, Layout l, int t, int coin, int madams,
                      int mx, int my) {
        int bx = x + l.cardX(t), by = y + l.cardY(), bw = l.cardW(), bh = l.cardH();
        int lvl = f_97732_.level(t);
        boolean maxed = lvl >= GildedAnnuityBlockEntity.MAX_LEVEL;
        boolean hover = hovered(mx, my, bx, by, bw, bh);

        // Miniature card: lacquer, gold rules, corner studs.
        g.m_280509_(bx, by, bx + bw, by + bh, hover ? 0xFF1E170C : 0xFF140F08);
        VintageUi.frame(g, bx, by, bx + bw, by + bh, hover ? GILT : GILT_D);
        VintageUi.frame(g, bx + 2, by + 2, bx + bw - 2, by + bh - 2, GILT_DD);
        for (int[] c : new int[][]{{bx + 2, by + 2}, {bx + bw - 3, by + 2}, {bx + 2, by + bh - 3}, {bx + bw - 3, by + bh - 3}}) {
            g.m_280509_(c[0], c[1], c[0] + 1, c[1] + 1, maxed ? GILT_LT : GILT);
        }

        // Glyph + label.
        glyph(g, GLYPH[t], bx + 5, by + 5, maxed ? GILT_LT : GILT);
        g.m_280056_(f_96547_, TRACK[t], bx + 15, by + 5, IVORY, false);

        // Level pips, right-aligned in the card.
        pips(g, bx + bw - 5 - GildedAnnuityBlockEntity.MAX_LEVEL * 5, by + 7, lvl);

        // The value now, and at the next level.
        String now = valueAt(t, lvl);
        if (maxed) {
            g.m_280056_(f_96547_, VintageUi.fit(f_96547_, now, bw - 10), bx + 5, by + 18, GILT_LT, false);
            g.m_280056_(f_96547_, "§8at the top", bx + 5, by + 28, INK, false);
        } else {
            g.m_280056_(f_96547_, VintageUi.fit(f_96547_, now, bw - 10), bx + 5, by + 18, INK, false);
            // A maxed track has no next level. The "at the top" branch covers it, so valueAt is
            // asked for lvl+1 only below the maximum.
            g.m_280056_(f_96547_, VintageUi.fit(f_96547_, "→ " + valueAt(t, lvl + 1), bw - 10),
                    bx + 5, by + 28, GAIN, false);
        }

        // The price is coin + one Kern Madam; the gate is whichever runs dry first.
        int price = f_97732_.upgradePrice(t);
        boolean can = !maxed && coin >= price && madams > 0;
        int buyX = bx + 4, buyY = y + l.buyY(), buyW = bw - 8;
        goldButton(g, buyX, buyY, buyW, l.buyH(), maxed ? "MAX" : compact(price) + "c",
                hovered(mx, my, buyX, buyY, buyW, l.buyH()), can, false);
    }

    /** What a track does at a given level, in money and time. */
    private String valueAt(int t, int lvl) {
        int l = Math.max(0, Math.min(GildedAnnuityBlockEntity.MAX_LEVEL, lvl));
        return switch (t) {
            case 0 -> yieldAt(l) + "c each";
            case 1 -> "per " + GildedAnnuityBlockEntity.CYCLE_SECONDS[l] + "s";
            default -> GildedAnnuityBlockEntity.CAP[l] + "c";
        };
    }

    /** The payout at a level: the table value scaled by the ratio of the synced minimum payout
      * to the table value at the current level. */
    private int yieldAt(int level) {
        int cur = f_97732_.yieldLevel();
        int[] table = GildedAnnuityBlockEntity.YIELD;
        if (level == cur) return f_97732_.yieldMin();
        double ratio = table[cur] == 0 ? 1.0 : (double) f_97732_.yieldMin() / table[cur];
        return Math.max(f_97732_.yieldMin() > 0 ? 1 : 0, (int) Math.round(table[level] * ratio));
    }

    /* --------------------------------------------------------------------- Widgets */

    /**
     * The coffers: a brass-capped glass tube that fills with gold coins from the bottom as the
     * vault fills, with glass highlights and quarter marks. At capacity a bright line sweeps
     * up the tube.
     */
    private void tube(GuiGraphics g, int tx, int ty, int tw, int th, float fill, boolean full) {
        // Brass caps top and bottom.
        g.m_280509_(tx - 2, ty, tx + tw + 2, ty + 4, GILT_D);
        g.m_280509_(tx - 2, ty, tx + tw + 2, ty + 1, GILT);
        g.m_280509_(tx - 2, ty + th - 4, tx + tw + 2, ty + th, GILT_D);
        g.m_280509_(tx - 2, ty + th - 1, tx + tw + 2, ty + th, GILT);

        int top = ty + 4, bottom = ty + th - 4;          // the glass, inside the caps
        g.m_280509_(tx, top, tx + tw, bottom, 0xFF0A0806);    // empty glass: nearly black

        // Coins from the bottom up, each 3px tall.
        int room = bottom - top - 1;
        int coins = (int) Math.ceil(Math.max(0f, Math.min(1f, fill)) * (room / 3));
        for (int c = 0; c < coins; c++) {
            int cy = bottom - 3 - c * 3;
            // The coins cycle through −2..2 by index, so the stack looks scattered but doesn't
            // flicker between frames.
            int wob = ((c * 7) + 3) % 5 - 2;             // small deterministic scatter per coin
            int x0 = tx + 3 + wob / 2, x1 = tx + tw - 3 + wob / 2;
            int color = (c % 4 == 0) ? GILT_LT : GILT;   // occasional bright coin catches the light
            g.m_280509_(x0, cy, x1, cy + 2, color);
            g.m_280509_(x0, cy + 2, x1, cy + 3, GILT_D);
        }

        // Glass gleam: a highlight down the left wall, a fainter one on the right, and a soft inner streak.
        g.m_280509_(tx, top, tx + 1, bottom, 0x60FFFFFF);
        g.m_280509_(tx + tw - 1, top, tx + tw, bottom, 0x30FFFFFF);
        g.m_280509_(tx + 3, top + 2, tx + 5, bottom - 2, 0x18FFFFFF);

        // Quarter marks.
        for (int q = 1; q < 4; q++) {
            int gy = bottom - ((bottom - top) * q) / 4;
            g.m_280509_(tx + tw - 4, gy, tx + tw - 1, gy + 1, 0x70E3BC55);
        }

        // Full: a bright line sweeping up the tube.
        if (full) {
            int gy = bottom - (int) ((bottom - top) * wave(1400));
            g.m_280509_(tx + 1, gy, tx + tw - 1, gy + 1, 0x90FFF4C8);
        }

        VintageUi.frame(g, tx - 1, top - 1, tx + tw + 1, bottom + 1, GILT_D);
    }

    /** Timing dial: a clock face whose tick ring lights up as payout approaches. */
    private void dial(GuiGraphics g, int cx, int cy, int r, boolean full) {
        disc(g, cx, cy, r + 1, 0xFF0A0806);
        ring(g, cx, cy, r + 2, GILT_D, 1);
        ring(g, cx, cy, r - 9, GILT_DD, 1);               // inner ring
        // Ticks along the cycle ring, and a gilded hand.
        float p = full ? 1f : f_97732_.progressPermille() / 1000f;
        int ticks = 36, lit = (int) (p * ticks);
        for (int i = 0; i < ticks; i++) {
            double a = Math.toRadians(-90 + i * 10);
            int px = cx + (int) Math.round(Math.cos(a) * (r - 3));
            int py = cy + (int) Math.round(Math.sin(a) * (r - 3));
            int c = i < lit ? (full ? GILT_LT : GILT) : (i % 9 == 0 ? GILT_D : GILT_DD);
            int s = (i % 9 == 0) ? 2 : 1;
            g.m_280509_(px - s / 2, py - s / 2, px - s / 2 + s + 1, py - s / 2 + s + 1, c);
        }
        double a = Math.toRadians(-90 + p * 360);
        line(g, cx, cy, cx + (int) Math.round(Math.cos(a) * (r - 7)), cy + (int) Math.round(Math.sin(a) * (r - 7)),
                GILT_LT);
        g.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, GILT);        // hub
        // Readout in the middle.
        String mid = full ? "FULL" : remaining();
        g.m_280056_(f_96547_, mid, cx - f_96547_.m_92895_(mid) / 2 + 1, cy + 5, full ? SHORT : IVORY, false);
        g.m_280056_(f_96547_, "§8next", cx - f_96547_.m_92895_("next") / 2 + 1, cy - 13, INK, false);
    }

    private String payRate() {
        String amount = f_97732_.yieldMin() == f_97732_.yieldMax()
                ? f_97732_.yieldMin() + "c" : f_97732_.yieldMin() + "-" + f_97732_.yieldMax() + "c";
        return amount + " / " + f_97732_.cycleSeconds() + "s";
    }

    /** Coin an hour at a payout range and tempo: average payout over the cycle length. */
    private static int perHour(int min, int max, int cycleSeconds) {
        return (int) Math.round((min + max) / 2.0 * 3600.0 / Math.max(1, cycleSeconds));
    }

    /**
     * progressPermille runs 0..1000 through the current cycle. Example: 750 with a 40s cycle
     * leaves 250 × 40 / 1000 = 10s. The answer is at least 1s until progress reaches 1000, when it
     * reads "due".
     */
    private String remaining() {
        int left = 1000 - f_97732_.progressPermille();
        if (left <= 0) return "due";
        int secs = Math.max(1, left * f_97732_.cycleSeconds() / 1000);
        return secs + "s";
    }

    /** A gilt button: dimmed when disabled, pulsing when urgent and not hovered. */
    private void goldButton(GuiGraphics g, int bx, int by, int bw, int bh, String label,
                            boolean hov, boolean enabled, boolean urgent) {
        if (!enabled) {
            g.m_280509_(bx, by, bx + bw, by + bh, WELL);
            VintageUi.frame(g, bx, by, bx + bw, by + bh, GILT_DD);
            g.m_280137_(f_96547_, label, bx + bw / 2, by + (bh - 8) / 2, 0xFF5F5540);
            return;
        }
        int top = hov ? GILT_LT : GILT, bottom = hov ? GILT : GILT_D;
        // Urgent pulses only while not hovered, so hover always shows the steady bright top. The
        // sine maps the 1.2s sawtooth to a smooth 0..1.
        if (urgent && !hov) {   // pulse the button's top color
            float p = (float) (0.5 + 0.5 * Math.sin(wave(1200) * Math.PI * 2));
            top = lerp(GILT, GILT_LT, p);
        }
        g.m_280024_(bx, by, bx + bw, by + bh, top, bottom);
        g.m_280509_(bx + 1, by + 1, bx + bw - 1, by + 2, 0x70FFFFFF);   // bevel highlight
        VintageUi.frame(g, bx, by, bx + bw, by + bh, GILT_DD);
        // The label is drawn twice: a faint copy 1px lower, then the dark text, for an embossed
        // look. (bh − 8) / 2 centres the 8px-tall font.
        g.m_280056_(f_96547_, label, bx + (bw - f_96547_.m_92895_(label)) / 2, by + (bh - 8) / 2 + 1,
                0x50FFF4C8, false);
        g.m_280056_(f_96547_, label, bx + (bw - f_96547_.m_92895_(label)) / 2, by + (bh - 8) / 2,
                0xFF1A1206, false);
    }

    /**
     * Blends each RGB channel linearly. Alpha is dropped and forced opaque, so only opaque colours
     * belong here.
     */
    private static int lerp(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int green = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int blue = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return 0xFF000000 | (r << 16) | (green << 8) | blue;
    }

    /** Brass pips for an upgrade track's level. */
    private void pips(GuiGraphics g, int x, int y, int level) {
        for (int i = 0; i < GildedAnnuityBlockEntity.MAX_LEVEL; i++) {
            int px = x + i * 5;
            if (i < level) {
                g.m_280509_(px, y, px + 3, y + 3, GILT);
                g.m_280509_(px, y, px + 1, y + 1, GILT_LT);
            } else {
                VintageUi.frame(g, px, y, px + 3, y + 3, GILT_D);
            }
        }
    }

    /** A small palette-coded glyph: '#' = the given color, '+' = bright, '-' = dark. */
    private void glyph(GuiGraphics g, String[] art, int x, int y, int c) {
        for (int r = 0; r < art.length; r++) {
            for (int k = 0; k < art[r].length(); k++) {
                int col = switch (art[r].charAt(k)) {
                    case '#' -> c;
                    case '+' -> GILT_LT;
                    case '-' -> GILT_DD;
                    // Any other character, such as '.', yields 0 and draws no pixel. That makes 0
                    // unusable as a glyph colour.
                    default -> 0;
                };
                if (col != 0) g.m_280509_(x + k, y + r, x + k + 1, y + r + 1, col);
            }
        }
    }

    private void coin(GuiGraphics g, int x, int y) {
        g.m_280509_(x + 1, y, x + 4, y + 5, GILT);            // rounded 5x5 coin
        g.m_280509_(x, y + 1, x + 5, y + 4, GILT);
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, GILT_LT);
        g.m_280509_(x + 2, y + 2, x + 3, y + 3, GILT_D);
    }

    /** A circle outline, plotted as points around the circumference. */
    private static void ring(GuiGraphics g, int cx, int cy, int r, int c, int thick) {
        int steps = Math.max(24, r * 7);
        for (int i = 0; i < steps; i++) {
            double a = Math.PI * 2 * i / steps;
            int px = cx + (int) Math.round(Math.cos(a) * r);
            int py = cy + (int) Math.round(Math.sin(a) * r);
            g.m_280509_(px, py, px + thick, py + thick, c);
        }
    }

    /**
     * One row per dy, half-width by Pythagoras. r=29 at dy=20 gives round(√441)=21.
     */
    private static void disc(GuiGraphics g, int cx, int cy, int r, int c) {
        for (int dy = -r; dy <= r; dy++) {
            int half = (int) Math.round(Math.sqrt(r * r - dy * dy));
            g.m_280509_(cx - half, cy + dy, cx + half + 1, cy + dy + 1, c);
        }
    }

    /** Integer line by interpolation, used for the dial hand and the door's bars. */
    private static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= n; i++) {
            int px = x0 + (n == 0 ? 0 : (x1 - x0) * i / n);
            int py = y0 + (n == 0 ? 0 : (y1 - y0) * i / n);
            g.m_280509_(px, py, px + 1, py + 1, c);
        }
    }

    /** Time until the vault fills at the average payout range, as compact h/m/s. */
    private String untilFull(int stored, int cap) {
        double avg = (f_97732_.yieldMin() + f_97732_.yieldMax()) / 2.0;
        if (avg <= 0) return "never";
        long cycles = (long) Math.ceil((cap - stored) / avg);
        long secs = cycles * f_97732_.cycleSeconds() - (long) f_97732_.progressPermille() * f_97732_.cycleSeconds() / 1000L;
        return duration(Math.max(1, secs));
    }

    /**
     * Parts below the largest unit are truncated, so 3725s reads "1h 2m" and 119s reads "1m".
     */
    private static String duration(long secs) {
        if (secs >= 3600) return (secs / 3600) + "h " + ((secs % 3600) / 60) + "m";
        if (secs >= 60) return (secs / 60) + "m";
        return secs + "s";
    }

    /**
     * Whole thousands and millions, truncated: 250000 reads "250k" and 12345678 reads "12M".
     * Values under 100000 print in full.
     */
    private static String compact(int n) {
        if (n < 100_000) return String.valueOf(n);
        if (n < 10_000_000) return (n / 1000) + "k";
        return (n / 1_000_000) + "M";
    }

    /**
     * Half-open on the right and bottom edges, matching how the fills are drawn, so neighbouring
     * rectangles don't share a pixel.
     */
    private boolean hovered(int mx, int my, int bx, int by, int bw, int bh) {
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }

    /* --------------------------------------------------------------------- The shower */

    /** Spawns the outgoing coins from the top of the vault's tube, with a capped count. */
    private void pour(int amount) {
        Layout l = layout();
        int n = Math.min(48, 10 + amount / 60);
        float ox = f_97735_ + l.tubeX() + l.tubeW() / 2f;   // spout: the tube's top
        float oy = f_97736_ + l.vaultTop();
        for (int i = 0; i < n; i++) {
            // The horizontal speed runs from -27 to +63 px/s, biased rightwards away from the
            // panel's left edge. Coins start at 60–170 px/s upwards.
            float vx = (float) ((Math.random() - 0.3) * 90);
            float vy = (float) (-60 - Math.random() * 110);    // up first, like a fountain
            shower.add(new float[]{ox, oy, vx, vy, (float) (-Math.random() * 0.25), (float) (Math.random() * 6)});
        }
    }

    /** Steps and draws the shower of gilded coins falling under gravity. */
    private void drawShower(GuiGraphics g) {
        long now = System.nanoTime();
        float dt = lastFrame < 0 ? 0 : Math.min(0.05f, (now - lastFrame) / 1_000_000_000f);
        // The frame time is stamped even when there are no coins, so a fresh shower starts from a
        // short dt and not one spanning the idle gap.
        lastFrame = now;
        if (shower.isEmpty()) return;
        // The coins are pushed to z 300 so they draw over the panel and its items. The pose is
        // popped at the end, so nothing after is shifted.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 300);      // above the panel
        // The loop walks backwards so that remove(i) doesn't skip the next coin.
        for (int i = shower.size() - 1; i >= 0; i--) {
            float[] c = shower.get(i);
            c[4] += dt;
            // Coins spawn with a negative age of up to 0.25s. They stay hidden and still until it
            // reaches 0, which staggers the burst.
            if (c[4] < 0) continue;                         // still waiting its turn
            c[3] += 260 * dt;                               // gravity (px/s^2)
            c[0] += c[2] * dt;
            c[1] += c[3] * dt;
            // Drop coins that are too old or have fallen off the bottom of the screen.
            if (c[4] > 1.6f || c[1] > f_96544_ + 8) {
                shower.remove(i);
                continue;
            }
            // A coin a few pixels wide; its width changes as it tumbles (spin).
            int w = 1 + (int) Math.round(Math.abs(Math.sin(c[4] * 9f + c[5])) * 2);
            int px = (int) c[0], py = (int) c[1];
            g.m_280509_(px - w, py - 2, px + w + 1, py + 3, GILT);
            g.m_280509_(px - w, py - 2, px, py - 1, GILT_LT);
            g.m_280509_(px - w, py + 2, px + w + 1, py + 3, GILT_D);
        }
        g.m_280168_().m_85849_();
    }

    /* --------------------------------------------------------------------- Tooltips */

    /** Hover tooltips for the vault tube, the dial and the upgrade cards. */
    private void hoverTips(GuiGraphics g, int mx, int my) {
        // No tooltips show while the annuity is locked, because the running layout isn't on
        // screen.
        if (!f_97732_.unlocked()) return;
        Layout l = layout();
        int x = f_97735_, y = f_97736_;
        List<FormattedCharSequence> tip = new ArrayList<>();
        // Checks run in order, and the first match wins. The tube's area is widened 2px each side
        // to cover its brass caps. The dial uses its bounding square.
        if (hovered(mx, my, x + l.tubeX() - 2, y + l.vaultTop(), l.tubeW() + 4, l.vaultBottom() - l.vaultTop())) {
            tip.add(text("The vault", ChatFormatting.GOLD));
            tip.add(text(f_97732_.stored() + " of " + f_97732_.cap() + "c", ChatFormatting.WHITE));
            tip.add(text("It stops earning when it is full.", ChatFormatting.GRAY));
        } else if (hovered(mx, my, x + l.dialX() - l.dialR(), y + l.dialY() - l.dialR(),
                l.dialR() * 2, l.dialR() * 2)) {
            tip.add(text("Next payout", ChatFormatting.GOLD));
            tip.add(text(payRate() + ", " + remaining() + " to go",
                    ChatFormatting.GRAY));
        } else {
            for (int t = 0; t < 3; t++) {
                int bx = x + l.cardX(t), by = y + l.cardY();
                // A card's tooltip area ends above its buy button, so hovering the price doesn't
                // cover the button with a tip.
                if (!hovered(mx, my, bx, by, l.cardW(), l.cardH() - l.buyH() - 4)) continue;
                int lvl = f_97732_.level(t);
                tip.add(text(TRACK[t] + "  " + lvl + " / " + GildedAnnuityBlockEntity.MAX_LEVEL,
                        ChatFormatting.GOLD));
                tip.add(text(TRACK_NOTE[t], ChatFormatting.GRAY));
                if (lvl < GildedAnnuityBlockEntity.MAX_LEVEL) {
                    tip.add(text(valueAt(t, lvl) + "  \u2192  " + valueAt(t, lvl + 1),
                            ChatFormatting.GREEN));
                    int gain = gainPerHour(t, lvl);
                    int price = f_97732_.upgradePrice(t);
                    if (gain > 0) {
                        // The payback rounds the price over the hourly gain and is never below 1h.
                        // Example: 500c at +120c/h reads "~4h".
                        tip.add(text("+" + gain + "c an hour, repays in ~"
                                + Math.max(1, Math.round((float) price / gain)) + "h",
                                ChatFormatting.GRAY));
                    } else {
                        tip.add(text("Earns no faster; lets it run longer unattended.",
                                ChatFormatting.GRAY));
                    }
                    tip.add(text(price + "c and 1 Kern Madam",
                            ChatFormatting.YELLOW));
                }
                // At most one card's tooltip is built.
                break;
            }
        }
        if (!tip.isEmpty()) g.m_280245_(this.f_96547_, tip, mx, my);
    }

    /** Coin an hour one more level on track t adds at the current minimum payout. */
    private int gainPerHour(int t, int lvl) {
        int cyc = f_97732_.cycleSeconds(), y = f_97732_.yieldMin();
        return switch (t) {
            case 0 -> perHour(yieldAt(lvl + 1), yieldAt(lvl + 1), cyc)
                    - perHour(y, y, cyc);
            case 1 -> perHour(y, y, GildedAnnuityBlockEntity.CYCLE_SECONDS[lvl + 1])
                    - perHour(y, y, cyc);
            default -> 0;   // the vault buys capacity, not rate
        };
    }

    private static FormattedCharSequence text(String s, ChatFormatting f) {
        return Component.m_237113_(s).m_130940_(f).m_7532_();
    }

    /**
     * Left clicks on one of this screen's buttons are sent as a button id along with the menu's
     * container id. The click is consumed, so the parent never sees it. Every other click falls
     * through to the usual container handling.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0 && f_96541_ != null && this.f_96541_.f_91072_ != null) {
            int id = buttonAt((int) mx, (int) my);
            if (id >= 0) {
                // Play feedback now; the server settles the click.
                feel(id);
                this.f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    /** Plays the right sound client-side for a click the server is about to settle. */
    private void feel(int id) {
        if (id == 1) {                          // Collect
            if (f_97732_.stored() > 0) { Sfx.reward(); pour(f_97732_.stored()); }
            else Sfx.deny();
        } else if (id == 0) {                   // Unlock
            if (purse() >= f_97732_.unlockCost()) Sfx.reward();
            else Sfx.deny();
        } else {                                // track 0..2
            // Ids 2..4 map back to tracks 0..2, matching buttonAt.
            int t = id - 2;
            boolean can = f_97732_.level(t) < GildedAnnuityBlockEntity.MAX_LEVEL
                    && purse() >= f_97732_.upgradePrice(t) && kernMadams() > 0;
            if (can) Sfx.reward();
            else Sfx.deny();
        }
    }

    /** Maps a click to a button id (0 unlock, 1 collect, 2..4 purchase t), or -1.
      * Mirrors the layout in render so the hit box is the button that was drawn. */
    private int buttonAt(int mx, int my) {
        int x = f_97735_, y = f_97736_;
        Layout l = layout();
        if (!f_97732_.unlocked()) {
            return hovered(mx, my, x + PAD, y + l.unlockY(), l.innerW(), l.unlockH()) ? 0 : -1;
        }
        if (hovered(mx, my, x + PAD, y + l.collectY(), l.innerW(), l.collectH())) return 1;
        for (int t = 0; t < 3; t++) {
            if (hovered(mx, my, x + l.cardX(t) + 4, y + l.buyY(), l.cardW() - 8, l.buyH())) {
                return 2 + t;
            }
        }
        return -1;
    }
}
