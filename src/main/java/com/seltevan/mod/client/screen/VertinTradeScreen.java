package com.seltevan.mod.client.screen;

import com.mojang.math.Axis;
import com.seltevan.mod.client.data.AffinityClientData;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.NpcOrnament;
import com.seltevan.mod.client.ui.NpcPanel;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.ScreenFit;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.VertinTradeMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Vertin's trade screen: two pages of rewards bought with storm fragments, a
 * ledger row on the first page, a stamp on each trade and a pocket watch in
 * the footer.
 */
public class VertinTradeScreen extends AbstractContainerScreen<VertinTradeMenu> {

    private static final NpcPanel PANEL = NpcPanel.of("vertin");
    private static final NpcOrnament ORN = NpcOrnament.of("vertin");
    private static final int SLOT_SIZE = 20;
    private static final int BUTTON_H = 14;

    // composition anchors
    private static final int W = 240;
    private float fit = 1f;
    private static final int VC_ACCENT = 0xFF94D7E0;
    private static final int VC_TEXT = 0xFFEADFC8;
    private static final int VC_MUTE = 0xFF9C8E71;
    private static final int VC_GOLD = 0xFFC9A227;
    private static final int HDR_INK = 0xFFEADFC8;
    private static final int HDR_INK_MUTE = 0xFFA8C8CE;
    private static final int HEADER_H = 44;
    private static final int ROW_H = 32;
    private static final int FOOTER_H = 28; // pocket watch + coins (fragments)
    private static final int BONDS_Y = 27; // PANEL.button top in the header band
    // one composition: plate x8.., slot x12, text x38, trade button x182..
    private static final int PLATE_PAD = 2; // plate inset from the row band
    private static final int PLATE_TRIM = 6; // lower inset of the plate
    /**
     * Trade buttons sit at plate top + 6 and are 14 tall, so they end 6 pixels above the 26-pixel
     * plate's bottom.
     */
    private static final int PLATE_H = ROW_H - PLATE_TRIM; // 26
    private static final int SLOT_Y = 3;
    private static final int LABEL_Y = 4;
    private static final int SUB_Y = 14;
    private static final int ITEM_Y = 5;
    private static final int PLATE_X = 8;
    private static final int SLOT_X = 12;
    private static final int TEXT_X = 38;
    private static final int BTN_W = 46;
    private static final int BTN_X = 182;
    private static final int HOLE_X = 169;
    private static final int LABEL_W = 128;

    private static final int LEDGER_ROW = 0;

    // Pages: [0] Storm tier — the ledger followed by five rewards. [1] Depth
    // tier — the murals, then the Rising Raindrop.
    private static final int PAGE_STORM = 0;
    private static final int PAGE_DEPTH = 1;
    // Per-page costs, used to enable the trade buttons.
    private static final int[] STORM_COSTS = {0, 10, 25, 6, 15, 20};
    private static final int[] DEPTH_COSTS = {20, 4, 2};
    private static final int[][] COSTS = {STORM_COSTS, DEPTH_COSTS};
    // index 0 of the storm page is the ledger entry, not a reward — it shows a
    // subtitle instead of a cost.
    private static final String[][] LABELS = {
            {"Vertin's Ledger", "Critical Point", "Equilibrium Umbrella",
                    "Arcanist Shard", "Hofmann Knot", "Aura of Arcanum"},
            {"Myth Mural", "Mural Fragment x3", "Rising Raindrop"}
    };
    private final ItemStack[][] REWARDS = {
            {
                    new ItemStack(Items.f_42614_), // ledger icon
                    new ItemStack(ModItems.CRITICAL_POINT.get()),
                    new ItemStack(ModItems.EQUILIBRIUM_UMBRELLA.get()),
                    new ItemStack(ModItems.ARCANIST_SHARD.get()),
                    new ItemStack(ModItems.HOFMANN_KNOT.get()),
                    new ItemStack(ModItems.AURA_OF_ARCANUM.get()),
            },
            {
                    new ItemStack(ModItems.MYTH_MURAL.get()),
                    new ItemStack(ModItems.MURAL_FRAGMENT.get(), 3),
                    new ItemStack(ModItems.RISING_RAINDROP.get()),
            }
    };
    // button ids sent to the server-side menu, per page and row
    private static final int[][] BUTTON_IDS = {{0, 1, 2, 3, 4, 5}, {6, 7, 8}};

    private int rows() { return COSTS[page].length; }
    private boolean isLedger(int row) { return page == PAGE_STORM && row == LEDGER_ROW; }
    private int page = PAGE_STORM;

    private static final int N = STORM_COSTS.length;
    /**
     * Height is sized from the storm page (6 rows): 44 + 6×32 + 28 = 264. The three-row depth page
     * keeps the same window and footer position.
     */
    private static final int H = HEADER_H + N * ROW_H + FOOTER_H;
    private Button[] tradeButtons;
    /**
     * Kept across rebuilds of the same screen, so switching pages or resizing does not replay the
     * open sound.
     */
    private boolean opened; // plays the open sound only once

    // footer layout
    private static final int FOOTER_TEXT_X = 46; // icon (20) + gap
    private static final int FOOTER_ICON_Y = 6;
    private static final int FOOTER_TEXT_Y = 10;

    private static final int FOOTER_WATCH_X = 216;

    // stamp and watch-spin animation state
    private int tick;
    private int stampRow = -1;
    /**
     * Starting far in the past makes the stamp and spin windows (0–35 and 0–30 ticks) already over
     * when the screen opens.
     */
    private float stampStart = -1000f;
    private float spinStart = -1000f;

    public VertinTradeScreen(VertinTradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    /** Normalize clicks into the scaled frame so widgets hit-test as drawn. */
    @Override public boolean m_6375_(double mx, double my, int button) { return super.m_6375_(ScreenFit.x(mx, f_96543_, fit), ScreenFit.y(my, f_96544_, fit), button); }
    @Override public boolean m_6348_(double mx, double my, int button) { return super.m_6348_(ScreenFit.x(mx, f_96543_, fit), ScreenFit.y(my, f_96544_, fit), button); }
    @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return super.m_7979_(ScreenFit.x(mx, f_96543_, fit), ScreenFit.y(my, f_96544_, fit), button, dx / fit, dy / fit); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recomputed on every rebuild so a window resize rescales the whole 240×264 composition;
        // mouse input is mapped back through the same factor.
        fit = ScreenFit.scaleFor(f_96543_, f_96544_, W, H); // scale the window to fit the screen
        if (!opened) { Sfx.openNpc("vertin"); opened = true; }
        // The array is rebuilt for each page, and the tick loop walks its length, so it never
        // indexes past a shorter page's rows.
        tradeButtons = new Button[rows()];
        for (int i = 0; i < rows(); i++) {
            final int id = BUTTON_IDS[page][i]; // page-scoped button id
            final int row = i;
            int rowY = this.f_97736_ + HEADER_H + i * ROW_H;
            tradeButtons[i] = this.m_142416_(new MysticButton(this.f_97735_ + BTN_X,
                    rowY + PLATE_PAD + PLATE_TRIM, BTN_W, BUTTON_H,
                    Component.m_237113_(isLedger(i) ? "OPEN" : "TRADE"), btn -> {
                pressButton(id);
                // The page is read at click time. It cannot change without a rebuild, so this
                // matches the page the button was made for.
                if (!isLedger(row)) { // the ledger row gets no stamp
                    stampRow = row;
                    // Stamp and spin share the same start tick, so the watch spins while the stamp
                    // shows.
                    stampStart = tick;
                    spinStart = tick;
                }
            }));
        }
        // header: BONDS opens the passive select screen, the left button switches pages
        this.m_142416_(new MysticButton(this.f_97735_ + BTN_X - 10, this.f_97736_ + BONDS_Y, 56, 14,
                Component.m_237113_("\u2726 BONDS"), btn ->
                this.f_96541_.m_91152_(new com.seltevan.mod.client.screen.PassiveSelectScreen())));
        this.m_142416_(new MysticButton(this.f_97735_ + PLATE_X, this.f_97736_ + BONDS_Y, 56, 14,
                Component.m_237113_(page == PAGE_STORM ? "DEPTH >" : "< STORM"), btn -> {
            Sfx.click();
            page = (page == PAGE_STORM) ? PAGE_DEPTH : PAGE_STORM;
            // The stamp row is a plain index, so it would otherwise land on whatever reward shares
            // that row on the other page.
            stampRow = -1; // don't carry a stamp across pages
            this.m_232761_(); // rebuild rows, buttons, costs and rewards in place
        }));
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        tick++;
        int fragments = this.f_97732_.getFragmentCount();
        // disable each trade until the COSTS[page] cost is affordable
        for (int i = 0; i < tradeButtons.length; i++) {
            // Re-evaluated every tick, so buttons unlock as soon as the fragment count reaches the
            // cost. Example: 10 fragments enables Critical Point (10) but not Equilibrium Umbrella
            // (25).
            tradeButtons[i].f_93623_ = fragments >= COSTS[page][i];
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        this.m_280273_(g);
        ScreenFit.push(g, f_96543_, f_96544_, fit);
        // Converted before everything below, so hover, tooltips and hit tests all use panel-frame
        // coordinates.
        mx = (int) ScreenFit.x(mx, f_96543_, fit);
        my = (int) ScreenFit.y(my, f_96544_, fit);
        super.m_88315_(g, mx, my, partial);
        // reward tooltips over each row's slot
        for (int i = 0; i < rows(); i++) {
            // The ledger row shows its subtitle instead and gets no reward tooltip.
            if (isLedger(i)) continue;
            int rx = this.f_97735_ + SLOT_X, ry = this.f_97736_ + HEADER_H + i * ROW_H + PLATE_PAD + SLOT_Y;
            if (mx >= rx && mx < rx + SLOT_SIZE && my >= ry && my < ry + SLOT_SIZE) {
                g.m_280153_(this.f_96547_, REWARDS[page][i], mx, my);
            }
        }
        this.m_280072_(g, mx, my);
        ScreenFit.pop(g);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        float t = tick + partial;

        PANEL.window(g, x, y, W, H);
        ORN.corners(g, x, y, W, H);

        // header
        PANEL.header(g, this.f_96547_, x, y, W, "", null);
        // face, name and affinity
        drawFace(g, ArcanistInfoScreen.VERTIN_TEX, x + 7, y + 6, 16);
        int nameX = x + 28;
        g.m_280056_(this.f_96547_, "§lVERTIN", nameX, y + 9, HDR_INK, false);
        g.m_280056_(this.f_96547_, "- Bureau of Hours",
                nameX + this.f_96547_.m_92895_("§lVERTIN") + 5, y + 9, HDR_INK_MUTE, false);
        String heart = "♥ " + AffinityClientData.vertin;
        g.m_280056_(this.f_96547_, heart, x + W - 10 - this.f_96547_.m_92895_(heart), y + 9, HDR_INK, false);

        // reward rows
        int fragments = this.f_97732_.getFragmentCount();
        for (int i = 0; i < rows(); i++) {
            int rowY = y + HEADER_H + i * ROW_H + PLATE_PAD; // plate top
            int rowBottom = rowY + PLATE_H;
            boolean canAfford = fragments >= COSTS[page][i];
            // The hover band spans the plate's full inner width, inset 8 on each side.
            boolean hovered = mx >= x + PLATE_X && mx < x + W - PLATE_X && my >= rowY && my < rowBottom;
            PANEL.row(g, x + PLATE_X, rowY, W - PLATE_X * 2, rowBottom - rowY, isLedger(i), hovered);
            // ready plates show gold along the bead line — locked ones stay ink
            for (int d = rowY + 3; d < rowBottom - 3; d += 4) {
                g.m_280509_(x + PLATE_X + 2, d, x + PLATE_X + 4, d + 2, canAfford ? VC_GOLD : 0xFF6E5518);
            }
            // hole ring on the plate left of the button (y = plate center)
            ring(g, x + BTN_X - 10, rowY + PLATE_H / 2, 3, 0xFF6E5518);
            g.m_280509_(x + BTN_X - 12, rowY + PLATE_H / 2 - 2, x + BTN_X - 8, rowY + PLATE_H / 2 + 2, 0xFF1A1208);
            // reward slot and item
            PANEL.slot(g, x + SLOT_X, rowY + SLOT_Y, SLOT_SIZE);
            g.m_280480_(REWARDS[page][i], x + SLOT_X + 2, rowY + ITEM_Y);
            g.m_280370_(this.f_96547_, REWARDS[page][i], x + SLOT_X + 2, rowY + ITEM_Y);
            // label and cost, clamped to the label width
            ReUi.textClamped(g, this.f_96547_, LABELS[page][i], x + TEXT_X, rowY + LABEL_Y, LABEL_W, canAfford ? VC_TEXT : VC_MUTE);
            if (isLedger(i)) {
                // the ledger row shows a subtitle instead of a cost
                ReUi.textClamped(g, this.f_96547_, "What she'll pay you for", x + TEXT_X, rowY + SUB_Y, LABEL_W, VC_MUTE);
            } else {
                g.m_280056_(this.f_96547_, "⧗ " + COSTS[page][i], x + TEXT_X, rowY + SUB_Y, canAfford ? VC_GOLD : 0xFF6E5518, false);
            }

            // STAMP — the imprint confirms the exchange, then fades out
            if (i == stampRow) {
                float st = t - stampStart;
                if (st >= 0 && st <= 35) {
                    // The stamp reaches full size at tick 5: scale goes from 2.2 down to 1.0. It
                    // fades between ticks 25 and 35.
                    float in = Math.min(1f, st / 5f);            // snap-scale in (overdraw)
                    float alpha = st > 25 ? 1f - (st - 25) / 10f : 1f;
                    float scale = 2.2f - 1.2f * in;
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(x + 120, rowY + 13, 300);
                    g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-12f));
                    g.m_280168_().m_85841_(scale, scale, 1f);
                    // The 16 floor keeps the last frames faintly visible rather than fully
                    // transparent; full opacity maps to 224.
                    int a = Math.max(16, (int) (alpha * 224));
                    String txt = "EXCHANGED";
                    int tw = this.f_96547_.m_92895_(txt);
                    VintageUi.frame(g, -tw/2-3, -7, tw/2+3, 6, VintageUi.withAlpha(VC_GOLD, a));
                    g.m_280137_(this.f_96547_, txt, 0, -4, VintageUi.withAlpha(VC_GOLD, a));
                    g.m_280168_().m_85849_();
                } else if (st > 35) {
                    // Clearing the stamp after its window lets a later trade on any row start
                    // fresh.
                    stampRow = -1;
                }
            }
        }

        // footer: divider, pocket watch and the fragment count
        int fy = y + HEADER_H + N * ROW_H + 4;
        com.seltevan.mod.client.ui.VintageUi.divider(g, x + PLATE_X + 4, fy, x + W - PLATE_X - 4);
        drawPocketWatch(g, x + FOOTER_WATCH_X, fy + 13, t);
        // fragment reserve: icon, count and label
        g.m_280480_(new ItemStack(ModItems.STORM_FRAGMENT.get()), x + FOOTER_TEXT_X - 20, fy + FOOTER_ICON_Y);
        String count = fragments + " ✦";
        g.m_280056_(this.f_96547_, count, x + FOOTER_TEXT_X, fy + FOOTER_TEXT_Y, fragments > 0 ? VC_GOLD : VC_MUTE, false);
        ReUi.textClamped(g, this.f_96547_, "Storm Fragments",
                x + FOOTER_TEXT_X + this.f_96547_.m_92895_(count) + 5, fy + FOOTER_TEXT_Y, FOOTER_WATCH_X - 12 - (FOOTER_TEXT_X + this.f_96547_.m_92895_(count) + 5), VC_MUTE);
    }

    // pocket watch showing the world's day time; it spins briefly after a trade
    private void drawPocketWatch(GuiGraphics g, int cx, int cy, float t) {
        ring(g, cx, cy, 9, VC_GOLD);
        ring(g, cx, cy, 8, 0xFF6E5518);
        // winding rod at 12
        g.m_280509_(cx - 1, cy - 11, cx + 1, cy - 9, VC_GOLD);
        // hour ticks
        for (int i = 0; i < 12; i++) {
            float a = (float) (Math.PI * 2 * i / 12);
            int px = cx + Math.round(Mth.m_14031_(a) * 6);
            int py = cy - Math.round(Mth.m_14089_(a) * 6);
            g.m_280509_(px, py, px + 1, py + 1, i % 3 == 0 ? VC_GOLD : 0xFF6E5518);
        }
        // Without a loaded world the watch shows time 0 instead of failing.
        long dayTime = f_96541_ != null && f_96541_.f_91073_ != null ? f_96541_.f_91073_.m_46468_() % 24000L : 0L;
        float spin = spinDegrees(t); // extra spin after a trade
        // The minute hand makes one turn per 1000 ticks of day time.
        float minA = (float) Math.toRadians((dayTime % 1000) / 1000f * 360f + spin);
        // The +6 offset makes day time 0 read 6 o'clock. Example: 6000 gives (6+6)%12 = 0, so the
        // hand points straight up.
        float hrA = (float) Math.toRadians(((dayTime / 1000f + 6f) % 12f) / 12f * 360f + spin / 12f);
        hand(g, cx, cy, minA, 5, VC_GOLD);
        hand(g, cx, cy, hrA, 3, HDR_INK);
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, VC_ACCENT);
    }

    private float spinDegrees(float t) {
        float st = t - spinStart;
        // Returning 0 exactly at st = 30 matches the eased curve's own end value, so the hands
        // stop without a jump.
        if (st < 0 || st > 30) return 0; // ~1.5s spin, then quiet again
        float ease = 1f - (st / 30f);
        // The extra angle peaks mid-spin: at st 15 it is 15×40×0.5 = 300°. The hour hand turns
        // 1/12 of this.
        return st * 40f * ease; // eased out
    }

    private static void hand(GuiGraphics g, int cx, int cy, float ang, int len, int color) {
        // Sine for x and negated cosine for y put angle 0 straight up and turn clockwise, like a
        // clock face.
        for (int s = 1; s <= len; s++) {
            int px = cx + Math.round(Mth.m_14031_(ang) * s);
            int py = cy - Math.round(Mth.m_14089_(ang) * s);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    private static void ring(GuiGraphics g, int cx, int cy, int r, int color) {
        // Twenty dots approximate the circle; rings of radius 8 and 9 stack into the watch bezel.
        for (int i = 0; i < 20; i++) {
            float a = (float) (Math.PI * 2 * i / 20);
            int px = cx + Math.round(Mth.m_14089_(a) * r);
            int py = cy + Math.round(Mth.m_14031_(a) * r);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    /** Framed skin portrait: 8×8 face plus the hat layer. */
    private void drawFace(GuiGraphics g, ResourceLocation tex, int fx, int fy, int s) {
        VintageUi.frame(g, fx - 1, fy - 1, fx + s + 1, fy + s + 1, 0xFF6E5518);
        // Samples the 8×8 face at (8,8) of a 64×64 skin, then the hat layer at (40,8) on top of
        // it.
        g.m_280411_(tex, fx, fy, s, s, 8.0f, 8.0f, 8, 8, 64, 64);
        g.m_280411_(tex, fx, fy, s, s, 40.0f, 8.0f, 8, 8, 64, 64);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Labels are drawn in m_7286_ — vanilla title/inventory labels disabled.
    }

    private void pressButton(int buttonId) {
        // Without a connection nothing is sent and no click is played.
        if (this.f_96541_ == null || this.f_96541_.f_91072_ == null) return;
        Sfx.click();
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
    }

    /** Button drawn in the NPC panel's button style. */
    private static class MysticButton extends Button {
        MysticButton(int x, int y, int w, int h, Component msg, OnPress press) {
            super(x, y, w, h, msg, press, f_252438_);
        }
        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            PANEL.button(g, Minecraft.m_91087_().f_91062_, m_252754_(), m_252907_(),
                    f_93618_, f_93619_, m_6035_().getString(), m_274382_() && m_142518_(), m_142518_());
        }
    }

}
