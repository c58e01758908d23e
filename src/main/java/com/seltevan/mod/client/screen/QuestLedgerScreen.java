/*
 * Draws the quest ledger from the rows and Storm Fragment balance held in QuestClientData, showing
 * at most five rows at a time in a scrollable list with a tooltip for the row under the mouse.
 * Each render pass recomputes `hovered`. The click handler reads that value and rebuilds the Claim
 * button rectangle from the same geometry drawRow uses, then sends a QuestClaimPacket for that row
 * id. `scroll` is shared by rendering, the wheel handler and clampScroll. Its range depends on the
 * current row count, so it must be re-clamped whenever the rows change.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.data.QuestClientData;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.NpcOrnament;
import com.seltevan.mod.client.ui.NpcPanel;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.QuestClaimPacket;
import com.seltevan.mod.network.QuestSyncPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Vertin's Ledger (client view): the quest list + claim buttons. */
public class QuestLedgerScreen extends Screen {

    private static final NpcPanel PANEL = NpcPanel.of("vertin");
    private static final NpcOrnament ORN = NpcOrnament.of("vertin");
    /** Icon slot size. */
    private static final int SLOT_SIZE = 20;
    /** Claim-button height. */
    private static final int BUTTON_H = 14;

    /**
     * The window is 244 by 216 pixels, so the inner row width used by drawRow is 244 - 2*8 = 228.
     */
    private static final int W = 244, H = 216;
    private static final int HEADER_H = 40;
    private static final int FRAG_Y = 28; // fragment-icon line inside header
    /**
     * The row pitch is 30, but rows are drawn and hit-tested only 28 high, leaving a 2 pixel gap
     * between rows.
     */
    private static final int ROW_H = 30;
    private static final int PAD = 8;
    private static final int ICON = 16;
    private static final int VISIBLE = 5;          // rows in the scroll viewport
    private static final int BTN_W = 40, BTN_H = BUTTON_H;

    private static final int LIT_INK = 0xFFEADFC8;
    private static final int LIT_INK_MUTE = 0xFFA8C8CE;

    /**
     * `left` and `top` are the window's top-left corner on screen; `scroll` is the index of the
     * first visible row.
     */
    private int left, top, scroll;
    /**
     * Set only during rendering and read by the click handler; -1 means no row is under the mouse.
     */
    private int hovered = -1;

    public QuestLedgerScreen() {
        super(Component.m_237115_("quest.seltevan.ledger.title"));
    }

    @Override protected void m_7856_() {
        // Centres the window in the screen area and re-clamps the scroll, since the row count may
        // have changed.
        left = (this.f_96543_ - W) / 2; top = (this.f_96544_ - H) / 2;
        clampScroll();
    }

    @Override public boolean m_7043_() { return false; }

    /** Re-clamp the scroll after the rows changed. */
    public void refresh() { clampScroll(); }

    private void clampScroll() {
        // Example: with 8 rows, scroll is limited to 0..3, so the last row can never scroll above
        // the bottom slot.
        int max = Math.max(0, QuestClientData.rows().size() - VISIBLE);
        scroll = Mth.m_14045_(scroll, 0, max);
    }

    private int listTop() { return top + HEADER_H + 4; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);

        List<QuestSyncPacket.Row> rows = QuestClientData.rows();
        int done = 0;
        // Only rows in state 3 count toward the "done / total" figure in the header.
        for (QuestSyncPacket.Row r : rows) if (r.state() == 3) done++; // 3 = done

        // The shared Vertin NPC window frame, its corners, and its header (title + count).
        PANEL.window(g, left, top, W, H);
        ORN.corners(g, left, top, W, H);
        PANEL.header(g, this.f_96547_, left, top, W, "Vertin's Ledger", done + " / " + rows.size());

        // Fragment balance sub-line (fragment icon + count) under the header.
        g.m_280480_(new ItemStack(ModItems.STORM_FRAGMENT.get()), left + PAD, top + FRAG_Y - 4);
        g.m_280056_(this.f_96547_, QuestClientData.fragments() + " Storm Fragments", left + PAD + SLOT_SIZE, top + FRAG_Y, 0xFFDEBA6C, false);

        int lt = listTop();
        // 5 rows at 30 pixels each give a 150 pixel viewport, starting 44 pixels below the window
        // top.
        int listH = VISIBLE * ROW_H; // 150 → 5 rows

        // With no rows, this returns early, so no list, scrollbar or tooltip is drawn.
        if (rows.isEmpty()) {
            g.m_280137_(this.f_96547_, Component.m_237115_("quest.seltevan.ledger.empty").getString(), left + W / 2, lt + listH / 2 - 4, 0xFF9C8E71);
            return;
        }

        hovered = -1;
        g.m_280588_(left + 4, lt, left + W - 4, lt + listH);
        for (int i = 0; i < rows.size(); i++) {
            // Example: with scroll 2, row 2 sits at lt and row 7 at lt+150.
            int ry = lt + (i - scroll) * ROW_H;
            // Skips rows that lie wholly outside the viewport. Row 7 in that example starts at
            // lt+150 and is dropped. A partly visible row is still drawn.
            if (ry + ROW_H <= lt || ry >= lt + listH) continue;
            // Hover spans the row's inner width and its 28 pixel body, not the 2 pixel gap below
            // it.
            boolean over = mx >= left + PAD && mx < left + W - PAD && my >= ry && my < ry + ROW_H - 2;
            if (over) hovered = i;
            drawRow(g, rows.get(i), left + PAD, ry, W - PAD * 2, over, mx, my);
        }
        g.m_280262_();
        g.m_280618_();

        // The scrollbar appears only when there are more rows than fit in the viewport.
        if (rows.size() > VISIBLE) drawScrollbar(g, lt, listH, rows.size());

        // Tooltip for the hovered row — context matters: available quests show their hint + reward,
        // completed ones just confirm; locked ones reveal nothing.
        if (hovered >= 0 && hovered < rows.size()) {
            QuestSyncPacket.Row row = rows.get(hovered);
            // Locked rows get no tooltip. Done rows show only their title. Any other state also
            // adds the hint and the reward.
            if (row.state() != 0) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.m_237115_(row.titleKey()));
                if (row.state() != 3) {
                    lines.add(Component.m_237115_(row.hintKey()).m_130940_(ChatFormatting.GRAY));
                    lines.add(Component.m_237113_("+" + row.reward() + " Storm Fragments").m_130940_(ChatFormatting.GOLD));
                }
                g.m_280666_(this.f_96547_, lines, mx, my);
            }
        }
        super.m_88315_(g, mx, my, pt);
    }

    /** One quest row: a framed icon slot, the title, hint, and — when claimable —
     *  a {@code Claim} button. DONE rows are faded with a check badge. */
    private void drawRow(GuiGraphics g, QuestSyncPacket.Row row, int x, int y, int w, boolean over, int mx, int my) {
        // States: 0 = locked, 2 = claimable, 3 = done.
        int state = row.state();
        // Any state other than 0, 2 or 3 falls through to the plain available look: normal title,
        // muted hint and a "+reward" label.
        boolean locked = state == 0;
        boolean claimable = state == 2;
        boolean done = state == 3;

        // Row background: highlighted when claimable, hover glow when not locked.
        PANEL.row(g, x, y, w, ROW_H - 2, claimable, over && !locked);

        // Icon slot — locked rows show the locked slot; others the quest icon.
        int slotY = y + 4;
        if (locked) {
            ORN.slotLocked(g, x + 2, slotY);
        } else {
            PANEL.slot(g, x + 2, slotY, SLOT_SIZE);
            var item = ForgeRegistries.ITEMS.getValue(row.icon());
            // The icon is drawn only if the registry lookup gives a non-null item other than
            // Items.f_41852_. Otherwise the slot stays empty.
            if (item != null && item != Items.f_41852_)
                g.m_280480_(new ItemStack(item), x + 4, y + 6);
        }

        // Text block, right of the icon. LOCKED rows reveal nothing beyond the placeholder title.
        int tx = x + ICON + PAD + 4;
        // Title colours are muted for locked rows, 55% dimmed ink for done rows, and full ink for
        // the rest.
        int titleColour = locked ? 0xFF9C8E71
                : done ? VintageUi.dim(LIT_INK, 0.55f)
                : LIT_INK;
        String title = locked ? Component.m_237115_("quest.seltevan.ledger.locked").getString()
                : Component.m_237115_(row.titleKey()).getString();
        // Example: a claimable row leaves 228-16-8-4-50 = 150 pixels for text. Other rows leave
        // 228-28-44 = 156, keeping clear of the reward label or tick badge.
        int titleRoom = w - ICON - PAD - 4 - (claimable ? BTN_W + 10 : 44);
        g.m_280056_(this.f_96547_, trim(title, titleRoom), tx, y + 5, titleColour, false);
        // Locked and done rows show only a title line; the hint line at y+16 is skipped.
        if (!locked && !done) {
            String hint = Component.m_237115_(row.hintKey()).getString();
            int room = w - ICON - PAD - 4 - (claimable ? BTN_W + 10 : 44);
            g.m_280056_(this.f_96547_, trim(hint, room), tx, y + 16, claimable ? LIT_INK_MUTE : 0xFF9C8E71, false);
        }

        if (claimable) {
            // The button sits 4 pixels in from the row's right edge: x+184 for the 228 pixel row.
            // The click handler must keep this formula.
            int bx = x + w - BTN_W - PAD / 2;
            int by = y + 7;
            boolean bHover = mx >= bx && mx < bx + BTN_W && my >= by && my < by + BTN_H;
            String claim = Component.m_237115_("quest.seltevan.ledger.claim").getString();
            if (bHover) ORN.buttonPressed(g, bx, by, BTN_W, BTN_H);
            else ORN.buttonPrimary(g, bx, by, BTN_W, BTN_H);
            g.m_280056_(this.f_96547_, claim, bx + (BTN_W - this.f_96547_.m_92895_(claim)) / 2, by + 3,
                    bHover ? LIT_INK : LIT_INK, false);
        } else if (done) {
            // The tick badge is centred vertically in the 28 pixel row body and inset 6 pixels
            // from its right edge.
            ORN.badgeTick(g, x + w - 6 - ORN.badgeSize(), y + (ROW_H - 2 - ORN.badgeSize()) / 2);
        } else if (!locked) {
            String pay = "+" + row.reward();
            // The reward text is right-aligned 6 pixels from the row's right edge by subtracting
            // its measured width.
            g.m_280056_(this.f_96547_, pay, x + w - 6 - this.f_96547_.m_92895_(pay), y + 11, 0xFFDEBA6C, false);
        }
    }

    /**
     * Drops one character at a time until the text plus "..." fits the room. At least one
     * character is always kept, so very narrow room can still overflow.
     */
    private String trim(String s, int room) {
        if (this.f_96547_.m_92895_(s) <= room) return s;
        while (s.length() > 1 && this.f_96547_.m_92895_(s + "...") > room) s = s.substring(0, s.length() - 1);
        return s + "...";
    }

    private void drawScrollbar(GuiGraphics g, int lt, int listH, int count) {
        // Example: with 8 rows, the thumb is max(12, 150*5/8) = 93, and scroll 1 of 3 places it at
        // (150-93)*1/3 = 19.
        int thumb = Math.max(12, listH * VISIBLE / count);
        int max = count - VISIBLE;
        int ty = max == 0 ? 0 : (listH - thumb) * scroll / max;
        PANEL.scrollbar(g, left + W - PANEL.barWidth() - 3, lt, listH, ty, thumb);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int max = Math.max(0, QuestClientData.rows().size() - VISIBLE);
        // Each wheel event moves exactly one row whatever its magnitude. Positive delta lowers
        // `scroll`, moving toward the top. The event is always consumed.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, max);
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The click relies on `hovered` from the last render, so clicks count only on rows that
        // were under the mouse when last drawn.
        if (button == 0 && hovered >= 0 && hovered < QuestClientData.rows().size()) {
            QuestSyncPacket.Row row = QuestClientData.rows().get(hovered);
            if (row.state() == 2) {
                int lt = listTop();
                int ry = lt + (hovered - scroll) * ROW_H;
                // Since drawRow receives x = left+8 and w = 228, this equals its bx. Both must
                // change together or clicks will miss the visible button.
                int bx = left + PAD + W - PAD * 2 - BTN_W - PAD / 2;
                int by = ry + 7;
                if (mx >= bx && mx < bx + BTN_W && my >= by && my < by + BTN_H) {
                    ModNetwork.sendToServer(new QuestClaimPacket(row.id()));
                    // The sound plays as soon as the packet is sent; the row's state changes only
                    // when new sync data arrives.
                    Sfx.reward();
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }
}
