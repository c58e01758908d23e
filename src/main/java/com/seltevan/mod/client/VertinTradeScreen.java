package com.seltevan.mod.client;

import com.mojang.math.Axis;
import com.seltevan.mod.VertinTradeMenu;
import com.seltevan.mod.item.ModItems;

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
 * Vertin's trade screen: one row per offer, priced in Storm Fragments, with a stamp
 * on each exchange and a pocket watch in the footer that follows the world's day time.
 */
public class VertinTradeScreen extends AbstractContainerScreen<VertinTradeMenu> {

    private static final NpcPanel PANEL = NpcPanel.of("vertin");
    private static final NpcOrnament ORN = NpcOrnament.of("vertin");
    private static final int SLOT_SIZE = 20;     // reward slot, in px
    private static final int BUTTON_H = 14;

    // Vertin's palette.
    private static final int VC_ACCENT = VintageUi.ACC_VERTIN;
    private static final int VC_TEXT = VintageUi.TXT;
    private static final int VC_MUTE = VintageUi.MUTE;
    private static final int VC_GOLD = VintageUi.GOLD;

    private static final int W = 240;            // panel width
    // Header inks.
    private static final int HDR_INK = VC_TEXT;
    private static final int HDR_INK_MUTE = -5715762;

    private static final int HEADER_H = 44;
    private static final int ROW_H = 32;
    private static final int FOOTER_H = 28;      // room for the fragment count
    private static final int BONDS_Y = 27; // the bonds button, on the header line
    private static final int PLATE_PAD = 2;      // gap above the plate within a row
    private static final int PLATE_TRIM = 6;     // plate cut shorter than the row
    private static final int PLATE_H = ROW_H - PLATE_TRIM;
    /**
     * With ROW_H 32 and PLATE_TRIM 6 the plate is 26 px tall, so the 20 px slot sits 3 px down
     * from the plate's top.
     */
    private static final int SLOT_Y = (PLATE_H - SLOT_SIZE) / 2; // slot centred on the plate
    private static final int LABEL_Y = PLATE_PAD + 2;     // name rides the upper plate line
    private static final int SUB_Y   = LABEL_Y + 10;      // then the cost, beneath it
    /**
     * An item renders 16 px square, so a 2 px inset centres it in the 20 px slot.
     */
    private static final int ITEM_Y = SLOT_Y + 2; // item origin, inside the slot
    // Horizontal positions within the panel.
    private static final int PLATE_X = 8;        // plate stands off the pane edge
    private static final int SLOT_X = 12;        // reward slot
    private static final int TEXT_X = 38;        // name + cost start past the slot
    private static final int BTN_W = 46;
    private static final int BTN_X = 182;        // OPEN / TRADE at the right of each row
    private static final int LABEL_W = 140;
    // Row 0 opens the ledger rather than trading.
    private static final int LEDGER_ROW = 0;
    // Fragment cost per row.
    private static final int[] COSTS = {0, 10, 25, 6, 15, 20};
    private static final String[] LABELS = {
            "Vertin's Ledger",
            "Critical Point",
            "Equilibrium Umbrella",
            "Arcanist Shard",
            "Hofmann Knot",
            "Aura of Arcanum"
    };
    /**
     * Indexed in step with COSTS and LABELS; the ledger row's stack is only drawn, never given a
     * tooltip.
     */
    private final ItemStack[] REWARDS = {
            new ItemStack(Items.f_42614_),
            new ItemStack(ModItems.CRITICAL_POINT.get()),
            new ItemStack(ModItems.EQUILIBRIUM_UMBRELLA.get()),
            new ItemStack(ModItems.ARCANIST_SHARD.get()),
            new ItemStack(ModItems.HOFMANN_KNOT.get()),
            new ItemStack(ModItems.AURA_OF_ARCANUM.get())
    };
    /**
     * The id each row sends to the server menu; it has to match the order the menu handles, not
     * only the row index.
     */
    private static final int[] BUTTON_IDS = {0, 1, 2, 3, 4, 5};
    /**
     * Every per-row array (LABELS, REWARDS, BUTTON_IDS) must be at least this long; a shorter one
     * throws while the rows are built or drawn.
     */
    private static final int N = VertinTradeScreen.COSTS.length;
    /**
     * Panel height grows with the offers: 44 + 6 * 32 + 28 = 264 px.
     */
    private static final int H = HEADER_H + N * ROW_H + FOOTER_H;

    private Button[] tradeButtons;
    private int tick;

    /**
     * -1 means no stamp; it is cleared once the stamp's 35 ticks are over.
     */
    private int stampRow = -1;           // row that just traded, for the stamp
    /**
     * Starting far in the past keeps the stamp and spin animations idle until a first trade.
     */
    private float stampStart = -1000f;
    private float spinStart = -1000f;    // start of the watch hands' spin

    public VertinTradeScreen(VertinTradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        Sfx.openNpc("vertin");

        // The array is read every tick, so it must be filled before the first tick runs.
        tradeButtons = new Button[COSTS.length];
        for (int i = 0; i < COSTS.length; i++) {
            final int id = BUTTON_IDS[i];
            final int row = i;
            // Positions are absolute and fixed at init; a resize re-runs init, which places them
            // again.
            final int rowY = f_97736_ + HEADER_H + i * ROW_H;
            tradeButtons[i] = this.m_142416_(new MysticButton(
                    f_97735_ + BTN_X, rowY + PLATE_PAD + PLATE_TRIM, BTN_W, BUTTON_H,
                    Component.m_237113_(i == LEDGER_ROW ? "OPEN" : "TRADE"),
                    btn -> {
                        pressButton(id);
                        // The ledger button only opens, so it gets neither the stamp nor the watch
                        // spin.
                        if (row != LEDGER_ROW) {
                            stampRow = row;
                            // Both times are taken in ticks, the same clock that the render code
                            // adds partialTick to.
                            stampStart = tick;
                            spinStart = tick; // starts the watch spin
                        }
                    }
            ));
        }
        // Opens the bonds screen.
        this.m_142416_(new MysticButton(f_97735_ + BTN_X - 10, f_97736_ + BONDS_Y, 56, BUTTON_H, Component.m_237113_("✦ BONDS"),
                btn -> f_96541_.m_91152_(new PassiveSelectScreen())));
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        tick++;

        int fragments = this.f_97732_.getFragmentCount();
        // A button is enabled only while the fragment count covers its cost; the ledger's cost of
        // 0 keeps it always enabled.
        for (int i = 0; i < COSTS.length; i++) {
            tradeButtons[i].f_93623_ = fragments >= COSTS[i];
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Item tooltip when hovering a reward slot; the ledger row has none.
        for (int i = 0; i < COSTS.length; i++) {
            if (i == LEDGER_ROW) continue;
            // Hit box has the same geometry as the slot drawn in the background, so tooltip and
            // slot line up.
            int rx = f_97735_ + SLOT_X, ry = f_97736_ + HEADER_H + i * ROW_H + PLATE_PAD + SLOT_Y;
            if (mouseX >= rx && mouseX < rx + SLOT_SIZE && mouseY >= ry && mouseY < ry + SLOT_SIZE) {
                g.m_280153_(f_96547_, REWARDS[i], mouseX, mouseY);
            }
        }

        this.m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        // Whole ticks plus partialTick give smooth animation between ticks.
        float t = tick + partialTick;

        // Panel window and corner ornaments.
        PANEL.window(g, x, y, W, H);
        ORN.corners(g, x, y, W, H);

        // Header: face, name, subtitle and affinity.
        PANEL.header(g, f_96547_, x, y, W, "", null);
        int hX = x + 7, hY = y + 6, hS = 16;
        drawFace(g, ArcanistInfoScreen.VERTIN_TEX, hX, hY, hS);
        // The x offset is built from hY; with hY 6 and hS 16 the text starts 28 px in, 4 px right
        // of the face's frame.
        int tx = x + hY + hS + 6;
        g.m_280056_(f_96547_, "§lVERTIN", tx, y + 9, HDR_INK, false);
        g.m_280056_(f_96547_, "· Bureau of Hours", tx + f_96547_.m_92895_("VERTIN") + 5, y + 9, HDR_INK_MUTE, false);
        String bond = "♥ " + AffinityClientData.vertin;
        g.m_280056_(f_96547_, bond, x + W - 10 - f_96547_.m_92895_(bond), y + 9, HDR_INK, false);

        // Each row: a plate with the reward, its label and its cost.
        int fragments = this.f_97732_.getFragmentCount();
        for (int i = 0; i < N; i++) {
            int rowY = y + HEADER_H + i * ROW_H + PLATE_PAD;
            // Rows are 26 px tall on screen, leaving a 6 px gap before the next row starts.
            int rowBottom = rowY + ROW_H - PLATE_TRIM;
            boolean canAfford = fragments >= COSTS[i];
            // The hover test covers the whole plate, button included.
            boolean hovered = mouseX >= x + PLATE_X && mouseX < x + W - PLATE_X
                    && mouseY >= rowY && mouseY < rowBottom;

            PANEL.row(g, x + PLATE_X, rowY, W - 2 * PLATE_X, rowBottom - rowY, i == LEDGER_ROW, hovered);

            // Reeded edge down the plate's left side; brass when affordable.
            for (int rd = rowY + 3; rd < rowBottom - 3; rd += 4) {
                g.m_280509_(x + PLATE_X + 2, rd, x + PLATE_X + 4, rd + 2, canAfford ? VC_GOLD : VintageUi.GOLD_D);
            }

            // Small ring with a dark pin, left of the button.
            ring(g, x + BTN_X - 10, rowY + PLATE_H / 2, 0x3, VintageUi.GOLD_D);
            g.m_280509_(x + BTN_X - 12, rowY + PLATE_H / 2 - 2, x + BTN_X - 8, rowY + PLATE_H / 2 + 2, 0xFF1A1208);

            // Reward slot (tooltip on hover).
            PANEL.slot(g, x + SLOT_X, rowY + SLOT_Y, SLOT_SIZE);
            g.m_280480_(REWARDS[i], x + SLOT_X + 2, rowY + ITEM_Y);

            // The name above the cost.
            ReUi.textClamped(g, f_96547_, LABELS[i], x + TEXT_X, rowY + LABEL_Y, LABEL_W,
                    canAfford ? VC_TEXT : VC_MUTE);
            if (i == LEDGER_ROW) {
                g.m_280056_(f_96547_, "What she'll pay you for", x + TEXT_X, rowY + SUB_Y, VC_MUTE, false);
            } else {
                // Fragment cost, marked with ⧗.
                g.m_280056_(f_96547_, "⧗ " + COSTS[i], x + TEXT_X, rowY + SUB_Y,
                        canAfford ? VC_GOLD : VintageUi.GOLD_D, false);
            }

            // The exchange stamp - rotated, shrinks in from 2.2x, holds, then fades.
            if (i == stampRow) {
                float st = t - stampStart;
                // The stamp timeline is 5 ticks of shrink, holds until tick 25, then fades over 10
                // ticks.
                if (st >= 0 && st <= 35) {
                    float punch = Math.min(1f, st / 5f);
                    float alpha = st > 25 ? 1f - (st - 25) / 10f : 1f;
                    // Scale runs from 2.2 at the start of the stamp down to 1.0 at tick 5.
                    float scale = 2.2f - 1.2f * punch;
                    g.m_280168_().m_85836_();
                    // A z of 300 puts the stamp above the item icons drawn in the rows.
                    g.m_280168_().m_252880_(x + W / 2f, rowY + PLATE_H / 2f, 300);
                    g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-12f));
                    g.m_280168_().m_85841_(scale, scale, 1f);
                    // Alpha never drops below 16, so the stamp stays faintly visible until it is
                    // cleared.
                    int a = Math.max(16, (int) (alpha * 224));
                    String txt = "EXCHANGED";
                    int tw = f_96547_.m_92895_(txt);
                    VintageUi.frame(g, -tw / 2 - 3, -7, tw / 2 + 3, 6, VintageUi.withAlpha(VC_GOLD, a));
                    g.m_280137_(f_96547_, txt, 0, -4, VintageUi.withAlpha(VC_GOLD, a));
                    g.m_280168_().m_85849_();
                } else if (st > 35) {
                    // The stamp is cleared from inside render once its time is up, so it only ends
                    // while the screen is being drawn.
                    stampRow = -1;
                }
            }
        }

        // Footer: divider, pocket watch and fragment count.
        int fy = y + HEADER_H + N * ROW_H + 4;
        VintageUi.divider(g, x + 12, fy, x + W - 12);

        // Pocket watch at the footer's right.
        drawPocketWatch(g, x + W - 24, fy + 13, t);

        // The player's Storm Fragments.
        g.m_280480_(new ItemStack(ModItems.STORM_FRAGMENT.get()), x + 46, fy + 6);

        String count = fragments + " ✦";
        g.m_280056_(f_96547_, count, x + 66, fy + 10,
                fragments > 0 ? VC_GOLD : VC_MUTE, false);
        g.m_280056_(f_96547_, "Storm Fragments", x + 66, fy + 20, VC_MUTE, false);
    }

    /* A pocket watch whose hands follow the world's day time; after a trade the hands
       spin briefly on top of it. */
    private void drawPocketWatch(GuiGraphics g, int cx, int cy, float t) {
        ring(g, cx, cy, 9, VC_GOLD);
        ring(g, cx, cy, 8, VintageUi.GOLD_D);

        // Crown stem at 12.
        g.m_280509_(cx - 1, cy - 11, cx + 1, cy - 9, VC_GOLD);

        // Twelve small hour ticks; every third in brass.
        for (int i = 0; i < 12; i++) {
            float a = (float) (Math.PI * 2 * i / 12);
            int px = cx + Math.round(Mth.m_14031_(a) * 6);
            int py = cy - Math.round(Mth.m_14089_(a) * 6);
            g.m_280509_(px, py, px + 1, py + 1, (i % 3 == 0) ? VC_GOLD : VintageUi.GOLD_D);
        }

        // The hands follow day time (tick 0 reads six o'clock), plus the spin offset.
        long dayTime = f_96541_ != null && f_96541_.f_91073_ != null
                ? f_96541_.f_91073_.m_46468_() % 24000 : 0;
        float spin = spinDegrees(t);
        // The minute hand makes a full turn every 1000 ticks, which is one in-game hour.
        float minA = (float) Math.toRadians((dayTime % 1000) / 1000f * 360f + spin);
        // The +6 sets tick 0 to six o'clock, and the hour hand gets a twelfth of the spin so the
        // two stay in ratio.
        float hrA = (float) Math.toRadians(((dayTime / 1000f + 6f) % 12f) / 12f * 360f + spin / 12f);
        hand(g, cx, cy, minA, 5, VC_GOLD);
        hand(g, cx, cy, hrA, 3, VC_TEXT);
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, VC_ACCENT);
    }

    /* Extra hand rotation after a trade: rises, then eases back to zero over 30 ticks. */
    private float spinDegrees(float t) {
        float st = t - spinStart;
        if (st < 0 || st > 30) return 0f;
        float ease = 1f - st / 30f;
        // Rotation peaks at 15 ticks: 15 * 40 * 0.5 = 300 degrees, then falls back to 0 at tick
        // 30.
        return st * 40f * ease;
    }

    private static void hand(GuiGraphics g, int cx, int cy, float ang, int len, int color) {
        for (int s = 1; s <= len; s++) {
            // The angle is measured clockwise from 12: sin gives x, and minus cos gives y, because
            // screen y grows downward.
            int px = cx + Math.round(Mth.m_14031_(ang) * s);
            int py = cy - Math.round(Mth.m_14089_(ang) * s);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    private static void ring(GuiGraphics g, int cx, int cy, int r, int color) {
        // A 20-point dotted circle; at larger radii the dots separate.
        for (int i = 0; i < 20; i++) {
            float a = (float) (Math.PI * 2 * i / 20);
            int px = cx + Math.round(Mth.m_14089_(a) * r);
            int py = cy + Math.round(Mth.m_14031_(a) * r);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    private void drawFace(GuiGraphics g, ResourceLocation tex, int fx, int fy, int s) {
        VintageUi.frame(g, fx - 1, fy - 1, fx + s + 1, fy + s + 1, VintageUi.GOLD_D);
        // The 8x8 face region of a 64x64 skin is drawn first, then the hat layer at u=40 over it.
        g.m_280411_(tex, fx, fy, s, s, 8f, 8f, 8, 8, 64, 64);
        g.m_280411_(tex, fx, fy, s, s, 40f, 8f, 8, 8, 64, 64);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Labels are drawn with the background
    }

    private void pressButton(int buttonId) {
        if (f_96541_ != null && f_96541_.f_91072_ != null) {
            Sfx.click();
            // Sent only while a game mode is present; otherwise the press does nothing beyond the
            // stamp.
            f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    private static class MysticButton extends Button {
        MysticButton(int x, int y, int w, int h, Component msg, OnPress press) {
            super(x, y, w, h, msg, press, f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // The hover sheen is shown only when the button is enabled.
            PANEL.button(g, Minecraft.m_91087_().f_91062_, this.m_252754_(), this.m_252907_(),
                    this.f_93618_, this.f_93619_, this.m_6035_().getString(),
                    this.m_274382_() && this.m_142518_(), this.m_142518_());
        }
    }
}
