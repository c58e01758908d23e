package com.seltevan.mod.client.screen;

import com.mojang.math.Axis;
import com.seltevan.mod.board.BoardQuest;
import com.seltevan.mod.board.BoardQuestType;
import com.seltevan.mod.client.data.BoardLedgerClientData;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.menu.QuestBoardMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The quest board, drawn as a notice board: the year's jobs pinned to a cork
 * as paper notes, each with a Claim button, a year panel on the left and a
 * footer tallying the coin still on the board.
 *
 * <p>Controls: click a note's button to claim it, hover a note to see who has
 * claimed it, scroll to move the strip.
 */
public class QuestBoardScreen extends AbstractContainerScreen<QuestBoardMenu> {

    private static final int W = 304, H = 172, MARGIN = 8;

    private static final int STAGE_Y = 26, STAGE_BOTTOM = 140, FOOTER_Y = 148;

    /** the year panel, on the left */
    private static final int SIDE_X = MARGIN, SIDE_W = 84;

    /** the strip of notes, to the right of the year panel */
    private static final int STRIP_X = MARGIN + SIDE_W + 4, STRIP_W = 200;

    /** Size of one note and the gap between notes on the strip. */
    private static final int CARD_W = 64, CARD_GAP = 4;
    private static final int BTN_H = 14;

    // palette
    private static final int GOLD  = 0xFFE8C88A;
    private static final int WOOD    = 0xFF3A2616;    // the frame
    private static final int WOOD_D  = 0xFF22150B;    // dark edges
    private static final int WOOD_LT = 0xFF5A3C22;    // header and footer panels
    private static final int CORK    = 0xFF8A6A42;    // the cork
    private static final int PAPER   = 0xFFEDE3C8;    // a paper note
    private static final int PAPER_D = 0xFFD2C29C;
    private static final int INK     = 0xFF2A1E12;
    private static final int INK_MUTE = 0xFF7A6A52;
    private static final int MUTE    = 0xFFB8A488;
    private static final int DONE    = 0xFF3E9A4E;    // ready / claimed
    private static final int WAX     = 0xFFA8261E;    // the claim button

    /** pixels the strip is scrolled to the left */
    private float scroll, scrollTarget;

    public QuestBoardScreen(QuestBoardMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        f_97726_ = W;
        f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The panel is centred on the screen; this runs on every init, so a resize centres it
        // again.
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    private int cardX(int i) {
        // The scroll is rounded once here so drawing, the tooltip and the click test all agree on
        // where note i sits.
        return f_97735_ + STRIP_X + i * (CARD_W + CARD_GAP) - Math.round(scroll);
    }

    private int maxScroll() {
        int n = f_97732_.board().size();
        // The strip's content width is n notes of 68 less the trailing gap; with 4 notes that is
        // 268, so maxScroll is 68. With 3 notes it is 200, exactly the strip width, and nothing
        // scrolls. An empty board gives 0.
        return Math.max(0, n * (CARD_W + CARD_GAP) - CARD_GAP - STRIP_W);
    }

    /** Claim buttons sit in one row at the foot of the cork. */
    private int buttonY() {
        return f_97736_ + STAGE_BOTTOM - BTN_H - 4;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // the strip glides toward its target instead of snapping to it
        scroll += (scrollTarget - scroll) * Math.min(1f, partial * 0.45f);

        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);

        // hovering a claimed note lists who claimed it
        ledgerTooltip(g, mx, my);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // no labels: the board face draws its own title
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        List<BoardQuest> board = f_97732_.board();

        frame(g, x, y);
        header(g, x, y);
        yearPanel(g, x, y, board);
        cards(g, x, y, board, mx, my);
        footer(g, x, y, board);
    }

    // ── frame ─────────────────────────────────────────────────────────────

    private void frame(GuiGraphics g, int x, int y) {
        // outer shadow
        g.m_280509_(x - 3, y - 3, x + W + 3, y + H + 3, 0xA0000000);

        // the wooden border, with faint grain stripes
        g.m_280509_(x, y, x + W, y + H, WOOD);
        for (int k = 0; k < H; k += 3) {
            // (k * 37) % 7 only picks between dark and light stripes, giving a fixed grain that is
            // the same every frame.
            int n = (k * 37) % 7;
            g.m_280509_(x, y + k, x + W, y + k + 1, n < 3 ? 0x14000000 : 0x0CFFFFFF);
        }

        // the cork, speckled
        int cx0 = x + 5, cy0 = y + STAGE_Y - 2, cx1 = x + W - 5, cy1 = y + FOOTER_Y - 6;
        g.m_280509_(cx0, cy0, cx1, cy1, CORK);
        for (int py = cy0; py < cy1; py += 2)
            for (int px = cx0; px < cx1; px += 2) {
                // The speckle hash depends only on the pixel's screen position, so the pattern
                // holds still from one frame to the next.
                int h = (px * 73856093 ^ py * 19349663);
                if ((h & 7) == 0)      g.m_280509_(px, py, px + 1, py + 1, 0x30000000);
                else if ((h & 15) == 1) g.m_280509_(px, py, px + 1, py + 1, 0x24FFE0B0);
            }
        g.m_280509_(cx0, cy0, cx1, cy0 + 1, 0x60000000);
        g.m_280509_(cx0, cy0, cx0 + 1, cy1, 0x60000000);

        // the beveled rim
        VintageUi.frame(g, x, y, x + W, y + H, WOOD_D);

        // four corner clasps
        int[][] clasps = {{x, y}, {x + W - 7, y}, {x, y + H - 7}, {x + W - 7, y + H - 7}};
        for (int[] c : clasps) {
            g.m_280509_(c[0], c[1], c[0] + 7, c[1] + 7, 0xFF8A6A2A);
            g.m_280509_(c[0] + 1, c[1] + 1, c[0] + 6, c[1] + 6, 0xFFC9A04A);
            g.m_280509_(c[0] + 3, c[1] + 3, c[0] + 4, c[1] + 4, 0xFF5A4418);
        }
    }

    // ── header ────────────────────────────────────────────────────────────

    private void header(GuiGraphics g, int x, int y) {
        g.m_280509_(x + MARGIN, y + 3, x + W - MARGIN, y + STAGE_Y - 5, WOOD_LT);
        g.m_280509_(x + MARGIN, y + STAGE_Y - 6, x + W - MARGIN, y + STAGE_Y - 5, WOOD_D);
        // a bevel of light along the top edge
        g.m_280509_(x + MARGIN, y + 3, x + W - MARGIN, y + 4, 0x40FFFFFF);

        // The title is drawn twice, first one pixel down and to the right in a dark colour, which
        // gives it a drop shadow.
        g.m_280056_(f_96547_, net.minecraft.ChatFormatting.BOLD + "QUEST BOARD", x + MARGIN + 5, y + 9, 0xFF1A0E06, false);
        g.m_280056_(f_96547_, net.minecraft.ChatFormatting.BOLD + "QUEST BOARD", x + MARGIN + 4, y + 8, GOLD, false);

        // purse
        String coin = f_97732_.balance() + " Sharpodonty";
        int tw = f_96547_.m_92895_(coin) + 10;
        int tx = x + W - MARGIN - 4 - tw;
        g.m_280509_(tx, y + 6, tx + tw, y + 18, 0xFFC9A04A);
        g.m_280509_(tx + 1, y + 7, tx + tw - 1, y + 17, GOLD);
        g.m_280509_(tx + 3, y + 11, tx + 5, y + 13, 0xFF5A4418);
        g.m_280056_(f_96547_, coin, tx + 7, y + 8, 0xFF3A2410, false);
    }

    // ── the pin ───────────────────────────────────────────────────────────

    /** A pin with its shadow — what holds a note to the cork. */
    private static void pin(GuiGraphics g, int px, int py, int colour) {
        g.m_280509_(px - 1, py + 2, px + 3, py + 4, 0x50000000);  // shadow on the cork
        g.m_280509_(px - 2, py - 2, px + 2, py + 2, colour);
        g.m_280509_(px - 2, py - 2, px, py, 0x60FFFFFF);          // a glint
    }

    // ── year panel ────────────────────────────────────────────────────────

    /**
     * The year panel: the current year, the year's jobs, how many are ready
     * to be claimed and how many are already claimed.
     */
    private void yearPanel(GuiGraphics g, int x, int y, List<BoardQuest> board) {
        int px = x + SIDE_X, py = y + STAGE_Y, ph = STAGE_BOTTOM - STAGE_Y;

        // the note it is set on
        g.m_280509_(px + 2, py + 2, px + SIDE_W + 2, py + ph + 1, 0x50000000);
        g.m_280509_(px, py, px + SIDE_W, py + ph - 3, PAPER);
        // a ragged foot
        for (int k = 0; k < SIDE_W; k += 3)
            g.m_280509_(px + k, py + ph - 3, px + k + 2, py + ph - 1 - ((k / 3) & 1), PAPER);

        // the year, pinned to the top and drawn at double size
        g.m_280509_(px, py, px + SIDE_W, py + 11, 0xFFB03A2A);
        g.m_280137_(f_96547_, net.minecraft.ChatFormatting.BOLD + "YEAR", px + SIDE_W / 2, py + 2, 0xFFFFF0E0);
        pin(g, px + SIDE_W / 2, py + 1, 0xFFD8D0C0);

        String year = String.valueOf(f_97732_.year());
        // Pushing the pose before the translate and scale, and popping it after, keeps the double
        // size from leaking into later drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(px + SIDE_W / 2f, py + 16, 0);
        g.m_280168_().m_85841_(2f, 2f, 1f);
        // Under the 2x scale the half-width offset is measured in unscaled font units, which
        // centres the year on the panel.
        g.m_280056_(f_96547_, year, -f_96547_.m_92895_(year) / 2, 0, INK, false);
        g.m_280168_().m_85849_();

        g.m_280509_(px + 8, py + 21 + 19, px + SIDE_W - 8, py + 21 + 20, PAPER_D);

        // the year's state, counted off the board; "ready" turns green when
        // there is something to claim
        int done = 0, claimable = 0;
        for (int i = 0; i < board.size(); i++) {
            if (f_97732_.claimed(i)) done++;
            else if (f_97732_.claimable(i, board.get(i))) claimable++;
        }
        line(g, px + 8, py + 50, "posted", String.valueOf(board.size()), INK);
        line(g, px + 8, py + 50 + 12, "ready", String.valueOf(claimable), claimable > 0 ? DONE : INK_MUTE);
        line(g, px + 8, py + 50 + 24, "claimed", done + "/" + board.size(), INK_MUTE);

        // a note on when the board resets
        int ty = py + 50 + 42;
        for (String s : wrap("The board turns over when the year does.", SIDE_W - 16)) {
            g.m_280056_(f_96547_, net.minecraft.ChatFormatting.ITALIC + s, px + 8, ty, INK_MUTE, false);
            ty += 9;
        }
    }

    private void line(GuiGraphics g, int lx, int ly, String label, String value, int colour) {
        g.m_280056_(f_96547_, label, lx, ly, INK_MUTE, false);
        // The value is right-aligned against the panel's inner edge, 16 pixels in from its full
        // width.
        g.m_280056_(f_96547_, value, lx + SIDE_W - 16 - f_96547_.m_92895_(value), ly, colour, false);
    }

    // ── the strip of notes ────────────────────────────────────────────────

    private void cards(GuiGraphics g, int x, int y, List<BoardQuest> board, int mx, int my) {
        int sx = x + STRIP_X, sy = y + STAGE_Y, sh = STAGE_BOTTOM - STAGE_Y;

        // scissor to the stage: only the cork shows
        g.m_280588_(sx, sy, sx + STRIP_W, sy + sh);
        for (int i = 0; i < board.size(); i++) {
            int cx = cardX(i);
            // Notes wholly outside the strip are skipped; partly visible ones are drawn and cut
            // off by the scissor.
            if (cx + CARD_W < sx || cx > sx + STRIP_W) continue;
            card(g, board.get(i), cx, sy, sh, mx, my, i);
        }
        g.m_280618_();

        // a scroll rail when the notes overflow the strip
        if (maxScroll() > 0) {
            int track = STRIP_W;
            int barY = sy + sh + 2;
            g.m_280509_(sx, barY, sx + track, barY + 2, WOOD_D);
            // The thumb is track squared over track plus overflow, but never under 20; with 68
            // pixels of overflow that is 40000 / 268, or 149.
            int thumb = Math.max(20, track * track / (track + maxScroll()));
            // scroll / maxScroll() runs 0..1 here; the divide is safe because this block only runs
            // when maxScroll() is above 0.
            int tx = sx + Math.round((track - thumb) * (scroll / maxScroll()));
            g.m_280509_(tx, barY, tx + thumb, barY + 2, GOLD);
        }
    }

    // ── one note on the cork ──────────────────────────────────────────────

    private void card(GuiGraphics g, BoardQuest q, int cx, int cy, int ch, int mx, int my, int index) {
        boolean claimed = f_97732_.claimed(index);
        boolean ready   = f_97732_.claimable(index, q);
        // Progress is capped at the amount so the count never reads past the target, such as 12 /
        // 10.
        int have = Math.min(q.amount(), f_97732_.progress(index));

        // shadow
        g.m_280509_(cx + 2, cy + 3, cx + CARD_W + 1, cy + ch + 1, 0x55000000);

        // the paper — claimed notes use the darker paper
        g.m_280509_(cx, cy + 1, cx + CARD_W, cy + ch - 1, claimed ? PAPER_D : PAPER);
        g.m_280509_(cx, cy + ch - 2, cx + CARD_W, cy + ch - 1, PAPER_D);       // the bottom edge

        // ruled lines
        for (int ry = cy + 30; ry < cy + ch - 20; ry += 8)
            g.m_280509_(cx + 4, ry, cx + CARD_W - 4, ry + 1, 0x14301808);

        // ready to claim — a pulsing green rim
        float glow = (ready && !claimed) ? 0.5f + 0.5f * Mth.m_14031_(System.currentTimeMillis() % 100000 / 260.0f) : 0f;
        // The alpha follows the glow, up to 120 of 255, over a fixed green.
        if (glow > 0) VintageUi.frame(g, cx - 1, cy, cx + CARD_W + 1, cy + ch, ((int) (120 * glow) << 24) | 0x005BE06B);

        // the pin
        pin(g, cx + CARD_W / 2, cy + 3, ready && !claimed ? 0xFF4AC45A : 0xFFC03A30);

        // ── the type badge ── the job word in a frame, with the ledger count
        //    (islanders who claimed the note) at the top right
        int done = BoardLedgerClientData.countFor(q.key());
        String badge = done > 0 ? "\u2714" + done : "";          // ✔3
        if (done > 0)
            g.m_280056_(f_96547_, badge, cx + CARD_W - 3 - f_96547_.m_92895_(badge), cy + 8, DONE, false);
        // The job word is fitted to the room the ledger badge leaves; with no badge it gets the
        // full width less 12.
        String job = VintageUi.fit(f_96547_, q.type().id().toUpperCase(Locale.ROOT),
                CARD_W - 12 - (badge.isEmpty() ? 0 : f_96547_.m_92895_(badge) + 3));
        int jw = f_96547_.m_92895_(job) + 4;
        VintageUi.frame(g, cx + 3, cy + 7, cx + 3 + jw, cy + 17, 0xB0A03020);
        g.m_280056_(f_96547_, job, cx + 5, cy + 8, 0xC0A03020, false);

        // ── the icon of what the job asks for ──
        ItemStack icon = iconFor(q);
        int ix = cx + CARD_W / 2 - 8, iy = cy + 19;
        VintageUi.frame(g, ix - 3, iy - 2, ix + 19, iy + 18, 0x40301808);
        g.m_280480_(icon, ix, iy);

        // ── the target ── up to two lines; the second is fitted if the name
        //    wraps further
        List<String> lines = wrap(displayName(q), CARD_W - 8);
        int ty = cy + 38;
        for (int k = 0; k < Math.min(2, lines.size()); k++) {
            // When the name wraps to three lines or more, the second line joins all the rest and
            // is fitted to the note width, so at most two lines are ever drawn.
            String s = k == 1 && lines.size() > 2
                    ? VintageUi.fit(f_96547_, String.join(" ", lines.subList(1, lines.size())), CARD_W - 8)
                    : lines.get(k);
            g.m_280056_(f_96547_, s, cx + (CARD_W - f_96547_.m_92895_(s)) / 2, ty, INK, false);
            ty += 9;
        }

        // ── the count ──
        String count = have + " / " + q.amount();
        g.m_280056_(f_96547_, count, cx + (CARD_W - f_96547_.m_92895_(count)) / 2, cy + 62, ready ? DONE : INK_MUTE, false);

        // ── a yield bar ── the same count as up to 20 marks
        int bx = cx + 6, bw = CARD_W - 12, by = cy + 73;
        // Never fewer than 1 mark, so the step below never divides by zero, and never more than
        // 20, so marks stay at least a pixel wide.
        int marks = Math.min(20, Math.max(1, q.amount()));
        // With amount 0 or less every mark is lit. Otherwise the lit count is rounded
        // proportionally; with amount 50 and 20 of them done, 20 * 20 / 50 gives 8 of 20 marks.
        int lit = q.amount() <= 0 ? marks : Math.round((float) (marks * have) / q.amount());
        float step = (float) bw / marks;
        for (int m = 0; m < marks; m++) {
            int mx0 = bx + Math.round(m * step);
            g.m_280509_(mx0, by, mx0 + Math.max(1, Math.round(step) - 1), by + 5,
                    m < lit ? (ready ? DONE : INK) : 0x20301808);
        }

        // ── the reward ── a tag
        String reward = "+" + q.reward();
        int rw = f_96547_.m_92895_(reward) + 12;
        int rx = cx + (CARD_W - rw) / 2;
        g.m_280509_(rx, cy + 82, rx + rw, cy + 93, 0xFFC9A04A);
        g.m_280509_(rx + 1, cy + 83, rx + rw - 1, cy + 92, GOLD);
        g.m_280509_(rx + 3, cy + 86, rx + 6, cy + 89, 0xFF8A6A2A);      // the eyelet
        g.m_280056_(f_96547_, reward, rx + 9, cy + 84, 0xFF3A2410, false);

        // ── the claim button, or "in progress" while not yet claimable ──
        int btnY = buttonY();
        boolean hover = mx >= cx + 6 && mx < cx + CARD_W - 6 && my >= btnY && my < btnY + BTN_H;
        if (ready && !claimed) {
            int face = hover ? 0xFFC8362A : WAX;
            g.m_280509_(cx + 7, btnY, cx + CARD_W - 7, btnY + BTN_H, face);
            g.m_280509_(cx + 6, btnY + 1, cx + CARD_W - 6, btnY + BTN_H - 1, face);
            g.m_280509_(cx + 8, btnY + 1, cx + CARD_W - 8, btnY + 2, 0x50FFFFFF);
            g.m_280056_(f_96547_, net.minecraft.ChatFormatting.BOLD + "Claim", cx + (CARD_W - f_96547_.m_92895_(net.minecraft.ChatFormatting.BOLD + "Claim")) / 2, btnY + 3, 0xFFFFE8D8, false);
        } else if (!claimed) {
            g.m_280056_(f_96547_, net.minecraft.ChatFormatting.ITALIC + "in progress", cx + (CARD_W - f_96547_.m_92895_(net.minecraft.ChatFormatting.ITALIC + "in progress")) / 2, btnY + 3, INK_MUTE, false);
        }

        // ── a claimed note gets a tilted PAID stamp ──
        if (claimed) {
            // The stamp is drawn around the note's centre, and its pose is popped again before the
            // next note is drawn.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx + CARD_W / 2f, cy + ch / 2f, 0);
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-18));
            g.m_280168_().m_85841_(1.6f, 1.6f, 1f);
            String paid = "PAID";
            int pw = f_96547_.m_92895_(paid);
            VintageUi.frame(g, -pw / 2 - 3, -6, pw / 2 + 3, 7, 0xB0B03020);
            g.m_280056_(f_96547_, paid, -pw / 2, -4, 0xC0B03020, false);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Lists who has claimed the hovered note, if anyone has.
     */
    private void ledgerTooltip(GuiGraphics g, int mx, int my) {
        int sx = f_97735_ + STRIP_X, sy = f_97736_ + STAGE_Y, sh = STAGE_BOTTOM - STAGE_Y;
        if (mx < sx || mx >= sx + STRIP_W || my < sy || my >= sy + sh) return;
        List<BoardQuest> board = f_97732_.board();
        for (int i = 0; i < board.size(); i++) {
            int cx = cardX(i);
            if (mx < cx || mx >= cx + CARD_W) continue;

            BoardQuest q = board.get(i);
            int done = BoardLedgerClientData.countFor(q.key());
            // Over a note nobody has claimed, the method returns with no tooltip, since note
            // columns do not overlap.
            if (done <= 0) return;   // nobody has claimed it, nothing to show
            List<String> who = BoardLedgerClientData.namesFor(q.key());
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237113_("\u00a7a\u2714 \u00a7fclaimed by \u00a7e" + done + "\u00a7f "
                    + (done == 1 ? "islander" : "islanders")));
            for (String n : who) lines.add(Component.m_237113_("\u00a77 - " + n));
            // The ledger count can be higher than the list of names; the rest are summed up as a
            // single "and N more" line.
            if (done > who.size())
                lines.add(Component.m_237113_("\u00a78 - and " + (done - who.size()) + " more"));
            lines.add(Component.m_237113_("\u00a78you can still take it \u2014 everyone gets paid"));
            g.m_280666_(f_96547_, lines, mx, my);
            return;
        }
    }

    // ── footer ────────────────────────────────────────────────────────────

    private void footer(GuiGraphics g, int x, int y, List<BoardQuest> board) {
        int total = 0;
        for (int i = 0; i < board.size(); i++)
            if (!f_97732_.claimed(i)) total += board.get(i).reward();

        g.m_280509_(x + MARGIN - 3, y + FOOTER_Y - 4, x + W - MARGIN + 3, y + H - MARGIN + 3, WOOD_LT);
        g.m_280509_(x + MARGIN - 3, y + FOOTER_Y - 4, x + W - MARGIN + 3, y + FOOTER_Y - 3, 0x40FFFFFF);
        g.m_280056_(f_96547_, "still on the board", x + MARGIN + 2, y + FOOTER_Y + 3, MUTE, false);
        String s = "\u00a76" + total + " \u00a77Sharpodonty";
        g.m_280056_(f_96547_, s, x + W - MARGIN - 2 - f_96547_.m_92895_(s), y + FOOTER_Y + 3, GOLD, false);

        // the share count, centred between the two labels when it fits
        int shares = f_97732_.shares();
        // The share count is only shown when there are two or more shares, and only if it fits
        // between the two labels with 8 pixels of space on each side.
        if (shares > 1) {
            String mid = "\u00a77cut into \u00a7e" + shares + "\u00a77 shares";
            int leftEnd = x + MARGIN + f_96547_.m_92895_("still on the board") + 8;
            int rightEnd = x + W - MARGIN - f_96547_.m_92895_(s) - 8;
            if (rightEnd - leftEnd >= f_96547_.m_92895_(mid))
                g.m_280056_(f_96547_, mid, leftEnd + (rightEnd - leftEnd - f_96547_.m_92895_(mid)) / 2, y + FOOTER_Y + 3, MUTE, false);
        }
    }

    /** the item a note pictures: what it asks for, where it knows how to show it */
    private static ItemStack iconFor(BoardQuest q) {
        ResourceLocation id = ResourceLocation.m_135820_(q.target());
        // A target that does not parse as a resource id skips both registry lookups; RAID and
        // anything else fall through to the fixed items below.
        if (id != null && q.type() == BoardQuestType.GATHER) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // A registry miss can come back as the empty air item rather than null, so both cases
            // are checked.
            if (item != null && item != Items.f_41852_) return new ItemStack(item);
        }
        if (id != null && q.type() == BoardQuestType.HUNT
                && ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            // the note shows the job: a spawn egg of the right kind
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type != null) {
                // look the egg up by the entity's id
                Item egg = ForgeRegistries.ITEMS.getValue(
                        new ResourceLocation(id.m_135827_(), id.m_135815_() + "_spawn_egg"));
                // The spawn egg is found by the "<entity>_spawn_egg" naming pattern; when that
                // item is missing, the fixed item below is used instead.
                if (egg != null && egg != Items.f_41852_) return new ItemStack(egg);
            }
            return new ItemStack(Items.f_42383_);
        }
        if (q.type() == BoardQuestType.RAID) return new ItemStack(Items.f_42573_);
        return new ItemStack(Items.f_42516_);
    }

    private static String displayName(BoardQuest q) {
        ResourceLocation id = ResourceLocation.m_135820_(q.target());
        if (id != null && q.type() == BoardQuestType.GATHER) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // Same as in iconFor: a miss can come back as air, and then the raw id is shown
            // instead.
            if (item != null && item != Items.f_41852_) return item.m_41466_().getString();
        }
        if (id != null && q.type() == BoardQuestType.HUNT && ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type != null) return type.m_20676_().getString();
        }
        return shortName(q.target());
    }

    private static String shortName(String id) {
        int colon = id.indexOf(':');
        // Anything after the first colon is kept and underscores become spaces, so
        // "minecraft:oak_log" shows as "oak log".
        String path = colon < 0 ? id : id.substring(colon + 1);
        return path.replace('_', ' ');
    }

    private List<String> wrap(String text, int width) {
        return f_96547_.m_92865_().m_92432_(text, width, Style.f_131099_).stream()
                .map(FormattedText::getString).toList();
    }

    // ── input ─────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            List<BoardQuest> board = f_97732_.board();
            int btnY = buttonY();
            // Only clicks in the button row inside the visible strip are tested, so a note
            // scrolled under the year panel or past the right edge cannot be claimed.
            if (my >= btnY && my < btnY + BTN_H && mx >= f_97735_ + STRIP_X && mx < f_97735_ + STRIP_X + STRIP_W) {
                for (int i = 0; i < board.size(); i++) {
                    int cx = cardX(i);
                    // The clickable area of a note is inset 6 pixels on each side, the same bounds
                    // the hover test in card() uses, so a click only lands where the button is
                    // drawn.
                    if (mx < cx + 6 || mx >= cx + CARD_W - 6) continue;   // outside this note's button
                    // A click on a note that is not claimable, including one already claimed, is
                    // consumed with the deny sound and never reaches the base class.
                    if (!f_97732_.claimable(i, board.get(i))) { Sfx.deny(); return true; }
                    Sfx.reward();
                    if (f_96541_ != null && f_96541_.f_91072_ != null)
                        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0 + i);
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each wheel notch moves the target by one note plus its gap, 68 pixels, and the target is
        // clamped to 0..maxScroll() so the strip never runs past either end; the glide in the
        // render pass follows it.
        scrollTarget = Mth.m_14036_(scrollTarget - (float) delta * (CARD_W + CARD_GAP), 0, maxScroll());
        return true;
    }

}
