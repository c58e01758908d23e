/*
 * Client screen for a handheld tablet that browses and edits a storage network and also offers NPC
 * summoning, zone binding, a player scan with bond toggles, linked-computer stats and an optional
 * crafting side panel. Network contents reach it only through the static acceptContents, so the
 * cached lists outlive any one screen instance; drawing reads them through the sorted, filtered
 * VIEW. Each frame resets the hover stack, draws the housing, then either install progress or the
 * active tab, then the craft panel, and draws the tooltip captured during that pass last. Clicks,
 * keys and wheel steps change local view state or send packets through ModNetwork, and the craft
 * panel gets first chance at every click and wheel event. While the terminal tab is open, the tick
 * handler asks for fresh contents every 20 ticks and closes the screen once no tablet item is
 * found.
 */
package com.seltevan.mod.client;

import com.seltevan.mod.SuitcaseTerminalMenu;
import com.seltevan.mod.craft.CraftFeature;
import com.seltevan.mod.craft.CraftProcess;
import com.seltevan.mod.craft.RecipeRunner;
import com.seltevan.mod.event.PassiveData;
import com.seltevan.mod.item.SuitcaseTabletAccess;
import com.seltevan.mod.item.SuitcaseTabletItem;
import com.seltevan.mod.network.CraftPatternPacket;
import com.seltevan.mod.network.CraftRequestPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.PassiveTogglePacket;
import com.seltevan.mod.network.PlayerInfoPacket;
import com.seltevan.mod.network.PlayerInfoRequestPacket;
import com.seltevan.mod.network.TabletDepositPacket;
import com.seltevan.mod.network.TabletGridClickPacket;
import com.seltevan.mod.network.TabletOpenComputerPacket;
import com.seltevan.mod.network.TabletSummonNpcPacket;
import com.seltevan.mod.network.TabletTerminalRequestPacket;
import com.seltevan.mod.network.TabletZonePacket;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Tablet terminal screen. The whole HUD is drawn here.
 *
 * Tabs: TERMINAL (a scrolling grid of every item type stored on the network), NPC summon,
 * ZONE binding, INFO (player attributes, effects and bonds), SYSTEM (stats of the linked computer).
 *
 * Each grid slot shows one representative item and its stored count; clicking it withdraws
 * (left = stack, right = half, shift = straight to inventory) or stores the carried stack.
 */
public class SuitcaseTabletScreen extends AbstractContainerScreen<SuitcaseTerminalMenu> {

    /** Filtered, sorted view over the network contents. */
    static final TerminalView VIEW = new TerminalView();
    /** Representative stack and stored count per item type, index-aligned. */
    private static List<ItemStack> reps = new ArrayList<>();
    /**
     * Stored count for the item type at the same index in reps; every reader bounds its loop by
     * both lists so a length mismatch cannot index past either one.
     */
    private static List<Integer> counts = new ArrayList<>();
    /**
     * Box count and per-box capacity from the last contents sync; the terminal meter multiplies
     * them and the SYSTEM tab shows their ratio.
     */
    private static int netBoxCount, netBoxCap;

    /**
     * Linear scan that returns true at the first representative with a positive count that
     * ItemStack.m_150942_ accepts against the given stack; the craft panel uses it to tint pattern
     * slots red.
     */
    public static boolean networkHas(ItemStack stack) {
        // Stopping at the shorter list keeps a partly updated pair of lists from throwing.
        for (int i = 0; i < reps.size() && i < counts.size(); i++)
            if (counts.get(i) > 0 && ItemStack.m_150942_(reps.get(i), stack)) return true;
        return false;
    }
    /** Replaces the cached network contents. */
    public static void acceptContents(List<ItemStack> r, List<Integer> c, int boxCount, int boxCap) {
        // The given lists are kept as they are, without copying here, so the caller must not keep
        // changing them after handing them over.
        reps = r; counts = c; netBoxCount = boxCount; netBoxCap = boxCap;
        // VIEW indexes into the reps it is given; counts are supplied separately each time order
        // or total is called.
        VIEW.setContents(r);
    }

    /**
     * Panel width and height in GUI pixels; nearly every rectangle, the status footer and the
     * scanlines derive from them.
     */
    private static final int W = 224, H = 268;
    // 9x4 visible grid, scrolls beyond that.
    private static final int COLS = 9, VIS_ROWS = 4, SLOT = 20;
    private static final int INV_SLOT = 18;  // vanilla inventory slot pitch
    /**
     * Index equals sortMode, which the sort button cycles modulo this length and VIEW.order
     * interprets.
     */
    private static final String[] SORT_NAMES = {"NAME", "COUNT", "MOD", "TYPE"};

    // Theme: dark green phosphor palette with amber/red accents.
    private static final int C_EDGE      = 0x99000000;   // outer drop edge
    private static final int C_BG        = 0xF2040C07;   // housing: dark near-black
    private static final int C_SCAN      = 0x14000000;   // subtle scanlines over the screen
    private static final int P_LINE  = 0xFF12321B;   // borders
    private static final int P_LINE_2= 0xFF0C2213;   // recessed wells
    private static final int P_OFF   = 0xFF14361D;   // off/missing
    private static final int P_DIM   = 0xFF1F5A2C;   // inactive
    private static final int P_MID   = 0xFF35994A;   // labels / idle text
    private static final int P_HI    = 0xFF6FDE80;   // live values
    private static final int P_MAX   = 0xFFC8FFD0;   // brightest: selection and highlights
    private static final int C_AMBER = 0xFFF0A838;
    private static final int C_RED   = 0xFFF0705C;
    private static final int C_HOVER = 0x386FDE80;
    /**
     * Index equals the tab field: 0 terminal, 1 NPC, 2 zone, 3 info, and anything else falls to
     * SYSTEM; tab width is (224 - 16) / 5 = 41 pixels.
     */
    private static final String[] TABS = {"TERMINAL", "NPC", "ZONE", "INFO", "SYSTEM"};
    /**
     * Each pair is an id sent in packets and used for distance and zone lookups, plus the name
     * shown upper-cased; the row count sets how many rowTop rows the NPC and ZONE tabs use.
     */
    private static final String[][] NPCS = {
            {"vertin", "Vertin"}, {"sonetto", "Sonetto"}, {"matilda", "Matilda"},
            {"druvis", "Druvis"}, {"regulus", "Regulus"}};

    /**
     * left and top are refreshed on init and on every frame; scroll is in whole grid rows, and
     * ticks drives the auto-sync and the blinking cursor and prompt.
     */
    private int left, top, tab = 0, scroll = 0, ticks = 0;
    private int sortMode = 0; private boolean sortDesc = false;
    /**
     * The search text is kept lower-case and capped at 32 characters by the character handler.
     */
    private String search = ""; private boolean searchFocused = false;
    /**
     * statusTicks counts down once per tick; while it is above zero the footer shows status
     * instead of READY.
     */
    private String status = ""; private int statusTicks = 0;

    public SuitcaseTabletScreen(SuitcaseTerminalMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W; this.f_97727_ = H;
    }

    /**
     * Can return an empty stack, so every caller checks the item type or relies on
     * SuitcaseTabletItem handling a non-tablet stack.
     */
    private ItemStack tablet() { return SuitcaseTabletAccess.any(f_96541_.f_91074_); }

    /**
     * 100 ticks keeps the message in the footer for about five seconds at 20 ticks per second.
     */
    private void say(String s) { status = s; statusTicks = 100; }

    private void beep(float pitch) {
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, pitch));
    }

    /**
     * Init runs the base setup first so the inherited position fields are set before left and top
     * are copied from them.
     */
    @Override protected void m_7856_() {
        super.m_7856_();
        left = f_97735_; top = f_97736_;
        beep(1.4f);
        // Keeps the menu's inventory-slot visibility in step with the tab that is restored on
        // init.
        placeSlots();
        requestIfReady();
    }

    /** Player inventory slots are only shown on the TERMINAL tab. */
    private void placeSlots() {
        ((SuitcaseTerminalMenu) this.f_97732_).invVisible = (tab == 0);
    }

    /**
     * Sends a contents request only for an installed tablet bound to a computer; otherwise the
     * cached lists stay as they were.
     */
    private void requestIfReady() {
        ItemStack t = tablet();
        // With no tablet found the screen closes instead of sending anything.
        if (!(t.m_41720_() instanceof SuitcaseTabletItem)) { m_7379_(); return; }
        if (SuitcaseTabletItem.isInstalled(t, f_96541_.f_91073_)) {
            BlockPos comp = SuitcaseTabletItem.getBoundComputer(t);
            if (comp != null)
                ModNetwork.sendToServer(new TabletTerminalRequestPacket(comp));
        }
    }

    /**
     * Per-tick update: closes without a tablet, advances the tick counter that the blink effects
     * read, and counts the status message down.
     */
    @Override protected void m_181908_() {
        if (!(tablet().m_41720_() instanceof SuitcaseTabletItem)) { m_7379_(); return; }
        ticks++;
        // With ticks % 20 this fires once per second, and only on the terminal tab, since no other
        // tab shows the grid.
        if (ticks % 20 == 0 && tab == 0) requestIfReady();   // auto-sync every second we're on terminal
        if (statusTicks > 0) statusTicks--;
    }

    @Override public boolean m_7043_() { return false; }
    @Override protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {}   // everything is drawn in m_88315_
    @Override protected void m_280003_(GuiGraphics g, int mx, int my) {}

    // === LAYOUT ===
    private int barTop()    { return top + 40; }          // sort/dir/search bar (terminal tab)
    /**
     * The grid spans 4 rows of 20 pixels, top + 58 to top + 138, with the capacity meter 4 pixels
     * below.
     */
    private int gridTop()   { return top + 58; }          // 4-row item grid (terminal tab)
    private int gridLeft()  { return left + 9; }          // 9 cols wide
    private int invLeft()   { return left + 31; }         // centred: 9 x 18 = 162 wide
    private int invTop()    { return top + 160; }         // inventory block
    /**
     * Three inventory rows at 18 pixels are 54 tall, so the hotbar sits a 4 pixel gap below them
     * at top + 218.
     */
    private int hotbarTop() { return invTop() + 54 + 4; }
    /**
     * With H = 268 the footer text starts at top + 256.
     */
    private int statusTop() { return top + H - 12; }
    // Row geometry for the NPC and ZONE tabs.
    private int contentTop()   { return top + 44; }
    private int contentLeft()  { return left + 9; }
    private int contentRight() { return left + W - 9; }
    /**
     * Rows are 22 pixels tall on a 26 pixel pitch: row 0 starts at top + 62 and row 4 at top +
     * 166.
     */
    private int rowTop(int i)  { return contentTop() + 18 + i * 26; }
    /** Section header under the tab bar -- says what this tab is FOR in one plain line. */
    private void tabHeader(GuiGraphics g, String text) {
        g.m_280056_(this.f_96547_, text, contentLeft(), contentTop(), P_MID, false);
    }

    /**
     * Rectangles are {x, y, width, height} arrays tested by inside with half-open edges.
     */
    private int[] searchRect() { return new int[]{left + 9, barTop(), 116, 13}; }
    /**
     * Sort ends at W - 50, direction spans W - 48 to W - 35 and stow spans W - 33 to W - 9,
     * leaving 2 pixel gaps between the three buttons.
     */
    private int[] sortRect()   { return new int[]{left + W - 96, barTop(), 46, 13}; }
    private int[] dirRect()    { return new int[]{left + W - 48, barTop(), 13, 13}; }
    private int[] stowRect()   { return new int[]{left + W - 33, barTop(), 24, 13}; }
    private int[] openComputerRect() { return new int[]{left + W - 74, top + 5, 66, 12}; }  // jump to the linked computer block
    /**
     * Refresh spans W - 90 to W - 76 and COMPUTER starts 2 pixels later, so the two titlebar
     * buttons never overlap.
     */
    private int[] refreshRect() { return new int[]{left + W - 90, top + 5, 14, 12}; }       // titlebar refresh
    // === CRAFTING side panel: linked stations, a 3x3 pattern and a craft button ===
    private boolean craftOpen = false;
    private static final int CP_W = 96, CP_SLOT = 18;
    /**
     * Four station rows of 10 pixels starting 20 pixels below the panel top, so the list ends at
     * 60, just above the queue line at 62.
     */
    private static final int CP_ROWS = 4, CP_ROW_TOP = 20, CP_ROW_H = 10;   // station/process list
    private static final int CP_QUEUE_Y = 62;    // queue line
    private static final int CP_GHOST_Y = 74;    // "pattern (ghost)" caption
    private static final int CP_GRID_Y  = 84;    // 3x3 pattern grid
    private static final int CP_NOTE_Y  = CP_GRID_Y + 3 * CP_SLOT + 3;              // 141
    private static final int CP_BTN_Y   = CP_NOTE_Y + 11;                            // 152
    private static final int CP_CLEAR_Y = CP_BTN_Y + 18;                             // 170 -- below the craft button
    private static final int CP_H = CP_CLEAR_Y + 12 + 14;                            // 196
    /** Station list scroll offset. */
    private int craftScroll = 0;
    /**
     * The panel starts 100 pixels left of the main panel: its 96 pixel width plus a 4 pixel gap.
     */
    private int cpLeft() { return left - CP_W - 4; }   // to the LEFT of the main panel
    private int cpTop()  { return top + 22; }

    /** Toggle tab on the panel's right edge. */
    private int[] craftToggleRect() { return new int[]{left + W + 2, top + 40, 14, 54}; }
    /**
     * A 54 by 54 pattern grid whose slot index is row * 3 + column, matching
     * CraftClientData.pattern and the click math.
     */
    private int[] craftGridRect()   { return new int[]{cpLeft() + 8, cpTop() + CP_GRID_Y, 3 * CP_SLOT, 3 * CP_SLOT}; }
    private int[] craftButtonRect() { return new int[]{cpLeft() + 8, cpTop() + CP_BTN_Y, CP_W - 16, 14}; }
    private int[] craftClearRect()  { return new int[]{cpLeft() + 8, cpTop() + CP_CLEAR_Y, CP_W - 16, 12}; }

    private List<CraftClientData.Entry> craftProcesses() { return CraftClientData.processes(); }
    private CraftClientData.Entry activeProcess() { return CraftClientData.active(); }

    /**
     * The panel bounds here match the swallow test in handleCraftClick and the bounds in
     * handleCraftScroll, including the 2 pixel margin and inclusive edges, so a click the panel
     * keeps is not treated as outside.
     */
    @Override
    protected boolean m_7467_(double mx, double my, int guiLeft, int guiTop, int button) {
        // The craft panel sits OUTSIDE the imageWidth rect: a click there must not count as
        // "outside the window".
        if (craftOpen && mx >= cpLeft() - 2 && mx <= cpLeft() + CP_W + 2 && my >= cpTop() - 2 && my <= cpTop() + CP_H) return false;
        // The toggle tab juts outside too.
        int[] t = craftToggleRect();
        // The toggle tab is excluded with inclusive edges, one pixel wider than the half-open test
        // used to toggle it.
        if (mx >= t[0] && mx <= t[0] + t[2] && my >= t[1] && my <= t[1] + t[3]) return false;
        return super.m_7467_(mx, my, guiLeft, guiTop, button);
    }

    private BlockPos boundComputer() { return SuitcaseTabletItem.getBoundComputer(tablet()); }

    /**
     * Ceiling division: 37 types gives (37 + 8) / 9 = 5 rows, so maxScroll is 5 - 4 = 1.
     */
    private int totalRows() { return (view().length + COLS - 1) / COLS; }
    private int maxScroll() { return Math.max(0, totalRows() - VIS_ROWS); }
    /**
     * Returns indices into reps and counts, filtered by search and ordered by sort mode and
     * direction; it is recomputed on each call, so clicks and drawing see the same order only
     * while these fields stay unchanged.
     */
    private int[] view() { return VIEW.order(search, sortMode, sortDesc, counts); }

    /**
     * Registry key string of the item, used by stowAll to match inventory stacks to stored types
     * by item alone.
     */
    private static String regId(ItemStack st) {
        return ForgeRegistries.ITEMS.getKey(st.m_41720_()).toString();
    }

    /**
     * Draw pass; drawing order is also stacking order, which is why the tooltip is last.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Cleared each frame so the tooltip only appears for something the cursor is over during
        // this pass.
        hoverStack = ItemStack.f_41583_;
        m_280273_(g);
        // Re-read every frame so all layout helpers use the current inherited position.
        left = f_97735_; top = f_97736_;

        // === HOUSING ===
        g.m_280509_(left - 2, top - 2, left + W + 2, top + H + 2, C_EDGE);
        g.m_280509_(left, top, left + W, top + H, C_BG);
        g.m_280509_(left, top, left + W, top + 1, P_DIM);
        g.m_280509_(left, top + H - 1, left + W, top + H, P_LINE);
        g.m_280509_(left, top, left + 1, top + H, P_LINE);
        g.m_280509_(left + W - 1, top, left + W, top + H, P_LINE);
        TerminalOrnament.bezel(g, left, top, W, H);
        TerminalOrnament.screw(g, left + 4, top + H - 9);
        TerminalOrnament.screw(g, left + W - 9, top + H - 9);
        g.m_280056_(f_96547_, "REVERSE:EON // TERM", left + 8, top + 7, P_MID, false);
        // The vents begin 6 pixels after the title text and fill to 12 pixels from the right edge,
        // clamped at zero width.
        int ventX = left + 8 + f_96547_.m_92895_("REVERSE:EON // TERM") + 6;
        TerminalOrnament.vents(g, ventX, top + 5, Math.max(0, left + W - 12 - ventX));
        TerminalOrnament.trim(g, left + 4, top + 17, W - 8);

        ItemStack t = tablet();

        // Until the system is installed, the install screen replaces the tabs.
        if (!SuitcaseTabletItem.isInstalled(t, f_96541_.f_91073_)) { renderInstall(g, t); scanlines(g); return; }

        renderTabs(g, mx, my);

        switch (tab) {
            case 0 -> renderTerminal(g, mx, my);
            case 1 -> renderNpcTab(g, mx, my);
            case 2 -> renderZoneTab(g, mx, my);
            case 3 -> renderInfoTab(g, mx, my);
            default -> renderSystemTab(g, mx, my);
        }

        // Scanlines go after the tab content so they tint it, but before the craft panel and
        // slots, which stay unshaded.
        renderStatus(g);
        scanlines(g);
        // Crafting panel toggle, when the feature is enabled.
        if (craftEnabled()) {
            // Runs every frame but only acts the first time a station is active.
            seedPatternOnce();   // push the stored pattern once a station is active
            renderCraftToggle(g, mx, my);
            if (craftOpen) renderCraftPanel(g, mx, my);
        }
        // The menu's own slot rendering runs only on the terminal tab, after the custom drawing so
        // its slots and items sit on top.
        if (tab == 0) { super.m_88315_(g, mx, my, pt); m_280072_(g, mx, my); }  // the menu's slots
        // Every branch above may set hoverStack, so the tooltip is drawn after all of them.
        renderHoverTooltip(g, mx, my);                          // tooltip last, above everything
    }

    /** Vertical "CRAFT" toggle tab on the panel's right edge. */
    private void renderCraftToggle(GuiGraphics g, int mx, int my) {
        // Highlight priority is open, then hovered, then idle.
        int[] r = craftToggleRect();
        boolean hov = inside(r, mx, my);
        g.m_280509_(r[0] - 1, r[1] - 1, r[0] + r[2] + 1, r[1] + r[3] + 1, C_EDGE);
        g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3], craftOpen ? P_LINE_2 : C_BG);
        g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + 1, craftOpen ? P_MAX : P_DIM);   // top bevel
        String word = "CRAFT";
        // Letters stack on a 9 pixel pitch from 5 pixels down, so the five letters end at 50
        // inside the 54 pixel tab.
        for (int i = 0; i < word.length(); i++)
            g.m_280137_(f_96547_, String.valueOf(word.charAt(i)), r[0] + r[2] / 2, r[1] + 5 + i * 9,
                    craftOpen ? P_MAX : hov ? P_HI : P_MID);
    }

    /** Crafting side panel: station list, queue line, 3x3 pattern with result preview, buttons. */
    private void renderCraftPanel(GuiGraphics g, int mx, int my) {
        int x = cpLeft(), y = cpTop(), h = CP_H;
        g.m_280509_(x - 2, y - 2, x + CP_W + 2, y + h + 2, C_EDGE);
        g.m_280509_(x, y, x + CP_W, y + h, C_BG);
        g.m_280509_(x, y, x + CP_W, y + 1, P_DIM);
        g.m_280056_(f_96547_, "CRAFT", x + 8, y + 6, P_MID, false);

        List<CraftClientData.Entry> list = craftProcesses();
        // With no stations only instructions are drawn and the method returns before the grid and
        // buttons; clicks in that area still reach handleCraftClick.
        if (list.isEmpty()) {
            g.m_280056_(f_96547_, "No stations", x + 8, y + 24, P_DIM, false);
            g.m_280056_(f_96547_, "linked.", x + 8, y + 34, P_DIM, false);
            g.m_280056_(f_96547_, "Right-click a", x + 8, y + 50, P_LINE, false);
            g.m_280056_(f_96547_, "crafting table", x + 8, y + 60, P_LINE, false);
            g.m_280056_(f_96547_, "or furnace with", x + 8, y + 70, P_LINE, false);
            g.m_280056_(f_96547_, "the tablet.", x + 8, y + 80, P_LINE, false);
            return;
        }
        // Up to 4 process rows; anything beyond scrolls.
        craftScroll = Mth.m_14045_(craftScroll, 0, Math.max(0, list.size() - CP_ROWS));
        int rowY = y + CP_ROW_TOP;
        for (int i = craftScroll; i < list.size() && i < craftScroll + CP_ROWS; i++) {
            CraftClientData.Entry e = list.get(i);
            // The active entry is looked up per row and matched by id to mark the selected
            // station.
            CraftClientData.Entry act = CraftClientData.active();
            boolean sel = act != null && act.id().equals(e.id());
            boolean hov = mx >= x + 6 && mx < x + CP_W - 6 && my >= rowY && my < rowY + CP_ROW_H;
            String label = e.title();
            // Titles wider than 80 pixels are cut to 74 pixels and given an ellipsis so the row
            // fits.
            if (f_96547_.m_92895_(label) > CP_W - 16) label = f_96547_.m_92834_(label, CP_W - 22) + "\u2026";
            // An unusable station is shown dim even when selected or hovered.
            int col = !e.usable() ? P_OFF : sel ? P_MAX : hov ? P_HI : P_MID;
            g.m_280056_(f_96547_, (sel ? "\u25B8 " : "  ") + label, x + 6, rowY, col, false);
            rowY += CP_ROW_H;
        }
        // Scroll hints at the first and last visible row.
        if (craftScroll > 0)
            g.m_280056_(f_96547_, "\u25B2", x + CP_W - 12, y + CP_ROW_TOP, P_DIM, false);
        if (craftScroll + CP_ROWS < list.size())
            g.m_280056_(f_96547_, "\u25BC", x + CP_W - 12, y + CP_ROW_TOP + (CP_ROWS - 1) * CP_ROW_H, P_DIM, false);
        // The queue line appears only while crafts are pending and turns red when CraftClientData
        // reports the queue stalled.
        int queued = CraftClientData.pending();
        if (queued > 0) {
            boolean dry = CraftClientData.stalled();
            g.m_280056_(f_96547_, (dry ? "NO FUEL " : "cooking ") + queued, x + 6, y + CP_QUEUE_Y, dry ? C_RED : C_AMBER, false);
        }

        // 3x3 recipe ghost for the selected station; slots missing from the network are tinted red.
        CraftClientData.Entry active = activeProcess();
        int[] gr = craftGridRect();
        int missing = 0;
        // Row-major 3 by 3 loop; r * 3 + c is the same slot index used by clicks and the preview
        // inputs.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++) {
            int sx = gr[0] + c * CP_SLOT, sy = gr[1] + r * CP_SLOT;
            // Slots the active station does not use show no ghost even if the stored pattern holds
            // an item there.
            boolean live = active != null && active.live(r, c);
            ItemStack ghost = live ? CraftClientData.pattern(r * 3 + c) : ItemStack.f_41583_;
            // Only non-empty ghosts can be missing; the count drives the red note below.
            boolean lack = !ghost.m_41619_() && !networkHas(ghost);
            if (lack) missing++;
            g.m_280509_(sx, sy, sx + CP_SLOT - 1, sy + CP_SLOT - 1,
                    !live ? 0xFF0A1410 : lack ? 0x66F0705C : P_LINE_2);
            if (!ghost.m_41619_()) {
                g.m_280480_(ghost, sx + 1, sy + 1);
                // Marked as not from the network, so the tooltip shows the deposit hints instead
                // of a stored count.
                if (mx >= sx && mx < sx + CP_SLOT - 1 && my >= sy && my < sy + CP_SLOT - 1) { hoverStack = ghost; hoverCount = 0; hoverIsNet = false; }
            }
        }

        g.m_280056_(f_96547_, "pattern (ghost)", gr[0], cpTop() + CP_GHOST_Y, P_OFF, false);

        // Result preview, assembled from the pattern.
        ItemStack result = craftPreview(active);
        // The result slot sits 6 pixels right of the grid, level with its middle row.
        int rx = gr[0] + 3 * CP_SLOT + 6, ry = gr[1] + CP_SLOT;
        g.m_280056_(f_96547_, "\u2192", rx - 6, ry + 5, P_DIM, false);
        g.m_280509_(rx, ry, rx + CP_SLOT - 1, ry + CP_SLOT - 1, P_LINE_2);
        if (!result.m_41619_()) {
            g.m_280480_(result, rx + 1, ry + 1);
            g.m_280370_(f_96547_, result, rx + 1, ry + 1);
            if (mx >= rx && mx < rx + CP_SLOT - 1 && my >= ry && my < ry + CP_SLOT - 1) { hoverStack = result; hoverCount = 0; hoverIsNet = false; }
        }
        // A missing ingredient note takes priority over the no-recipe note.
        if (missing > 0)
            g.m_280056_(f_96547_, "missing " + missing, gr[0], cpTop() + CP_NOTE_Y, C_RED, false);
        else if (result.m_41619_() && !CraftClientData.patternEmpty())
            g.m_280056_(f_96547_, "no recipe", gr[0], cpTop() + CP_NOTE_Y, C_AMBER, false);

        int[] b = craftButtonRect();
        // Same test as the craft button branch in handleCraftClick; the two must stay in step or
        // the button would look enabled while clicks only give the error beep.
        boolean canCraft = active != null && active.usable() && !CraftClientData.patternEmpty();
        boolean bh = inside(b, mx, my) && canCraft;
        g.m_280509_(b[0], b[1], b[0] + b[2], b[1] + b[3], bh ? P_LINE_2 : C_BG);
        g.m_280509_(b[0], b[1] + b[3] - 1, b[0] + b[2], b[1] + b[3], canCraft ? P_MID : P_OFF);
        g.m_280137_(f_96547_, "CRAFT", b[0] + b[2] / 2, b[1] + 3, canCraft ? (bh ? P_MAX : P_HI) : P_OFF);
        int[] cl = craftClearRect();
        g.m_280137_(f_96547_, "clear", cl[0] + cl[2] / 2, cl[1] + 2, inside(cl, mx, my) ? P_HI : P_DIM);
        // Reminder for the bulk request: a shift-click asks for 64 crafts.
        g.m_280056_(f_96547_, "shift = \u00D764", cl[0], cl[1] + 14, P_OFF, false);
    }

    /** Faint CRT scanlines over the screen rect. */
    private void scanlines(GuiGraphics g) {
        // Every second pixel row from top + 1 to top + H - 2, inside the 1 pixel border.
        for (int y = top + 1; y < top + H - 1; y += 2)
            g.m_280509_(left + 1, y, left + W - 1, y + 1, C_SCAN);
    }

    // Hovered stack is captured during render; its tooltip is drawn last.
    private ItemStack hoverStack = ItemStack.f_41583_;
    private int hoverCount = 0; private boolean hoverIsNet = false;
    /**
     * The scrollbar track is shortened by this much at each end to leave room for the chevrons.
     */
    private static final int SB_ARROW = 8;   // scrollbar arrow height

    private void renderHoverTooltip(GuiGraphics g, int mx, int my) {
        // Empty means nothing was hovered this frame.
        if (hoverStack.m_41619_()) return;
        // The stack's normal tooltip lines are copied into a new list so extra lines can be
        // appended.
        List<Component> tip = new ArrayList<>(this.m_280152_(f_96541_, hoverStack));
        // Network slots get a separator, the stored count and the withdraw hints; anything else
        // gets the deposit hint.
        if (hoverIsNet) {
            tip.add(Component.m_237113_("\u00A78\u2500\u2500"));
            tip.add(Component.m_237113_("\u00A77Stored: \u00A7a" + hoverCount));
            tip.add(Component.m_237113_("\u00A78left: one stack  \u00B7  right: single"));
            tip.add(Component.m_237113_("\u00A78shift: straight to inventory"));
        } else {
            tip.add(Component.m_237113_("\u00A78left: deposit all  \u00B7  right: deposit one"));
        }
        g.m_280666_(this.f_96547_, tip, mx, my);
    }

    /**
     * Before install, shows a prompt; during install, a segmented bar and time left, both read
     * from the tablet stack.
     */
    private void renderInstall(GuiGraphics g, ItemStack t) {
        int cx = left + W / 2;
        TerminalOrnament.frame(g, left + 16, top + 48, W - 32, 76);
        // Not installing yet means nothing has started, so only the prompt is shown.
        if (!SuitcaseTabletItem.isInstalling(t, f_96541_.f_91073_)) {
            TerminalOrnament.badge(g, cx - f_96547_.m_92895_("NO SYSTEM") / 2 - 12, top + 62, 0);
            g.m_280137_(f_96547_, "NO SYSTEM", cx, top + 62, C_AMBER);
            g.m_280137_(f_96547_, "\u00A77Right-click a Computer Suitcase", cx, top + 86, P_MID);
            g.m_280137_(f_96547_, "\u00A77to begin installation.", cx, top + 98, P_MID);
            return;
        }

        // Progress bar and remaining time from the install timer.
        float p = SuitcaseTabletItem.installProgress(t, f_96541_.f_91073_);
        int barX = left + 22, barY = top + 88, barW = W - 44, barH = 12;
        g.m_280137_(f_96547_, "INSTALLING", cx, top + 62, P_HI);
        g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, P_LINE);
        g.m_280509_(barX, barY, barX + barW, barY + barH, P_LINE_2);
        // The bar is 180 pixels wide, giving 45 cells of 4 pixels; p = 0.5 fills 22 of them.
        int cells = barW / 4;
        for (int i = 0; i < (int) (cells * p); i++)
            g.m_280509_(barX + i * 4, barY + 1, barX + i * 4 + 3, barY + barH - 1, P_MID);
        g.m_280137_(f_96547_, (int) (p * 100) + "%", cx, barY + barH + 6, P_HI);
        // Remaining ticks are turned into whole seconds, clamped at zero if progress passes 1; for
        // example 1200 install ticks at p = 0.25 leave 900 ticks, 45 seconds, shown as 0:45.
        int sec = Math.max(0, (int) ((1f - p) * SuitcaseTabletItem.installTicks())) / 20;
        g.m_280137_(f_96547_, String.format("\u00A77%d:%02d remaining", sec / 60, sec % 60), cx, barY + barH + 18, P_MID);
    }

    private void renderTabs(GuiGraphics g, int mx, int my) {
        // Integer division gives 41 pixel tabs with a 39 pixel hit area; the click handler repeats
        // the same math and must match it.
        int tabW = (W - 16) / TABS.length;
        TerminalOrnament.rail(g, left + 8, top + 34, W - 16);
        for (int i = 0; i < TABS.length; i++) {
            int x = left + 8 + i * tabW, y = top + 22, h = 14;
            boolean sel = (i == tab);
            boolean hov = mx >= x && mx < x + tabW - 2 && my >= y && my < y + h;
            if (sel) TerminalOrnament.tab(g, x, y, tabW - 2);
            g.m_280137_(f_96547_, TABS[i], x + (tabW - 2) / 2, y + 3,
                    sel ? P_MAX : (hov ? P_HI : P_DIM));
            // A 1 pixel underline beneath the selected tab, inset 4 pixels on the left and 6 on
            // the right.
            if (sel) g.m_280509_(x + 4, top + 36, x + tabW - 6, top + 37, P_HI);
        }
    }

    /** Footer: READY, or the last status message for a few seconds, with a status lamp. */
    private void renderStatus(GuiGraphics g) {
        TerminalOrnament.divider(g, left + 5, statusTop() - 3, W - 10);
        String msg = statusTicks > 0 ? status : "READY";
        int col = statusTicks > 0 ? P_HI : P_DIM;
        TerminalOrnament.lamp(g, left + 5, statusTop() + 1, statusTicks > 0 ? 2 : 1);
        // ticks % 20 < 10 toggles the prompt every half second at 20 ticks per second.
        g.m_280056_(f_96547_, (ticks % 20 < 10 ? "> " : "  ") + msg, left + 13, statusTop() + 1, col, false);
    }

    // === TERMINAL tab ===
    private void renderTerminal(GuiGraphics g, int mx, int my) {
        // actions
        drawButton(g, refreshRect(), "\u21BB", mx, my, P_HI);
        drawButton(g, openComputerRect(), "COMPUTER", mx, my, P_HI);
        // search field
        int[] sb = searchRect();
        g.m_280509_(sb[0], sb[1], sb[0] + sb[2], sb[1] + sb[3], P_LINE_2);
        g.m_280509_(sb[0], sb[1] + sb[3] - 1, sb[0] + sb[2], sb[1] + sb[3], searchFocused ? P_HI : P_LINE);
        // The hint is shown only when the field is empty and unfocused; otherwise a blinking
        // underscore follows the typed text.
        String shown = (search.isEmpty() && !searchFocused) ? "\u00A78find / @mod / -not" : search + (ticks % 20 < 10 ? "_" : "");
        g.m_280056_(f_96547_, shown, sb[0] + 4, sb[1] + 3, search.isEmpty() ? P_DIM : P_MAX, false);
        // sort + direction
        drawButton(g, sortRect(), SORT_NAMES[sortMode], mx, my, P_HI);
        int[] dr = dirRect();
        drawButton(g, dr, "", mx, my, P_HI);
        // Chevron variant 3 marks descending and 2 ascending, the same variants the scrollbar uses
        // for its bottom and top ends.
        TerminalOrnament.chevron(g, dr[0] + (dr[2] - 7) / 2, dr[1] + (dr[3] - 7) / 2, sortDesc ? 3 : 2);
        drawButton(g, stowRect(), "STOW", mx, my, C_AMBER);

        // === Network grid: 4 rows x 9 cols, each slot one representative stack with its count.
        // Overflow scrolls. ===
        int[] view = view();
        int gx = gridLeft(), gy = gridTop();
        // scroll counts rows, so the first visible entry is scroll * 9; at scroll 2 the grid
        // starts at entry 18.
        int start = scroll * COLS;
        for (int i = 0; i < COLS * VIS_ROWS; i++) {
            int slot = start + i;
            int col = i % COLS, row = i / COLS;
            // The 20 pixel pitch is SLOT written out, and handleTerminalClick repeats it; the
            // hover area is 19 pixels, leaving a 1 pixel gap.
            int x = gx + col * 20, y = gy + row * 20;
            boolean hov = mx >= x && mx < x + 20 - 1 && my >= y && my < y + 20 - 1;
            // The well is highlighted only when the hovered slot holds an entry.
            TerminalOrnament.well(g, x, y, hov && slot < view.length ? 2 : 0);
            if (slot < view.length) {
                // view holds indices into the index-aligned reps and counts.
                int idx = view[slot];
                ItemStack st = reps.get(idx);
                int c = counts.get(idx);
                g.m_280480_(st, x + 2, y + 2);
                String lbl = countLabel(c);
                g.m_280168_().m_85836_();
                // Raised before drawing the label so the count is drawn over the item instead of
                // under it.
                g.m_280168_().m_252880_(0, 0, 300); // draw the count above the item
                // The label is right-aligned to x + 19, inside the slot's right edge.
                g.m_280056_(f_96547_, lbl, x + 19 - f_96547_.m_92895_(lbl), y + 11, P_MAX, true);
                g.m_280168_().m_85849_();
                if (hov) {
                    hoverStack = st; hoverCount = c; hoverIsNet = true;
                    g.m_280509_(x + 1, y + 1, x + 18, y + 18, C_HOVER);
                }
            }
        }
        TerminalOrnament.reticles(g, gx - 2, gy - 2, COLS * 20 + 3, VIS_ROWS * 20 + 3);
        renderScrollbar(g);

        // An empty reps list means the network reported nothing; otherwise the search filtered
        // everything out.
        if (view.length == 0)
            g.m_280137_(f_96547_, reps.isEmpty() ? "\u00A78NO BOXES LINKED" : "\u00A78NO MATCH",
                    left + W / 2, gy + 32, P_DIM);
        // Type and item totals for the current view.
        long total = VIEW.total(search, sortMode, sortDesc, counts);
        String stat = view.length + " types  " + countLabel((int) Math.min(Integer.MAX_VALUE, total)) + " items";
        // Right-aligned 9 pixels from the panel edge, on the same line as the INVENTORY caption.
        g.m_280056_(f_96547_, stat, left + W - 9 - f_96547_.m_92895_(stat), invTop() - 11, P_DIM, false);
        renderCapacity(g);

        // === YOUR INVENTORY at vanilla slot pitch ===
        TerminalOrnament.caret(g, invLeft() - 7, invTop() - 11);
        g.m_280056_(f_96547_, "INVENTORY", invLeft(), invTop() - 11, P_MID, false);
        Inventory inv = f_96541_.f_91074_.m_150109_();
        // Main inventory slots 9 to 35 in three rows of nine, then hotbar slots 0 to 8 below; only
        // backgrounds are drawn here, and the items come from the menu's own slots in the later
        // render call.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) {
            int x = invLeft() + c * INV_SLOT, y = invTop() + r * INV_SLOT;
            ItemStack st = inv.m_8020_(9 + r * 9 + c);
            // Hover records the stack size as the count and marks it non-network, so the tooltip
            // offers deposit hints.
            if (drawInvSlot(g, x, y, st, mx, my)) { hoverStack = st; hoverCount = st.m_41613_(); hoverIsNet = false; }
        }
        for (int c = 0; c < 9; c++) {
            int x = invLeft() + c * INV_SLOT, y = hotbarTop();
            ItemStack st = inv.m_8020_(c);
            if (drawInvSlot(g, x, y, st, mx, my)) { hoverStack = st; hoverCount = st.m_41613_(); hoverIsNet = false; }
        }
    }

    /** Scrollbar beside the grid: track, arrow marks at both ends, thumb. */
    private void renderScrollbar(GuiGraphics g) {
        // The bar sits 1 pixel right of the grid, 5 pixels wide and as tall as the 4 visible rows
        // (80 pixels).
        int sbX = gridLeft() + COLS * 20 + 1, sbY = gridTop(), sbW = 5, sbH = VIS_ROWS * 20;
        int maxS = maxScroll();
        // With nothing to scroll only a plain track is drawn; returning early also avoids dividing
        // by maxS below.
        if (maxS <= 0) { g.m_280509_(sbX, sbY, sbX + sbW, sbY + sbH, P_LINE_2); return; }
        // Track between the two arrow marks.
        int trackY = sbY + SB_ARROW, trackH = sbH - SB_ARROW * 2;
        g.m_280509_(sbX, trackY, sbX + sbW, trackY + trackH, P_LINE_2);
        TerminalOrnament.chevron(g, sbX - 1, sbY, 2);
        TerminalOrnament.chevron(g, sbX - 1, sbY + sbH - 7, 3);
        // Thumb sized to the visible share of rows.
        int thumbH = Math.max(12, trackH * VIS_ROWS / Math.max(1, totalRows()));
        // Position is proportional to scroll: scroll 2 of a maximum 4 with a 32 pixel thumb puts
        // it (64 - 32) * 2 / 4 = 16 pixels down the track.
        int thumbY = trackY + (trackH - thumbH) * scroll / maxS;
        TerminalOrnament.thumb(g, sbX, thumbY, thumbH);
    }

    /** Capacity meter below the grid: stored items against the boxes' total capacity. */
    private void renderCapacity(GuiGraphics g) {
        // Total capacity is the box count times the per-box capacity.
        int cap = netBoxCount * netBoxCap;
        if (cap <= 0) return;   // no boxes bound -- nothing to meter
        int used = 0;
        // Sums stored item counts, not types: counts {64, 10} give 74.
        for (int c : counts) used += c;   // total items stored (NOT types)
        // The fraction is capped at 1 so the meter cannot overrun; 74 of 100 gives 0.74.
        float frac = Math.min(1f, (float) used / cap);
        int y = gridTop() + VIS_ROWS * 20 + 4;
        TerminalOrnament.meter(g, left + 9, y, 60, frac);
        // Lamp level 3 above 95% full, 2 above 80%, otherwise 1.
        TerminalOrnament.lamp(g, left + 72, y, frac > 0.95f ? 3 : frac > 0.8f ? 2 : 1);
    }

    // === INFO tab: a player's attributes and effects, plus the bond editor on your own scan ===
    private int infoScroll = 0;

    // === INFO layout (render + hit areas share these) ===
    private int infoListTop()   { return contentTop() + 12; }
    private int portraitRight() { return left + W - 9; }
    /**
     * The portrait is a 40 by 66 frame in the top right corner, from top + 38 to top + 104.
     */
    private int portraitLeft()  { return portraitRight() - 40; }
    private int portraitTop()   { return top + 38; }
    private int portraitBottom(){ return top + 104; }
    private int infoListBottom(){ return bondsTop() - 16; }

    /**
     * Shows the subject, an optional model portrait, a scrolling list of attributes and effects, a
     * pager, and the bond toggles for your own scan.
     */
    private void renderInfoTab(GuiGraphics g, int mx, int my) {
        int x = contentLeft(), y = contentTop();
        // Data is empty until the reply to the request sent on switching to this tab arrives.
        if (PlayerInfoClientData.isEmpty()) {
            g.m_280056_(f_96547_, "REQUESTING...", x, y, P_DIM, false); return;
        }
        String who = PlayerInfoClientData.self ? "YOU" : PlayerInfoClientData.name.toUpperCase(Locale.ROOT);
        g.m_280056_(f_96547_, "SUBJECT: " + who, x, y, P_MAX, false);

        // Player portrait, right column -- own scan only.
        boolean portrait = PlayerInfoClientData.self && f_96541_.f_91074_ != null;
        if (portrait) {
            int pl = portraitLeft(), pt = portraitTop(), pr = portraitRight(), pb = portraitBottom();
            g.m_280509_(pl, pt, pr, pb, P_LINE_2);
            g.m_280588_(pl + 1, pt + 1, pr - 1, pb - 1);   // keep the turning model inside the frame
            // The model is centred in the frame and offset by the cursor's position relative to
            // it.
            InventoryScreen.m_274545_(g,
                    (pl + pr) / 2, pb - 6, 26, (pl + pr) / 2 - mx, (pb - 36 - my), f_96541_.f_91074_);
            // Ends the clipping region opened for the model before the frame is drawn.
            g.m_280618_();
            TerminalOrnament.frame(g, pl, pt, pr - pl, pb - pt);
        }
        y = infoListTop();

        // One headline per attribute (value, and base if it differs), its modifiers summarised below.
        List<String> lines = new ArrayList<>();
        // Each attribute gives one headline and indented summary lines for its modifiers.
        for (PlayerInfoPacket.Attr a : PlayerInfoClientData.attrs) {
            String head = PlayerInfoClientData.pretty(a.id()) + "  " + PlayerInfoClientData.trim(a.value());
            // The base is shown only when it differs from the value by more than 1e-4, so float
            // noise does not add a base note.
            if (Math.abs(a.value() - a.base()) > 1e-4)
                head += " \u00A78(base " + PlayerInfoClientData.trim(a.base()) + ")";
            lines.add("\u00A7a" + head);
            for (String line : PlayerInfoClientData.summarise(a.mods())) lines.add("   \u00A77" + line);
        }
        if (!PlayerInfoClientData.effects.isEmpty()) {
            lines.add("\u00A7aEFFECTS");
            for (String s : PlayerInfoClientData.effects) {
                // Effect entries are name|ticks strings; "Speed|1250" gives 62 seconds and the
                // line "Speed 1:02", and an entry with no | gives 0:00.
                String[] parts = s.split("\\|");
                int secs = parts.length > 1 ? Integer.parseInt(parts[1]) / 20 : 0;
                lines.add("   \u00A77" + parts[0] + " \u00A78" + (secs / 60) + ":" + String.format("%02d", secs % 60));
            }
        }
        // Visible rows follow the list height; lines beside the portrait are clipped short of it.
        int rows = Math.max(1, (infoListBottom() - y) / 10);
        // Clamped here because the wheel handler only enforces the lower bound.
        infoScroll = Mth.m_14045_(infoScroll, 0, Math.max(0, lines.size() - rows));
        for (int i = 0; i < rows && i + infoScroll < lines.size(); i++) {
            int rowY = y + i * 10;
            // A row overlapping the portrait's vertical span is clipped 3 pixels left of the
            // frame; other rows run to the content edge.
            boolean beside = portrait && rowY < portraitBottom() && rowY + 9 > portraitTop();
            int rightEdge = beside ? portraitLeft() - 3 : contentRight();
            // Each row opens and ends its own clipping region, so long lines are cut instead of
            // wrapped.
            g.m_280588_(x, rowY - 1, rightEdge, rowY + 9);   // never paint over the portrait frame
            g.m_280056_(f_96547_, lines.get(i + infoScroll), x, rowY, P_MID, false);
            g.m_280618_();
        }
        // The pager shows the scroll position out of the number of positions: 14 lines in 10 rows
        // give 5 positions, shown as 1/5 to 5/5.
        if ((lines.size()) > rows)
            { String pager = (infoScroll + 1) + "/" + (lines.size() - rows + 1);
              int py = top + H - 24;
              g.m_280056_(f_96547_, pager, contentRight() - f_96547_.m_92895_(pager), py, P_DIM, false);
              // Two chevrons to the left of the pager text, 19 and 10 pixels before it, mark that
              // the list scrolls both ways.
              TerminalOrnament.chevron(g,
                      contentRight() - f_96547_.m_92895_(pager) - 19, py - 1, 2);
              TerminalOrnament.chevron(g,
                      contentRight() - f_96547_.m_92895_(pager) - 10, py - 1, 3); }
        // Drawn at the same height as the pager but on the left edge.
        g.m_280056_(f_96547_, "from attributes only", x, top + H - 24, P_DIM, false);

        // === Bonds editor (own scan only): click a bond to toggle it.
        if (PlayerInfoClientData.self) renderBonds(g, mx, my);
    }

    // === Bonds: a two-column list of toggles ===
    private int bondsTop() { return top + H - 90; }
    /** two columns; (x,y,w,h) for bond i */
    private Rectangle bondRect(int i) {
        // Two columns 100 pixels apart on an 11 pixel pitch: bond 3 sits in the right column,
        // second row, at left + 109 and bondsTop + 11.
        return new Rectangle(left + 9 + (i % 2) * 100, bondsTop() + (i / 2) * 11, 98, 10);
    }

    private void renderBonds(GuiGraphics g, int mx, int my) {
        int y0 = bondsTop();
        TerminalOrnament.divider(g, contentLeft(), y0 - 15, contentRight() - contentLeft());
        // The header shows how many bonds are selected against the available slots from
        // PassiveClientData.
        g.m_280056_(f_96547_, "BONDS  " + PassiveClientData.selectedCount() + "/"
                + PassiveClientData.slots, left + 9, y0 - 11, P_MAX, false);
        for (int i = 0; i < PassiveData.ALL.length; i++) {
            Rectangle r = bondRect(i);
            boolean sel = PassiveClientData.isSelected(i);
            // A bond counts as unlocked when the affinity of its NPC reaches its tier; locked
            // bonds are only drawn dim, and the click handler does not check this.
            boolean unlocked = AffinityClientData.of(PassiveData.npcOf(PassiveData.ALL[i]))
                    >= PassiveData.tierOf(PassiveData.ALL[i]);
            boolean hov = r.contains(mx, my);
            if (sel) g.m_280509_(r.x, r.y, r.x + r.width, r.y + r.height, C_HOVER);
            // Names are indexed by the same i as PassiveData.ALL, so both arrays must stay
            // aligned.
            String text = (sel ? "\u25A0 " : "\u25A1 ") + PassiveSelectScreen.NAMES[i];
            g.m_280056_(f_96547_, text, r.x + 2, r.y + 1,
                    unlocked ? (hov ? P_MAX : P_MID) : P_DIM, false);
        }
    }

    // === NPC tab ===
    private int[] npcSummonRect(int i) { int ry = rowTop(i); return new int[]{contentRight() - 71, ry + 2, 66, 18}; }

    /** block distance to a live instance of this NPC, or -1 if not present */
    private int npcDistance(String id) {
        // Returns -1 when there is no world or player, the same value used for not found.
        if (f_96541_.f_91073_ == null || f_96541_.f_91074_ == null) return -1;
        // Takes the first cached entity whose id matches and rounds the distance to the local
        // player to whole blocks.
        for (Entity e : SuitcaseZonePreviewRenderer.cachedNpcs(f_96541_))
            if (id.equals(SuitcaseZonePreviewRenderer.npcId(e)))
                return Math.round((float) f_96541_.f_91074_.m_20270_(e));
        return -1;
    }

    private void renderNpcTab(GuiGraphics g, int mx, int my) {
        tabHeader(g, "\u00A77CALL AN ISLANDER TO YOUR POSITION");
        for (int i = 0; i < NPCS.length; i++) {
            int ry = rowTop(i);
            g.m_280509_(contentLeft(), ry, contentRight(), ry + 22, P_LINE_2);
            g.m_280509_(contentLeft(), ry, contentLeft() + 2, ry + 22, P_MID);
            g.m_280056_(f_96547_, NPCS[i][1].toUpperCase(Locale.ROOT), contentLeft() + 8, ry + 7, P_HI, false);
            int d = npcDistance(NPCS[i][0]);
            String state = d < 0 ? "AWAY" : d + "m";   // distance IS the status
            // Absent NPCs are dim, those within 8 blocks bright, anything farther mid-tone.
            g.m_280056_(f_96547_, state, contentLeft() + 79, ry + 7, d < 0 ? P_OFF : d <= 8 ? P_HI : P_MID, false);
            drawButton(g, npcSummonRect(i), "SUMMON", mx, my, P_MAX);
        }
    }

    // === ZONE tab ===
    private int[] zoneSetRect(int i)   { int ry = rowTop(i); return new int[]{contentRight() - 123, ry + 2, 58, 18}; }
    private int[] zoneClearRect(int i) { int ry = rowTop(i); return new int[]{contentRight() - 61, ry + 2, 58, 18}; }

    private void renderZoneTab(GuiGraphics g, int mx, int my) {
        tabHeader(g, "\u00A77BIND AN ISLANDER'S WALK AREA");
        for (int i = 0; i < NPCS.length; i++) {
            int ry = rowTop(i);
            g.m_280509_(contentLeft(), ry, contentRight(), ry + 22, P_LINE_2);
            g.m_280509_(contentLeft(), ry, contentLeft() + 2, ry + 22, P_MID);
            g.m_280056_(f_96547_, NPCS[i][1].toUpperCase(Locale.ROOT), contentLeft() + 8, ry + 7, P_HI, false);
            // A missing entry in the client zone cache means no area is bound and the row reads
            // FREE.
            AABB zone = ZoneClientCache.all().get(NPCS[i][0]);
            // When set, show the bound area's X x Z size.
            String state = zone == null ? "FREE"
                    : (int) Math.round(zone.m_82362_()) + "\u00D7" + (int) Math.round(zone.m_82385_());
            g.m_280056_(f_96547_, state, contentLeft() + 79, ry + 7, zone == null ? P_OFF : P_MID, false);
            drawButton(g, zoneSetRect(i), "SET", mx, my, P_MAX);
            // CLEAR is drawn dim when there is nothing to clear but stays clickable.
            drawButton(g, zoneClearRect(i), "CLEAR", mx, my, zone == null ? P_OFF : C_RED);
        }
        g.m_280056_(f_96547_, "\u00A78SET closes the tablet \u2014 then click two corners",
                contentLeft(), top + H - 26, P_DIM, false);
    }

    // === SYSTEM tab: host and network stats, box and tome meters, control reference ===
    private void renderSystemTab(GuiGraphics g, int mx, int my) {
        int x = contentLeft(), y = contentTop();
        BlockPos comp = boundComputer();

        g.m_280056_(f_96547_, "STATUS", x, y, P_MAX, false); y += 12;
        row(g, x, y, "SYSTEM", "ONLINE", P_HI); y += 11;
        // Shows the bound computer's coordinates, or a dash in amber when the tablet has no
        // computer.
        row(g, x, y, "HOST", comp == null ? "\u2014" : comp.m_123341_() + " " + comp.m_123342_() + " " + comp.m_123343_(),
                comp == null ? C_AMBER : P_HI); y += 11;
        // Summed as a long so the item total shown here cannot wrap.
        long total = 0; for (int c : counts) total += c;
        row(g, x, y, "TYPES", Integer.toString(reps.size()), P_HI); y += 11;
        row(g, x, y, "ITEMS", Long.toString(total), P_HI); y += 15;

        g.m_280056_(f_96547_, "BOXES", x, y, P_MID, false);
        String bx = netBoxCount + " / " + netBoxCap;
        g.m_280056_(f_96547_, bx, left + W - 10 - f_96547_.m_92895_(bx), y, P_HI, false); y += 11;
        // The meters are 204 pixels wide, giving 51 cells of 4 pixels.
        int barW = W - 20, cells = barW / 4;
        // The box fraction is count over capacity, clamped to 0..1 and 0 when the capacity is not
        // positive; 3 of 12 fills 12 of the 51 cells.
        float frac = netBoxCap <= 0 ? 0 : Mth.m_14036_((float) netBoxCount / netBoxCap, 0, 1);
        g.m_280509_(x, y, x + barW, y + 8, P_LINE_2);
        for (int i = 0; i < (int) (cells * frac); i++)
            g.m_280509_(x + i * 4, y + 1, x + i * 4 + 3, y + 7, frac > 0.9f ? C_AMBER : P_MID);
        y += 16;

        // TOME progress: amber below 80%.
        float tome = ProgressClientData.fraction();
        g.m_280056_(f_96547_, "TOME", x, y, P_MID, false);
        String tp = (int) (tome * 100) + "%";
        g.m_280056_(f_96547_, tp, left + W - 10 - f_96547_.m_92895_(tp), y, tome >= 0.8f ? P_HI : C_AMBER, false);
        y += 11;
        g.m_280509_(x, y, x + barW, y + 8, P_LINE_2);
        for (int i = 0; i < (int) (cells * tome); i++)
            g.m_280509_(x + i * 4, y + 1, x + i * 4 + 3, y + 7, tome >= 0.8f ? P_MID : C_AMBER);
        y += 18;

        g.m_280509_(x, y, x + barW, y + 1, P_LINE);
        y += 6;
        g.m_280056_(f_96547_, "\u00A78CONTROLS", x, y, P_DIM, false); y += 11;
        // Static reference text for the controls handled by the input methods below.
        for (String s : new String[]{
                "grid   left take stack \u00B7 right take one",
                "       shift+click straight to inventory",
                "inv    left store all \u00B7 right store one",
                "STOW   store everything already stored",
                "find   @mod filters \u00B7 -term excludes",
                "keys   PgUp/PgDn \u00B7 Home/End \u00B7 wheel"}) {
            g.m_280056_(f_96547_, "\u00A78" + s, x, y, P_DIM, false); y += 10;
        }
    }

    /**
     * Key drawn at x, value right-aligned 10 pixels from the panel's right edge.
     */
    private void row(GuiGraphics g, int x, int y, String k, String v, int col) {
        g.m_280056_(f_96547_, k, x, y, P_MID, false);
        g.m_280056_(f_96547_, v, left + W - 10 - f_96547_.m_92895_(v), y, col, false);
    }

    // === widgets ===
    private void drawButton(GuiGraphics g, int[] b, String label, int mx, int my, int color) {
        boolean hov = inside(b, mx, my);
        g.m_280509_(b[0], b[1], b[0] + b[2], b[1] + b[3], hov ? P_LINE : P_LINE_2);
        g.m_280509_(b[0], b[1] + b[3] - 1, b[0] + b[2], b[1] + b[3], hov ? P_HI : P_LINE);
        g.m_280137_(f_96547_, label, b[0] + b[2] / 2, b[1] + (b[3] - 8) / 2, hov ? P_MAX : color);
    }

    /** Draws an inventory slot background and returns whether it is hovered. */
    private boolean drawInvSlot(GuiGraphics g, int x, int y, ItemStack st, int mx, int my) {
        g.m_280509_(x, y, x + INV_SLOT - 1, y + INV_SLOT - 1, P_LINE_2);
        boolean hov = mx >= x && mx < x + INV_SLOT - 1 && my >= y && my < y + INV_SLOT - 1;
        return hov;
    }

    /**
     * Abbreviates with one decimal: 999 stays "999", 1500 gives "1.5k", 2500000 gives "2.5M"; the
     * format uses the default locale, so the decimal mark can vary.
     */
    private static String countLabel(int c) {
        if (c < 1000) return Integer.toString(c);
        if (c < 1_000_000) return String.format("%.1fk", c / 1000f);
        return String.format("%.1fM", c / 1_000_000f);
    }

    // === input ===
    @Override public boolean m_6375_(double mx, double my, int button) {
        ItemStack t = tablet();
        // Before install no custom controls exist, so clicks go straight to the base handler.
        if (!SuitcaseTabletItem.isInstalled(t, f_96541_.f_91073_)) return super.m_6375_(mx, my, button);
        // The craft panel handles its clicks first.
        if (handleCraftClick(mx, my, button)) return true;
        // Must match renderTabs' 41 pixel tabs with a 39 pixel hit area.
        int tabW = (W - 16) / TABS.length;
        for (int i = 0; i < TABS.length; i++) {
            int x = left + 8 + i * tabW, y = top + 22;
            if (mx >= x && mx < x + tabW - 2 && my >= y && my < y + 14) {
                // Switching tabs drops search focus, updates inventory-slot visibility, and
                // requests data for the terminal or info tab; clicking the current tab is still
                // consumed but changes nothing.
                if (tab != i) {
                    tab = i; searchFocused = false;
                    beep(1.2f); placeSlots();
                    if (tab == 0) requestIfReady();
                    if (tab == 3) ModNetwork.sendToServer(new PlayerInfoRequestPacket(null));
                    // Any switch resets the info list to the top, so a new scan starts at its
                    // first line.
                    infoScroll = 0;
                }
                return true;
            }
        }

        if (tab == 0) {
            // Any click on the terminal tab sets focus from whether it hit the field, so clicking
            // elsewhere ends typing.
            searchFocused = inside(searchRect(), (int) mx, (int) my);
            if (searchFocused) {
                // A right-click on the field clears the filter and returns to the top of the grid.
                if (button == 1) { search = ""; scroll = 0; say("FILTER CLEARED"); }
                return true;
            }
            if (inside(sortRect(), (int) mx, (int) my)) {
                sortMode = (sortMode + 1) % SORT_NAMES.length;
                // Scroll is re-clamped to the current maximum after the sort change.
                scroll = Mth.m_14045_(scroll, 0, maxScroll());
                say("SORT " + SORT_NAMES[sortMode]); beep(1.2f); return true;
            }
            if (inside(dirRect(), (int) mx, (int) my)) {
                sortDesc = !sortDesc;
                scroll = Mth.m_14045_(scroll, 0, maxScroll());
                say(sortDesc ? "ORDER DESCENDING" : "ORDER ASCENDING"); beep(1.2f); return true;
            }
            // Refresh, stow, open-computer and grid clicks need a bound computer; without one they
            // fall through to the base handler.
            BlockPos comp = boundComputer();
            if (comp != null && inside(refreshRect(), (int) mx, (int) my)) {
                requestIfReady(); say("REFRESHED"); beep(1.5f); return true;
            }
            if (comp != null && inside(stowRect(), (int) mx, (int) my)) {
                stowAll(comp); return true;
            }
            if (comp != null && inside(openComputerRect(), (int) mx, (int) my)) {
                ModNetwork.sendToServer(new TabletOpenComputerPacket(comp)); beep(1.2f); return true;
            }
            if (comp != null && handleTerminalClick(mx, my, button, comp)) return true;
        } else if (tab == 3) {
            // Only an own scan shows bonds, so only then do clicks toggle them.
            if (PlayerInfoClientData.self) {
                for (int i = 0; i < PassiveData.ALL.length; i++)
                    if (bondRect(i).contains((int) mx, (int) my)) {
                        ModNetwork.sendToServer(new PassiveTogglePacket(PassiveData.ALL[i]));
                        beep(1.3f); return true;
                    }
            }
        } else if (tab == 1) {
            for (int i = 0; i < NPCS.length; i++) if (inside(npcSummonRect(i), (int) mx, (int) my)) {
                ModNetwork.sendToServer(new TabletSummonNpcPacket(NPCS[i][0]));
                say("SUMMON " + NPCS[i][1].toUpperCase(Locale.ROOT)); beep(1.3f); return true;
            }
        } else if (tab == 2) {
            for (int i = 0; i < NPCS.length; i++) {
                if (inside(zoneSetRect(i), (int) mx, (int) my)) {
                    ModNetwork.sendToServer(new TabletZonePacket(NPCS[i][0], false));
                    beep(1.3f); m_7379_(); return true;     // close so the corners can be clicked in the world
                } else if (inside(zoneClearRect(i), (int) mx, (int) my)) {
                    ModNetwork.sendToServer(new TabletZonePacket(NPCS[i][0], true));
                    say("ZONE CLEARED " + NPCS[i][1].toUpperCase(Locale.ROOT)); beep(1.0f); return true;
                }
            }
        }
        // Unclaimed clicks, including those on the menu's inventory slots, go to the base handler.
        return super.m_6375_(mx, my, button);
    }

    // === Crafting ================================

    private boolean craftEnabled() { return CraftFeature.enabled(); }

    /** @return true if the click was consumed by the toggle/panel. */
    private boolean handleCraftClick(double mxd, double myd, int button) {
        // Order: toggle tab, then (only while open) station rows, pattern grid, clear, craft
        // button, and finally the swallow test for the rest of the panel.
        if (!craftEnabled()) return false;
        int mx = (int) mxd, my = (int) myd;
        if (inside(craftToggleRect(), mx, my)) {
            craftOpen = !craftOpen;
            beep(craftOpen ? 1.4f : 0.9f);
            return true;
        }
        // While closed only the toggle takes clicks, so the area where the panel would be is left
        // to the base handler.
        if (!craftOpen) return false;

        CraftClientData.Entry active = activeProcess();
        List<CraftClientData.Entry> list = craftProcesses();
        // Station rows (visible window only).
        if (!list.isEmpty()) {
            int rowY = cpTop() + CP_ROW_TOP;
            // Same visible window and row pitch as renderCraftPanel, so a click picks the row
            // drawn under it.
            for (int i = craftScroll; i < list.size() && i < craftScroll + CP_ROWS; i++) {
                if (mx >= cpLeft() + 6 && mx < cpLeft() + CP_W - 6 && my >= rowY && my < rowY + CP_ROW_H) {
                    CraftClientData.setActiveId(list.get(i).id());
                    beep(1.2f);
                    // Selecting a station sends the current pattern for that station at once.
                    syncPattern();
                    return true;
                }
                rowY += CP_ROW_H;
            }
        }
        // 3x3 pattern grid: click takes what you hold; right-click empties (craftable slots only).
        int[] gr = craftGridRect();
        if (mx >= gr[0] && mx < gr[0] + gr[2] && my >= gr[1] && my < gr[1] + gr[3]) {
            // Slot from pixel offset: a click 40 pixels right and 20 down gives column 2, row 1,
            // slot 5.
            int c = (mx - gr[0]) / CP_SLOT, r = (my - gr[1]) / CP_SLOT;
            int idx = r * 3 + c;
            if (active != null && active.live(r, c)) {
                if (button == 1) {
                    CraftClientData.setPattern(idx, ItemStack.f_41583_);
                } else {
                    ItemStack carried = this.f_97732_.m_142621_();
                    // A left-click stores the carried stack, or empty when nothing is carried; the
                    // cursor stack is not taken here.
                    CraftClientData.setPattern(idx, carried.m_41619_() ? ItemStack.f_41583_ : carried);
                }
                syncPattern();
                beep(1.1f);
                return true;
            }
            // Slots the active station does not use, or any slot with no active station, only give
            // a low beep but still consume the click.
            beep(0.6f);   // click on an inert slot
            return true;
        }
        if (inside(craftClearRect(), mx, my)) {
            CraftClientData.clearPattern();
            syncPattern();
            beep(0.8f);
            return true;
        }
        if (inside(craftButtonRect(), mx, my)) {
            // Same enable test as the button drawing; a disabled click gives the low beep.
            if (active != null && active.usable() && !CraftClientData.patternEmpty()) {
                // Shift requests 64 crafts at once.
                boolean bulk = Screen.m_96638_();
                ModNetwork.sendToServer(new CraftRequestPacket(active.id(), bulk ? 64 : 1));
                beep(1.5f);
            } else beep(0.6f);
            return true;
        }
        // Swallow other clicks INSIDE the panel so they don't leak into the screen behind.
        return mx >= cpLeft() - 2 && mx <= cpLeft() + CP_W + 2 && my >= cpTop() - 2 && my <= cpTop() + CP_H;
    }

    /** Live craft preview with caching: assembles only when the active process or any grid item
     *  changes (the panel renders every frame). */
    private ItemStack craftPreview(CraftClientData.Entry active) {
        // Returns empty without touching the cache when there is no station or pattern.
        if (active == null || CraftClientData.patternEmpty()) return ItemStack.f_41583_;
        int key = previewKey(active);
        // Reused while the key matches and syncPattern has not cleared previewValid.
        if (key == previewKey && previewValid) return previewResult;
        // The key is stored and marked valid before the lookup, so a missing recipe type or world
        // is cached as an empty result too.
        previewKey = key; previewValid = true; previewResult = ItemStack.f_41583_;
        // The recipe type is looked up under the active station's id.
        RecipeType<?> type = ForgeRegistries.RECIPE_TYPES.getValue(active.id());
        if (type == null || f_96541_.f_91073_ == null) return previewResult;
        CraftProcess process =
                new CraftProcess(active.id(), type, active.width(), active.height(),
                        Component.m_237113_(active.title()), true);
        // Inputs are filled with copies of the pattern slots, up to the smaller of the process
        // size and the container size.
        Container inputs = RecipeRunner.newInputs(process, this.f_97732_);
        for (int i = 0; i < process.size() && i < inputs.m_6643_(); i++)
            inputs.m_6836_(i, CraftClientData.pattern(i).m_41777_());
        // No matching recipe leaves the empty result in place.
        Recipe<Container> recipe = RecipeRunner.find(f_96541_.f_91073_, process, inputs);
        if (recipe != null)
            previewResult = RecipeRunner.assemble(f_96541_.f_91073_, process, recipe, inputs);
        return previewResult;
    }
    private int previewKey = 0;
    private boolean previewValid = false;
    private ItemStack previewResult = ItemStack.f_41583_;
    /**
     * Hashes the station id and each slot's item with a factor of 31; stack size and other data
     * are not part of the key, so such changes are only picked up when syncPattern clears
     * previewValid.
     */
    private int previewKey(CraftClientData.Entry active) {
        int h = active.id().hashCode();
        for (int i = 0; i < 9; i++) {
            ItemStack s = CraftClientData.pattern(i);
            h = h * 31 + (s.m_41619_() ? 0 : s.m_41720_().hashCode());
        }
        return h;
    }

    /** Wheel over the open craft panel scrolls the station list instead of the grid behind.
     *  @return true if consumed. */
    private boolean handleCraftScroll(double mx, double my, double delta) {
        // Only wheel events inside the open panel's bounds are consumed; elsewhere the grid or
        // info list scrolls as usual.
        if (!craftEnabled() || !craftOpen) return false;
        if (mx < cpLeft() - 2 || mx > cpLeft() + CP_W + 2 || my < cpTop() - 2 || my > cpTop() + CP_H) return false;
        int max = Math.max(0, craftProcesses().size() - CP_ROWS);
        // A positive delta moves the list up by one row, clamped to the station count minus the 4
        // visible rows.
        craftScroll = Mth.m_14045_(craftScroll - (int) Math.signum(delta), 0, max);
        return true;
    }

    /**
     * Per screen instance, so each opening sends the stored pattern again once a station is
     * active.
     */
    private boolean patternSeeded = false;
    /** Once a station is active, sends the stored pattern to the server (only once per screen). */
    private void seedPatternOnce() {
        if (patternSeeded) return;
        // Leaves the flag unset, so later frames retry until a station appears.
        if (activeProcess() == null) return;   // not linked yet; try again once a station appears
        patternSeeded = true;
        // An empty pattern is not sent, though the flag is still set.
        if (!CraftClientData.patternEmpty()) syncPattern();
    }

    /** Invalidates the preview and sends the pattern for the active station to the server. */
    private void syncPattern() {
        // Cleared before the null check, so the next preview is rebuilt even when no station is
        // active.
        previewValid = false;
        CraftClientData.Entry active = activeProcess();
        if (active == null) return;
        ModNetwork.sendToServer(new CraftPatternPacket(active.id(), CraftClientData.patternCopy()));
    }

    /** Deposits every inventory slot whose item is already stored in this network (tablets excluded).
     *  Does nothing when the network is empty. */
    private void stowAll(BlockPos comp) {
        // Collects the registry ids of every stored type, then scans inventory slots 0 to 35 for
        // matching items.
        Inventory inv = f_96541_.f_91074_.m_150109_();
        Set<String> known = new HashSet<>();
        for (ItemStack r : reps) known.add(regId(r));
        int moved = 0;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack st = inv.m_8020_(slot);
            // Empty slots and tablet items are skipped, so the tablet can never be stowed.
            if (st.m_41619_() || st.m_41720_() instanceof SuitcaseTabletItem) continue;
            if (!known.contains(regId(st))) continue;
            // One deposit packet per slot with the whole stack size; moved counts packets sent,
            // not deposits the server confirmed.
            ModNetwork.sendToServer(new TabletDepositPacket(comp, slot, st.m_41613_()));
            moved++;
        }
        say(moved == 0 ? "NOTHING TO STOW" : "STOWED " + moved + " SLOT" + (moved == 1 ? "" : "S"));
        beep(moved == 0 ? 0.8f : 1.1f);
    }

    /**
     * Uses the same slot geometry and view order as renderTerminal to find the clicked entry, then
     * sends one action for it.
     */
    private boolean handleTerminalClick(double mx, double my, int button, BlockPos comp) {
        int[] view = view();
        int gx = gridLeft(), gy = gridTop();
        int start = scroll * COLS;
        for (int i = 0; i < COLS * VIS_ROWS; i++) {
            int slot = start + i;
            if (slot >= view.length) continue;
            int col = i % COLS, row = i / COLS;
            int x = gx + col * 20, y = gy + row * 20;
            if (!(mx >= x && mx < x + 20 - 1 && my >= y && my < y + 20 - 1)) continue;
            ItemStack rep = reps.get(view[slot]);
            ItemStack carried = this.f_97732_.m_142621_();
            // The packet carries the representative stack itself, not a view index.
            TabletGridClickPacket.Action act;
            boolean carrying = !carried.m_41619_();
            // Shift only matters with an empty cursor; a carried stack is always offered for
            // storage.
            boolean quickMove = !carrying && Screen.m_96638_();
            if (carrying) act = TabletGridClickPacket.Action.PUT_CARRIED;
            else if (quickMove) act = TabletGridClickPacket.Action.TAKE_TO_INVENTORY;
            else act = (button == 1) ? TabletGridClickPacket.Action.TAKE_HALF : TabletGridClickPacket.Action.TAKE_STACK;
            ModNetwork.sendToServer(new TabletGridClickPacket(rep, act));
            say((carrying ? "STORE " : quickMove ? "MOVE " : "TAKE ") + rep.m_41786_().getString().toUpperCase(Locale.ROOT));
            beep(1.3f);
            return true;
        }
        return false;
    }

    // === keyboard ===
    @Override public boolean m_5534_(char c, int mods) {
        // Only letters, digits and the characters the filter syntax uses are typed, lower-cased;
        // input past 32 characters is consumed and dropped.
        if (searchFocused && tab == 0 && (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == ':' || c == '@' || c == '-')) {
            if (search.length() < 32) { search += Character.toLowerCase(c); scroll = 0; }
            return true;
        }
        return super.m_5534_(c, mods);
    }

    @Override public boolean m_7933_(int key, int scancode, int mods) {
        // R on the INFO tab requests a fresh scan.
        if (tab == 3 && key == 82) {
            ModNetwork.sendToServer(new PlayerInfoRequestPacket(null));
            say("REFRESHED"); beep(1.5f); return true;
        }
        // While the search field has focus, keys other than escape, enter and backspace are
        // consumed so they cannot trigger other bindings.
        if (searchFocused && tab == 0) {
            if (key == 256 || key == 257) { searchFocused = false; return true; }   // esc / enter
            // Backspace removes one character and resets the grid to the top.
            if (key == 259) { if (!search.isEmpty()) { search = search.substring(0, search.length() - 1); scroll = 0; } return true; } // backspace
            return true; // swallow other keys while searching
        }
        if (tab == 0) {
            switch (key) {
                // Page keys move by the 4 visible rows, clamped to the scroll range; Home and End
                // jump to either end.
                case 266 -> { scroll = Mth.m_14045_(scroll - VIS_ROWS, 0, maxScroll()); return true; }   // pgup
                case 267 -> { scroll = Mth.m_14045_(scroll + VIS_ROWS, 0, maxScroll()); return true; }   // pgdown
                case 268 -> { scroll = 0; return true; }              // home -> top
                case 269 -> { scroll = maxScroll(); return true; }    // end -> bottom
            }
        }
        return super.m_7933_(key, scancode, mods);
    }

    /**
     * Wheel order: craft panel first, then the info list or terminal grid, then the base handler.
     */
    @Override public boolean m_6050_(double mx, double my, double delta) {
        if (handleCraftScroll(mx, my, delta)) return true;
        // INFO pages the attribute list; TERMINAL scrolls the grid.
        if (tab == 3) {
            // Only the lower bound is enforced here; renderInfoTab clamps the upper end on the
            // next frame.
            infoScroll = Math.max(0, infoScroll - (int) Math.signum(delta));
            return true;
        }
        if (tab == 0) {
            // One row per wheel step, clamped to the scroll range.
            scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll());
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    /**
     * Half-open test: a rectangle at x 10 with width 5 covers 10 to 14, so 15 is outside.
     */
    private static boolean inside(int[] r, int mx, int my) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }
}
