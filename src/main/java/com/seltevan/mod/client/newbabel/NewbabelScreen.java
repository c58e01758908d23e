/*
 * Draws a three-tab container window and turns clicks into action packets for the server. The
 * header shows a skin portrait and the player's coin balance. The first tab is a two-column ledger
 * of nearby and boarded pets, the second a fixed catalog of at most 12 items, and the third a
 * yearly shelf of at most 8 goods with daily prices and per-year allowances. Rendering, tooltips
 * and clicks all read the latest sync packet from NewbabelClientData.last and test the same layout
 * rectangles. Nothing below the tabs is drawn or clickable until that packet arrives. The
 * background pass clamps the lodge scroll offsets before the tooltip pass reads them.
 */
package com.seltevan.mod.client.newbabel;

import com.seltevan.mod.client.ui.IslandNpcUi;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.critter.CritterArtifact;
import com.seltevan.mod.menu.NewbabelMenu;
import com.seltevan.mod.money.CritterShopCatalog;
import com.seltevan.mod.money.NewbabelWares;
import com.seltevan.mod.money.Sharpodonty;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.NewbabelActionPacket;
import com.seltevan.mod.network.NewbabelSyncPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The screen never changes balances, pets or stock itself. It only sends requests and repaints
 * from whatever the server syncs back.
 */
public class NewbabelScreen extends AbstractContainerScreen<NewbabelMenu> {

    private static final int ROSE = 0xFFE0A3C0;
    private static final int PLUM = 0xFF3E2436;
    private static final int PAPER = 0xFFF3E9D2;
    private static final int PAPER_SH = 0xFFE3D4B4;
    private static final int RULE = 0xFFD8C39A;
    private static final int INK = 0xFF4A3526;
    private static final int INK_MUTE = 0xFF8C7458;
    private static final int LEDGER_GOLD = 0xFFB08A2E;
    private static final int LEDGER_ROSE = 0xFFB8607F;
    private static final int VELVET = 0xFF35202F;
    private static final int VELVET_STRIPE = 0xFF3F2838;
    private static final int CARD = 0xFF4E3246;
    private static final int CARD_HOV = 0xFF61405A;
    private static final int CARD_EDGE = 0xFF8A5E7C;
    private static final int TAG_PAPER = 0xFFF4E4C8;
    private static final int TAG_INK = 0xFF4A2E3E;
    private static final int CREAM = 0xFFF2E6D8;
    private static final int TOO_DEAR = 0xFFC07A7A;
    private static final int LACQUER = 0xFF121014;
    private static final int DRAWER = 0xFF1D1A20;
    private static final int DRAWER_HOV = 0xFF2A2530;
    private static final int DECO = 0xFFD4AF37;
    private static final int DECO_D = 0xFF6E5A1C;
    private static final int UP = 0xFFE07A6E;
    private static final int DOWN = 0xFF7ACB8A;
    private static final int SAME = 0xFF8A8490;

    private static final ResourceLocation CRITTER_FACE =
            new ResourceLocation("seltevan", "textures/gui/critter_face.png");
    /**
     * Side length in pixels of the square face texture, used as both its region size and its sheet
     * size, so the whole image is scaled into an 18x18 box.
     */
    private static final int CRITTER_FACE_TEX = 40;
    private static final ResourceLocation ICONS = new ResourceLocation("minecraft", "textures/gui/icons.png");

    private static final String[] TAB_LABELS = {"Critter Lodge", "Critter Shop", "Wares"};
    /**
     * Static, so it outlives a single screen. The next screen that is built opens on the tab that
     * was showing when the previous one closed.
     */
    private static int lastTab = 0;

    /**
     * Index into TAB_LABELS. 0 is the lodge, 1 the shop, and any other value falls to the wares
     * branch of each switch.
     */
    private int tab;
    /**
     * First visible row per lodge column (0 nearby, 1 boarded). Scrolling can push it past the
     * valid range, and the lodge page pulls it back each frame.
     */
    private final int[] lodgeScroll = new int[2];

    /** Re-ask the server for fresh data this often while the screen is open. */
    private static final int REFRESH_TICKS = 40;
    /**
     * Counts screen ticks since construction, driving the periodic refresh.
     */
    private int ticks;

    public NewbabelScreen(NewbabelMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 320;
        this.f_97727_ = 232;
        // Clamping guards the shared lastTab, so the screen always starts on one of the three
        // tabs.
        this.tab = Mth.m_14045_(lastTab, 0, 2);
        // Drop the previous packet so a stale one isn't painted before the first sync.
        NewbabelClientData.last = null;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Pre-increment means the first request goes out on tick 40, then on ticks 80, 120 and so
        // on. It carries no item, index -1 and zero amounts.
        if (++ticks % REFRESH_TICKS == 0) {
            ModNetwork.sendToServer(new NewbabelActionPacket(4, null, -1, "", 0, 0));
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the 320x232 window. For example, a 427-wide screen gives a left edge of (427 -
        // 320) / 2 = 53.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Saves the open tab for the next screen's constructor.
        lastTab = tab;
    }

    @Nullable
    private static NewbabelSyncPacket data() {
        return NewbabelClientData.last;
    }

    // ---------------- render ----------------

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the container pass, then tooltips last so they sit above every
        // card and row.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.hoverTooltips(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Suppress the default title and inventory labels.
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        VintageUi.window(graphics, x, y, 320, 232, ROSE);
        this.header(graphics, x, y);
        this.tabs(graphics, x, y, mouseX, mouseY);
        NewbabelSyncPacket d = data();
        // Without a packet only the window, header and tabs are drawn. The footer is skipped too,
        // since it reads pet counts from the packet.
        if (d == null) {
            graphics.m_280137_(this.f_96547_, "One moment, dear...",
                    x + 160, y + 132 - 4,
                    0xFF9C8E71);
            return;
        }
        switch (tab) {
            case 0 -> this.lodge(graphics, x, y, mouseX, mouseY, d);
            case 1 -> this.shop(graphics, x, y, mouseX, mouseY);
            default -> this.wares(graphics, x, y, mouseX, mouseY, d);
        }
        this.footer(graphics, x, y, d);
    }

    private void header(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x + 8, y + 5, x + 320 - 8, y + 29,
                PLUM);
        VintageUi.frame(graphics, x + 8, y + 5, x + 320 - 8, y + 29,
                VintageUi.dim(ROSE, 0.7f));

        int fy = y + 8;
        VintageUi.frame(graphics, x + 8 + 3, fy - 1, x + 8 + 4 + 18, fy + 18, ROSE);
        // The same 8x8 skin region size is drawn twice at different source offsets. The second
        // blit paints over the first in the same 17x17 box.
        graphics.m_280411_(IslandNpcUi.NEWBABEL.skin, x + 8 + 4, fy, 17, 17, 8, 8, 8, 8, 64, 64);
        graphics.m_280411_(IslandNpcUi.NEWBABEL.skin, x + 8 + 4, fy, 17, 17, 40, 8, 8, 8, 64, 64);

        int ty = y + 17 - 4;
        graphics.m_280056_(this.f_96547_, "\u00A7lMS. NEWBABEL", x + 8 + 18 + 9, ty, ROSE, false);

        // The balance is read from the local player each frame. Locale.ROOT keeps comma grouping
        // regardless of the client language, so 12345 shows as 12,345.
        String coin = String.format(Locale.ROOT, "%,d", Sharpodonty.get(this.f_96541_.f_91074_));
        int cw = this.f_96547_.m_92895_(coin);
        // Right-aligns the balance 6 px inside the header's right edge, with the coin glyph 9 px
        // to its left.
        int cx = x + 320 - 8 - 6 - cw;
        graphics.m_280056_(this.f_96547_, coin, cx, ty, 0xFFC9A227, false);
        coinGlyph(graphics, cx - 9, ty + 1, 0xFFC9A227);
    }

    /** A small coin: a rounded block with a darker centre. */
    private static void coinGlyph(GuiGraphics graphics, int x, int y, int c) {
        graphics.m_280509_(x + 1, y, x + 5, y + 7, c);
        graphics.m_280509_(x, y + 1, x + 6, y + 6, c);
        graphics.m_280509_(x + 2, y + 2, x + 4, y + 5, VintageUi.dim(c, 0.55f));
    }

    private void tabs(GuiGraphics graphics, int x, int y, int mx, int my) {
        for (int i = 0; i < TAB_LABELS.length; i++) {
            int tx = x + NewbabelLayout.tabX(i);
            boolean on = i == tab;
            boolean hov = inside(mx, my, tx, y + 33, 100, 16);
            int body = on ? PLUM : (hov ? VintageUi.dim(PLUM, 0.8f) : VintageUi.CARD);
            graphics.m_280509_(tx, y + 33, tx + 100, y + 49, body);
            VintageUi.frame(graphics, tx, y + 33, tx + 100, y + 49,
                    on ? ROSE : VintageUi.dim(ROSE, hov ? 0.7f : 0.4f));
            // The frame's bottom edge is overpainted with the tab body colour, so the active tab
            // joins the panel below it.
            if (on) {
                // Open the tab into the panel.
                graphics.m_280509_(tx + 1, y + 49 - 1,
                        tx + 100 - 1, y + 49, body);
            }
            graphics.m_280137_(this.f_96547_, TAB_LABELS[i], tx + 50,
                    y + 33 + 5, on ? ROSE : (hov ? 0xFFEADFC8 : 0xFF9C8E71));
        }
    }

    private void footer(GuiGraphics graphics, int x, int y, NewbabelSyncPacket d) {
        String left = switch (tab) {
            // The cap is shown only when positive. Three pets with a cap of 10 read "Pets 3 / 10
            // -  click a row", while a cap of 0 gives "Pets 3  -  click a row".
            case 0 -> "Pets " + d.petCount + (d.petCap > 0 ? " / " + d.petCap : "") + "  -  click a row";
            case 1 -> "Click to buy  -  shift-click buys 8";
            default -> "Limited stock  -  prices change daily";
        };
        graphics.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, left, 300),
                x + 8 + 2, y + 217, 0xFF9C8E71, false);
    }

    // ---------------- the Lodge: the ledger ----------------

    private void lodge(GuiGraphics graphics, int x, int y, int mx, int my, NewbabelSyncPacket d) {
        int lx = x + 8;
        int ly = y + 53;
        int lr = x + 312;
        int lb = y + 212;

        graphics.m_280509_(lx, ly, lr, lb, PAPER);
        // The 2-px spine sits 3 px left of column 1, splitting the paper into two pages.
        int spine = x + NewbabelLayout.lodgeColX(1) - 3;
        graphics.m_280509_(spine - 1, ly, spine + 1, lb, PAPER_SH);
        VintageUi.frame(graphics, lx, ly, lr, lb, LEDGER_GOLD);

        page(graphics, x, y, mx, my, 0, "Beside me", d.nearby, "No critters of yours nearby.", "board");
        page(graphics, x, y, mx, my, 1, "Rooms " + d.boarded.size() + " / " + d.lodgeCapacity,
                d.boarded, "Every room is empty.", "collect");
    }

    private void page(GuiGraphics graphics, int x, int y, int mx, int my, int col, String title,
                      List<NewbabelSyncPacket.Pet> pets, String empty, String action) {
        int cx = x + NewbabelLayout.lodgeColX(col);
        graphics.m_280056_(this.f_96547_, title, cx + 4, y + 53 + 4, INK, false);
        graphics.m_280509_(cx + 3, y + 68 - 2,
                cx + 149 - 3, y + 68 - 1, LEDGER_GOLD);

        // The range label appears only when the list overflows six rows. With 10 pets and offset 4
        // it reads "5-10 of 10".
        if (pets.size() > 6) {
            String more = (lodgeScroll[col] + 1) + "-" + Math.min(pets.size(), lodgeScroll[col] + 6)
                    + " of " + pets.size();
            graphics.m_280056_(this.f_96547_, more,
                    cx + 149 - 4 - this.f_96547_.m_92895_(more),
                    y + 53 + 4, INK_MUTE, false);
        }

        // An empty list returns before the clamp. Its stored offset is reset to 0, so no rows are
        // drawn or hit-tested.
        if (pets.isEmpty()) {
            lodgeScroll[col] = 0;
            graphics.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, empty, 141),
                    cx + 4, y + NewbabelLayout.lodgeRowY(0) + 6, INK_MUTE, false);
            return;
        }

        // Clamps to 0..size-6, undoing any overshoot from the scroll wheel. Ten pets allow offsets
        // 0 to 4, and six or fewer pin it to 0.
        lodgeScroll[col] = Mth.m_14045_(lodgeScroll[col], 0, Math.max(0, pets.size() - 6));
        // Six rows of 22 px per page. The break stops early when the list ends inside the window.
        for (int r = 0; r < 6; r++) {
            int i = r + lodgeScroll[col];
            if (i >= pets.size()) {
                break;
            }
            NewbabelSyncPacket.Pet pet = pets.get(i);
            int ry = y + NewbabelLayout.lodgeRowY(r);
            boolean hov = inside(mx, my, cx, ry, 149, 22);
            if (hov) {
                graphics.m_280509_(cx + 1, ry, cx + 149 - 1, ry + 22 - 1, 0x30B8607F);
            }
            graphics.m_280509_(cx + 3, ry + 22 - 1, cx + 149 - 3, ry + 22, RULE);

            // The critter's face.
            graphics.m_280411_(CRITTER_FACE, cx + 3, ry + 2, 18, 18, 0, 0,
                    CRITTER_FACE_TEX, CRITTER_FACE_TEX, CRITTER_FACE_TEX, CRITTER_FACE_TEX);

            String name = pet.name().isEmpty() ? "Critter" : pet.name();
            graphics.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, name, 110), cx + 25, ry + 2, INK, false);

            // Level, then the small heart from the vanilla icons sheet, then the number.
            String lv = "Lv " + pet.level();
            graphics.m_280056_(this.f_96547_, lv, cx + 25, ry + 12, INK_MUTE, false);
            // The heart starts 5 px after the level text, and the health numbers start 9 px after
            // the heart.
            int hx = cx + 25 + this.f_96547_.m_92895_(lv) + 5;
            graphics.m_280411_(ICONS, hx, ry + 12, 7, 7, 52, 0, 9, 9, 256, 256);
            // Health is rounded up, so 7.5 of 20.0 shows as 8/20.
            String hp = (int) Math.ceil(pet.health()) + "/" + (int) Math.ceil(pet.maxHealth());
            // The health text gets what is left of 84 px after the level label, heart and gaps.
            // With a level label w pixels wide the budget is 84 - (w + 14) = 70 - w.
            int hpBudget = 84 - (hx + 9 - (cx + 25));
            graphics.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, hp, hpBudget), hx + 9, ry + 12, INK_MUTE, false);

            CritterArtifact tag = CritterArtifact.of(pet.artifact());
            if (tag != null) {
                // The dot's left edge lands at cx + 138, above the right-aligned action word. Pets
                // whose artifact maps to no tag get no dot.
                tagDot(graphics, cx + 149 - 3 - 10 + 2, ry + 2, tag);
            }

            // The action word ("board" or "collect") is right-aligned to cx + 146 and turns rose
            // while its row is hovered.
            int ax = cx + 149 - 3 - 34;
            int ac = hov ? LEDGER_ROSE : LEDGER_GOLD;
            graphics.m_280056_(this.f_96547_, action, ax + 34 - this.f_96547_.m_92895_(action), ry + 12, ac, false);
        }
    }

    private static void tagDot(GuiGraphics graphics, int x, int y, CritterArtifact tag) {
        int c = switch (tag) {
            case CRIMSON -> 0xFFB82A3A;
            case SERRATED -> 0xFF9CA6B2;
            case IRON -> 0xFF5E6E82;
            case TONIC -> 0xFF3A9A58;
            case EMBER -> 0xFFE0782A;
            case THORN -> 0xFF5C7A3A;
            case CLOCKWORK -> 0xFFC9A227;
            case TRUFFLE -> 0xFF8A5A34;
            case BUBBLE -> 0xFF6AC8E8;
            case CLOVER -> 0xFF5ABF4A;
        };
        graphics.m_280509_(x + 1, y, x + 6, y + 7, c);
        graphics.m_280509_(x, y + 1, x + 7, y + 6, c);
        graphics.m_280509_(x + 2, y + 1, x + 3, y + 2, 0xFFFFFFFF);
    }

    // ---------------- the Shop: a card drawer ----------------

    private void shop(GuiGraphics graphics, int x, int y, int mx, int my) {
        int lx = x + 8;
        int ly = y + 53;
        int lr = x + 312;
        int lb = y + 212;

        graphics.m_280509_(lx, ly, lr, lb, VELVET);
        // Thin 1-px stripes every 6 px, starting 3 px in from the panel's left edge.
        for (int sx = lx + 3; sx < lr; sx += 6) {
            graphics.m_280509_(sx, ly, sx + 1, lb, VELVET_STRIPE);
        }

        int balance = Sharpodonty.get(this.f_96541_.f_91074_);
        // Only the first 12 catalog entries are drawn. Hover and click use the same cap, so
        // entries past it are unreachable.
        int n = Math.min(CritterShopCatalog.count(), 12);
        for (int i = 0; i < n; i++) {
            int cx = x + NewbabelLayout.shopCardX(i);
            int cy = y + NewbabelLayout.shopCardY(i);
            boolean hov = inside(mx, my, cx, cy, 150, 24);
            graphics.m_280509_(cx, cy, cx + 150, cy + 24, hov ? CARD_HOV : CARD);
            VintageUi.frame(graphics, cx, cy, cx + 150, cy + 24, hov ? DECO : CARD_EDGE);

            // The price tag: a paper notch at the card's right end.
            int tx = cx + 150 - 8;
            // The tag is 6 px wide, 3 px in from the top and bottom, with a 2x2 ink dot at its
            // vertical middle.
            graphics.m_280509_(tx, cy + 3, cx + 150 - 2, cy + 24 - 3, TAG_PAPER);
            graphics.m_280509_(tx + 2, cy + 12 - 1, tx + 4, cy + 12 + 1, TAG_INK);

            Item item = NewbabelMenu.itemOf(CritterShopCatalog.ITEMS[i]);
            // An entry whose item cannot be resolved shows only a "?" and skips its name and
            // price. It can still be clicked, but has no tooltip.
            if (item == null) {
                graphics.m_280056_(this.f_96547_, "?", cx + 5 + 5, cy + 8, CREAM, false);
                continue;
            }
            ItemStack stack = new ItemStack(item);
            graphics.m_280480_(stack, cx + 5, cy + 4);

            graphics.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, stack.m_41786_().getString(), 111),
                    cx + 27, cy + 3, CREAM, false);
            int price = CritterShopCatalog.PRICES[i];
            coinGlyph(graphics, cx + 27, cy + 14, DECO);
            graphics.m_280056_(this.f_96547_, String.format(Locale.ROOT, "%,d", price),
                    cx + 27 + 9, cy + 13,
                    balance >= price ? DECO : TOO_DEAR, false);
        }
    }

    // ---------------- the Wares: a daily stall ----------------

    private void wares(GuiGraphics graphics, int x, int y, int mx, int my, NewbabelSyncPacket d) {
        int lx = x + 8;
        int ly = y + 53;
        int lr = x + 312;
        int lb = y + 212;

        graphics.m_280509_(lx, ly, lr, lb, LACQUER);
        int bx0 = x + 8;
        int bx1 = x + 312;
        int by0 = y + 53;
        int by1 = by0 + 22;
        int mid = (bx0 + bx1) / 2;
        // Thirteen threads fan out 14 px apart, their far ends spanning mid - 84 to mid + 84.
        for (int k = -6; k <= 6; k++) {
            int fx = mid + k * 14;
            // A thread from the apex down to the fringe line at by1.
            for (int t = 0; t < (by1 - by0) - 3; t++) {
                // At t = 0 every thread sits at mid, 2 px above the fringe. For k = 6 the last
                // step, t = 18, lands at mid + 84 * 18 / 19 = mid + 79, at y = by0 + 2. Integer
                // division truncates toward zero, so negative k mirrors it.
                int px = mid + (fx - mid) * t / (by1 - by0 - 3);
                graphics.m_280509_(px, by1 - 2 - t, px + 1, by1 - 2 - t + 1, DECO_D);
            }
        }
        graphics.m_280509_(bx0 + 2, by1 - 1, bx1 - 2, by1, DECO);

        String banner = "\u00A7lWARES OF " + d.year;
        int bw = this.f_96547_.m_92895_(banner);
        // The plate is 6 px wider than the banner on each side, centred on mid. Odd banner widths
        // lose a pixel to the halving.
        graphics.m_280509_(mid - bw / 2 - 6, by0 + 5, mid + bw / 2 + 6, by0 + 16, LACQUER);
        VintageUi.frame(graphics, mid - bw / 2 - 6, by0 + 5, mid + bw / 2 + 6, by0 + 16, DECO);
        graphics.m_280137_(this.f_96547_, banner, mid, by0 + 7, DECO);

        int[] shelf = NewbabelWares.shelf(d.year);
        int balance = Sharpodonty.get(this.f_96541_.f_91074_);
        // The shelf for the year is drawn up to 8 cards. Hover and click apply the same cap.
        for (int i = 0; i < shelf.length && i < 8; i++) {
            int good = shelf[i];
            int cx = x + NewbabelLayout.waresCardX(i);
            int cy = y + NewbabelLayout.waresCardY(i);
            boolean hov = inside(mx, my, cx, cy, 150, 30);
            // Stock left this year for this good, computed from the per-good purchase count in the
            // packet.
            int left = NewbabelWares.remaining(good, bought(d, good));
            // The hover highlight is suppressed once a good is sold out, matching the click
            // handler, which sends nothing for it.
            graphics.m_280509_(cx, cy, cx + 150, cy + 30,
                    hov && left > 0 ? DRAWER_HOV : DRAWER);
            VintageUi.frame(graphics, cx, cy, cx + 150, cy + 30, hov ? DECO : DECO_D);
            decoCorners(graphics, cx, cy, cx + 150, cy + 30);

            Item item = NewbabelMenu.itemOf(NewbabelWares.POOL[good]);
            if (item == null) {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            graphics.m_280480_(stack, cx + 6, cy + 7);

            graphics.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, stack.m_41786_().getString(), 116),
                    cx + 28, cy + 4,
                    left > 0 ? 0xFFEADFC8 : 0xFF9C8E71, false);

            int price = NewbabelWares.price(d.year, d.day, good);
            int trend = NewbabelWares.trend(d.year, d.day, good);
            int ly0 = cy + 16;
            coinGlyph(graphics, cx + 28, ly0 + 1, DECO);
            String p = String.format(Locale.ROOT, "%,d", price);
            graphics.m_280056_(this.f_96547_, p, cx + 28 + 9, ly0,
                    balance >= price ? DECO : TOO_DEAR, false);
            // The trend arrow sits 3 px after the price text, which itself starts 9 px after the
            // coin.
            trendMark(graphics, cx + 28 + 12 + this.f_96547_.m_92895_(p), ly0 + 1, trend);

            // Right-aligned 6 px inside the card. "sold out" is drawn in the rising-price colour.
            String stock = left > 0 ? left + " left" : "sold out";
            graphics.m_280056_(this.f_96547_, stock, cx + 150 - 6 - this.f_96547_.m_92895_(stock), ly0,
                    left > 0 ? 0xFF9C8E71 : UP, false);
        }
    }

    /** An up arrow for a positive trend, a down arrow for a negative one, a flat line for none. */
    private static void trendMark(GuiGraphics graphics, int x, int y, int trend) {
        // A flat 5-px line one pixel below the arrows' middle row.
        if (trend == 0) {
            graphics.m_280509_(x, y + 3, x + 5, y + 4, SAME);
            return;
        }
        int c = trend > 0 ? UP : DOWN;
        // Rows of width 1, 3 and 5 centred on x + 2. A rising trend puts the narrow row on top (y
        // + 1), giving an up arrow. A falling trend starts at y + 5 and widens upward, giving a
        // down arrow.
        for (int row = 0; row < 3; row++) {
            int yy = trend > 0 ? y + 1 + row : y + 5 - row;
            graphics.m_280509_(x + 2 - row, yy, x + 3 + row, yy + 1, c);
        }
    }

    /** Little 4-pixel gold hooks at each corner, art-deco style. */
    private static void decoCorners(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        // Each entry is a corner pixel plus the x and y directions its hook arms grow in, pointing
        // toward the card's centre.
        int[][] at = {{x0 + 2, y0 + 2, 1, 1}, {x1 - 3, y0 + 2, -1, 1},
                {x0 + 2, y1 - 3, 1, -1}, {x1 - 3, y1 - 3, -1, -1}};
        for (int[] c : at) {
            // Each arm covers 4 px from the corner inward. At the top-right corner, min(x1 - 3, x1
            // - 6) to (x1 - 3) + 1 is x1 - 6 to x1 - 2, which is 4 columns.
            graphics.m_280509_(Math.min(c[0], c[0] + 3 * c[2]), c[1], Math.max(c[0], c[0] + 3 * c[2]) + 1, c[1] + 1, DECO);
            graphics.m_280509_(c[0], Math.min(c[1], c[1] + 3 * c[3]), c[0] + 1, Math.max(c[1], c[1] + 3 * c[3]) + 1, DECO);
        }
    }

    private static int bought(NewbabelSyncPacket d, int good) {
        // An index outside the synced array counts as zero bought, so a short or empty array never
        // throws and shows full stock.
        return good >= 0 && good < d.bought.length ? d.bought[good] : 0;
    }

    // ---------------- tooltip + input ----------------

    private void hoverTooltips(GuiGraphics graphics, int mx, int my) {
        NewbabelSyncPacket d = data();
        if (d == null) {
            return;
        }
        // Each branch repeats the hit rectangles of the render and click code, and returns after
        // the first hovered entry so only one tooltip shows.
        if (tab == 0) {
            for (int col = 0; col < 2; col++) {
                List<NewbabelSyncPacket.Pet> pets = col == 0 ? d.nearby : d.boarded;
                for (int r = 0; r < 6; r++) {
                    int i = r + lodgeScroll[col];
                    if (i >= pets.size()) {
                        break;
                    }
                    if (inside(mx, my, this.f_97735_ + NewbabelLayout.lodgeColX(col),
                            this.f_97736_ + NewbabelLayout.lodgeRowY(r),
                            149, 22)) {
                        NewbabelSyncPacket.Pet pet = pets.get(i);
                        List<Component> lines = new ArrayList<>();
                        lines.add(Component.m_237113_(pet.name().isEmpty() ? "Critter" : pet.name()));
                        CritterArtifact tag = CritterArtifact.of(pet.artifact());
                        lines.add(Component.m_237113_("\u00A77Wearing: " + (tag == null ? "\u00A78no tag"
                                : "\u00A7f" + Component.m_237115_("item.seltevan." + tag.id()).getString())));
                        lines.add(Component.m_237113_(col == 0
                                ? "\u00A78Click to give them a room at the lodge."
                                : "\u00A78Click to take them home. They come out beside her."));
                        graphics.m_280666_(this.f_96547_, lines, mx, my);
                        return;
                    }
                }
            }
        } else if (tab == 1) {
            int n = Math.min(CritterShopCatalog.count(), 12);
            for (int i = 0; i < n; i++) {
                if (inside(mx, my, this.f_97735_ + NewbabelLayout.shopCardX(i), this.f_97736_ + NewbabelLayout.shopCardY(i),
                        150, 24)) {
                    Item item = NewbabelMenu.itemOf(CritterShopCatalog.ITEMS[i]);
                    if (item != null) {
                        ItemStack stack = new ItemStack(item);
                        // Starts from the item's normal tooltip lines, then appends the price
                        // lines.
                        List<Component> lines = new ArrayList<>(
                                m_280152_(this.f_96541_, stack));
                        int price = CritterShopCatalog.PRICES[i];
                        // Bulk size is the lesser of 8 and the item's maximum stack size, so an
                        // unstackable item (max 1) gets no shift-click line.
                        int bulk = Math.min(8, stack.m_41741_());
                        lines.add(Component.m_237113_("\u00A76" + coins(price) + " \u00A77each"));
                        if (bulk > 1) {
                            // The long multiply keeps large prices from overflowing. A price of 25
                            // with a bulk of 8 shows "8 for 200".
                            lines.add(Component.m_237113_("\u00A78Shift-click: " + bulk + " for " + coins((long) price * bulk)));
                        }
                        graphics.m_280666_(this.f_96547_, lines, mx, my);
                    }
                    return;
                }
            }
        } else if (tab == 2) {
            int[] shelf = NewbabelWares.shelf(d.year);
            for (int i = 0; i < shelf.length && i < 8; i++) {
                if (inside(mx, my, this.f_97735_ + NewbabelLayout.waresCardX(i), this.f_97736_ + NewbabelLayout.waresCardY(i),
                        150, 30)) {
                    int good = shelf[i];
                    Item item = NewbabelMenu.itemOf(NewbabelWares.POOL[good]);
                    if (item != null) {
                        List<Component> lines = new ArrayList<>(m_280152_(this.f_96541_, new ItemStack(item)));
                        int today = NewbabelWares.price(d.year, d.day, good);
                        // Yesterday's price is recomputed from day - 1 rather than synced. Red
                        // marks a rise and green a fall, matching the UP and DOWN colours.
                        int yesterday = NewbabelWares.price(d.year, d.day - 1, good);
                        String move = today > yesterday ? "\u00A7c up from " + coins(yesterday)
                                : today < yesterday ? "\u00A7a down from " + coins(yesterday)
                                : "\u00A77 same as yesterday";
                        lines.add(Component.m_237113_("\u00A76" + coins(today) + " \u00A77today," + move));
                        int left = NewbabelWares.remaining(good, bought(d, good));
                        lines.add(Component.m_237113_(left > 0
                                ? "\u00A77" + left + " of " + NewbabelWares.allowance(good) + " left for you this year"
                                : "\u00A7cYou've bought all she'll sell you this year"));
                        graphics.m_280666_(this.f_96547_, lines, mx, my);
                    }
                    return;
                }
            }
        }
    }

    private static String coins(long amount) {
        return String.format(Locale.ROOT, "%,d", amount);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. Any other button goes straight to the container's
        // default handling.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        // Tabs are tested before the data check, so tabs can be switched while the screen is still
        // waiting for the first sync.
        for (int i = 0; i < TAB_LABELS.length; i++) {
            if (inside(mouseX, mouseY, this.f_97735_ + NewbabelLayout.tabX(i),
                    this.f_97736_ + 33, 100, 16)) {
                // Clicking the tab that is already open is consumed silently, without a sound.
                if (tab != i) {
                    tab = i;
                    click(1.2f);
                }
                return true;
            }
        }
        NewbabelSyncPacket d = data();
        if (d == null) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        switch (tab) {
            case 0 -> {
                for (int col = 0; col < 2; col++) {
                    List<NewbabelSyncPacket.Pet> pets = col == 0 ? d.nearby : d.boarded;
                    for (int r = 0; r < 6; r++) {
                        int i = r + lodgeScroll[col];
                        if (i >= pets.size()) {
                            break;
                        }
                        if (inside(mouseX, mouseY, this.f_97735_ + NewbabelLayout.lodgeColX(col),
                                this.f_97736_ + NewbabelLayout.lodgeRowY(r),
                                149, 22)) {
                            // Sends code 0 with the pet's id for a nearby row and code 1 for a
                            // boarded row. The server decides the outcome, and the lists change
                            // only with the next sync.
                            ModNetwork.sendToServer(NewbabelActionPacket.critter(col == 0 ? 0 : 1, pets.get(i).id()));
                            click(1.0f);
                            return true;
                        }
                    }
                }
            }
            case 1 -> {
                int n = Math.min(CritterShopCatalog.count(), 12);
                for (int i = 0; i < n; i++) {
                    if (inside(mouseX, mouseY, this.f_97735_ + NewbabelLayout.shopCardX(i),
                            this.f_97736_ + NewbabelLayout.shopCardY(i), 150, 24)) {
                        // Sends code 2 with the catalog index, item, client-side price and a
                        // quantity of 8 when shift is held, otherwise 1.
                        ModNetwork.sendToServer(NewbabelActionPacket.buy(2, i, CritterShopCatalog.ITEMS[i],
                                CritterShopCatalog.PRICES[i], this.m_96638_() ? 8 : 1));
                        click(1.0f);
                        return true;
                    }
                }
            }
            default -> {
                int[] shelf = NewbabelWares.shelf(d.year);
                for (int i = 0; i < shelf.length && i < 8; i++) {
                    if (inside(mouseX, mouseY, this.f_97735_ + NewbabelLayout.waresCardX(i),
                            this.f_97736_ + NewbabelLayout.waresCardY(i), 150, 30)) {
                        int good = shelf[i];
                        // A sold-out good swallows the click without sending anything.
                        if (NewbabelWares.remaining(good, bought(d, good)) <= 0) {
                            return true;
                        }
                        // Sends code 3 with the shelf good's pool index, item, today's price as
                        // the client computes it, and a quantity of 1.
                        ModNetwork.sendToServer(NewbabelActionPacket.buy(3, good, NewbabelWares.POOL[good],
                                NewbabelWares.price(d.year, d.day, good), 1));
                        click(1.0f);
                        return true;
                    }
                }
            }
        }
        // Reached when a click on the content area hits no row or card, because each arrow-switch
        // case ends without returning.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling works only on the lodge tab, within the panel's 149x159 area of either column.
        if (tab == 0 && data() != null) {
            for (int col = 0; col < 2; col++) {
                if (inside(mouseX, mouseY, this.f_97735_ + NewbabelLayout.lodgeColX(col),
                        this.f_97736_ + 53, 149, 159)) {
                    // Scrolling up (positive delta) moves one row toward the top. Overshoot is
                    // left in place here and clamped on the next frame.
                    lodgeScroll[col] -= (int) Math.signum(delta);
                    return true;
                }
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void click(float pitch) {
        // Plays the sound at the given pitch: 1.2 for a tab change, 1.0 for actions.
        this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, pitch));
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: left and top edges count, right and bottom do not. With x = 10 and w =
        // 100, 10 is inside and 110 is outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
