/*
 * Client screen for a tablet item that shows a remote storage network inside a fixed 224 by 268
 * frame, scaled to the window by ScreenFit, with six pages chosen by the tab index. Network
 * contents arrive through the static acceptContents, and the other pages read shared client
 * holders such as CraftClientData, HistoryClientData and PlayerInfoClientData. Storage, crafting,
 * zone and bond actions become packets sent through ModNetwork, while sort, search and scroll stay
 * local. Each draw pass records state that the input handlers read back later: hoverStack for the
 * key handler, settingsY for the SETTINGS click, and the clamped scroll values. Mouse coordinates
 * go through ScreenFit in the render, click and wheel handlers before any hit test, so every
 * rectangle below is in unscaled frame space.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.config.SelteVanConfigScreen;
import com.seltevan.mod.client.data.AffinityClientData;
import com.seltevan.mod.client.data.CraftClientData;
import com.seltevan.mod.client.data.HistoryClientData;
import com.seltevan.mod.client.data.PassiveClientData;
import com.seltevan.mod.client.data.PlayerInfoClientData;
import com.seltevan.mod.client.data.ProgressClientData;
import com.seltevan.mod.client.data.ZoneClientCache;
import com.seltevan.mod.client.renderer.SuitcaseZonePreviewRenderer;
import com.seltevan.mod.client.ui.ScreenFit;
import com.seltevan.mod.client.ui.TerminalOrnament;
import com.seltevan.mod.client.ui.TerminalView;
import com.seltevan.mod.compat.JeiBridge;
import com.seltevan.mod.craft.CraftProcess;
import com.seltevan.mod.craft.RecipeRunner;
import com.seltevan.mod.event.PassiveData;
import com.seltevan.mod.item.SuitcaseTabletAccess;
import com.seltevan.mod.item.SuitcaseTabletItem;
import com.seltevan.mod.menu.SuitcaseTerminalMenu;
import com.seltevan.mod.network.CraftPatternPacket;
import com.seltevan.mod.network.CraftRequestPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.PassiveTogglePacket;
import com.seltevan.mod.network.PlayerInfoPacket;
import com.seltevan.mod.network.PlayerInfoRequestPacket;
import com.seltevan.mod.network.TabletDepositPacket;
import com.seltevan.mod.network.TabletGridClickPacket;
import com.seltevan.mod.network.TabletHistoryRequestPacket;
import com.seltevan.mod.network.TabletOpenComputerPacket;
import com.seltevan.mod.network.TabletTerminalRequestPacket;
import com.seltevan.mod.network.TabletZonePacket;
import com.seltevan.mod.suitcase.BoxAuditLog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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
 * Static fields hold the last network snapshot and are shared by every instance, so a reply can
 * land with no screen open. Instance fields hold page, scroll, hover and craft-panel state for one
 * opening.
 */
public class SuitcaseTabletScreen extends AbstractContainerScreen<SuitcaseTerminalMenu> {
    /**
     * VIEW receives the contents through setContents and answers order() and total() for the
     * current search and sort, as indexes into reps and counts.
     */
    static final TerminalView VIEW = new TerminalView();
    /**
     * reps and counts are parallel lists: counts.get(i) is the stored amount of reps.get(i).
     * acceptContents swaps both references at once, and the readers bound their loops by both
     * sizes.
     */
    private static List<ItemStack> reps = new ArrayList<>();
    private static List<Integer> counts = new ArrayList<>();
    /**
     * Two figures from the last snapshot: renderCapacity multiplies them into the item capacity it
     * measures counts against, and the SYS page shows them as a ratio.
     */
    private static int netBoxCount, netBoxCap;

    // ─── GEOMETRY ──────────────────────────────────────────────────────
    private float fit = 1f;
    /**
     * Frame size in unscaled pixels; every rectangle is left or top plus an offset inside these
     * bounds, and fit scales the whole frame to the window.
     */
    private static final int W = 224, H = 268;

    /**
     * The storage grid is 9 columns by 4 visible rows of 20-pixel cells, 36 cells covering 180 by
     * 80 pixels; the player inventory uses tighter 18-pixel cells.
     */
    private static final int COLS = 9, VIS_ROWS = 4, SLOT = 20;
    private static final int INV_SLOT = 18;

    /**
     * Indexed by sortMode; the sort button steps sortMode modulo this length, so NAME follows
     * TYPE.
     */
    private static final String[] SORT_NAMES = {"NAME", "COUNT", "MOD", "TYPE"};

    // Frame palette.
    private static final int C_EDGE = 0x99000000, C_BG = 0xF2040C07, C_SCAN = 0x14000000;
    /**
     * Colours are picked by state across the render code: P_OFF or P_DIM for idle or unusable,
     * P_MID normal, P_HI hovered, P_MAX selected, with amber and red for warnings.
     */
    private static final int P_LINE = 0xFF12321B, P_LINE_2 = 0xFF0C2213, P_OFF = 0xFF14361D, P_DIM = 0xFF1F5A2C, P_MID = 0xFF35994A, P_HI = 0xFF6FDE80, P_MAX = 0xFFC8FFD0, C_AMBER = 0xFFF0A838, C_RED = 0xFFF0705C;
    /**
     * Translucent fill drawn over a hovered item cell, a hovered process row or a selected bond.
     */
    private static final int C_HOVER = 0x386FDE80;

    // ─── Layout ───────────────────────────────────────────────────────

    private static final String[] TABS = {"ITEMS", "FIND", "ZONE", "INFO", "SYS", "LOG"};

    // Islander ids and display names.
    private static final String[][] NPCS = {{"vertin", "Vertin"}, {"sonetto", "Sonetto"}, {"matilda", "Matilda"}, {"druvis", "Druvis"}, {"regulus", "Regulus"},};

    /**
     * scroll is the first visible grid row, not a cell index. ticks counts ticks of this screen
     * and drives the blinking caret, the text cursor and the twice-per-20-tick refresh.
     */
    private int left, top, tab = 0, scroll = 0, ticks = 0;
    private int sortMode = 0;   // 0=NAME 1=COUNT 2=MOD 3=TYPE
    /**
     * While searchFocused is set on ITEMS, typed characters go into search and most keys are
     * consumed.
     */
    private boolean sortDesc = false, searchFocused = false;
    /**
     * status shows in the footer only while statusTicks is above zero; otherwise the footer reads
     * READY.
     */
    private String search = "", status = "";
    /**
     * Set to 100 by say and counted down once per tick.
     */
    private int statusTicks = 0;

    // ─── Content spine ───────────────────────────────────────────────
    // One margin and one top line shared by the tabs.
    private static final int PAD = 9;
    /**
     * Shared top line of page content, 44 pixels below the frame top; barTop sits 4 pixels above
     * it.
     */
    private static final int CONTENT_TOP = 44;  // tab rule + gap
    /**
     * Row pitch for the FIND and ZONE lists; rowTop(i) places row i at top + 62 + 26i.
     */
    private static final int ROW_H = 26;
    private static final int ROW_INSET = 18;

    /**
     * Besides the superclass setup, the constructor only records the frame size; positions are
     * read later, in setup and in every render.
     */
    public SuitcaseTabletScreen(SuitcaseTerminalMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Copies W and H into two inherited fields so the base class works with the same 224 by
        // 268 frame the drawing assumes.
        f_97726_ = W;
        f_97727_ = H;
    }

    // ─── NET captures ────────────────────────────────────────────────

    public static int networkCount(ItemStack s) {
        // Linear scan in list order, returning the count of the first entry m_150942_ matches
        // against s. Negative counts come back as 0, and an item absent from the snapshot also
        // gives 0.
        for (int i = 0; i < reps.size() && i < counts.size(); i++) {
            if (ItemStack.m_150942_(reps.get(i), s)) return Math.max(0, counts.get(i));
        }
        return 0;
    }

    /**
     * Like networkCount but skips entries whose count is zero or less, so a zero entry placed
     * before a positive duplicate does not hide it.
     */
    public static boolean networkHas(ItemStack s) {
        for (int i = 0; i < reps.size() && i < counts.size(); i++) {
            if (counts.get(i) > 0 && ItemStack.m_150942_(reps.get(i), s)) return true;
        }
        return false;
    }

    /**
     * Called from outside with a fresh snapshot. The lists are kept by reference, not copied, and
     * VIEW is handed r so its ordering tracks the same contents.
     */
    public static void acceptContents(List<ItemStack> r, List<Integer> c, int boxCount, int boxCap) {
        reps = r;
        counts = c;
        netBoxCount = boxCount;
        netBoxCap = boxCap;
        VIEW.setContents(r);
    }

    /**
     * Finds a tablet for the local player through SuitcaseTabletAccess; callers still check that
     * the item is a SuitcaseTabletItem before relying on it.
     */
    private ItemStack tablet() {
        return SuitcaseTabletAccess.any(f_96541_.f_91074_);
    }

    /**
     * Shows a footer message for 100 ticks; a later say replaces it and restarts the count.
     */
    private void say(String s) {
        status = s;
        statusTicks = 100;
    }

    /**
     * Plays one UI sound at the given pitch; higher pitches mark accepted actions and 0.6 to 0.9
     * mark refused or closing ones.
     */
    private void beep(float pitch) {
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, pitch));
    }

    // ─── LIFECYCLE ───────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        // The superclass runs first, then the fit scale and frame origin are computed; render
        // reads left and top again every frame, so a window resize is followed.
        super.m_7856_();
        // Scale that fits the 224 by 268 frame into the current window size; render, click and
        // wheel all reuse it.
        fit = ScreenFit.scaleFor(f_96543_, f_96544_, W, H);
        left = f_97735_;
        top = f_97736_;
        beep(1.4f);
        // Inventory visibility is set before the first contents request so it matches the starting
        // tab.
        placeSlots();
        requestIfReady();
    }

    private void placeSlots() {
        // Sets the menu's invVisible flag only for ITEMS; each tab change and openCraftPanel call
        // this again, so the flag follows the page.
        f_97732_.invVisible = tab == 0;
    }

    /**
     * Leaves through m_7379_ when the tablet item is gone. Otherwise a contents request goes out
     * only when the tablet is installed and bound to a computer; an unbound tablet sends nothing.
     */
    private void requestIfReady() {
        ItemStack t = tablet();
        if (!(t.m_41720_() instanceof SuitcaseTabletItem)) {
            m_7379_();
            return;
        }
        if (SuitcaseTabletItem.isInstalled(t, f_96541_.f_91073_)) {
            BlockPos comp = SuitcaseTabletItem.getBoundComputer(t);
            if (comp != null) ModNetwork.sendToServer(new TabletTerminalRequestPacket(comp));
        }
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Dropping the cache here means a later opening shows the log from a fresh server reply
        // rather than stale entries.
        HistoryClientData.clear();  // the page asks again on next open
    }

    /**
     * Same guards as requestIfReady, sending a history request instead; a tablet that is present
     * but not installed returns without closing.
     */
    private void requestHistory() {
        ItemStack t = tablet();
        if (!(t.m_41720_() instanceof SuitcaseTabletItem)) {
            m_7379_();
            return;
        }
        if (!SuitcaseTabletItem.isInstalled(t, f_96541_.f_91073_)) return;
        BlockPos comp = SuitcaseTabletItem.getBoundComputer(t);
        if (comp != null) ModNetwork.sendToServer(new TabletHistoryRequestPacket(comp));
    }

    /**
     * Per-tick work: leave when the tablet is gone, refresh the open data page, and age the footer
     * message.
     */
    @Override
    protected void m_181908_() {
        if (!(tablet().m_41720_() instanceof SuitcaseTabletItem)) {
            m_7379_();
            return;
        }
        // The pre-increment makes the first refresh land on tick 20, not on the first tick; only
        // the ITEMS and LOG pages poll.
        if (++ticks % 20 == 0 && tab == 0) requestIfReady();   // slow live refresh
        if (ticks % 20 == 0 && tab == 5) requestHistory();
        // Stops at zero, so the footer falls back to READY and the status lamp to level 1.
        if (statusTicks > 0) statusTicks--;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // The frame draws the whole surface itself.
    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
    }

    // No vanilla labels; the bezel draws its own INVENTORY label.
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
    }

    // ─── GEOMETRY ──────────────────────────────────────────────────────
    // Coordinates of everything the screen draws, relative to the frame.

    private int barTop() {
        // top + 40: the utility row of search, sort, direction and STOW, all 13 pixels tall.
        return top + CONTENT_TOP - 4;
    }  // TERMINAL utility row

    private int gridTop() {
        // The grid runs from top + 58 to top + 138, with the capacity meter drawn 4 pixels below
        // it.
        return top + 58;
    }

    private int gridLeft() {
        return left + PAD;
    }

    private int invLeft() {
        // Centres the 162-pixel inventory in the 224-pixel frame: (224 - 162) / 2 = 31.
        return left + (W - COLS * INV_SLOT) / 2;
    }

    private int invTop() {
        // Main inventory at top + 160; the hotbar follows three 18-pixel rows plus a 4-pixel gap,
        // at top + 218.
        return top + 160;
    }

    private int hotbarTop() {
        return invTop() + 3 * INV_SLOT + 4;
    }

    private int statusTop() {
        // Footer baseline at top + 256; logRows and the LOG legend are laid out against it.
        return top + H - 12;
    }

    /**
     * Layout shared by the tabs other than TERMINAL: a heading line at
     * {@link #contentTop()} over rows stepped {@link #ROW_H} apart from
     * {@link #rowTop(int)}, all starting at {@link #contentLeft()}.
     */
    private int contentTop() {
        return top + CONTENT_TOP;
    }

    private int contentLeft() {
        return left + PAD;
    }

    private int contentRight() {
        return left + W - PAD;
    }

    private int rowTop(int i) {
        // Leaves 18 pixels under the heading line; for example, row 2 starts at top + 44 + 18 + 52
        // = top + 114.
        return contentTop() + 18 + i * ROW_H;
    }

    /** Tab heading line. */
    private void tabHeader(GuiGraphics g, String text) {
        g.m_280056_(f_96547_, text, contentLeft(), contentTop(), P_MID, false);
    }

    private int[] searchRect() {
        // The search box spans left + 9 to left + 125.
        return new int[]{left + PAD, barTop(), 116, 13};
    }

    private int[] sortRect() {
        // The sort, direction and STOW rectangles chain with 2-pixel gaps: sort ends at left +
        // 174, direction runs from left + 176 to 189, and STOW from left + 191 to 215, flush with
        // the right margin.
        return new int[]{left + W - 96, barTop(), 46, 13};
    }

    // Square sort-direction button; a chevron is drawn inside it.
    private int[] dirRect() {
        return new int[]{left + W - 48, barTop(), 13, 13};
    }

    private int[] stowRect() {
        return new int[]{left + W - 33, barTop(), 24, 13};
    }

    private int[] openComputerRect() {
        // COMPUTER spans left + 150 to 216 in the title row; refresh sits to its left, from left +
        // 134 to 148.
        return new int[]{left + W - 74, top + 5, 66, 12};
    }

    private int[] refreshRect() {
        return new int[]{left + W - 90, top + 5, 14, 12};
    }

    // ─── CRAFT PANEL ───────────────────────────────────────────────────

    private boolean craftOpen = false;

    /**
     * Every CP_ offset is measured down from cpTop(); the panel is 106 by 195 pixels.
     */
    private static final int CP_W = 106;
    private static final int CP_SLOT = 18;
    private static final int CP_OUT = 22;
    private static final int CP_HEAD_H = 14;
    // Visible rows of the process list; the wheel scrolls the rest.
    private static final int CP_ROWS = 4;
    /**
     * Process rows start at cpTop + 19 and step 10, so four rows end at 59, just above the queue
     * line at 61.
     */
    private static final int CP_ROW_TOP = 19;  // clear of the header
    private static final int CP_ROW_H = 10;
    private static final int CP_QUEUE_Y = 61;
    private static final int CP_RULE_Y = 71;   // process list ↔ ghost pattern
    private static final int CP_GHOST_Y = 75;
    /**
     * The 3 by 3 grid of 18-pixel wells runs from 85 to 139, leaving room for the "no recipe" note
     * at 144.
     */
    private static final int CP_GRID_Y = 85;
    private static final int CP_NOTE_Y = 144;
    private static final int CP_BTN_Y = 155;
    private static final int CP_CLEAR_Y = 174;
    private static final int CP_H = 195;

    // Recessed shadow, raised highlight and tray inset of the craft panel.
    private static final int CP_SHADOW = 0xFF061109;
    private static final int CP_LIGHT = 0xFF15361F;
    private static final int CP_TRAY = 0xFF091C10;

    // Opens the craft panel when the tablet is the current screen.
    public static void openCraftPanel() {
        // Static so code outside the screen can call it; nothing happens unless the current screen
        // is this tablet. It also forces the ITEMS page, so the panel opens over the page whose
        // slots are live.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof SuitcaseTabletScreen s) {
            s.craftOpen = true;
            if (s.tab != 0) {
                s.tab = 0;
                s.placeSlots();
            }
        }
    }

    /**
     * Index of the first visible process row; renderCraftPanel clamps it each frame and
     * handleCraftScroll clamps it on each wheel step.
     */
    private int craftScroll = 0;

    private int cpLeft() {
        // The panel's right edge lands at left - 4; with its 2-pixel edge it stops 2 pixels short
        // of the frame.
        return left - CP_W - 4;
    }  // jutting left of the slab

    private int cpTop() {
        return top + 22;
    }

    private int[] craftToggleRect() { // the rail tab on the tablet's right edge
        // Sits 2 pixels right of the frame; the 54-pixel height fits five letters at a 9-pixel
        // pitch starting 5 pixels down.
        return new int[]{left + W + 2, top + 40, 14, 54};
    }

    private int[] craftGridRect() {
        // Fixed 54 by 54 area; the tray, the arrow and the output well are all positioned against
        // it.
        return new int[]{cpLeft() + 5, cpTop() + CP_GRID_Y, 3 * CP_SLOT, 3 * CP_SLOT};
    }

    // The tray is sized to the active process's recipe; 3x3 when none is active.
    private int[] craftTrayRect() {
        // A recipe with no active process is treated as 3 by 3, and widths and heights are clamped
        // to 1..3 before sizing.
        int[] gr = craftGridRect();
        CraftClientData.Entry a = activeProcess();
        int cw = a == null ? 3 : Mth.m_14045_(a.width(), 1, 3);
        int ch = a == null ? 3 : Mth.m_14045_(a.height(), 1, 3);
        int tw = cw * INV_SLOT, th = ch * INV_SLOT;
        // Centres the tray in the grid area: for a 2 by 2 recipe tw is 36, so it is inset (54 -
        // 36) / 2 = 9 on each side.
        return new int[]{gr[0] + (gr[2] - tw) / 2, gr[1] + (gr[3] - th) / 2, tw, th};
    }

    // The vanilla cooking recipe types.
    private static boolean cookLike(ResourceLocation id) {
        // Only the minecraft namespace and these four paths count; any other id, or null, gets no
        // flame.
        if (id == null || !id.m_135827_().equals("minecraft")) return false;
        String p = id.m_135815_();
        return p.equals("smelting") || p.equals("blasting") || p.equals("smoking") || p.equals("campfire_cooking");
    }

    private int[] craftOutRect() {
        int[] gr = craftGridRect();
        // 13 pixels right of the grid, leaving room for the arrow, and centred vertically: (54 -
        // 22) / 2 = 16.
        return new int[]{gr[0] + gr[2] + 13, gr[1] + (gr[3] - CP_OUT) / 2, CP_OUT, CP_OUT};
    }

    private int[] craftButtonRect() {
        return new int[]{cpLeft() + 5, cpTop() + CP_BTN_Y, CP_W - 10, 15};
    }

    private int[] craftClearRect() {
        return new int[]{cpLeft() + 5, cpTop() + CP_CLEAR_Y, CP_W - 10, 10};
    }

    // The process list and its selection are held by CraftClientData.
    private List<CraftClientData.Entry> craftProcesses() {
        return CraftClientData.processes();
    }

    private CraftClientData.Entry activeProcess() {
        return CraftClientData.active();
    }

    // Clicks on the open craft panel or its toggle are not outside the screen.
    @Override
    protected boolean m_7467_(double mx, double my, int guiLeft, int guiTop, int button) {
        // Returns false, without asking the superclass, for points on the open panel (with a
        // 2-pixel margin) and for points on the toggle tab whether or not the panel is open.
        if (craftOpen && mx >= cpLeft() - 2 && mx <= cpLeft() + CP_W + 2 && my >= cpTop() - 2 && my <= cpTop() + CP_H) return false;
        int[] t = craftToggleRect();
        if (mx >= t[0] && mx <= t[0] + t[2] && my >= t[1] && my <= t[1] + t[3]) return false;
        return super.m_7467_(mx, my, guiLeft, guiTop, button);
    }

    private BlockPos boundComputer() {
        // Null when the tablet is not bound; the click handlers check for null before sending
        // anything.
        return SuitcaseTabletItem.getBoundComputer(tablet());
    }

    private int totalRows() {
        // Ceiling division over the filtered view: 37 entries give (37 + 8) / 9 = 5 rows.
        int slots = view().length;
        return (slots + COLS - 1) / COLS;
    }

    private int maxScroll() {
        // Never negative: 5 rows with 4 visible allow a scroll of 1, and 3 rows allow 0.
        return Math.max(0, totalRows() - VIS_ROWS);
    }

    private int[] view() {
        // Recomputed on every call from the current search, sort and counts, so callers in the
        // same pass should reuse one result, as renderTerminal and handleTerminalClick do.
        return VIEW.order(search, sortMode, sortDesc, counts);
    }

    private static String regId(ItemStack s) {
        // Matches by item type only; stowAll uses it, so components or tags play no part in its
        // match.
        return ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString();
    }

    // ─── PAINT ──────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The scale is pushed first and mouse coordinates mapped into frame space, so every hit
        // test in this pass uses unscaled geometry.
        ScreenFit.push(g, f_96543_, f_96544_, fit);
        mx = (int) ScreenFit.x(mx, f_96543_, fit);
        my = (int) ScreenFit.y(my, f_96544_, fit);
        // Cleared each frame so the tooltip and the key handler only see a stack hovered in this
        // pass.
        hoverStack = ItemStack.f_41583_;
        m_280273_(g);
        // Re-read each frame so a change in the inherited position moves everything drawn from
        // left and top.
        left = f_97735_;
        top = f_97736_;

        // Back to front: outer edge, background, highlight and shadow edges, then the bezel and
        // screws drawn over them.
        g.m_280509_(left - 2, top - 2, left + W + 2, top + H + 2, C_EDGE);
        g.m_280509_(left, top, left + W, top + H, C_BG);
        g.m_280509_(left, top, left + W, top + 1, P_DIM);          // highlight edge
        g.m_280509_(left, top + H - 1, left + W, top + H, P_LINE);  // shadow edges
        g.m_280509_(left, top, left + 1, top + H, P_LINE);
        g.m_280509_(left + W - 1, top, left + W, top + H, P_LINE);
        TerminalOrnament.bezel(g, left, top, W, H);
        TerminalOrnament.screw(g, left + 4, top + H - 9);
        TerminalOrnament.screw(g, left + W - 9, top + H - 9);

        // Title, with vents filling the run to the right of it.
        g.m_280056_(f_96547_, "REVERSE:EON // TERM", left + 8, top + 7, P_MID, false);
        // Vents start 6 pixels past the title text and run to 12 pixels short of the right edge,
        // with the width floored at 0.
        int ventX = left + 8 + f_96547_.m_92895_("REVERSE:EON // TERM") + 6;
        TerminalOrnament.vents(g, ventX, top + 5, Math.max(0, left + W - 12 - ventX));
        TerminalOrnament.trim(g, left + 4, top + 17, W - 8);

        ItemStack t = tablet();
        // An uninstalled tablet shows only the install view; the pop before return keeps the
        // pushed scale balanced on this path too.
        if (!SuitcaseTabletItem.isInstalled(t, f_96541_.f_91073_)) {
            renderInstall(g, t);
            scanlines(g);
            ScreenFit.pop(g);
            return;
        }

        renderTabs(g, mx, my);
        // Dispatch on tab; index 5 reaches the default branch and shows the log.
        switch (tab) {
            case 0:
                renderTerminal(g, mx, my);
                break;
            case 1:
                renderNpcTab(g, mx, my);
                break;
            case 2:
                renderZoneTab(g, mx, my);
                break;
            case 3:
                renderInfoTab(g, mx, my);
                break;
            case 4:
                renderSystemTab(g, mx, my);
                break;
            default:
                renderHistoryTab(g, mx, my);
                break;
        }
        renderStatus(g);
        scanlines(g);

        // The crafting panel shows once a snapshot for the bound computer has arrived.
        if (craftEnabled()) {
            // Drawn after the page and footer so the panel and its toggle lie on top.
            // seedPatternOnce runs here because this is the first point where processes for the
            // bound computer are known to exist.
            seedPatternOnce();
            renderCraftToggle(g, mx, my);
            if (craftOpen) renderCraftPanel(g, mx, my);
        }

        // The inherited render pass and m_280072_ run only on ITEMS, the one page that sets
        // invVisible.
        if (tab == 0) {
            super.m_88315_(g, mx, my, pt);
            m_280072_(g, mx, my);
        }
        // Drawn last so the tooltip covers the panel; it uses whatever stack the page or the panel
        // recorded in this pass.
        renderHoverTooltip(g, mx, my);
        ScreenFit.pop(g);
    }

    // ─── CRAFT PANEL RENDER ────────────────────────────────────────────

    private void renderCraftToggle(GuiGraphics g, int mx, int my) {
        int[] r = craftToggleRect();
        // The toggle stays drawn while the panel is closed; its fill and top line brighten when
        // open.
        boolean hov = inside(r, mx, my);
        g.m_280509_(r[0] - 1, r[1] - 1, r[0] + r[2] + 1, r[1] + r[3] + 1, C_EDGE);
        g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3], craftOpen ? P_LINE_2 : C_BG);
        g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + 1, craftOpen ? P_MAX : P_DIM);
        String word = "CRAFT";
        // vertical lettering, one glyph per line
        for (int i = 0; i < word.length(); i++) {
            // Glyphs are centred on the tab's middle, one per 9-pixel line.
            g.m_280137_(f_96547_, String.valueOf(word.charAt(i)), r[0] + r[2] / 2, r[1] + 5 + i * 9, craftOpen ? P_MAX : hov ? P_HI : P_MID);
        }
    }

    private void renderCraftPanel(GuiGraphics g, int mx, int my) {
        // The panel is drawn outside the frame, so the frame's scanlines never cross it.
        int x = cpLeft(), y = cpTop(), h = CP_H;
        g.m_280509_(x - 2, y - 2, x + CP_W + 2, y + h + 2, C_EDGE);  // recessed shadow
        g.m_280509_(x, y, x + CP_W, y + h, C_BG);                    // the raised face
        g.m_280509_(x, y, x + CP_W, y + CP_HEAD_H, 0xFF07180D);      // header band
        g.m_280509_(x, y, x + CP_W, y + 1, P_MID);                   // top highlight
        g.m_280509_(x, y + CP_HEAD_H - 1, x + CP_W, y + CP_HEAD_H, P_LINE);
        g.m_280056_(f_96547_, "CRAFT", x + 7, y + 4, P_MAX, false);

        List<CraftClientData.Entry> procs = craftProcesses();
        // With no processes the panel shows linking instructions and draws nothing else.
        if (procs.isEmpty()) {
            g.m_280056_(f_96547_, "No stations", x + 7, y + CP_ROW_TOP, P_DIM, false);
            g.m_280056_(f_96547_, "linked.", x + 7, y + CP_ROW_TOP + 10, P_DIM, false);
            g.m_280056_(f_96547_, "Sneak + right-", x + 7, y + CP_ROW_TOP + 26, P_LINE, false);
            g.m_280056_(f_96547_, "click a crafting", x + 7, y + CP_ROW_TOP + 36, P_LINE, false);
            g.m_280056_(f_96547_, "table with the", x + 7, y + CP_ROW_TOP + 46, P_LINE, false);
            g.m_280056_(f_96547_, "tablet.", x + 7, y + CP_ROW_TOP + 56, P_LINE, false);
            return;
        }

        // The process list: selected row marked, unusable ones dimmed.
        craftScroll = Mth.m_14045_(craftScroll, 0, Math.max(0, procs.size() - CP_ROWS));
        int rowY = y + CP_ROW_TOP;
        for (int i = craftScroll; i < procs.size() && i < craftScroll + CP_ROWS; i++) {
            CraftClientData.Entry e = procs.get(i);
            CraftClientData.Entry act = CraftClientData.active();
            // Selection is matched by id against the active entry, not by list position, so
            // reordering keeps the mark.
            boolean sel = act != null && act.id().equals(e.id());
            boolean hov = mx >= x + 4 && mx < x + CP_W - 4 && my >= rowY - 1 && my < rowY + CP_ROW_H - 1;
            if (sel || hov) g.m_280509_(x + 4, rowY - 1, x + CP_W - 4, rowY + CP_ROW_H - 1, sel ? P_LINE_2 : C_HOVER);
            if (sel) g.m_280509_(x + 4, rowY - 1, x + 5, rowY + CP_ROW_H - 1, P_HI);
            String label = e.title();
            // Labels wider than 90 pixels are cut to 84 and given an ellipsis, keeping them clear
            // of the scroll arrows.
            if (f_96547_.m_92895_(label) > 90) label = f_96547_.m_92834_(label, 84) + "\u2026";
            g.m_280056_(f_96547_, label, x + 9, rowY, !e.usable() ? P_OFF : sel ? P_MAX : hov ? P_HI : P_MID, false);
            rowY += CP_ROW_H;
        }
        // The up arrow shows when rows are hidden above, the down arrow when rows remain below the
        // four visible ones.
        if (craftScroll > 0) g.m_280056_(f_96547_, "\u25b2", x + CP_W - 11, y + CP_ROW_TOP, P_DIM, false);
        if (craftScroll + CP_ROWS < procs.size()) g.m_280056_(f_96547_, "\u25bc", x + CP_W - 11, y + CP_ROW_TOP + 30, P_DIM, false);

        // Pending cooking jobs; NO FUEL while stalled.
        int queued = CraftClientData.pending();
        // Only drawn when something is queued; red "NO FUEL" when stalled, otherwise an amber
        // count.
        if (queued > 0) {
            boolean dry = CraftClientData.stalled();
            g.m_280056_(f_96547_, (dry ? "NO FUEL " : "cooking ") + queued, x + 7, y + CP_QUEUE_Y, dry ? C_RED : C_AMBER, false);
        }
        cpDivider(g, x + 5, y + CP_RULE_Y, CP_W - 10);

        // Computed once per frame and shared by the lamp, the output well and the CRAFT key. The
        // lamp is green when ready, red when items are short, and off otherwise.
        CraftClientData.Entry active = activeProcess();
        int missing = missingCount(active);
        ItemStack result = craftPreview(active);
        boolean ready = canCraftNow();
        cpLamp(g, x + CP_W - 11, y + 5, ready ? P_HI : missing > 0 ? C_RED : P_OFF);
        g.m_280056_(f_96547_, "pattern (ghost)", x + 5, y + CP_GHOST_Y, P_OFF, false);

        int[] gr = craftGridRect();
        int gw = gr[2];
        int[] tr = craftTrayRect();
        // Recovers the recipe's span from the tray size; exact because the tray uses INV_SLOT and
        // the wells use CP_SLOT, both 18.
        int cw = tr[2] / CP_SLOT, ch = tr[3] / CP_SLOT;   // the recipe's true span
        // the inset tray the ghosts rest on
        g.m_280509_(tr[0] - 2, tr[1] - 2, tr[0] + tr[2] + 2, tr[1] + tr[3] + 2, CP_TRAY);
        g.m_280509_(tr[0] - 2, tr[1] - 2, tr[0] + tr[2] + 2, tr[1] - 1, CP_SHADOW);   // recessed
        g.m_280509_(tr[0] - 2, tr[1] + tr[3] + 1, tr[0] + tr[2] + 2, tr[1] + tr[3] + 2, P_LINE);
        for (int r = 0; r < ch; r++) for (int c = 0; c < cw; c++) {
            int sx = tr[0] + c * CP_SLOT, sy = tr[1] + r * CP_SLOT;
            // Pattern indexes keep a 3-wide layout whatever the tray size, so a 2 by 2 recipe uses
            // indexes 0, 1, 3 and 4.
            ItemStack ghost = CraftClientData.pattern(r * 3 + c);
            // wells the network cannot fill are tinted red
            cpSlot(g, sx, sy, CP_SLOT - 1, true, lacks(active, ghost));
            if (!ghost.m_41619_()) {
                g.m_280480_(ghost, sx + 1, sy + 1);
                if (mx >= sx && mx < sx + CP_SLOT - 1 && my >= sy && my < sy + CP_SLOT - 1) {
                    // A hovered ghost is not a network entry, so hoverIsNet is false and the
                    // tooltip shows the deposit hints.
                    hoverStack = ghost;
                    hoverCount = 0;
                    hoverIsNet = false;
                }
            }
        }
        // a flame under the tray for cooking processes
        if (active != null && cookLike(active.id())) {
            // The flame sits 4 pixels below the tray, centred under it.
            cpFlame(g, tr[0] + tr[2] / 2 - 2, tr[1] + tr[3] + 4);
        }

        int[] orr = craftOutRect();
        cpArrow(g, gr[0] + gw + 3, orr[1] + CP_OUT / 2 - 4, P_MID);
        // The well turns red only when a recipe matches but the network cannot cover it.
        cpOutWell(g, orr[0], orr[1], CP_OUT, !result.m_41619_() && missing > 0);
        // The result stack comes from craftPreview and is only drawn when a recipe assembled.
        if (!result.m_41619_()) {
            g.m_280480_(result, orr[0] + 3, orr[1] + 3);
            g.m_280370_(f_96547_, result, orr[0] + 3, orr[1] + 3);
            if (mx >= orr[0] && mx < orr[0] + CP_OUT && my >= orr[1] && my < orr[1] + CP_OUT) {
                hoverStack = result;
                hoverCount = 0;
                hoverIsNet = false;
            }
        }
        // the pattern matches no recipe
        if (result.m_41619_() && !CraftClientData.patternEmpty()) {
            g.m_280137_(f_96547_, "no recipe", x + 53, y + CP_NOTE_Y, C_AMBER);
        }

        int[] b = craftButtonRect();
        // The key is live only when canCraftNow holds; a click on a dark key beeps low and sends
        // nothing.
        cpKey(g, b[0], b[1], b[2], b[3], ready, inside(b, mx, my));
        int[] cl = craftClearRect();
        g.m_280137_(f_96547_, "clear", cl[0] + cl[2] / 2, cl[1], inside(cl, mx, my) ? P_HI : P_DIM);
        // Shift at click time makes handleCraftClick request 64 crafts instead of 1.
        g.m_280137_(f_96547_, "shift = x64", x + 53, cl[1] + 10, P_OFF);
    }

    // A centre rule with etched ends.
    private void cpDivider(GuiGraphics g, int x, int y, int w) {
        // The middle is a dark line and the 2-pixel ends brighter, for a rule w pixels wide.
        g.m_280509_(x + 2, y, x + w - 2, y + 1, P_LINE);
        g.m_280509_(x, y, x + 2, y + 1, P_DIM);
        g.m_280509_(x + w - 2, y, x + w, y + 1, P_DIM);
    }

    // A small status lamp.
    private void cpLamp(GuiGraphics g, int x, int y, int colour) {
        // A 5 by 5 dark square with a 3 by 3 coloured core.
        g.m_280509_(x, y, x + 5, y + 5, CP_SHADOW);
        g.m_280509_(x + 1, y + 1, x + 4, y + 4, colour);
    }

    // A slot well: dark top-left rim, light bottom-right rim.
    private void cpSlot(GuiGraphics g, int x, int y, int s, boolean live, boolean lack) {
        // With live false the well is one flat colour with no rim or wash.
        if (!live) {
            g.m_280509_(x, y, x + s, y + s, 0xFF0A1410);               // dead zone
            return;
        }
        g.m_280509_(x, y, x + s, y + s, P_LINE_2);
        // The wash is translucent, so the well colour still shows through.
        if (lack) g.m_280509_(x, y, x + s, y + s, 0x44F0705C);     // red wash
        // recessed rim: dark top-left, light bottom-right
        g.m_280509_(x, y, x + s, y + 1, CP_SHADOW);
        g.m_280509_(x, y, x + 1, y + s, CP_SHADOW);
        g.m_280509_(x, y + s - 1, x + s, y + s, CP_LIGHT);
        g.m_280509_(x + s - 1, y, x + s, y + s, CP_LIGHT);
    }

    // The output port: an etched well with corner brackets.
    private void cpOutWell(GuiGraphics g, int x, int y, int s, boolean lack) {
        // The border and brackets turn red when lack is set.
        g.m_280509_(x - 1, y - 1, x + s + 1, y + s + 1, lack ? 0xFF3A1512 : P_LINE);
        g.m_280509_(x, y, x + s, y + s, P_LINE_2);
        if (lack) g.m_280509_(x, y, x + s, y + s, 0x33F0705C);
        g.m_280509_(x, y, x + s, y + 1, CP_SHADOW);
        g.m_280509_(x, y, x + 1, y + s, CP_SHADOW);
        // corner brackets
        int t = 4;
        int c = lack ? C_RED : P_MID;
        g.m_280509_(x - 1, y - 1, x + t, y, c);
        g.m_280509_(x - 1, y - 1, x, y + t, c);
        g.m_280509_(x + s - t, y + s, x + s + 1, y + s + 1, c);
        g.m_280509_(x + s, y + s - t, x + s + 1, y + s + 1, c);
    }

    // A small flame: tip, body, base and a bright heart.
    private void cpFlame(GuiGraphics g, int x, int y) {
        // A 4 by 5 pixel sprite with a lighter centre.
        g.m_280509_(x + 1, y, x + 3, y + 1, C_AMBER);      // tip
        g.m_280509_(x, y + 1, x + 4, y + 4, C_AMBER);      // body
        g.m_280509_(x + 1, y + 4, x + 3, y + 5, C_AMBER);  // base
        g.m_280509_(x + 1, y + 2, x + 3, y + 3, 0xFFFFE08A);   // heart
    }

    // Shaft + arrowhead.
    private void cpArrow(GuiGraphics g, int x, int y, int colour) {
        // The shaft is 5 by 2; each head column adds a pixel above and below, so the last, at i =
        // 3, spans from y to y + 8.
        g.m_280509_(x, y + 3, x + 5, y + 5, colour);
        for (int i = 0; i < 4; i++) g.m_280509_(x + 5 + i, y + 3 - i, x + 6 + i, y + 5 + i, colour);
    }

    // The CRAFT key: raised when live, a dark slot when not.
    private void cpKey(GuiGraphics g, int x, int y, int w, int h, boolean live, boolean hover) {
        // When not live the face is a fixed dark colour and the hover flag is ignored.
        g.m_280509_(x, y, x + w, y + h, live ? hover ? P_LINE : P_LINE_2 : 0xFF081A0E);
        g.m_280509_(x, y, x + w, y + 1, live ? P_MID : P_LINE);
        g.m_280509_(x, y, x + 1, y + h, live ? P_DIM : P_LINE);
        g.m_280509_(x, y + h - 1, x + w, y + h, CP_SHADOW);
        g.m_280509_(x + w - 1, y, x + w, y + h, CP_SHADOW);
        g.m_280137_(f_96547_, "CRAFT", x + w / 2, y + 4, live ? hover ? P_MAX : P_HI : P_OFF);
    }

    // Horizontal scanlines on every other row.
    private void scanlines(GuiGraphics g) {
        // Every other row inside the 1-pixel border gets a faint dark line.
        for (int y = top + 1; y < top + H - 1; y += 2)
            g.m_280509_(left + 1, y, left + W - 1, y + 1, C_SCAN);
    }

    /**
     * Written during render by whichever element is under the mouse, then read by
     * renderHoverTooltip and by the key handler for the JEI lookup.
     */
    private ItemStack hoverStack = ItemStack.f_41583_;
    private int hoverCount = 0;
    private boolean hoverIsNet = false;

    // Draws the hovered stack's tooltip last; network slots add the stored
    // count and the click hints.
    private void renderHoverTooltip(GuiGraphics g, int mx, int my) {
        // Nothing is hovered, so no tooltip.
        if (hoverStack.m_41619_()) return;
        // The vanilla tooltip lines are copied into a new list before the hint lines are appended.
        List<Component> tip = new ArrayList<>(m_280152_(f_96541_, hoverStack));
        // Grid cells add the stored count and take hints; inventory slots and craft stacks get the
        // deposit hints instead.
        if (hoverIsNet) {
            tip.add(Component.m_237113_("§8──"));
            tip.add(Component.m_237113_("§7Stored: §a" + hoverCount));
            tip.add(Component.m_237113_("§8left: one stack  -  right: single"));
            tip.add(Component.m_237113_("§8shift: straight to inventory"));
        } else {
            tip.add(Component.m_237113_("§8left: deposit all  -  right: deposit one"));
        }
        g.m_280666_(f_96547_, tip, mx, my);
    }

    private void renderInstall(GuiGraphics g, ItemStack t) {
        // Two states: an idle prompt when installation has not started, otherwise a progress bar
        // with a countdown.
        int cx = left + W / 2;
        TerminalOrnament.frame(g, left + PAD + 7, top + 48, W - 2 * PAD - 14, 76);
        if (!SuitcaseTabletItem.isInstalling(t, f_96541_.f_91073_)) {
            TerminalOrnament.badge(g, cx - f_96547_.m_92895_("NO SYSTEM") / 2 - 12, top + 62, 0);
            g.m_280137_(f_96547_, "NO SYSTEM", cx, top + 62, C_AMBER);
            g.m_280137_(f_96547_, "§7Right-click a Computer Suitcase", cx, top + 86, P_MID);
            g.m_280137_(f_96547_, "§7to begin installation.", cx, top + 98, P_MID);
            return;
        }
        // p is a fraction of the install; the 180-pixel bar holds 45 four-pixel cells, so p = 0.5
        // lights 22 and reads 50%.
        float p = SuitcaseTabletItem.installProgress(t, f_96541_.f_91073_);
        int barX = left + PAD + 13, barY = top + 88, barW = 180, barH = 12;
        g.m_280137_(f_96547_, "INSTALLING", cx, top + 62, P_HI);
        g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, P_LINE);
        g.m_280509_(barX, barY, barX + barW, barY + barH, P_LINE_2);
        int cells = barW / 4;
        for (int i = 0; i < (int) (cells * p); i++)
            g.m_280509_(barX + i * 4, barY + 1, barX + i * 4 + 3, barY + barH - 1, P_MID);
        g.m_280137_(f_96547_, (int) (p * 100) + "%", cx, barY + barH + 6, P_HI);
        // Remaining ticks over 20 give seconds; for example, with installTicks of 1200 and p of
        // 0.25, 900 ticks give 45 seconds, shown as 0:45.
        int sec = Math.max(0, (int) ((1f - p) * SuitcaseTabletItem.installTicks())) / 20;
        g.m_280137_(f_96547_, String.format("§7%d:%02d remaining", sec / 60, sec % 60), cx, barY + barH + 18, P_MID);
    }

    private void renderTabs(GuiGraphics g, int mx, int my) {
        // Tab width is (224 - 16) / 6 = 34, and each tab's hit area is 32 wide; the click handler
        // repeats this geometry, so both must change together.
        int y = top + 34;   // rail under the tab row
        int tabW = (W - 16) / TABS.length;
        TerminalOrnament.rail(g, left + 8, y, W - 16);
        for (int i = 0; i < TABS.length; i++) {
            int tx = left + 8 + i * tabW;
            int ty = top + 22;
            int th = 14;
            boolean sel = i == tab;
            boolean hov = mx >= tx && mx < tx + tabW - 2 && my >= ty && my < ty + th;
            if (sel) TerminalOrnament.tab(g, tx, ty, tabW - 2);
            // The label colour marks selected, hovered or idle tabs.
            g.m_280137_(f_96547_, TABS[i], tx + (tabW - 2) / 2, ty + 3, sel ? P_MAX : hov ? P_HI : P_DIM);
            // Only the selected tab gets an underline on the rail below the row.
            if (sel) g.m_280509_(tx + 4, y + 2, tx + tabW - 6, y + 3, P_HI);
        }
    }

    private void renderStatus(GuiGraphics g) {
        TerminalOrnament.divider(g, left + PAD - 4, statusTop() - 3, W - 2 * PAD + 8);
        // The lamp shows level 2 while a message is up and level 1 when idle.
        String msg = statusTicks > 0 ? status : "READY";
        int col = statusTicks > 0 ? P_HI : P_DIM;
        TerminalOrnament.lamp(g, left + PAD - 4, statusTop() + 1, statusTicks > 0 ? 2 : 1);
        // blinking caret carries the idle "alive" signal
        g.m_280056_(f_96547_, (ticks % 20 < 10 ? "> " : "  ") + msg, left + PAD + 4, statusTop() + 1, col, false);
    }

    // ─── TERMINAL ──────────────────────

    private void renderTerminal(GuiGraphics g, int mx, int my) {
        // These buttons are always drawn, but clicks on them only act when the tablet has a bound
        // computer.
        drawButton(g, refreshRect(), "\u21bb", mx, my, P_HI);       // explicit re-pull
        drawButton(g, openComputerRect(), "COMPUTER", mx, my, P_HI);
        int[] sb = searchRect();
        g.m_280509_(sb[0], sb[1], sb[0] + sb[2], sb[1] + sb[3], P_LINE_2);
        g.m_280509_(sb[0], sb[1] + sb[3] - 1, sb[0] + sb[2], sb[1] + sb[3], searchFocused ? P_HI : P_LINE);
        // the empty search box shows its syntax: names, @mod scope, -term exclude
        String shown = search.isEmpty() && !searchFocused ? "§8find / @mod / -not" : search + (ticks % 20 < 10 ? "_" : "");
        g.m_280056_(f_96547_, shown, sb[0] + 4, sb[1] + 3, search.isEmpty() ? P_DIM : P_MAX, false);
        drawButton(g, sortRect(), SORT_NAMES[sortMode], mx, my, P_HI);
        int[] dr = dirRect();
        drawButton(g, dr, "", mx, my, P_HI);
        // The chevron is centred in the 13-pixel square: (13 - 7) / 2 = 3.
        TerminalOrnament.chevron(g, dr[0] + (dr[2] - 7) / 2, dr[1] + (dr[3] - 7) / 2, sortDesc ? 3 : 2);   // ^ asc / v desc
        drawButton(g, stowRect(), "STOW", mx, my, C_AMBER);

        int[] view = view();
        // start is the view index in the first visible cell; scroll 2 puts view[18] in the
        // top-left cell.
        int gx = gridLeft(), gy = gridTop(), start = scroll * COLS;
        for (int i = 0; i < COLS * VIS_ROWS; i++) {
            int slot = start + i;
            int col = i % COLS, row = i / COLS, x = gx + col * SLOT, y = gy + row * SLOT;
            boolean hov = mx >= x && mx < x + SLOT - 1 && my >= y && my < y + SLOT - 1;
            // hover raises its well one step
            TerminalOrnament.well(g, x, y, hov && slot < view.length ? 2 : 0);
            if (slot < view.length) {
                // view holds indexes into reps and counts, not positions in them.
                int idx = view[slot];
                ItemStack s = reps.get(idx);
                int c = counts.get(idx);
                g.m_280480_(s, x + 2, y + 2);
                String lbl = countLabel(c);
                g.m_280168_().m_85836_();
                // The count label is pushed forward so it draws over the item; the push and pop
                // around it keep the offset from leaking to later drawing.
                g.m_280168_().m_252880_(0, 0, 300);   // above the item
                // Right-aligned 1 pixel inside the cell and 9 pixels above its bottom, with
                // shadow.
                g.m_280056_(f_96547_, lbl, x + SLOT - 1 - f_96547_.m_92895_(lbl), y + SLOT - 9, P_MAX, true);
                g.m_280168_().m_85849_();
                if (hov) {
                    hoverStack = s;
                    hoverCount = c;
                    hoverIsNet = true;
                    g.m_280509_(x + 1, y + 1, x + SLOT - 2, y + SLOT - 2, C_HOVER);
                }
            }
        }
        // Reticles frame the grid with a 2-pixel margin on every side.
        TerminalOrnament.reticles(g, gx - 2, gy - 2, COLS * SLOT + 3, VIS_ROWS * SLOT + 3);
        renderScrollbar(g);
        // An empty network reads "NO BOXES LINKED"; a non-empty network filtered to nothing reads
        // "NO MATCH".
        if (view.length == 0)
            g.m_280137_(f_96547_, reps.isEmpty() ? "§8NO BOXES LINKED" : "§8NO MATCH", left + W / 2, gy + 32, P_DIM);

        // The total is a long; it is clamped to the int range before countLabel formats it.
        long total = VIEW.total(search, sortMode, sortDesc, counts);
        String stat = view.length + " types  " + countLabel((int) Math.min(Integer.MAX_VALUE, total)) + " items";
        // Right-aligned on the inventory label line, 11 pixels above the inventory.
        g.m_280056_(f_96547_, stat, left + W - PAD - f_96547_.m_92895_(stat), invTop() - 11, P_DIM, false);
        renderCapacity(g);

        // PLAYER INVENTORY
        TerminalOrnament.caret(g, invLeft() - 7, invTop() - 11);
        g.m_280056_(f_96547_, "INVENTORY", invLeft(), invTop() - 11, P_MID, false);
        Inventory inv = f_96541_.f_91074_.m_150109_();
        // Inventory indexes 9 to 35 fill the three main rows; the hotbar, indexes 0 to 8, sits
        // under them.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) {
                int x = invLeft() + c * INV_SLOT, y = invTop() + r * INV_SLOT;
                ItemStack st = inv.m_8020_(9 + r * 9 + c);
                // drawInvSlot only draws the slot background and reports hover; the stacks
                // themselves are not drawn in this loop.
                if (drawInvSlot(g, x, y, st, mx, my)) {
                    hoverStack = st;
                    hoverCount = st.m_41613_();
                    hoverIsNet = false;
                }
            }
        for (int c = 0; c < 9; c++) {
            int x = invLeft() + c * INV_SLOT, y = hotbarTop();
            ItemStack st = inv.m_8020_(c);
            if (drawInvSlot(g, x, y, st, mx, my)) {
                hoverStack = st;
                hoverCount = st.m_41613_();
                hoverIsNet = false;
            }
        }
    }

    private static final int SB_ARROW = 8;

    private void renderScrollbar(GuiGraphics g) {
        // The bar sits 1 pixel right of the grid at left + 190, 5 wide and as tall as the four
        // rows.
        int sbX = gridLeft() + COLS * SLOT + 1, sbY = gridTop(), sbW = 5, sbH = VIS_ROWS * SLOT;
        int maxS = maxScroll();
        // When everything fits, only a plain channel is drawn, with no arrows or thumb.
        if (maxS <= 0) {
            g.m_280509_(sbX, sbY, sbX + sbW, sbY + sbH, P_LINE_2);
            return;
        }
        // channel well
        int trackY = sbY + SB_ARROW, trackH = sbH - 2 * SB_ARROW;
        g.m_280509_(sbX, trackY, sbX + sbW, trackY + trackH, P_LINE_2);
        // chevron buttons
        TerminalOrnament.chevron(g, sbX - 1, sbY, 2);
        TerminalOrnament.chevron(g, sbX - 1, sbY + sbH - 7, 3);
        // The thumb is proportional with a 12-pixel floor: the track is 80 - 16 = 64, so 8 total
        // rows give 64 × 4 / 8 = 32.
        int thumbH = Math.max(SB_ARROW + 4, trackH * VIS_ROWS / Math.max(1, totalRows()));
        // The thumb moves linearly with scroll: scroll 2 of a maximum 4 puts it (64 - 32) × 2 / 4
        // = 16 pixels down the track.
        int thumbY = trackY + (trackH - thumbH) * scroll / maxS;
        TerminalOrnament.thumb(g, sbX, thumbY, thumbH);
    }

    // Stored item count against the total capacity of the linked boxes.
    private void renderCapacity(GuiGraphics g) {
        int cap = netBoxCount * netBoxCap;
        // With no capacity there is no meter, which also keeps the division below from using zero.
        if (cap <= 0) return;
        int used = 0;
        for (int c : counts) used += c;
        // The fill is capped at 1, so an over-full network shows a full meter.
        float frac = Math.min(1f, used / (float) cap);
        int y = gridTop() + VIS_ROWS * SLOT + 4;
        TerminalOrnament.meter(g, left + PAD, y, 60, frac);
        // The lamp turns to level 2 above 80% and to level 3 above 95%.
        TerminalOrnament.lamp(g, left + PAD + 63, y, frac > 0.95f ? 3 : frac > 0.8f ? 2 : 1);
    }

    /**
     * First visible line of the INFO list; the wheel only floors it and renderInfoTab clamps the
     * top end.
     */
    private int infoScroll = 0;

    private int infoListTop() {
        return contentTop() + 12;
    }

    private int portraitRight() {
        return left + W - PAD;
    }

    private int portraitLeft() {
        // The portrait box is 40 pixels wide against the right margin, from top + 38 to top + 104.
        return portraitRight() - 40;
    }

    private int portraitTop() {
        return top + 38;
    }

    private int portraitBottom() {
        return top + 104;
    }

    // The list ends above the bonds header.
    private int infoListBottom() {
        // The list stops 16 pixels above the first bond row, leaving room for the divider and the
        // BONDS header.
        return bondsTop() - 16;
    }

    private void renderInfoTab(GuiGraphics g, int mx, int my) {
        int x = contentLeft(), y = contentTop();
        // No player data yet, so only a waiting line is shown.
        if (PlayerInfoClientData.isEmpty()) {
            g.m_280056_(f_96547_, "REQUESTING...", x, y, P_DIM, false);
            return;
        }
        String who = PlayerInfoClientData.self ? "YOU" : PlayerInfoClientData.name.toUpperCase(Locale.ROOT);
        g.m_280056_(f_96547_, "SUBJECT: " + who, x, y, P_MAX, false);
        // A portrait of your own player that follows the cursor, clipped to its box.
        boolean portrait = PlayerInfoClientData.self && f_96541_.f_91074_ != null;
        if (portrait) {
            int pl = portraitLeft(), pt = portraitTop(), pr = portraitRight(), pb = portraitBottom();
            g.m_280509_(pl, pt, pr, pb, P_LINE_2);
            // The clip stays inside a 1-pixel border of the box, and the call after the model ends
            // the clipped drawing.
            g.m_280588_(pl + 1, pt + 1, pr - 1, pb - 1);
            // The model is centred 6 pixels above the box bottom at scale 26; the cursor offsets
            // make it turn toward the mouse.
            InventoryScreen.m_274545_(g, (pl + pr) / 2, pb - 6, 26, (pl + pr) / 2 - mx, (pb - 36) - my, f_96541_.f_91074_);
            g.m_280618_();
            TerminalOrnament.frame(g, pl, pt, pr - pl, pb - pt);   // brackets on the portrait box too
        }
        y = infoListTop();
        // Attributes with their modifiers, then effects; the wheel scrolls the list.
        List<String> lines = new ArrayList<>();
        for (PlayerInfoPacket.Attr a : PlayerInfoClientData.attrs) {
            String head = PlayerInfoClientData.pretty(a.id()) + "  " + PlayerInfoClientData.trim(a.value());
            // The base is shown only when it differs from the value by more than 0.0001, so float
            // noise does not add it.
            if (Math.abs(a.value() - a.base()) > 0.0001)
                head += " §8(base " + PlayerInfoClientData.trim(a.base()) + ")";
            lines.add("§a" + head);
            for (String s2 : PlayerInfoClientData.summarise(a.mods())) lines.add("   §7" + s2);
        }
        if (!PlayerInfoClientData.effects.isEmpty()) {
            lines.add("§aEFFECTS");
            for (String e : PlayerInfoClientData.effects) {
                // Effect entries are a name, then optionally a bar and a tick count; "Speed|2400"
                // gives 120 seconds, shown as 2:00, and a bare name shows 0:00.
                String[] p = e.split("\\|");
                int secs = p.length > 1 ? Integer.parseInt(p[1]) / 20 : 0;
                lines.add("   §7" + p[0] + " §8" + (secs / 60) + ":" + String.format("%02d", secs % 60));
            }
        }
        // As many rows as fit above the bonds header.
        int rows = Math.max(1, (infoListBottom() - y) / 10);
        // The top end is clamped here because the wheel handler only stops at 0.
        infoScroll = Mth.m_14045_(infoScroll, 0, Math.max(0, lines.size() - rows));
        for (int i = 0; i < rows && i + infoScroll < lines.size(); i++) {
            int rowY = y + i * 10;
            // rows beside the portrait are clipped short of it
            boolean beside = portrait && rowY < portraitBottom() && rowY + 9 > portraitTop();
            int rightEdge = beside ? portraitLeft() - 3 : contentRight();
            g.m_280588_(x, rowY - 1, rightEdge, rowY + 9);
            g.m_280056_(f_96547_, lines.get(i + infoScroll), x, rowY, P_MID, false);
            g.m_280618_();
        }
        if (lines.size() > rows) {
            // The list scrolls one line at a time, so pages = lines - rows + 1; for example, 30
            // lines with 12 rows read 1/19 to 19/19.
            String pager = (infoScroll + 1) + "/" + (lines.size() - rows + 1);
            int py = top + H - 24;
            g.m_280056_(f_96547_, pager, contentRight() - f_96547_.m_92895_(pager), py, P_DIM, false);
            TerminalOrnament.chevron(g, contentRight() - f_96547_.m_92895_(pager) - 19, py - 1, 2);   // ^
            TerminalOrnament.chevron(g, contentRight() - f_96547_.m_92895_(pager) - 10, py - 1, 3);   // v
        }
        // The pager and this note share the footer line at opposite ends.
        g.m_280056_(f_96547_, "from attributes only", x, top + H - 24, P_DIM, false);
        if (PlayerInfoClientData.self) renderBonds(g, mx, my);
    }

    // Passive bonds: two columns of checkboxes above the footer.
    private int bondsTop() {
        // Bonds take ceil(count / 2) rows of 11 pixels above top + H - 24; for example, 7 bonds
        // take 4 rows, starting at top + 200.
        return top + H - 24 - ((PassiveData.ALL.length + 1) / 2) * 11;
    }

    private Rectangle bondRect(int i) {
        // Two columns 100 pixels apart; even indexes go left and odd ones right, each cell 98 by
        // 10.
        return new Rectangle(left + PAD + (i % 2) * 100, bondsTop() + (i / 2) * 11, 98, 10);
    }

    private void renderBonds(GuiGraphics g, int mx, int my) {
        int y0 = bondsTop();
        TerminalOrnament.divider(g, contentLeft(), y0 - 15, contentRight() - contentLeft());
        g.m_280056_(f_96547_, "BONDS  " + PassiveClientData.selectedCount() + "/" + PassiveClientData.slots, left + PAD, y0 - 11, P_MAX, false);
        for (int i = 0; i < PassiveData.ALL.length; i++) {
            Rectangle r = bondRect(i);
            boolean sel = PassiveClientData.isSelected(i);
            // A bond counts as unlocked when its islander's affinity reaches its tier; this only
            // sets the colour, and a click sends the toggle either way.
            boolean unlocked = AffinityClientData.of(PassiveData.npcOf(PassiveData.ALL[i])) >= PassiveData.tierOf(PassiveData.ALL[i]);
            boolean hov = r.contains(mx, my);
            if (sel) g.m_280509_(r.x, r.y, r.x + r.width, r.y + r.height, C_HOVER);
            g.m_280056_(f_96547_, (sel ? "\u25a0 " : "\u25a1 ") + PassiveSelectScreen.NAMES[i], r.x + 2, r.y + 1, unlocked ? (hov ? P_MAX : P_MID) : P_DIM, false);
        }
    }

    // Distance to an island NPC right now, or -1 if it is not loaded near you.
    private int npcDistance(String id) {
        // Only entities in the renderer's cached list are checked, so an islander outside it reads
        // as -1.
        if (f_96541_.f_91073_ == null || f_96541_.f_91074_ == null) return -1;
        for (Entity e : SuitcaseZonePreviewRenderer.cachedNpcs(f_96541_)) {
            if (id.equals(SuitcaseZonePreviewRenderer.npcId(e)))
                return Math.round(f_96541_.f_91074_.m_20270_(e));
        }
        return -1;
    }

    private void renderNpcTab(GuiGraphics g, int mx, int my) {
        tabHeader(g, "§7WHERE THE ISLANDERS ARE");
        for (int i = 0; i < NPCS.length; i++) {
            int ry = rowTop(i);
            g.m_280509_(contentLeft(), ry, contentRight(), ry + 22, P_LINE_2);
            g.m_280509_(contentLeft(), ry, contentLeft() + 2, ry + 22, P_MID);
            g.m_280056_(f_96547_, NPCS[i][1].toUpperCase(Locale.ROOT), contentLeft() + 8, ry + 7, P_HI, false);
            int d = npcDistance(NPCS[i][0]);   // blocks, or -1 if not loaded near you
            String state = d < 0 ? "AWAY" : d + "m";
            // Within 8 blocks is bright; AWAY is dimmed.
            g.m_280056_(f_96547_, state, contentLeft() + 79, ry + 7, d < 0 ? P_OFF : d <= 8 ? P_HI : P_MID, false);
        }
        g.m_280056_(f_96547_, "§8Calling them is done at a Calling Bell.", contentLeft() + 8, rowTop(NPCS.length) + 6, P_DIM, false);
    }

    private int[] zoneSetRect(int i) {
        int ry = rowTop(i);
        // CLEAR sits 61 pixels in from the right margin and SET 62 further left; both are 58 by
        // 18.
        return new int[]{contentRight() - 61 - 62, ry + 2, 58, ROW_H - 8};
    }

    private int[] zoneClearRect(int i) {
        int ry = rowTop(i);
        return new int[]{contentRight() - 61, ry + 2, 58, ROW_H - 8};
    }

    private void renderZoneTab(GuiGraphics g, int mx, int my) {
        tabHeader(g, "§7BIND AN ISLANDER'S WALK AREA");
        for (int i = 0; i < NPCS.length; i++) {
            int ry = rowTop(i);
            g.m_280509_(contentLeft(), ry, contentRight(), ry + 22, P_LINE_2);
            g.m_280509_(contentLeft(), ry, contentLeft() + 2, ry + 22, P_MID);
            g.m_280056_(f_96547_, NPCS[i][1].toUpperCase(Locale.ROOT), contentLeft() + 8, ry + 7, P_HI, false);
            AABB zone = ZoneClientCache.all().get(NPCS[i][0]);
            // A bound zone shows two extents of its box, rounded to whole blocks; a missing entry
            // reads FREE.
            String state = zone == null ? "FREE" : (int) Math.round(zone.m_82362_()) + "x" + (int) Math.round(zone.m_82385_());
            g.m_280056_(f_96547_, state, contentLeft() + 79, ry + 7, zone == null ? P_OFF : P_MID, false);
            drawButton(g, zoneSetRect(i), "SET", mx, my, P_MAX);
            // CLEAR is dimmed when no zone is set, but a click still sends the clear.
            drawButton(g, zoneClearRect(i), "CLEAR", mx, my, zone == null ? P_OFF : C_RED);
        }
        g.m_280056_(f_96547_, "§8SET closes the tablet — then click two corners", contentLeft(), top + H - 26, P_DIM, false);
    }

    // THE LOG: two lines per movement — colour rail, count and name, age on
    // the right, and the item named in grey underneath.  Wheel scrolls by one.
    private int logScroll = 0;
    private static final int LOG_ROW_H = 20;

    /**
     * Rows fit between the first row and the rule: (top + 250 - (top + 56)) / 20 = 9, with at
     * least one.
     */
    private int logRows() {        // statusTop() - 6 is the band rule
        return Math.max(1, (statusTop() - 6 - (contentTop() + 12)) / LOG_ROW_H);
    }

    private void renderHistoryTab(GuiGraphics g, int mx, int my) {
        tabHeader(g, "§7WHO MOVED WHAT — YOUR LINKED BOXES");
        List<BoxAuditLog.Entry> entries = HistoryClientData.entries();
        if (entries.isEmpty()) {
            // An empty list reads "Reading..." until the history has loaded, then says nothing has
            // moved.
            String msg = HistoryClientData.loaded() ? "§8Nothing has moved yet." : "§8Reading...";
            g.m_280056_(f_96547_, msg, contentLeft(), contentTop() + 18, P_DIM, false);
            if (HistoryClientData.loaded()) {
                g.m_280056_(f_96547_, "§8Link a box on the ITEMS tab to start", contentLeft(), contentTop() + 30, P_DIM, false);
                g.m_280056_(f_96547_, "§8recording it.", contentLeft(), contentTop() + 40, P_DIM, false);
            }
            return;
        }
        int rows = logRows();
        // The clamp keeps the last page full; the wheel handler only stops at 0.
        logScroll = Mth.m_14045_(logScroll, 0, Math.max(0, entries.size() - rows));
        // Ages are measured against wall-clock milliseconds, taken once per frame for every row.
        long now = System.currentTimeMillis();
        for (int i = 0; i < rows && i + logScroll < entries.size(); i++) {
            BoxAuditLog.Entry e = entries.get(i + logScroll);
            int ry = contentTop() + 12 + i * LOG_ROW_H;
            g.m_280509_(contentLeft(), ry, contentRight(), ry + LOG_ROW_H - 2, P_LINE_2);
            g.m_280509_(contentLeft(), ry, contentLeft() + 2, ry + LOG_ROW_H - 2, e.took() ? C_RED : P_HI);
            g.m_280480_(e.item(), contentLeft() + 5, ry + 1);
            // Names are cut to 12 characters, with no ellipsis.
            String who = e.name().length() > 12 ? e.name().substring(0, 12) : e.name();
            String verb = e.took() ? "§c-" : "§a+";
            g.m_280056_(f_96547_, verb + e.count() + " §f" + who, contentLeft() + 24, ry + 1, P_MAX, false);
            String age = ago(now - e.time());
            // The glyph marks the source: 1 hand, 2 craft, anything else terminal, matching the
            // legend below.
            String mark = e.src() == 1 ? "§8~" : e.src() == 2 ? "§8*" : "§8=";
            // substring(2) drops the two-character colour code so only the visible glyph and age
            // are measured.
            int ageX = contentRight() - f_96547_.m_92895_(mark.substring(2) + age) - 4;
            g.m_280056_(f_96547_, mark + age, ageX, ry + 5, P_DIM, false);
            String what = e.item().m_41786_().getString();   // what it is, grey
            // The grey item name gets the space left of the age, with 6 pixels spare, and is cut
            // with an ellipsis when wider.
            int room = ageX - 6 - (contentLeft() + 24);
            if (f_96547_.m_92895_(what) > room)
                what = f_96547_.m_92834_(what, room - f_96547_.m_92895_("\u2026")) + "\u2026";
            g.m_280056_(f_96547_, "§7" + what, contentLeft() + 24, ry + 10, P_MID, false);
        }
        if (entries.size() > rows) {
            // The pager reads first-last/total, for example "10-18/25" at logScroll 9 with 9 rows.
            String pager = (logScroll + 1) + "-" + Math.min(entries.size(), logScroll + rows) + "/" + entries.size();
            g.m_280056_(f_96547_, "§8" + pager, contentRight() - f_96547_.m_92895_(pager) - 2, statusTop() - 12, P_DIM, false);
        }
        g.m_280056_(f_96547_, "§8= term  ~ hand  * craft", contentLeft(), statusTop() - 12, P_DIM, false);
    }

    /**
     * Integer division floors each unit: 59,999 ms is "just now", 3,600,000 ms is "1h" and
     * 90,000,000 ms, 25 hours, is "1d". A negative age, from a future timestamp, also reads "just
     * now".
     */
    private static String ago(long ms) {
        if (ms < 60_000) return "just now";
        long mins = ms / 60_000;
        if (mins < 60) return mins + "m";
        long hours = mins / 60;
        if (hours < 24) return hours + "h";
        return hours / 24 + "d";
    }

    private void renderSystemTab(GuiGraphics g, int mx, int my) {
        // Read-outs: host, item totals, boxes, the tome.
        int x = contentLeft(), y = contentTop();
        // A null bound computer shows a dash in amber for HOST.
        BlockPos comp = boundComputer();
        g.m_280056_(f_96547_, "STATUS", x, y, P_MAX, false);
        y += 12;
        row(g, x, y, "SYSTEM", "ONLINE", P_HI);
        y += 11;
        row(g, x, y, "HOST", comp == null ? "—" : comp.m_123341_() + " " + comp.m_123342_() + " " + comp.m_123343_(), comp == null ? C_AMBER : P_HI);
        y += 11;
        long total = 0;
        // Counts are summed into a long here; the TYPES line reports entries in reps, not distinct
        // items after filtering.
        for (int c : counts) total += c;
        row(g, x, y, "TYPES", Integer.toString(reps.size()), P_HI);
        y += 11;
        row(g, x, y, "ITEMS", Long.toString(total), P_HI);
        y += 15;

        g.m_280056_(f_96547_, "BOXES", x, y, P_MID, false);
        String bx = netBoxCount + " / " + netBoxCap;
        g.m_280056_(f_96547_, bx, left + W - PAD - 1 - f_96547_.m_92895_(bx), y, P_HI, false);
        y += 11;
        int barW = 204, cells = barW / 4;
        // A zero or negative netBoxCap gives an empty bar; otherwise the ratio is clamped to 0..1
        // and turns amber above 0.9.
        float frac = netBoxCap <= 0 ? 0 : Mth.m_14036_((float) netBoxCount / netBoxCap, 0f, 1f);
        g.m_280509_(x, y, x + barW, y + 8, P_LINE_2);
        for (int i = 0; i < (int) (cells * frac); i++)
            g.m_280509_(x + i * 4, y + 1, x + i * 4 + 3, y + 7, frac > 0.9f ? C_AMBER : P_MID);

        y += 16;
        // The tome bar and percent turn from amber to green at 0.8 in both places.
        float tome = ProgressClientData.fraction();
        g.m_280056_(f_96547_, "TOME", x, y, P_MID, false);
        String tp = (int) (tome * 100) + "%";
        g.m_280056_(f_96547_, tp, left + W - PAD - 1 - f_96547_.m_92895_(tp), y, tome >= 0.8f ? P_HI : C_AMBER, false);
        y += 11;
        g.m_280509_(x, y, x + barW, y + 8, P_LINE_2);
        for (int i = 0; i < (int) (cells * tome); i++)
            g.m_280509_(x + i * 4, y + 1, x + i * 4 + 3, y + 7, tome >= 0.8f ? P_MID : C_AMBER);

        // SETTINGS opens the mod config screen in place of the tablet.
        y += 18;
        g.m_280509_(x, y, x + barW, y + 1, P_LINE);
        y += 6;
        // The button's y depends on the lines above, so it is recorded here for the click handler
        // to reuse.
        settingsY = y;
        boolean sh = inside(settingsRect(), mx, my);
        int[] sr = settingsRect();
        g.m_280509_(sr[0], sr[1], sr[0] + sr[2], sr[1] + sr[3], sh ? P_LINE : P_LINE_2);
        g.m_280509_(sr[0], sr[1], sr[0] + sr[2], sr[1] + 1, sh ? P_MID : P_LINE);
        g.m_280509_(sr[0], sr[1] + sr[3] - 1, sr[0] + sr[2], sr[1] + sr[3], CP_SHADOW);
        g.m_280137_(f_96547_, "SETTINGS", sr[0] + sr[2] / 2, sr[1] + 3, sh ? P_MAX : P_HI);
        y += sr[3] + 4;
        g.m_280056_(f_96547_, "§8opens the mod settings - closes the tablet", x, y, P_DIM, false);

        y += 12;
        g.m_280056_(f_96547_, "§8CONTROLS", x, y, P_DIM, false);
        y += 11;
        // Help lines are drawn 10 pixels apart below the CONTROLS header.
        String[] help = {
                "grid   left take stack - right take one",
                "       shift+click straight to inventory",
                "inv    left store all - right store one",
                "STOW   store everything already stored",
                "find   @mod filters - -term excludes",
                "keys   PgUp/PgDn - Home/End - wheel",
        };
        for (String s : help) {
            g.m_280056_(f_96547_, "§8" + s, x, y, P_DIM, false);
            y += 10;
        }
    }

    // Set by renderSystemTab each frame so clicks can find the SETTINGS button.
    private int settingsY = -1;

    private int[] settingsRect() {
        // Only valid after renderSystemTab has set settingsY; before that it is -1, and the click
        // handler checks for that.
        return new int[]{contentLeft(), settingsY, 206, 13};
    }

    /**
     * The key is drawn at x, the value right-aligned 1 pixel inside the right margin.
     */
    private void row(GuiGraphics g, int x, int y, String k, String v, int col) {
        g.m_280056_(f_96547_, k, x, y, P_MID, false);
        g.m_280056_(f_96547_, v, left + W - PAD - 1 - f_96547_.m_92895_(v), y, col, false);
    }

    /**
     * Hover darkens the face, brightens the underline and turns the label to P_MAX, whatever
     * colour the caller passed.
     */
    private void drawButton(GuiGraphics g, int[] b, String label, int mx, int my, int color) {
        boolean hov = inside(b, mx, my);
        g.m_280509_(b[0], b[1], b[0] + b[2], b[1] + b[3], hov ? P_LINE : P_LINE_2);
        g.m_280509_(b[0], b[1] + b[3] - 1, b[0] + b[2], b[1] + b[3], hov ? P_HI : P_LINE);
        g.m_280137_(f_96547_, label, b[0] + b[2] / 2, b[1] + (b[3] - 8) / 2, hov ? P_MAX : color);
    }

    /**
     * The slot is 17 by 17, and the hover test uses the same half-open bounds, so the gap pixel
     * between slots hovers nothing.
     */
    private boolean drawInvSlot(GuiGraphics g, int x, int y, ItemStack st, int mx, int my) {
        g.m_280509_(x, y, x + INV_SLOT - 1, y + INV_SLOT - 1, P_LINE_2);
        return mx >= x && mx < x + INV_SLOT - 1 && my >= y && my < y + INV_SLOT - 1;
    }

    /**
     * One decimal above a thousand: 999 is "999", 1500 is "1.5k" and 2,500,000 is "2.5M".
     */
    private static String countLabel(int n) {
        if (n < 1000) return Integer.toString(n);
        if (n < 1_000_000) return String.format("%.1fk", n / 1000f);
        return String.format("%.1fM", n / 1e6f);
    }

    // ─── HIT MAP ─────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Clicks get the same scale mapping as render, so hit tests match what was drawn.
        mx = ScreenFit.x(mx, f_96543_, fit);
        my = ScreenFit.y(my, f_96544_, fit);
        ItemStack t = tablet();
        // Until the tablet is installed every click goes to the superclass.
        if (!SuitcaseTabletItem.isInstalled(t, f_96541_.f_91073_))
            return super.m_6375_(mx, my, button);
        // the open craft panel takes its own clicks
        if (handleCraftClick(mx, my, button)) return true;

        // Tabs.
        int tabW = (W - 16) / TABS.length;
        // Repeats renderTabs' geometry; a click on the tab that is already selected is consumed
        // without changes.
        for (int i = 0; i < TABS.length; i++) {
            int tx = left + 8 + i * tabW, ty = top + 22, th = 14;
            if (mx >= tx && mx < tx + tabW - 2 && my >= ty && my < ty + th) {
                // A tab change drops search focus, updates inventory visibility, sends the request
                // that page needs and resets the INFO and LOG scroll.
                if (tab != i) {
                    tab = i;
                    searchFocused = false;
                    beep(1.2f);
                    placeSlots();
                    if (tab == 0) requestIfReady();
                    if (tab == 3) ModNetwork.sendToServer(new PlayerInfoRequestPacket(null));
                    if (tab == 5) requestHistory();   // fresh read on each open
                    infoScroll = 0;
                    logScroll = 0;
                }
                return true;
            }
        }

        if (tab == 0) {
            // Reassigned on every ITEMS click, so a click anywhere outside the box ends editing.
            searchFocused = inside(searchRect(), (int) mx, (int) my);
            // right-click on the field clears the filter
            if (searchFocused) {
                // A right-click clears the search and returns to the top; a left-click only
                // focuses the box.
                if (button == 1) {
                    search = "";
                    scroll = 0;
                    say("FILTER CLEARED");
                }
                return true;
            }
            if (inside(sortRect(), (int) mx, (int) my)) {
                sortMode = (sortMode + 1) % SORT_NAMES.length;
                // Re-clamped after the change to keep scroll inside the current range.
                scroll = Mth.m_14045_(scroll, 0, maxScroll());
                say("SORT " + SORT_NAMES[sortMode]);
                beep(1.2f);
                return true;
            }
            if (inside(dirRect(), (int) mx, (int) my)) {
                sortDesc = !sortDesc;
                scroll = Mth.m_14045_(scroll, 0, maxScroll());
                say(sortDesc ? "ORDER DESCENDING" : "ORDER ASCENDING");
                beep(1.2f);
                return true;
            }
            // Without a bound computer the refresh, STOW, COMPUTER and grid clicks do nothing here
            // and fall through to the superclass.
            BlockPos comp = boundComputer();
            if (comp != null && inside(refreshRect(), (int) mx, (int) my)) {
                requestIfReady();
                say("REFRESHED");
                beep(1.5f);
                return true;
            }
            if (comp != null && inside(stowRect(), (int) mx, (int) my)) {
                stowAll(comp);
                return true;
            }
            if (comp != null && inside(openComputerRect(), (int) mx, (int) my)) {
                ModNetwork.sendToServer(new TabletOpenComputerPacket(comp));
                beep(1.2f);
                return true;
            }

            if (comp != null && handleTerminalClick(mx, my, button, comp)) return true;
        } else if (tab == 3) {
            // Bonds are only clickable on the player's own page; a locked bond still sends the
            // toggle.
            if (PlayerInfoClientData.self) {   // toggle a passive bond
                for (int i = 0; i < PassiveData.ALL.length; i++) {
                    if (bondRect(i).contains((int) mx, (int) my)) {
                        ModNetwork.sendToServer(new PassiveTogglePacket(PassiveData.ALL[i]));
                        beep(1.3f);
                        return true;
                    }
                }
            }
        } else if (tab == 4) {
            // settingsY at or above 0 means the SYS page was drawn at least once; the click
            // replaces this screen with the config screen, given a null parent.
            if (settingsY >= 0 && inside(settingsRect(), (int) mx, (int) my)) {
                beep(1.4f);
                f_96541_.m_91152_(new SelteVanConfigScreen(null));
                return true;
            }
        } else if (tab == 2) {
            for (int i = 0; i < NPCS.length; i++) {
                if (inside(zoneSetRect(i), (int) mx, (int) my)) {
                    // SET sends the flag false and closes the tablet, so the next clicks land in
                    // the world.
                    ModNetwork.sendToServer(new TabletZonePacket(NPCS[i][0], false));
                    beep(1.3f);
                    m_7379_();
                    return true;
                }
                if (inside(zoneClearRect(i), (int) mx, (int) my)) {
                    // CLEAR sends the flag true and keeps the tablet open.
                    ModNetwork.sendToServer(new TabletZonePacket(NPCS[i][0], true));
                    say("ZONE CLEARED " + NPCS[i][1].toUpperCase(Locale.ROOT));
                    beep(1f);
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    // Crafting is available once processes for the bound computer have arrived.
    private boolean craftEnabled() {
        // Both checks are needed: processes cached for another computer must not enable the panel.
        return !craftProcesses().isEmpty() && CraftClientData.isFor(boundComputer());
    }

    /**
     * Order matters: the toggle is tested first, a closed panel takes nothing else, then process
     * rows, tray, clear and the CRAFT key, and last any remaining point within the panel bounds.
     */
    private boolean handleCraftClick(double mxd, double myd, int button) {
        if (!craftEnabled()) return false;
        int mx = (int) mxd, my = (int) myd;
        if (inside(craftToggleRect(), mx, my)) {
            craftOpen = !craftOpen;
            beep(craftOpen ? 1.4f : 0.9f);
            return true;
        }
        if (!craftOpen) return false;
        CraftClientData.Entry active = activeProcess();

        List<CraftClientData.Entry> procs = craftProcesses();
        if (!procs.isEmpty()) {
            int rowY = cpTop() + CP_ROW_TOP;
            for (int i = craftScroll; i < procs.size() && i < craftScroll + CP_ROWS; i++) {
                // The row hit area is inset 6 pixels on each side, narrower than the 4-pixel inset
                // of the hover highlight.
                if (mx >= cpLeft() + 6 && mx < cpLeft() + CP_W - 6 && my >= rowY && my < rowY + CP_ROW_H) {
                    // Picking a process changes the active id and sends the pattern at once, so
                    // the server gets the pattern for the new process.
                    CraftClientData.setActiveId(procs.get(i).id());
                    beep(1.2f);
                    syncPattern();
                    return true;
                }
                rowY += CP_ROW_H;
            }
        }

        int[] gr = craftTrayRect();
        if (mx >= gr[0] && mx < gr[0] + gr[2] && my >= gr[1] && my < gr[1] + gr[3]) {
            // The cell comes from the offset inside the tray: a click 20 pixels right and 5 down
            // gives column 1, row 0, index 1.
            int c = (mx - gr[0]) / CP_SLOT, r = (my - gr[1]) / CP_SLOT;
            int idx = r * 3 + c;
            // only live wells are writable; a click on a dead well is absorbed
            if (active != null && active.live(r, c)) {
                if (button == 1) {
                    CraftClientData.setPattern(idx, ItemStack.f_41583_);     // right = erase
                } else {
                    ItemStack carried = f_97732_.m_142621_();   // the carried stack becomes the ghost
                    // With nothing carried, a left-click also erases the ghost.
                    CraftClientData.setPattern(idx, carried.m_41619_() ? ItemStack.f_41583_ : carried);
                }
                syncPattern();
                beep(1.1f);
                return true;
            }
            beep(0.6f);   // dead well
            return true;
        }

        if (inside(craftClearRect(), mx, my)) {
            CraftClientData.clearPattern();
            syncPattern();
            beep(0.8f);
            return true;
        }

        if (inside(craftButtonRect(), mx, my)) {
            if (!canCraftNow()) {
                beep(0.6f);   // not craftable right now
                return true;
            }
            // Shift requests 64 crafts, otherwise 1; active is non-null here because canCraftNow
            // returned true.
            boolean bulk = Screen.m_96638_();
            ModNetwork.sendToServer(new CraftRequestPacket(active.id(), bulk ? 64 : 1));
            beep(1.5f);
            return true;
        }

        // any other click on the open panel is consumed
        return mx >= cpLeft() - 2 && mx <= cpLeft() + CP_W + 2 && my >= cpTop() - 2 && my <= cpTop() + CP_H;
    }

    // How many live wells of the pattern hold this item.
    private int requiredOf(CraftClientData.Entry active, ItemStack item) {
        // Counts the live wells holding a match: a pattern with planks in three live wells
        // requires 3.
        if (active == null || item.m_41619_()) return 0;
        int n = 0;
        for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++) {
            if (!active.live(r, c)) continue;                       // dead well: never counts
            ItemStack g = CraftClientData.pattern(r * 3 + c);
            if (!g.m_41619_() && ItemStack.m_150942_(g, item)) n++;
        }
        return n;
    }

    // True when the network holds fewer of this item than the pattern needs.
    private boolean lacks(CraftClientData.Entry active, ItemStack ghost) {
        // An empty ghost never lacks; otherwise the network count is compared with the number of
        // live wells using that item.
        if (ghost.m_41619_()) return false;
        return networkCount(ghost) < requiredOf(active, ghost);
    }

    // Total shortfall across the distinct items of the pattern.
    private int missingCount(CraftClientData.Entry active) {
        // Each distinct item is counted only at its first live well, the inner loop skipping later
        // repeats; for example, 4 cobblestone wells against 1 stored add 3 once, not 3 four times.
        if (active == null) return 0;
        int total = 0;
        for (int i = 0; i < 9; i++) {
            if (!active.live(i / 3, i % 3)) continue;
            ItemStack g = CraftClientData.pattern(i);
            if (g.m_41619_()) continue;
            boolean seen = false;
            for (int j = 0; j < i; j++) {
                ItemStack p = CraftClientData.pattern(j);
                if (active.live(j / 3, j % 3) && !p.m_41619_() && ItemStack.m_150942_(p, g)) {
                    seen = true;
                    break;
                }
            }
            if (seen) continue;
            total += Math.max(0, requiredOf(active, g) - networkCount(g));
        }
        return total;
    }

    /**
     * Crafting needs a usable active process, a recipe that assembles and no shortfall.
     */
    private boolean canCraftNow() {
        CraftClientData.Entry a = activeProcess();
        if (a == null || !a.usable()) return false;
        if (craftPreview(a).m_41619_()) return false;   // a recipe must assemble
        return missingCount(a) == 0;
    }

    // Builds a throwaway CraftProcess from the pattern and asks RecipeRunner
    // for the result.  Cached on a content key so the lookup reruns only
    // when a well changes.
    private int previewKey = 0;
    private boolean previewValid = false;
    private ItemStack previewResult = ItemStack.f_41583_;

    /**
     * Cached on previewKey; syncPattern clears previewValid, so every pattern edit forces a new
     * lookup.
     */
    private ItemStack craftPreview(CraftClientData.Entry active) {
        if (active == null || CraftClientData.patternEmpty()) return ItemStack.f_41583_;
        int key = previewKey(active);
        if (key == previewKey && previewValid) return previewResult;
        previewKey = key;
        previewValid = true;
        previewResult = ItemStack.f_41583_;
        // The recipe type is looked up by the process id; no type or no level gives an empty
        // result, which is cached too.
        RecipeType<?> type = ForgeRegistries.RECIPE_TYPES.getValue(active.id());
        if (type == null || f_96541_.f_91073_ == null) return previewResult;
        // A throwaway process with the active entry's size and title, built only to form the
        // inputs container and find a recipe.
        CraftProcess process = new CraftProcess(active.id(), type, active.width(), active.height(), Component.m_237113_(active.title()), true);
        Container inputs = RecipeRunner.newInputs(process, f_97732_);
        // Inputs get copies of the pattern in index order, bounded by both the process size and
        // the container size.
        for (int i = 0; i < process.size() && i < inputs.m_6643_(); i++)
            inputs.m_6836_(i, CraftClientData.pattern(i).m_41777_());
        // With no matching recipe the cached result stays empty, and render shows "no recipe".
        Recipe<Container> recipe = RecipeRunner.find(f_96541_.f_91073_, process, inputs);
        if (recipe != null)
            previewResult = RecipeRunner.assemble(f_96541_.f_91073_, process, recipe, inputs);
        return previewResult;
    }

    private int previewKey(CraftClientData.Entry active) {
        // Seeds with the process id's hash, then folds each of the 9 wells as h * 31 + item hash,
        // with 0 for an empty well; int overflow simply wraps.
        int h = active.id().hashCode();
        for (int i = 0; i < 9; i++) {
            ItemStack s = CraftClientData.pattern(i);
            h = h * 31 + (s.m_41619_() ? 0 : s.m_41720_().hashCode());
        }
        return h;
    }

    // The wheel over the open panel scrolls the process list.
    private boolean handleCraftScroll(double mx, double my, double delta) {
        // Only acts while the enabled panel is open and the pointer is within its bounds;
        // otherwise the wheel goes to the page below.
        if (!craftEnabled() || !craftOpen) return false;
        if (mx < cpLeft() - 2 || mx > cpLeft() + CP_W + 2 || my < cpTop() - 2 || my > cpTop() + CP_H) return false;
        int max = Math.max(0, craftProcesses().size() - CP_ROWS);
        // One row per wheel event whatever the delta's size; a positive delta moves up the list.
        craftScroll = Mth.m_14045_(craftScroll - (int) Math.signum(delta), 0, max);
        return true;
    }

    // Once per screen, sends the cached pattern to the server.
    private boolean patternSeeded = false;

    /**
     * Runs each frame but acts once per opening, after an active process exists; an empty cached
     * pattern is not sent.
     */
    private void seedPatternOnce() {
        if (patternSeeded) return;
        if (activeProcess() == null) return;   // wait for an active process
        patternSeeded = true;
        if (!CraftClientData.patternEmpty()) syncPattern();
    }

    // Sends the whole pattern for the active process.
    private void syncPattern() {
        // The preview is invalidated even when no process is active and nothing is sent.
        previewValid = false;   // well changed: the preview re-asks
        CraftClientData.Entry a = activeProcess();
        if (a == null) return;
        // The whole pattern copy is sent for the active process id, not only the changed well.
        ModNetwork.sendToServer(new CraftPatternPacket(a.id(), CraftClientData.patternCopy()));
    }

    private void stowAll(BlockPos comp) {
        // Deposits every inventory stack whose item is already stored.
        Inventory inv = f_96541_.f_91074_.m_150109_();
        Set<String> known = new HashSet<>();
        for (ItemStack r : reps) known.add(regId(r));
        int moved = 0;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack st = inv.m_8020_(slot);
            if (st.m_41619_() || st.m_41720_() instanceof SuitcaseTabletItem) continue;
            if (!known.contains(regId(st))) continue;
            ModNetwork.sendToServer(new TabletDepositPacket(comp, slot, st.m_41613_()));
            moved++;
        }
        // Reports slots, not items: "STOWED 1 SLOT", "STOWED 3 SLOTS" or "NOTHING TO STOW".
        say(moved == 0 ? "NOTHING TO STOW" : "STOWED " + moved + " SLOT" + (moved == 1 ? "" : "S"));
        beep(moved == 0 ? 0.8f : 1.1f);
    }

    private boolean handleTerminalClick(double mx, double my, int button, BlockPos comp) {
        // Uses the same cell geometry as renderTerminal; only the cell under the pointer that
        // holds an entry responds.
        int[] view = view();
        int gx = gridLeft(), gy = gridTop(), start = scroll * COLS;
        for (int i = 0; i < COLS * VIS_ROWS; i++) {
            int slot = start + i, col = i % COLS, row = i / COLS;
            int x = gx + col * SLOT, y = gy + row * SLOT;
            // Skips cells not under the pointer, the 1-pixel gap at each cell's right and bottom,
            // and cells past the end of the view.
            if (mx < x || mx >= x + SLOT - 1 || my < y || my >= y + SLOT - 1 || slot >= view.length) continue;
            ItemStack rep = reps.get(view[slot]);
            boolean carrying = !f_97732_.m_142621_().m_41619_();
            boolean quickMove = !carrying && Screen.m_96638_();
            // Carrying a stack always stores it whatever the button; without one, shift moves to
            // inventory, a right-click sends TAKE_HALF and a left-click TAKE_STACK.
            TabletGridClickPacket.Action act = carrying ? TabletGridClickPacket.Action.PUT_CARRIED : quickMove ? TabletGridClickPacket.Action.TAKE_TO_INVENTORY : button == 1 ? TabletGridClickPacket.Action.TAKE_HALF : TabletGridClickPacket.Action.TAKE_STACK;
            ModNetwork.sendToServer(new TabletGridClickPacket(rep, act));
            // The footer names the item in upper case with the verb chosen above.
            say((carrying ? "STORE " : quickMove ? "MOVE " : "TAKE ") + rep.m_41786_().getString().toUpperCase(Locale.ROOT));
            beep(1.3f);
            return true;
        }
        return false;
    }

    // ─── KEYS ─────────────────────────────────────────────────────

    @Override
    public boolean m_5534_(char c, int mods) {
        // Only letters, digits, space and _ : @ - are accepted, lowercased, up to 32 characters;
        // each accepted character resets scroll to the top.
        if (searchFocused && tab == 0 && (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == ':' || c == '@' || c == '-')) {   // "-" excludes a term
            if (search.length() < 32) {
                search += Character.toLowerCase(c);
                scroll = 0;
            }
            return true;
        }
        return super.m_5534_(c, mods);
    }

    /**
     * Key order: the JEI lookup for the hovered stack, R on INFO, then the focused search box,
     * then ITEMS paging, then the superclass.
     */
    @Override
    public boolean m_7933_(int key, int scancode, int mods) {
        // JEI recipe lookup for the hovered stack.
        if (JeiBridge.showRecipe(key, scancode, hoverStack)) return true;
        // R on the INFO tab re-requests the player information.
        if (tab == 3 && key == 82) {
            // Key 82 re-requests the player data on INFO only.
            ModNetwork.sendToServer(new PlayerInfoRequestPacket(null));
            say("REFRESHED");
            beep(1.5f);
            return true;
        }
        // A focused search field owns the keyboard.
        if (searchFocused && tab == 0) {
            // Escape or Enter only ends editing while the box is focused; the screen stays open.
            if (key == 256 || key == 257) {        // ESC / ENTER: done editing
                searchFocused = false;
                return true;
            }
            if (key == 259) {                      // BACKSPACE edits the term
                if (!search.isEmpty()) {
                    search = search.substring(0, search.length() - 1);
                    scroll = 0;
                }
                return true;
            }
            // Every other key is consumed while the box is focused, so none reaches the paging
            // keys or the superclass.
            return true;                           // other keys are swallowed
        }
        if (tab == 0) {
            // Page keys move four rows, one screen; Home and End jump to the ends, all within
            // 0..maxScroll.
            switch (key) {
                case 266:
                    scroll = Mth.m_14045_(scroll - VIS_ROWS, 0, maxScroll());
                    return true;  // PAGE UP
                case 267:
                    scroll = Mth.m_14045_(scroll + VIS_ROWS, 0, maxScroll());
                    return true;  // PAGE DOWN
                case 268:          // HOME
                    scroll = 0;
                    return true;
                case 269:          // END
                    scroll = maxScroll();
                    return true;
            }
        }
        return super.m_7933_(key, scancode, mods);
    }

    /**
     * Wheel order: the craft panel when under the pointer, then the INFO list, the log, the grid,
     * and otherwise the superclass.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        mx = ScreenFit.x(mx, f_96543_, fit);
        my = ScreenFit.y(my, f_96544_, fit);
        if (handleCraftScroll(mx, my, delta)) return true;
        if (tab == 3) {   // wheel over the attribute list
            // INFO and LOG only stop at zero here; their render methods clamp the other end.
            infoScroll = Math.max(0, infoScroll - (int) Math.signum(delta));
            return true;
        }
        if (tab == 5) {   // one entry per click
            logScroll = Math.max(0, logScroll - (int) Math.signum(delta));
            return true;
        }
        if (tab == 0) {
            // One grid row per wheel event, clamped to the scroll range.
            scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll());
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    private static boolean inside(int[] r, int mx, int my) {
        // Half-open bounds: x + width and y + height are outside, so rectangles that share an edge
        // never both match.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }
}
