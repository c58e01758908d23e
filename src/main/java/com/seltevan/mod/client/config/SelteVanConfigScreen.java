package com.seltevan.mod.client.config;

import com.seltevan.mod.client.ui.ReUi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Reverse Eon's settings screen.
 * <p>
 * A tab rail on the left lists every category with an icon and the count of
 * settings inside; narrow windows collapse it to icons only. A search box and
 * a "Changed" filter sit above one scrolling list of options grouped by
 * section. While searching or filtering, every category is listed at once and
 * each heading carries its category name; a category with no matches dims.
 * Headings offer a "reset section" when something under them is away from
 * default. Server-owned settings are read-only on someone else's world.
 */
public class SelteVanConfigScreen extends Screen {

    private static final int ACCENT = 0xB08CC8;

    private static final int ROW_H = 26;
    private static final int HEAD_H = 18;
    private static final int PAD = 12;
    private static final int SIDE_W = 128;    // full tab rail
    private static final int SIDE_ROW = 20;
    private static final int RAIL_W = 24;     // narrow windows: icons only
    private static final int FULL_COLUMN_FROM = 620;
    private static final int FOUND_W = 64;
    private static final int TOP = 36;        // search row
    private static final int SEARCH_H = 16;
    private static final int CHIP_W = 74;

    private final Screen parent;
    private String tab = ConfigCatalog.TABS[0];
    private String search = "";
    private boolean changedOnly;   // browse everything, filtered to non-default options
    private EditBox searchBox;
    private int scroll;
    private ConfigOption dragging;

    public SelteVanConfigScreen(Screen parent) {
        super(Component.m_237113_("Reverse Eon"));
        this.parent = parent;
    }

    // ==================================================================
    //  State
    // ==================================================================

    private boolean serverLocked() {
        Minecraft mc = Minecraft.m_91087_();
        // Locked means connected to a world that is not the integrated single-player server.
        return mc.f_91073_ != null && !mc.m_91090_();
    }

    private String query() {
        return search.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * "Changed" hides defaults; the search matches title, help, section or tab.
     */
    private boolean matches(ConfigOption o) {
        if (changedOnly && o.isDefault()) {
            return false;
        }
        String q = query();
        if (q.isEmpty()) {
            return true;
        }
        // Every field is lowercased with Locale.ROOT to match query(), so matching does not depend
        // on the user's locale.
        return o.title.toLowerCase(Locale.ROOT).contains(q) || o.help.toLowerCase(Locale.ROOT).contains(q)
                || o.section.toLowerCase(Locale.ROOT).contains(q) || o.tab.toLowerCase(Locale.ROOT).contains(q);
    }

    /**
     * Searching or filtering lists every category at once instead of only
     * the open tab.
     */
    private boolean everywhere() {
        return !query().isEmpty() || changedOnly;
    }

    /** A category heading, or one option — rendered whole, so rows never tear. */
    private record Entry(String heading, String category, ConfigOption option) {
        int height() { return option == null ? HEAD_H : ROW_H; }
    }

    /** The entries shown: every category when searching, the open one otherwise. */
    private List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        for (String cat : ConfigCatalog.TABS) {
            // Outside browse mode only the open tab is built. In browse mode all tabs are built,
            // in ConfigCatalog.TABS order.
            if (!everywhere() && !cat.equals(tab)) continue;
            // group by section, in declaration order: one heading per run
            Map<String, List<ConfigOption>> sections = new LinkedHashMap<>();
            for (ConfigOption o : ConfigCatalog.all()) {
                if (o.tab.equals(cat) && matches(o))
                    sections.computeIfAbsent(o.section, k -> new ArrayList<>()).add(o);
            }
            for (var s : sections.entrySet()) {
                // In browse mode the category is prefixed, so the same section name in two tabs
                // stays distinguishable.
                String head = everywhere() ? cat + "  ›  " + s.getKey() : s.getKey();
                out.add(new Entry(head, cat, null));
                for (ConfigOption o : s.getValue()) out.add(new Entry(null, cat, o));
            }
        }
        return out;
    }

    private int count(String cat) {
        int n = 0;
        for (ConfigOption o : ConfigCatalog.all())
            if (o.tab.equals(cat) && matches(o)) n++;
        return n;
    }

    // ==================================================================
    //  Geometry
    // ==================================================================

    private int sideX() { return PAD + 6; }

    /** Full labels on a wide window; icons-with-counts on a narrow one. */
    private int sideW() { return f_96543_ >= FULL_COLUMN_FROM ? SIDE_W : RAIL_W; }

    private boolean rail() { return sideW() == RAIL_W; }

    private int sideRow() {
        // shrink the rows so every tab fits on a short window
        return Mth.m_14045_((listBottom() - TOP - 4) / ConfigCatalog.TABS.length, 11, SIDE_ROW);
    }

    private int listX() { return PAD + 6 + sideW() + 8; }

    private int listW() { return f_96543_ - PAD - 10 - listX(); }

    private int listTop() { return TOP + SEARCH_H + 8; }

    private int listBottom() { return f_96544_ - (PAD + 22); }

    private int contentHeight(List<Entry> list) {
        int h = 0;
        for (Entry e : list) h += e.height();
        return h;
    }

    private int maxScroll(List<Entry> list) {
        return Math.max(0, contentHeight(list) - (listBottom() - listTop()));
    }

    // ==================================================================
    //  Init
    // ==================================================================

    @Override
    protected void m_7856_() {
        int sx = listX();
        int sw = listW() - CHIP_W - 6;
        // The field is placed inside the drawn frame. It is offset 14 px for the magnifier and
        // shortened by FOUND_W so typed text does not run under the "found" count.
        searchBox = new EditBox(f_96547_, sx + 14, TOP + 4, sw - 18 - FOUND_W, 10,
                Component.m_237113_("Search"));
        searchBox.m_94182_(false);
        searchBox.m_257771_(Component.m_237113_("Search every setting..."));
        // Every edit resets scroll, so a new result list starts at its top.
        searchBox.m_94151_(s -> {
            search = s;
            scroll = 0;
        });
        // Restoring the text keeps the query across re-init, such as a window resize, which
        // rebuilds widgets.
        searchBox.m_94144_(search);
        searchBox.m_94202_(0xFFFFFF);
        m_142416_(searchBox);
    }

    // ==================================================================
    //  Render
    // ==================================================================

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        ReUi.window(g, PAD, PAD, f_96543_ - PAD * 2, f_96544_ - PAD * 2, ACCENT);
        ReUi.titleBarCentered(g, f_96547_, PAD, PAD, f_96543_ - PAD * 2,
                "§l✦ Reverse Eon Settings", null, ACCENT, ReUi.PANEL_BOT);

        drawSearch(g, mx, my);
        String railTip = drawSidebar(g, mx, my);

        List<Entry> list = entries();
        // The clamp runs every frame because the filter, the window size or resets can shrink the
        // list below the old offset.
        scroll = Mth.m_14045_(scroll, 0, maxScroll(list));
        boolean locked = serverLocked();

        // ---- the list of options ----
        ConfigOption hovered = null;
        // A scissor clips partially visible rows to the list area. It must be popped (m_280618_)
        // before the footer and tooltips draw.
        g.m_280588_(listX() - 2, listTop(), listX() + listW() + 2, listBottom());
        int top = listTop() - scroll;
        for (Entry e : list) {
            int h = e.height();
            // Entries wholly above or below the viewport are skipped. The hit test below also
            // requires the mouse inside the list box, so clipped rows cannot be hovered.
            if (top + h >= listTop() && top < listBottom()) {
                if (e.option() == null) {
                    drawHeading(g, e, list, listX(), top, listW(), mx, my, locked);
                } else {
                    drawRow(g, e.option(), listX(), top, listW() - 8, mx, my, locked);
                    if (my >= listTop() && my < listBottom()
                            && mx >= listX() && mx < listX() + listW() - 8
                            && my >= top && my < top + ROW_H - 2) {
                        hovered = e.option();
                    }
                }
            }
            top += h;
        }
        g.m_280618_();

        if (list.isEmpty()) {
            // an empty "Changed" filter with no query means nothing was changed
            String none = changedOnly && query().isEmpty()
                    ? "§8Everything is at its default"
                    : "§8Nothing matches \"" + search.trim() + "\"";
            g.m_280137_(f_96547_, none,
                    listX() + listW() / 2, listTop() + 24, 0xFFFFFF);
        }

        // scrollbar, only drawn when the list overflows
        int max = maxScroll(list);
        if (max > 0) {
            int trackH = listBottom() - listTop();
            // The thumb is proportional to the visible share, with a 12-px minimum. For example, a
            // 200-px track over 800 px of content gives 200*200/800 = 50 px.
            int thumbH = Math.max(12, trackH * trackH / Math.max(1, contentHeight(list)));
            // The thumb travels the track minus its own height, in proportion to scroll/max. At
            // scroll == max it is flush with the bottom.
            int thumbY = listTop() + (trackH - thumbH) * scroll / max;
            int bx = listX() + listW() - 3;
            g.m_280509_(bx, listTop(), bx + 2, listBottom(), 0x33FFFFFF);
            g.m_280509_(bx, thumbY, bx + 2, thumbY + thumbH, ReUi.rgb(ACCENT));
        }

        // ---- footer ----
        String foot = locked
                ? "§7World settings are read-only here — you are a guest on this world"
                : "§8Saved as you go - fine-tuning lives in config/seltevan-common.toml";
        String done = "§f[ Done ]";
        ReUi.textClamped(g, f_96547_, foot, PAD + 8, f_96544_ - PAD - 14,
                f_96543_ - PAD * 2 - 28 - f_96547_.m_92895_(done), 0xFFFFFFFF);
        g.m_280056_(f_96547_, done, f_96543_ - PAD - 8 - f_96547_.m_92895_(done),
                f_96544_ - PAD - 14, 0xFFFFFFFF, false);

        // super draws the widgets, including the search box, after the custom chrome so the
        // field's text sits on top of the frame drawn in drawSearch.
        super.m_88315_(g, mx, my, partial);

        if (railTip != null) {
            g.m_280557_(f_96547_, Component.m_237113_(railTip), mx, my);    // rail tab
        } else if (hovered != null && dragging == null
                && f_96547_.m_92895_(hovered.help) > helpWidth()) {
            List<FormattedCharSequence> lines =
                    f_96547_.m_92923_(Component.m_237113_(hovered.help), 240);
            g.m_280245_(f_96547_, lines, mx, my);
        }
    }

    private void drawSearch(GuiGraphics g, int mx, int my) {
        int sx = listX();
        int sw = listW() - CHIP_W - 6;
        // the field: a frame, a magnifier and the found count
        boolean focus = searchBox.m_93696_();
        g.m_280509_(sx, TOP, sx + sw, TOP + SEARCH_H, focus ? ReUi.rgb(ACCENT) : 0x55FFFFFF);
        g.m_280509_(sx + 1, TOP + 1, sx + sw - 1, TOP + SEARCH_H - 1, 0xEE0C0F18);
        int magnifier = 0xFFB8C2D0;
        g.m_280509_(sx + 4, TOP + 4, sx + 9, TOP + 5, magnifier);
        g.m_280509_(sx + 4, TOP + 9, sx + 9, TOP + 10, magnifier);
        g.m_280509_(sx + 3, TOP + 5, sx + 4, TOP + 9, magnifier);
        g.m_280509_(sx + 9, TOP + 5, sx + 10, TOP + 9, magnifier);
        g.m_280509_(sx + 10, TOP + 10, sx + 12, TOP + 12, magnifier);
        if (!query().isEmpty()) {
            int found = 0;
            for (ConfigOption o : ConfigCatalog.all()) if (matches(o)) found++;
            String n = "§8" + found + " found  §7[x]";
            // The [x] is right-aligned inside the field. Widths are measured without § codes
            // because those are not drawn.
            g.m_280056_(f_96547_, n, sx + sw - 4 - f_96547_.m_92895_(stripCodes(n)),
                    TOP + 4, 0xFFFFFFFF, false);
        }
        // the "Changed" chip, at the far right
        int cx = sx + sw + 6;
        boolean hov = mx >= cx && mx < cx + CHIP_W && my >= TOP && my < TOP + SEARCH_H;
        g.m_280509_(cx, TOP, cx + CHIP_W, TOP + SEARCH_H,
                changedOnly ? ReUi.rgb(ACCENT) : hov ? 0x55FFFFFF : 0x33FFFFFF);
        g.m_280509_(cx + 1, TOP + 1, cx + CHIP_W - 1, TOP + SEARCH_H - 1,
                changedOnly ? 0xCC3A2A4A : 0xEE0C0F18);
        String label = (changedOnly ? "§f" : "§7") + "⟲ Changed";
        g.m_280056_(f_96547_, label, cx + (CHIP_W - f_96547_.m_92895_(stripCodes(label))) / 2,
                TOP + 4, 0xFFFFFFFF, false);
    }

    /** Draws the tab rail and returns a tooltip to show for it (rail mode). */
    private String drawSidebar(GuiGraphics g, int mx, int my) {
        int x = sideX();
        int sw = sideW();
        // A tip is returned rather than drawn here so it can be painted after super.m_88315_,
        // above all widgets.
        String tip = null;
        g.m_280509_(x - 2, TOP, x + sw, listBottom(), 0x55080A10);
        g.m_280509_(x + sw, TOP, x + sw + 1, listBottom(), 0x33FFFFFF);
        for (int i = 0; i < ConfigCatalog.TABS.length; i++) {
            String cat = ConfigCatalog.TABS[i];
            int ty = TOP + 2 + i * sideRow();
            int n = count(cat);
            boolean on = !everywhere() && cat.equals(tab);
            // a category with no matches dims while browsing
            boolean empty = everywhere() && n == 0;
            int rh = sideRow();
            boolean hov = mx >= x && mx < x + sw && my >= ty && my < ty + rh - 2;
            if (on) {
                g.m_280509_(x, ty, x + sw - 2, ty + rh - 2, 0x40B08CC8);
                g.m_280509_(x, ty, x + 2, ty + rh - 2, ReUi.rgb(ACCENT));
            } else if (hov && !empty) {
                g.m_280509_(x, ty, x + sw - 2, ty + rh - 2, 0x22FFFFFF);
            }
            String icon = ConfigCatalog.ICONS[i];
            int text = ty + (rh - 9) / 2;
            int color = empty ? 0xFF4A4A56 : on ? ReUi.rgb(ACCENT) : 0xFF8E7AA6;
            // icons are centred in rail mode, left-aligned next to the label otherwise
            int ix = rail() ? x + (sw - f_96547_.m_92895_(icon)) / 2 : x + 6;
            g.m_280056_(f_96547_, icon, ix, text, color, false);
            if (rail()) {
                if (hov) tip = cat + "  (" + n + ")";
            } else {
                String name = (empty ? "§8" : (on || hov) ? "§f" : "§7") + cat;
                ReUi.textClamped(g, f_96547_, name, x + 18, text, sw - 38, 0xFFFFFFFF);
                // the count of settings in the category
                String num = (empty ? "§8" : "§7") + n;
                g.m_280056_(f_96547_, num, x + sw - 6 - f_96547_.m_92895_(stripCodes(num)),
                        text, 0xFFFFFFFF, false);
            }
        }
        return tip;
    }

    private void drawHeading(GuiGraphics g, Entry e, List<Entry> list,
                             int x, int hy, int w, int mx, int my, boolean locked) {
        // only offered if something in the section is away from default
        boolean resettable = !resettable(e, list, locked).isEmpty();
        String reset = "§7⟲ reset section";
        int rw = f_96547_.m_92895_(stripCodes(reset));
        // The heading gives up room for the reset label only when that label is shown.
        String head = fit("§l" + e.heading(), w - 16 - (resettable ? rw + 18 : 0));
        g.m_280056_(f_96547_, head, x + 2, hy + 6, ReUi.rgb(ACCENT), false);
        int after = x + 6 + f_96547_.m_92895_(head) + 4;
        g.m_280509_(after, hy + 10, x + w - (resettable ? rw + 18 : 10), hy + 11, 0x33B08CC8);
        if (resettable) {
            boolean hov = mx >= x + w - rw - 12 && mx < x + w - 8
                    && my >= hy + 4 && my < hy + 14;
            g.m_280056_(f_96547_, (hov ? "§f" : "") + reset,
                    x + w - rw - 12, hy + 6, 0xFFFFFFFF, false);
        }
    }

    /** The options under this heading that are away from default. */
    private List<ConfigOption> resettable(Entry heading, List<Entry> list, boolean locked) {
        List<ConfigOption> out = new ArrayList<>();
        // Finds the heading by record equality. Two headings with the same text and category
        // compare equal, but entries() emits one heading per section, so the first match is this
        // heading's own.
        int at = list.indexOf(heading);
        // The scan stops at the next heading or at the list end, so only this section's rows
        // count.
        for (int i = at + 1; i < list.size() && list.get(i).option() != null; i++) {
            ConfigOption o = list.get(i).option();
            if (o.isDefault()) continue;
            // Server-scoped options are left out while locked, so "reset section" never appears
            // for, or touches, values a guest cannot change.
            if (locked && o.scope == ConfigOption.Scope.SERVER) continue;
            out.add(o);
        }
        return out;
    }

    private int helpWidth() {
        return listW() - 8 - 120;
    }

    private void drawRow(GuiGraphics g, ConfigOption o, int x, int y, int w,
                         int mx, int my, boolean locked) {
        boolean dim = locked && o.scope == ConfigOption.Scope.SERVER;
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + ROW_H - 2;
        if (hov) g.m_280509_(x, y, x + w, y + ROW_H - 2, 0x22FFFFFF);
        // an accent edge on every option away from default
        if (!o.isDefault()) g.m_280509_(x, y + 2, x + 1, y + ROW_H - 4, ReUi.rgb(ACCENT));

        // control column starts at a fixed offset so the rows line up
        int cx = x + w - 96;
        int cw = 88;
        // the title room leaves space for the [world] badge
        int titleRoom = cx - 6 - (x + 4) - (o.scope == ConfigOption.Scope.SERVER
                ? f_96547_.m_92895_("[world]") + 6 : 0);
        String title = fit(o.title, titleRoom);
        // highlight the part of the title that matched the search
        String q = query();
        int at = q.isEmpty() ? -1 : o.title.toLowerCase(Locale.ROOT).indexOf(q);
        // drawn only when the match survived fit()'s cut
        int shown = title.endsWith("\u2026") ? title.length() - 1 : title.length();
        if (at >= 0 && at + q.length() <= shown) {
            // The offset is measured on the untruncated title. That matches the drawn text because
            // the check above guarantees the match lies in the kept prefix.
            int hx = x + 4 + f_96547_.m_92895_(o.title.substring(0, at));
            g.m_280509_(hx - 1, y + 1, hx + f_96547_.m_92895_(o.title.substring(at, at + q.length())) + 1,
                    y + 11, 0x66B08CC8);
        }
        g.m_280056_(f_96547_, (dim ? "§8" : "§f") + title, x + 4, y + 2, 0xFFFFFFFF, false);
        ReUi.textClamped(g, f_96547_, "§8" + o.help, x + 4, y + 13, w - 120, 0xFFB8C2D0);

        if (o.kind == ConfigOption.Kind.BOOL) {
            boolean on = o.boolValue();
            int tx = cx + cw - 30;
            g.m_280509_(tx, y + 6, tx + 26, y + 16,
                    dim ? 0x22FFFFFF : on ? ReUi.rgb(ACCENT) : 0x44FFFFFF);
            int kx = on ? tx + 15 : tx + 1;
            g.m_280509_(kx, y + 7, kx + 10, y + 15, dim ? 0x66FFFFFF : 0xFFFFFFFF);
            String v = dim ? "§8" + stripCodes(o.display()) : o.display();
            // value text left of the track
            g.m_280056_(f_96547_, v, tx - 6 - f_96547_.m_92895_(stripCodes(v)),
                    y + 7, 0xFFFFFFFF, false);
        } else if (o.kind == ConfigOption.Kind.ENUM) {
            g.m_280509_(cx, y + 4, cx + cw, y + 18, dim ? 0x22FFFFFF : 0x44FFFFFF);
            String v = dim ? "§8" + stripCodes(o.display()) : o.display();
            g.m_280056_(f_96547_, "§8‹", cx + 3, y + 7, 0xFFFFFFFF, false);
            g.m_280056_(f_96547_, "§8›", cx + cw - 7, y + 7, 0xFFFFFFFF, false);
            g.m_280056_(f_96547_, v, cx + cw / 2 - f_96547_.m_92895_(stripCodes(v)) / 2, y + 7, 0xFFFFFFFF, false);
        } else {
            // the value reads above the slider
            String v = dim ? "§8" + stripCodes(o.display()) : o.display();
            int vw = f_96547_.m_92895_(stripCodes(v));
            int by = y + 14;
            g.m_280509_(cx, by, cx + cw, by + 4, 0x33FFFFFF);
            int fill = (int) (cw * Mth.m_14008_(o.fraction(), 0.0, 1.0));
            g.m_280509_(cx, by, cx + fill, by + 4, dim ? 0x55FFFFFF : ReUi.rgb(ACCENT));
            int hx = Mth.m_14045_(cx + fill, cx, cx + cw - 2);
            g.m_280509_(hx - 1, by - 3, hx + 2, by + 7, dim ? 0x66FFFFFF : 0xFFFFFFFF);
            g.m_280056_(f_96547_, v, cx + cw - vw, y + 2, 0xFFFFFFFF, false);
        }

        // the per-row reset, on every row away from default
        if (!o.isDefault() && !dim) {
            g.m_280056_(f_96547_, "§7⟲", x + w - 6 - f_96547_.m_92895_("⟲"), y + 6, 0xFFFFFFFF, false);
        }
        // server-owned settings are marked left of the control column
        if (o.scope == ConfigOption.Scope.SERVER) {
            String badge = "§8[world]";
            g.m_280056_(f_96547_, badge, cx - 6 - f_96547_.m_92895_(stripCodes(badge)), y + 2, 0xFFFFFFFF, false);
        }
    }

    private static String stripCodes(String s) {
        return s.replaceAll("§.", "");
    }

    /** Truncates with "…" to fit a pixel width. */
    private String fit(String s, int room) {
        if (f_96547_.m_92895_(s) <= room) return s;
        String out = s;
        // Characters are dropped one at a time until text plus ellipsis fits. At least one
        // character is always kept, so a tiny room can still overflow.
        while (out.length() > 1 && f_96547_.m_92895_(out + "…") > room) {
            out = out.substring(0, out.length() - 1);
        }
        return out + "…";
    }

    // ==================================================================
    //  Input
    // ==================================================================

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (super.m_6375_(mx, my, button)) return true;

        // [ Done ]
        if (my >= f_96544_ - PAD - 22 + 6
                && mx >= f_96543_ - PAD - 8 - f_96547_.m_92895_("[ Done ]")) {
            m_7379_();
            return true;
        }
        // the search row: the chip, the [x] clear, and the field itself
        int sx = listX();
        int sw = listW() - CHIP_W - 6;
        if (my >= TOP && my < TOP + SEARCH_H) {
            if (mx >= sx + sw + 6 && mx < sx + sw + 6 + CHIP_W) {
                changedOnly = !changedOnly;
                scroll = 0;
                ReUi.playClick();
                return true;
            }
            // The clear target is the rightmost 22 px of the field, where "[x]" is drawn. It is
            // live only while a query exists, otherwise that area focuses the field.
            if (!query().isEmpty() && mx >= sx + sw - 22 && mx < sx + sw) {
                searchBox.m_94144_("");
                ReUi.playClick();
                return true;
            }
            if (mx >= sx && mx < sx + sw) {
                m_7522_(searchBox);
                searchBox.m_93692_(true);
                return true;
            }
        }
        // the tab rail
        if (mx >= sideX() && mx < sideX() + sideW()) {
            for (int i = 0; i < ConfigCatalog.TABS.length; i++) {
                int ty = TOP + 2 + i * sideRow();
                if (my < ty || my >= ty + sideRow() - 2) continue;
                String cat = ConfigCatalog.TABS[i];
                // While browsing, every category is already listed, so switching tab would change
                // nothing visible. The click becomes a scroll instead.
                if (everywhere()) {
                    // browsing: a tab click becomes a jump to that section
                    jumpTo(cat);
                } else {
                    tab = cat;
                    scroll = 0;
                }
                ReUi.playClick();
                return true;
            }
            // Clicks in the rail's column that miss every tab are not passed on to the list.
            return false;
        }
        if (my < listTop() || my >= listBottom()) return false;
        // the scrollbar and the margin right of the rows are not part of any row
        if (mx >= listX() + listW() - 8) return false;

        List<Entry> list = entries();
        boolean locked = serverLocked();
        int top = listTop() - scroll;
        int x = listX();
        int w = listW() - 8;
        for (Entry e : list) {
            int h = e.height();
            if (my >= top && my < top + h) {
                if (e.option() == null) {
                    // a heading: one click puts the whole section back
                    List<ConfigOption> back = resettable(e, list, locked);
                    // Only the right 120 px of a heading, around the reset label, triggers the
                    // reset. A click elsewhere on the heading is still consumed.
                    if (!back.isEmpty() && mx >= x + listW() - 120) {
                        for (ConfigOption o : back) o.resetToDefault();
                        ReUi.playClick();
                    }
                    return true;   // headings eat clicks rather than passing them through
                }
                return clickRow(e.option(), x, top, w, mx, locked);
            }
            top += h;
        }
        return false;
    }

    private boolean clickRow(ConfigOption o, int x, int y, int w,
                             double mx, boolean locked) {
        // A locked server option swallows the click so nothing under it reacts.
        if (locked && o.scope == ConfigOption.Scope.SERVER) return true;
        int cx = x + w - 96;
        int cw = 88;

        // the ⟲ at the far edge: put this one back, without touching the rest
        if (!o.isDefault() && mx >= x + w - 12) {
            o.resetToDefault();
            ReUi.playClick();
            return true;
        }
        // Outside the 88-px control column a click is still consumed. Only toggles react to it, so
        // a stray click never nudges a slider or enum.
        if (mx < cx || mx > cx + cw) {
            // clicking the label part of a toggle still toggles it
            if (o.kind == ConfigOption.Kind.BOOL) {
                o.toggle();
                ReUi.playClick();
            }
            return true;
        }
        if (o.kind == ConfigOption.Kind.BOOL || o.kind == ConfigOption.Kind.ENUM) {
            o.toggle();
        } else {
            // The drag target is remembered so m_7979_ keeps updating this option until the button
            // is released in m_6348_.
            dragging = o;
            // Maps the click to 0..1 across the control. For example, a click 22 px into the 88-px
            // track sets a fraction of 0.25. Values outside the track go to setFraction unclamped.
            o.setFraction((mx - cx) / cw);
        }
        ReUi.playClick();
        return true;
    }

    /** Scrolls the browse list to a category (used by tab selection while filtering). */
    private void jumpTo(String cat) {
        // the first entry of the category, counted from the top of the list
        int top = 0;
        for (Entry e : entries()) {
            if (e.category().equals(cat)) {
                // The offset is the summed height of everything before the category's first entry,
                // clamped so the last page never scrolls past the list end. If the category has no
                // entries, scroll is left unchanged.
                scroll = Mth.m_14045_(top, 0, maxScroll(entries()));
                return;
            }
            top += e.height();
        }
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (dragging != null) {
            int x = listX();
            int w = listW() - 8;
            int cx = x + w - 96;
            int cw = 88;
            // This repeats drawRow's column geometry (x + w - 96, width 88), so the drag matches
            // the drawn slider. If one changes, the other must change with it.
            dragging.setFraction((mx - cx) / cw);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        dragging = null;
        return super.m_6348_(mx, my, button);
    }

    /**
     * Only the sign of the wheel delta is used, so each notch moves exactly one option row (26 px)
     * whatever the delta size. The result is clamped to 0..maxScroll. Wheel input over the tab
     * rail is consumed without scrolling anything.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (mx < listX()) return true;   // the tab rail does not scroll the list
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta) * ROW_H, 0, maxScroll(entries()));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Ctrl+F focuses the search field (key 70 = F, mod bit 2 = Ctrl)
        if (key == 70 && (mods & 2) != 0) {
            m_7522_(searchBox);
            searchBox.m_93692_(true);
            return true;
        }
        // Escape (256) clears a live search before it closes the screen
        if (key == 256 && !search.isEmpty()) {
            searchBox.m_94144_("");
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        // typing anywhere starts a search
        if (!searchBox.m_93696_() && !Character.isISOControl(c) && c != ' ') {
            m_7522_(searchBox);
            searchBox.m_93692_(true);
        }
        return super.m_5534_(c, mods);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running behind this screen in single player.
        return false;
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }
}
