package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.ui.CodexContent;
import com.seltevan.mod.client.ui.CodexIndex;
import com.seltevan.mod.client.ui.CodexLayout;
import com.seltevan.mod.client.ui.CodexUi;
import com.seltevan.mod.client.ui.ParchmentUi;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.compat.JeiBridge;
import com.seltevan.mod.entity.GuidingCreationEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Tome codex: a tab strip, a searchable index in the sidebar, a preview with
 * stats and loot in the middle, and reading cards on the right.
 *
 * <p>Everything structural here is derived from one {@link CodexLayout}.
 *
 * <p>The GUI runs under a uniform scale on small windows (see {@link #uiScale}).
 * The mouse is mapped back into that same space so clicks still land on what
 * they paint.
 */
public class TomeCodexScreen extends Screen {

  private final CodexContent content;

  private CodexLayout.Rects r;
  private int tab = 0;
  private int selected = -1;       // -1 until a first entry is found
  private float scrollPx = 0f;     // sidebar scroll, in pixels
  private float scrollTarget = 0f;
  private float prevScrollPx = 0f;
  private int thumbGrab = -1;

  private float uiScale = 1f;
  private int offX = 0;
  private int offY = 0;

  // animation
  private int ticks = 0;

  /** Preview id that stands for the local player. */
  public static final String PLAYER_STAGE = "@player";

  // the living readout
  private int openCard = -1;
  private float previewYaw = -0.35f;
  private float previewPitch = -0.10f;
  private boolean dragging = false;

  // Living models are expensive to construct, so each is made once and kept, and
  // an id that failed is remembered rather than looked up each frame.
  private final Map<String, LivingEntity> models = new HashMap<>();
  private final Set<String> modelFailures = new HashSet<>();

  /** Which id the preview needs: addressed player, addressed entity, or nothing. */
  private LivingEntity entityFor(String id) {
    if (id == null || id.isEmpty() || f_96541_ == null || f_96541_.f_91073_ == null) return null;
    // The local player's own model.
    if (PLAYER_STAGE.equals(id)) return f_96541_.f_91074_;

    LivingEntity cached = models.get(id);
    if (cached != null) return cached;
    if (modelFailures.contains(id)) return null;

    try {
      EntityType<?> type = ForgeRegistries.ENTITY_TYPES
          .getValue(new ResourceLocation(id));
      Entity made = type == null ? null : type.m_20615_(f_96541_.f_91073_);
      if (made instanceof LivingEntity le) {
        models.put(id, le);
        return le;
      }
    } catch (Throwable t) {
      // Contained by design: a renderer that cannot load one mob must not be
      // able to take the codex down with it.
    }

    modelFailures.add(id);
    return null;
  }

  public TomeCodexScreen(CodexContent content) {
    super(Component.m_237119_());
    this.content = content;
  }

  public static void open() {
    Minecraft.m_91087_().m_91152_(new TomeCodexScreen(new CodexIndex()));
  }

  @Override public boolean m_7043_() { return false; }

  @Override
  public void m_7861_() {
    super.m_7861_();
    // Kept across a close-and-reopen without being kept on disk.
    lastTab = tab;
    lastSelected = selected;
  }

  @Override
  public void m_86600_() {
    super.m_86600_();
    ticks++;
    prevScrollPx = scrollPx;
    // Re-clamped every tick because the content height can change under a search or a tab switch.
    scrollTarget = Mth.m_14036_(scrollTarget, 0, maxScrollPx());

    float sd = scrollTarget - scrollPx;
    // Eases 45% of the way to the target each tick and snaps once within half a pixel; for example
    // 100 pixels off becomes 55 after one tick, then about 30.
    scrollPx = Math.abs(sd) < 0.5f ? scrollTarget : scrollPx + sd * 0.45f;

    prevTabPx = tabPx;
    if (r != null) {
      // Skipped before the first init, because slotW reads the layout.
      float want = tabScroll * (float) slotW();
      float td = want - tabPx;
      // The same easing for the tab strip, whose target is the scrolled slot count times the slot
      // width in pixels.
      tabPx = Math.abs(td) < 0.5f ? want : tabPx + td * 0.45f;
    }
  }

  @Override
  protected void m_7856_() {
    super.m_7856_();
    r = CodexLayout.of(f_96543_, f_96544_);

    // Scale without distorting: hold the canvas still and shrink it uniformly,
    // then centre whatever of it cannot fill the window.
    uiScale = 1f;
    offX = 0;
    offY = 0;
    if (r.cramped) {
      int[] min = CodexLayout.smallestFittingCanvas();
      // A non-positive width means there is no fitting canvas, and the screen stays at scale 1
      // with no offset.
      if (min[0] > 0) {
        // The smaller of the two ratios, so the whole canvas fits both ways; for example a 400 by
        // 300 window over a 480 by 320 canvas scales by 0.833, giving 400 by 267, and the leftover
        // 33 pixels are split as offY 17.
        uiScale = Math.min(f_96543_ / (float) min[0], f_96544_ / (float) min[1]);
        // The layout is solved for the smallest canvas, not for the window, and the scale then
        // maps that canvas onto the window.
        r = CodexLayout.of(min[0], min[1]);
        offX = Math.round((f_96543_ - min[0] * uiScale) / 2f);
        offY = Math.round((f_96544_ - min[1] * uiScale) / 2f);
      }
    }

    // First open lands somewhere useful - what the player is holding, or
    // what they were reading last. Once.
    if (!opened) {
      opened = true;
      openSomewhereUseful();
    }

    rebuildView();
    clampSelection();
    // Snaps the tab strip and the sidebar to their targets so a reopen or resize does not animate
    // in from zero.
    tabPx = prevTabPx = tabScroll * (float) slotW();
    scrollTarget = Mth.m_14036_(scrollTarget, 0, maxScrollPx());
    scrollPx = prevScrollPx = scrollTarget;
    thumbGrab = -1;
    dragging = false;
  }

  // -------------------------------------------------------------- coordinates

  /**
   * Map screen space into the space the layout was solved in.
   *
   * <p>The scale is uniform so this is exact.
   */
  private double dx(double mx) { return (mx - offX) / uiScale; }

  private double dy(double my) { return (my - offY) / uiScale; }

  // ----------------------------------------------------------------- content

  private CodexContent.Entry[] entries() {
    CodexContent.Entry[] e = content.entries(tab);
    return e == null ? new CodexContent.Entry[0] : e;
  }

  private static int rowHeight(CodexContent.Entry e) {
    return e.header ? 16 : 18;
  }

  private int contentHeight() {
    int h = 0;
    CodexContent.Entry[] e = entries();
    // Indices past the end of the array are skipped here and in every walk of view, so a stale
    // view cannot throw.
    for (int raw : view) if (raw < e.length) h += rowHeight(e[raw]);
    return h;
  }

  private float maxScrollPx() { return Math.max(0, contentHeight() - r.sidebarViewport.h); }

  private float visibleFraction() {
    int total = contentHeight();
    return total <= 0 ? 1f : Math.min(1f, (float) r.sidebarViewport.h / total);
  }

  private float scrollFraction(float px) {
    float max = maxScrollPx();
    return max <= 0 ? 0f : Mth.m_14036_(px / max, 0f, 1f);
  }

  private float scrollAt(float partial) { return Mth.m_14179_(partial, prevScrollPx, scrollPx); }

  private void clampSelection() {
    CodexContent.Entry[] e = entries();
    // A selection that still points at a real, non-header entry is kept; anything else falls to
    // the first non-header entry, or to -1 when there is none.
    if (selected >= 0 && selected < e.length && !e[selected].header) return;
    selected = -1;
    for (int i = 0; i < e.length; i++) {
      if (!e[i].header) { selected = i; break; }
    }
    scrollTarget = Mth.m_14036_(scrollTarget, 0, maxScrollPx());
  }

  // ------------------------------------------------------ search and history

  private String query = "";
  private boolean searching = false;

  /** Indices into the active tab that the sidebar is currently showing. */
  private int[] view = new int[0];

  /** Previously selected places, for Backspace. Stacks of {tab, selected}. */
  private final ArrayDeque<int[]> history = new ArrayDeque<>();
  private static final int HISTORY_MAX = 24;

  // Survives the screen closing.
  private static int lastTab = 0;
  private static int lastSelected = -1;

  private boolean opened = false;

  /**
   * If the player is holding something we know about, the page for that
   * thing opens rather than the front cover.
   */
  private void openSomewhereUseful() {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ != null) {
      for (ItemStack held : new ItemStack[] {
          mc.f_91074_.m_21205_(), mc.f_91074_.m_21206_()}) {
        int[] at = content.locate(held);
        if (at != null && at[0] >= 0 && at[0] < tabCount()) {
          tab = at[0];
          selected = at[1];
          // Scrolls the strip so the chosen tab is the last of the four visible slots, clamped at
          // both ends; 4 is the visible tab count used all through this class.
          tabScroll = Mth.m_14045_(tab - 4 + 1, 0, maxTabScroll());
          guessed = held.m_41786_().getString();
          return;
        }
      }
    }
    // And failing that, the thing they were reading - so closing and reopening
    // the book does not throw the page away.
    if (lastSelected >= 0 && lastTab >= 0 && lastTab < tabCount()) {
      tab = lastTab;
      selected = lastSelected;
      tabScroll = Mth.m_14045_(tab - 4 + 1, 0, maxTabScroll());
    }
  }

  private String guessed = "";

  /**
   * Rebuild what the sidebar shows from the query.
   *
   * <p>A group whose own name matches keeps all of its entries. Otherwise
   * only matching entries survive, and only the headers that still have something
   * under them.
   */
  private void rebuildView() {
    CodexContent.Entry[] e = content.entries(tab);
    if (e == null) e = new CodexContent.Entry[0];

    String q = query.trim().toLowerCase(Locale.ROOT);
    List<Integer> out = new ArrayList<>();
    textOnly.clear();

    if (q.isEmpty()) {
      for (int i = 0; i < e.length; i++) out.add(i);
    } else {
      // A header is held back until something under it survives, so a header is never left with
      // nothing under it.
      int pendingHeader = -1;
      boolean headerUsed = false;
      boolean wholeGroup = false;
      for (int i = 0; i < e.length; i++) {
        if (e[i].header) {
          pendingHeader = i;
          headerUsed = false;
          // A header that matches lets every entry under it through, up to the next header.
          wholeGroup = matches(e[i].label, q);
        } else {
          boolean byName = wholeGroup || matches(e[i].label, q);
          boolean byText = byName || matches(pageText(tab, i), q);
          if (byText) {
            // Entries that matched only by body are recorded so the sidebar can mark them.
            if (!byName) textOnly.add(i);
            if (pendingHeader >= 0 && !headerUsed) {
              out.add(pendingHeader);
              headerUsed = true;
            }
            out.add(i);
          }
        }
      }
    }

    view = out.stream().mapToInt(Integer::intValue).toArray();

    // Keep the selection only if it survived - otherwise land on the first thing
    // that did.
    if (indexOfInView(selected) < 0) {
      selected = -1;
      for (int raw : view) {
        // View is built from this same array, so every raw index here is in range.
        if (!e[raw].header) { selected = raw; break; }
      }
    }

    scrollTarget = Mth.m_14036_(scrollTarget, 0, maxScrollPx());
  }

  /** Every word must appear, so "ice cube" finds it without saying it in order. */
  private static boolean matches(String text, String q) {
    // Formatting codes are stripped first so that colour codes inside a label cannot split or fake
    // a match.
    String plain = ChatFormatting.m_126649_(text);
    if (plain == null) return false;
    plain = plain.toLowerCase(Locale.ROOT);
    for (String word : q.split("\\s+")) {
      // Empty words, which come from leading whitespace in the split, are skipped and count as a
      // match.
      if (!word.isEmpty() && !plain.contains(word)) return false;
    }
    return true;
  }

  /** Entries whose name did not match, so they can be marked as found-by-body. */
  private final Set<Integer> textOnly = new HashSet<>();

  private final Map<Long, String> pageTextCache = new HashMap<>();

  private String pageText(int t, int i) {
    // The tab goes in the high 32 bits and the index in the low 32, masked so a negative index
    // cannot bleed into the tab half; for example tab 2, entry 5 gives the key 0x0000000200000005.
    return pageTextCache.computeIfAbsent((long) t << 32 | (i & 0xffffffffL),
        k -> {
          // A page whose text throws is cached as empty, so it is never tried again and simply
          // never matches by body.
          try { return content.searchText(t, i); } catch (RuntimeException ex) { return ""; }
        });
  }

  /** index-in-view for a raw index, or -1 if filtered out. */
  private int indexOfInView(int raw) {
    if (raw < 0) return -1;
    for (int i = 0; i < view.length; i++) if (view[i] == raw) return i;
    return -1;
  }

  /** Where a searched-for word can be found if it is not on the tab you are on. */
  private int elsewhereTab = -1;

  private String matchesElsewhere() {
    // Reset on every call, so a click or Tab only follows a tab that the latest draw actually
    // showed.
    elsewhereTab = -1;
    String q = query.trim().toLowerCase(Locale.ROOT);
    if (q.isEmpty()) return "";
    String[] labels = content.tabLabels();
    // Stops at the first other tab with a match, in tab order, and does not look for the best one.
    for (int t = 0; t < tabCount(); t++) {
      if (t == tab) continue;
      CodexContent.Entry[] e = content.entries(t);
      if (e == null) continue;
      int n = 0;
      for (int i = 0; i < e.length; i++) {
        if (e[i].header) continue;
        if (matches(e[i].label, q) || matches(pageText(t, i), q)) n++;
      }
      if (n > 0) {
        elsewhereTab = t;
        return n + " in " + (t < labels.length ? labels[t] : "another tab") + " >";
      }
    }
    return "";
  }

  /** Jump to that tab with the search still in force, so the answer is on screen. */
  private void followSearchTo(int t) {
    String keep = query;
    // showTab clears the search by design, so restore it right after.
    showTab(t);
    query = keep;
    rebuildView();
    clampSelection();
    ReUi.playClick();
  }

  /** Step the selection through what is actually visible, skipping headers. */
  private void moveSelection(int dir) {
    if (view.length == 0) return;
    int at = indexOfInView(selected);
    // With no visible selection, the walk starts just outside the end it is moving from, so the
    // first step lands on the first or last row.
    int i = at < 0 ? (dir > 0 ? -1 : view.length) : at;
    CodexContent.Entry[] e = content.entries(tab);

    for (int step = 0; step < view.length; step++) {
      i += dir;
      // Stops at the ends rather than wrapping.
      if (i < 0 || i >= view.length) return;
      if (!e[view[i]].header) {
        pushHistory();
        selected = view[i];
        scrollIntoView(i);
        ReUi.playClick();
        return;
      }
    }
  }

  private void scrollIntoView(int i) {
    CodexContent.Entry[] e = content.entries(tab);
    int top = 0;
    for (int k = 0; k < i; k++) top += rowHeight(e[view[k]]);
    int h = rowHeight(e[view[i]]);
    float vpH = r.sidebarViewport.h;
    if (top < scrollTarget) scrollTarget = top;
    else if (top + h > scrollTarget + vpH) scrollTarget = top + h - vpH;
    scrollTarget = Mth.m_14036_(scrollTarget, 0, maxScrollPx());
  }

  private void pushHistory() {
    if (selected < 0) return;
    int[] top = history.peekLast();
    // Consecutive duplicates are dropped, so repeated clicks on one row need only one Backspace to
    // undo.
    if (top != null && top[0] == tab && top[1] == selected) return;
    history.addLast(new int[] {tab, selected});
    while (history.size() > HISTORY_MAX) history.removeFirst();
  }

  private boolean goBack() {
    if (history.isEmpty()) return false;
    int[] prev = history.removeLast();
    // The search is cleared only when going back across tabs; on the same tab the current filter
    // stays.
    if (prev[0] != tab) {
      tab = Mth.m_14045_(prev[0], 0, Math.max(0, tabCount() - 1));
      query = "";
      searching = false;
      tabScroll = Mth.m_14045_(prev[0] - 4 + 1, 0, maxTabScroll());
    }
    rebuildView();
    // The restored index may now be filtered out; it is still selected, just not scrolled to.
    selected = prev[1];
    int at = indexOfInView(selected);
    if (at >= 0) scrollIntoView(at);
    ReUi.playClick();
    return true;
  }

  // --------------------------------------------------------------------- draw

  @Override
  public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
    m_280273_(g);
    if (r == null) return;

    // Draw the whole thing in the space the layout was solved in, uniformly
    // scaled to the window. One transform instead of threading a divide through
    // every fill and blit below.
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(offX, offY, 0f);
    g.m_280168_().m_85841_(uiScale, uiScale, 1f);

    // The same coordinates, back in codex space. Everything past this line paints
    // the manuscript, so it uses the mouse those pixels are under.
    int dmx = (int) dx(mx);
    int dmy = (int) dy(my);

    g.m_280509_(r.root.x - 2, r.root.y - 2, r.root.right() + 2, r.root.bottom() + 2, 0x99000000);
    g.m_280509_(r.root.x, r.root.y, r.root.right(), r.root.bottom(), 0xFF071914);
    drawTabBar(g, dmx, dmy, partial);
    drawSidebar(g, dmx, dmy, partial);
    CodexContent.Detail d = selected >= 0 ? content.detail(tab, selected) : null;
    drawViewportColumn(g, d, partial);
    drawInfoColumn(g, d, dmx, dmy);
    drawBanner(g);

    // The vignette darkens the bindery, and the binding sits over the vignette
    // so it is never faded out.
    g.m_280168_().m_85836_();
    // Raised in z so the vignette and binding paint over the columns and their item renders.
    g.m_280168_().m_252880_(0, 0, 200);
    CodexUi.vignette(g, r.root, Math.max(6, r.root.h / 14));
    CodexUi.binding(g, r.root.x, r.root.y, r.root.w, r.root.h);
    g.m_280168_().m_85849_();

    // The open card goes over the whole page.
    drawCardReader(g, d, dmx, dmy);
    // Pops the outer scale transform before the base-class widgets and the tooltips, which work in
    // real screen coordinates; that is why they take the raw mx and my.
    g.m_280168_().m_85849_();

    super.m_88315_(g, mx, my, partial);
    drawTooltips(g, d, mx, my);
  }

  private int tabScroll = 0;
  private float tabPx = 0f;
  private float prevTabPx = 0f;

  private int slotW() { return r.tabs[0].w; }

  private int barX() { return r.tabs[0].x; }

  private int barRight() { return r.tabs[r.tabs.length - 1].right(); }

  private int tabCount() {
    String[] labels = content.tabLabels();
    return labels == null ? 0 : labels.length;
  }

  private int maxTabScroll() { return Math.max(0, tabCount() - 4); }

  /** One strip of bookmarks, always the same weight. */
  private void drawTabBar(GuiGraphics g, int mx, int my, float partial) {
    String[] labels = content.tabLabels();
    tabScroll = Mth.m_14045_(tabScroll, 0, maxTabScroll());
    boolean scrollable = tabCount() > 4;

    drawTabArrow(g, r.tabPrev, -1,
        scrollable && tabScroll > 0, mx, my);
    drawTabArrow(g, r.tabNext, 1,
        scrollable && tabScroll < maxTabScroll(), mx, my);

    CodexLayout.Rect band = r.tabs[0];
    g.m_280509_(barX(), band.y, barRight(), band.bottom(), 0xFFD8CBAD);
    // Clipped to the strip so tabs sliding in or out are cut at the arrows.
    g.m_280588_(barX(), band.y, barRight(), band.bottom());

    // Interpolated between ticks so the strip slides smoothly at frame rate.
    int shift = Math.round(Mth.m_14179_(partial, prevTabPx, tabPx));
    for (int i = 0; i < labels.length; i++) {
      CodexLayout.Rect t = new CodexLayout.Rect(
          barX() + i * slotW() - shift, band.y, slotW(), band.h);

      // A tab that has scrolled under an arrow is not drawn.
      if (t.right() <= barX() || t.x >= barRight()) continue;

      boolean on = i == tab;
      boolean hov = t.has(mx, my);

      CodexUi.bookmark(g, t, CodexUi.ribbon(i), on, hov);

      // The label is fitted to the bookmark, centred when it fits.
      String label = i < labels.length ? labels[i] : "";
      int tw = f_96547_.m_92895_(label);
      int inner = t.w - 10;
      // A label wider than the bookmark starts at the left inset; one that fits is centred.
      CodexUi.label(g, f_96547_, label,
          t.x + (t.w - Math.min(tw, inner)) / 2,
          t.y + (t.h - 9) / 2 + (on ? 0 : 1),
          inner, on ? 0xFFFFF4DC : 0xFFE6D6B8);
    }
    g.m_280618_();
  }

  private void drawTabArrow(GuiGraphics g, CodexLayout.Rect a, int dir, boolean live, int mx, int my) {
    g.m_280509_(a.x, a.y, a.right(), a.bottom(), 0xFFD8CBAD);
    CodexUi.frame(g, a.x, a.y, a.w, a.h, 0xFF9A7526);
    if (live && a.has(mx, my)) CodexUi.hover(g, a);
    CodexUi.chevron(g, a.x + a.w / 2 + (dir > 0 ? -1 : 1), a.y + a.h / 2 - 3,
        3, dir, live ? 0xFF9A7526 : 0xFF9E8B6B);
  }

  private void showTab(int i) {
    if (i < 0 || i >= tabCount()) return;
    tab = i;
    if (i < tabScroll) tabScroll = i;
    else if (i >= tabScroll + 4) tabScroll = i - 4 + 1;
    tabScroll = Mth.m_14045_(tabScroll, 0, maxTabScroll());
    prevScrollPx = 0;
    scrollTarget = 0;
    scrollPx = 0;
    selected = -1;
    query = "";
    searching = false;
    rebuildView();
    clampSelection();
  }

  /** Left column: the index, a contents search field, then the scrollable list. */
  private void drawSidebar(GuiGraphics g, int mx, int my, float partial) {
    CodexUi.panel(g, r.sidebar, 0xFFD8CBAD, 0xFF9A7526);
    CodexContent.Entry[] e = entries();

    drawSearchField(g, mx, my);

    CodexLayout.Rect vp = r.sidebarViewport;
    g.m_280588_(vp.x, vp.y, vp.right(), vp.bottom());
    int y = vp.y - Math.round(scrollAt(partial));
    for (int vi = 0; vi < view.length && y < vp.bottom(); vi++) {
      int i = view[vi];
      if (i >= e.length) continue;
      int rowH = rowHeight(e[i]);
      // Rows wholly above the viewport only advance y, and the loop stops once y passes the
      // bottom.
      if (y + rowH <= vp.y) { y += rowH; continue; }
      CodexLayout.Rect row = new CodexLayout.Rect(vp.x, y, vp.w, rowH);

      if (e[i].header) {
        CodexUi.cartouche(g, f_96547_, row.x, row.right(), row.y + 4, e[i].label);
      } else {
        boolean on = i == selected;
        // Requires the viewport as well, since a row partly scrolled out must not highlight over
        // the search field.
        boolean hov = row.has(mx, my) && vp.has(mx, my);
        if (on) CodexUi.selectedRow(g, row, CodexUi.ribbon(tab));
        else if (hov) CodexUi.hover(g, row);

        // The row's item drawn small, or failing that a swatch of its tint.
        ItemStack icon = content.rowIcon(tab, i);
        int tint = content.rowTint(tab, i);
        CodexLayout.Rect iconBox = CodexLayout.listRowIcon(row);
        // A tint of 0 means no swatch.
        boolean hasIcon = !icon.m_41619_() || tint != 0;
        if (!icon.m_41619_()) {
          g.m_280480_(icon, iconBox.x, iconBox.y);
        } else if (tint != 0) {
          g.m_280509_(iconBox.x + 1, iconBox.y + 2, iconBox.right() - 1, iconBox.bottom() - 2,
              CodexUi.GOLD_DARK);
          g.m_280509_(iconBox.x + 2, iconBox.y + 3, iconBox.right() - 2, iconBox.bottom() - 3,
              tint);
        }

        // A thing you carry reads dark, a thing you only sighted reads faint.
        boolean have = content.carried(tab, i);
        int ink = on ? 0xFFC9A24A
            : have ? 0xFF3E2F1C : 0xFF7C6849;
        // A row can go to its recipe without the round trip through the detail
        // page. Offered on hover only, so the list is still a list of names.
        if (hov && !on && jeiReady()
            && !content.recipeSubject(tab, i).m_41619_()) {
          drawRowRecipeButton(g, row, mx, my);
        }
        // A page matched by the words in it, not its name, gets a small mark.
        CodexLayout.Rect textBox = CodexLayout.listRowText(row, hasIcon);
        if (textOnly.contains(i)) {
          CodexUi.label(g, f_96547_, e[i].label, textBox.x, textBox.y, textBox.w - 8, ink);
          CodexUi.diamond(g, textBox.right() - 3, textBox.y + 4, 2, 0xFF9E8B6B);
        } else {
          CodexUi.label(g, f_96547_, e[i].label, textBox.x, textBox.y, textBox.w, ink);
        }
      }
      y += rowH;
    }
    g.m_280618_();

    CodexUi.scrollbar(g, r.sidebarScrollbar, visibleFraction(),
        scrollFraction(scrollAt(partial)), thumbGrab >= 0);

    if (view.length == 0) {
      String none = "No match here";
      CodexUi.label(g, f_96547_, none,
          vp.x + (vp.w - Math.min(f_96547_.m_92895_(none), vp.w)) / 2, vp.y + 6, vp.w, 0xFF7C6849);

      // The word may be on another tab. Saying how many, and in which tab,
      // turns a dead end into a door.
      String other = matchesElsewhere();
      if (!other.isEmpty()) {
        CodexUi.label(g, f_96547_, other,
            vp.x + (vp.w - Math.min(f_96547_.m_92895_(other), vp.w)) / 2,
            vp.y + 6 + 9, vp.w, 0xFF9A7526);
      }
    }
  }

  /** The search field above the index, with a caret while it takes input and a match count. */
  private void drawSearchField(GuiGraphics g, int mx, int my) {
    CodexLayout.Rect box = r.searchBox;
    CodexUi.well(g, box);
    if (searching) {
      g.m_280509_(box.x, box.y, box.right(), box.y + 1, 0xFF9A7526);
      g.m_280509_(box.x, box.bottom() - 1, box.right(), box.bottom(), 0xFF9A7526);
    } else if (box.has(mx, my)) CodexUi.hover(g, box);

    int tx = box.x + 4;
    int ty = box.y + (box.h - 9) / 2 + 1;
    CodexUi.diamond(g, tx + 2, ty + 4, 2, searching ? 0xFF9A7526 : 0xFF9E8B6B);
    tx += 8;

    if (query.isEmpty() && !searching) {
      CodexUi.label(g, f_96547_, "Search  (Ctrl+F)", tx, ty, box.w - 12, 0xFF9E8B6B);
      return;
    }

    // A flashing caret only while it accepts typing, or it reads as a prompt.
    String shown = query + (searching && (ticks / 6) % 2 == 0 ? "_" : "");
    CodexUi.label(g, f_96547_, shown, tx, ty, box.w - 12, 0xFF3E2F1C);

    if (!query.isEmpty()) {
      String n = String.valueOf(countMatches());
      CodexUi.label(g, f_96547_, n, box.right() - 4 - f_96547_.m_92895_(n),
          ty, 24, 0xFF7C6849);
    }
  }

  /** Whether a recipe viewer is there to open recipes in. */
  private static boolean jeiReady() { return JeiBridge.canOpenRecipes(); }

  /** The small recipe button at the end of a hovered row, lit while the pointer is on it. */
  private void drawRowRecipeButton(GuiGraphics g, CodexLayout.Rect row, int mx, int my) {
    CodexLayout.Rect b = CodexLayout.listRowButton(row);
    boolean lit = b.has(mx, my);
    g.m_280509_(b.x, b.y, b.right(), b.bottom(), lit ? 0xFFC9A24A : 0xFFCBBB9C);
    CodexUi.frame(g, b.x, b.y, b.w, b.h, 0xFF9A7526);
    int gx = b.x + (b.w - 7) / 2;
    int gy = b.y + (b.h - 7) / 2;
    for (int cy = 0; cy < 3; cy++) for (int cx = 0; cx < 3; cx++) {
      g.m_280509_(gx + cx * 3, gy + cy * 3, gx + cx * 3 + 2, gy + cy * 3 + 2,
          lit ? 0xFF3E2F1C : 0xFF9A7526);
    }
  }

  /** The row the pointer is over for recipe purposes, or -1. */
  private int hoverButtonRow(double px, double py) {
    if (!jeiReady()) return -1;
    if (!r.sidebarViewport.has(px, py)) return -1;
    int raw = rowAt(py);
    if (raw < 0) return -1;
    CodexContent.Entry[] e = entries();
    if (raw >= e.length || e[raw].header) return -1;
    if (content.recipeSubject(tab, raw).m_41619_()) return -1;
    // Only the rightmost 14 pixels of a row act as the button.
    return px >= r.sidebarViewport.right() - 14 ? raw : -1;
  }

  private int countMatches() {
    CodexContent.Entry[] e = entries();
    int n = 0;
    for (int raw : view) if (raw < e.length && !e[raw].header) n++;
    return n;
  }

  /** Middle column: name, picture, then the stat card with the loot table under it. */
  private void drawViewportColumn(GuiGraphics g, CodexContent.Detail d, float partial) {
    CodexUi.panel(g, r.titleLabel, 0xFFEDE3C9, 0xFF9A7526);
    String title = d == null ? "" : d.title;
    CodexLayout.Rect ti = r.titleLabel.content();
    CodexUi.label(g, f_96547_, title, ti.x + (ti.w - Math.min(f_96547_.m_92895_(title), ti.w)) / 2,
        ti.y, ti.w, 0xFFC9A24A);

    CodexUi.panel(g, r.viewportFrame, 0xFFD8CBAD, 0xFF9A7526);
    CodexLayout.Rect stage = r.viewportFrame.content();
    CodexUi.well(g, stage);

    // The living model outranks the drawn one: a page that can show you the
    // creature is showing you more than a hand-drawn guess of it.
    LivingEntity model = d == null ? null : entityFor(d.previewEntity);
    if (model != null && stage.w > 24 && stage.h > 32) {
      // The caption band is 9 pixels and the floor sits 4 pixels above it.
      int floorY = stage.bottom() - 9 - 4; // 9 = caption band, 4 = floor above it
      CodexUi.pedestal(g, stage.x + stage.w / 2, floorY, Math.max(10, stage.w / 3));
      // The aura and the model are clipped to the stage.
      g.m_280588_(stage.x, stage.y, stage.right(), stage.bottom());

      int scale = Math.max(6, Math.min(stage.w, stage.h - 9) / 3);
      // The guiding creation is drawn at a far smaller scale than other models.
      if (model instanceof GuidingCreationEntity) {
        // About one pixel of scale per 82 pixels of stage height, and never less than 1.
        scale = Math.max(1, (stage.h - 9) / 82);
      }
      if (d.previewAura != 0) {
        CodexUi.auraSample(g, stage.x + stage.w / 2, floorY, Math.max(8, scale * 3 / 4),
            d.previewAura, ticks + partial);
      }
      try {
        InventoryScreen.renderEntityInInventoryFollowsAngle(
            g, stage.x + stage.w / 2, floorY, scale, previewYaw, previewPitch, model);
      } catch (Throwable ignored) {
        // A model that will not draw is not allowed to take the codex with it.
      }
      g.m_280618_();
    } else if (d != null && d.preview != null && !d.preview.m_41619_() && stage.w > 20 && stage.h > 20) {
      float scale = Math.max(1f, Math.min(stage.w, stage.h - 9) / 24f);
      int floorY = stage.bottom() - 9 - 3;
      CodexUi.pedestal(g, stage.x + stage.w / 2, floorY, Math.round(16 * scale * 0.8f));
      float bob = (float) Math.sin((ticks + partial) * 0.06f) * 1.5f;

      g.m_280168_().m_85836_();
      g.m_280168_().m_252880_(stage.x + stage.w / 2f, stage.y + (stage.h - 9) / 2f + bob, 0);
      g.m_280168_().m_85841_(scale, scale, 1f);
      // Shifts by half of a 16-pixel item so the item is centred on the point set above.
      g.m_280168_().m_252880_(-8, -8, 0);
      g.m_280480_(d.preview, 0, 0);
      g.m_280168_().m_85849_();
    }

    if (d != null && d.previewCaption != null && stage.h > 18) {
      int cw = f_96547_.m_92895_(d.previewCaption);
      CodexUi.label(g, f_96547_, d.previewCaption, stage.x + (stage.w - Math.min(cw, stage.w)) / 2,
          stage.bottom() - 9, stage.w, 0xFF7C6849);
    }

    CodexUi.panel(g, r.statsCard, 0xFFEDE3C9, 0xFF9A7526);
    CodexLayout.Rect sc = r.statsCard.content();
    if (d == null) return;

    int y = CodexUi.cartouche(g, f_96547_, sc.x, sc.right(), sc.y, blank(d.statsTitle, "Stats"));
    y = drawStatGrid(g, sc, y, d.stats);

    // The loot table goes under the stats when there is room for it.
    boolean hasLoot = d.loot != null && d.loot.length > 0 && !blank(d.lootTitle, "").isEmpty();
    // The loot needs at least a cartouche and one row, 18 pixels, below the stats.
    if (hasLoot && y + 18 <= sc.bottom()) {
      y = CodexUi.cartouche(g, f_96547_, sc.x, sc.right(), y + 1, d.lootTitle);
      drawStatGrid(g, sc, y, d.loot);
    }
  }

  private static String blank(String s, String fallback) {
    return s == null || s.isEmpty() ? fallback : s;
  }

  /** Icon and value pairs, wrapping under the cartouche when the card is narrow. */
  private int drawStatGrid(GuiGraphics g, CodexLayout.Rect area, int y, CodexContent.Stat[] stats) {
    if (stats == null || stats.length == 0) return y;

    // Two columns only when the widest value fits in half the card; otherwise
    // one, so cells never overlap.
    int widest = 0;
    for (CodexContent.Stat st : stats) widest = Math.max(widest, f_96547_.m_92895_(st.value));
    // 8 is the icon and 4 the gap that sit beside each value in a cell.
    boolean twoUp = widest + 8 + 4 <= area.w / 2;
    int cols = twoUp ? 2 : 1;

    for (int i = 0; i < stats.length; i++) {
      CodexLayout.Rect cell = CodexLayout.statCell(area, y, cols, i);
      // Cells that would spill past the card are dropped, not squeezed.
      if (cell.bottom() > area.bottom()) break;

      if (stats[i].icon != null && !stats[i].icon.m_41619_()) {
        CodexLayout.Rect ib = CodexLayout.statIcon(cell);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ib.x, ib.y, 0);
        g.m_280168_().m_85841_(ib.w / 16f, ib.h / 16f, 1f);
        g.m_280480_(stats[i].icon, 0, 0);
        g.m_280168_().m_85849_();
      }
      CodexLayout.Rect tb = CodexLayout.statText(cell);
      CodexUi.label(g, f_96547_, stats[i].value, tb.x, tb.y, tb.w,
          stats[i].colour == 0 ? 0xFF3E2F1C : stats[i].colour);
    }
    int rows = (stats.length + cols - 1) / cols;
    // Row count rounds up; for example 5 stats in 2 columns take 3 rows of 9 pixels.
    return y + rows * 9;
  }

  /** Right column: the detail's reading cards, each a title, an icon and a few lines. */
  private void drawInfoColumn(GuiGraphics g, CodexContent.Detail d, int hovX, int hovY) {
    CodexContent.Card[] cards = d == null ? null : d.cards;
    for (int i = 0; i < r.infoCards.length; i++) {
      CodexLayout.Rect card = r.infoCards[i];
      CodexUi.panel(g, card, 0xFFEDE3C9, 0xFF9A7526);

      // A card with words behind it is clickable; one that is not is scenery and
      // should not promise otherwise.
      if (openCard < 0 && cards != null && i < cards.length && cards[i] != null
          && cards[i].lines.length > 0 && card.has(hovX, hovY)) {
        CodexUi.hover(g, card);
      }

      CodexLayout.Rect in = card.content();

      CodexContent.Card c = cards != null && i < cards.length ? cards[i] : null;
      if (c == null) continue;

      CodexUi.cartouche(g, f_96547_, in.x, in.right(), in.y, c.title);
      CodexLayout.Rect icon = CodexLayout.cardIcon(card);
      CodexUi.well(g, icon);
      if (c.icon != null && !c.icon.m_41619_() && icon.h >= 16) {
        g.m_280480_(c.icon, icon.x + (icon.w - 16) / 2, icon.y + (icon.h - 16) / 2);
      }
      // As many lines as fit; the rest is in the card reader.
      CodexLayout.Rect text = CodexLayout.cardText(card);
      for (int li = 0; li < c.lines.length; li++) {
        int ly = text.y + li * 9;
        if (ly + 9 > text.bottom()) break;
        CodexUi.label(g, f_96547_, c.lines[li], text.x, ly,
            text.w, li == 0 ? 0xFF3E2F1C : 0xFF7C6849);
      }
    }
  }

  /** Ribbon: the codex title, and a line on what can be done right now. */
  private void drawBanner(GuiGraphics g) {
    CodexUi.panel(g, r.bottomBanner, 0xFFD8CBAD, 0xFF9A7526);
    CodexLayout.Rect b = r.bottomBanner.content();

    String top = orEmpty(content.bannerTitle());
    String bot = contextLine();
    CodexUi.label(g, f_96547_, top,
        b.x + (b.w - Math.min(f_96547_.m_92895_(top), b.w)) / 2, b.y, b.w, 0xFFC9A24A);
    CodexUi.label(g, f_96547_, bot,
        b.x + (b.w - Math.min(f_96547_.m_92895_(bot), b.w)) / 2, b.y + 9, b.w, 0xFF7C6849);
  }

  private static String orEmpty(String s) { return s == null ? "" : s; }

  private static final int GUESS_TICKS = 120;

  /** What the ribbon has to say - never more than the thing in front of you can do. */
  private String contextLine() {
    // The hint about the held item shows only in the first 120 ticks after opening.
    if (!guessed.isEmpty() && ticks < GUESS_TICKS) {
      return "\u00a78Opened on the " + guessed + " in your hand - Backspace to go back";
    }
    if (searching) {
      return query.isEmpty()
          ? "\u00a78Type to filter this tab - Esc to leave the field"
          : "\u00a78Enter to keep the filter - Esc to clear it";
    }
    if (openCard >= 0) return "\u00a78Click anywhere, or Esc, to close";
    if (selected >= 0 && jeiReady() && !content.recipeSubject(tab, selected).m_41619_()) {
      return "\u00a78Enter opens the recipe - Ctrl+F to search - \u2190\u2192 tabs";
    }
    return orEmpty(content.bannerSubtitle());
  }

  /** Vanilla tooltips, painted over everything last like every other screen. */
  private void drawTooltips(GuiGraphics g, CodexContent.Detail d, int mx, int my) {
    if (d == null) return;
    if (r.viewportFrame.has(dx(mx), dy(my)) && d.preview != null && !d.preview.m_41619_()) {
      g.m_280153_(f_96547_, d.preview, mx, my);
    }
  }

  // -------------------------------------------------------------------- input

  @Override
  public boolean m_6375_(double mx, double my, int button) {
    if (r != null && button == 0) {
      double px = dx(mx);
      double py = dy(my);
      // The tab strip arrows, then the tabs themselves.
      if (r.tabPrev.has(px, py)) {
        if (tabScroll > 0) { tabScroll--; ReUi.playClick(); }
        return true;
      }
      if (r.tabNext.has(px, py)) {
        if (tabScroll < maxTabScroll()) { tabScroll++; ReUi.playClick(); }
        return true;
      }
      if (py >= r.topBar.y && py < r.topBar.bottom() && px >= barX() && px < barRight()) {
        // Adds the current strip offset so the click picks the tab painted under it, even
        // mid-slide.
        int i = (int) Math.floor((px - barX() + tabPx) / slotW());
        if (i >= 0 && i < tabCount() && i != tab) {
          showTab(i);
          ReUi.playClick();
        }
        return true;
      }
      if (r.viewportFrame.has(px, py)) {
        CodexContent.Detail dd = selected >= 0 ? content.detail(tab, selected) : null;
        // The model can be dragged only when a living model is shown; a plain item preview lets
        // the click fall through.
        if (dd != null && entityFor(dd.previewEntity) != null) {
          dragging = true;
          return true;
        }
      }
      // While a card is open, any other click only closes it.
      if (openCard >= 0) { openCard = -1; ReUi.playClick(); return true; }

      // The recipe card is checked before the card reader, so a click on it
      // opens the recipe when there is one.
      if (openRecipeAt(px, py)) return true;
      if (openCardAt(px, py)) return true;

      if (r.searchBox.has(px, py)) {
        searching = true;
        ReUi.playClick();
        return true;
      }
      // A click outside the sidebar drops focus from the field but keeps the query.
      if (searching && !r.sidebar.has(px, py)) searching = false;

      if (r.sidebarScrollbar.has(px, py)) {
        grabThumb(py);
        return true;
      }
      int quick = hoverButtonRow(px, py);
      if (quick >= 0) {
        ReUi.playClick();
        JeiBridge.openRecipe(content.recipeSubject(tab, quick));
        return true;
      }
      if (r.sidebarViewport.has(px, py)) {
        // Nothing matched here but something did on another tab: follow it.
        if (view.length == 0 && !query.isEmpty() && elsewhereTab >= 0) {
          followSearchTo(elsewhereTab);
          return true;
        }
        int hit = rowAt(py);
        CodexContent.Entry[] e = entries();
        if (hit >= 0 && hit < e.length && !e[hit].header) {
          pushHistory();
          selected = hit;
          ReUi.playClick();
        }
        return true;
      }
    }
    return super.m_6375_(mx, my, button);
  }

  /**
   * Open the card under the cursor in the card reader, if it has any lines.
   *
   * @return true if the click was consumed.
   */
  private boolean openCardAt(double px, double py) {
    if (selected < 0) return false;
    CodexContent.Detail d = content.detail(tab, selected);
    if (d == null || d.cards == null) return false;
    for (int i = 0; i < r.infoCards.length && i < d.cards.length; i++) {
      if (!r.infoCards[i].has(px, py)) continue;
      // Clicking a card that has no lines consumes nothing, so the click carries on to the later
      // checks.
      if (d.cards[i] == null || d.cards[i].lines.length == 0) return false;
      openCard = i;
      ReUi.playClick();
      return true;
    }
    return false;
  }

  /** The open card, drawn in full and centred over a darkened book. */
  private void drawCardReader(GuiGraphics g, CodexContent.Detail d, int mx, int my) {
    if (openCard < 0 || d == null || d.cards == null || openCard >= d.cards.length) return;
    CodexContent.Card card = d.cards[openCard];
    if (card == null) return;

    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(0, 0, 300);

    // Dark scrim over the whole book, under the card.
    g.m_280509_(r.root.x, r.root.y, r.root.right(), r.root.bottom(), 0xA0000000);

    int w = Math.min(r.root.w - 40, 260);
    // 10 for the margins, 24 for the icon column and 3 for the gap.
    int inner = w - 10 - 24 - 3; // margins, icon, gap
    List<FormattedCharSequence> lines = new ArrayList<>();
    for (String line : card.lines) {
      lines.addAll(f_96547_.m_92923_(Component.m_237113_(
          ParchmentUi.onPaper(line)), inner));
    }
    // The body is at least 24 pixels so the icon always fits beside it.
    int bodyH = Math.max(24, lines.size() * 9);
    int h = 23 + bodyH + 9 + 2; // cartouche, body, close line, breathing room

    int x = r.root.x + (r.root.w - w) / 2;
    int y = r.root.y + (r.root.h - h) / 2;
    CodexLayout.Rect panel = new CodexLayout.Rect(x, y, w, h);
    CodexUi.panel(g, panel, 0xFFEDE3C9, 0xFF9A7526);

    CodexLayout.Rect in = panel.content();
    int ty = CodexUi.cartouche(g, f_96547_, in.x, in.right(), in.y, card.title);
    if (card.icon != null && !card.icon.m_41619_()) {
      g.m_280480_(card.icon, in.x, ty);
    }
    int tx = in.x + 24 + 3;
    for (int i = 0; i < lines.size(); i++) {
      g.m_280649_(f_96547_, lines.get(i), tx, ty + i * 9,
          i == 0 ? 0xFF3E2F1C : 0xFF7C6849, false);
    }

    String close = "Click anywhere to close";
    CodexUi.label(g, f_96547_, close, in.x + (in.w - Math.min(f_96547_.m_92895_(close), in.w)) / 2,
        in.bottom() - 9 + 1, in.w, 0xFF9E8B6B);
    g.m_280168_().m_85849_();
  }

  /**
   * A click on the recipe card opens the JEI recipe page for the entry's
   * subject item. Returns true when the click WAS consumed by opening a
   * recipe (so the caller must not also treat it as a card-text click).
   */
  private boolean openRecipeAt(double px, double py) {
    if (!JeiBridge.canOpenRecipes()) return false;
    if (selected < 0 || r.infoCards.length < 3) return false;
    // The subject card is the third of the three.
    if (!r.infoCards[2].has(px, py)) return false;
    ItemStack subject = content.recipeSubject(tab, selected);
    if (subject == null || subject.m_41619_()) return false;
    ReUi.playClick();
    return JeiBridge.openRecipe(subject);
  }

  @Override
  public boolean m_7933_(int key, int scan, int mods) {
    if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
      if (openCard >= 0) { openCard = -1; return true; }
      if (searching) { searching = false; return true; }
      // Escape peels one layer at a time: the card, then the field focus, then the query, and only
      // then closes the screen.
      if (!query.isEmpty()) { query = ""; rebuildView(); return true; }
      return super.m_7933_(key, scan, mods);
    }

    // Ctrl+F before anything else eats keystrokes.
    if (m_96637_() && (key == org.lwjgl.glfw.GLFW.GLFW_KEY_F
        || key == org.lwjgl.glfw.GLFW.GLFW_KEY_K)) {
      searching = true;
      ReUi.playClick();
      return true;
    }

    // While the field has focus, Backspace edits and Enter leaves it.
    if (searching) {
      if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
        if (!query.isEmpty()) { query = query.substring(0, query.length() - 1); rebuildView(); }
        return true;
      }
      if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
        searching = false;
        return true;
      }
    } else if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
      if (goBack()) return true;
    }

    if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN) { moveSelection(1); return true; }
    if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP) { moveSelection(-1); return true; }
    if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT && !searching) { stepTab(-1); return true; }
    if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT && !searching) { stepTab(1); return true; }
    if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_TAB) {
      // With nothing matching here but matches on another tab, Tab follows the
      // search there; otherwise it steps through the tabs.
      if (view.length == 0 && !query.isEmpty() && elsewhereTab >= 0) {
        followSearchTo(elsewhereTab);
        return true;
      }
      stepTab(m_96638_() ? -1 : 1);
      return true;
    }

    if (key != org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER && key != org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
      return super.m_7933_(key, scan, mods);
    }
    if (selected < 0) return super.m_7933_(key, scan, mods);

    // Enter opens the recipe when a recipe viewer can show one.
    ItemStack subject = content.recipeSubject(tab, selected);
    if (JeiBridge.openRecipe(subject)) return true;

    // Otherwise open the first reading card rather than swallowing the key.
    openCard = 0;
    ReUi.playClick();
    return true;
  }

  @Override
  public boolean m_5534_(char c, int mods) {
    // Returning false while a card is open keeps typing from reaching the search behind it.
    if (openCard >= 0) return false;
    // Space is not a keystroke until the field is actually open.
    if (c == ' ' && !searching) return false;
    // Control characters and DEL are never added to the query.
    if (c < 32 || c == 127) return false;
    searching = true;
    query = query + c;
    rebuildView();
    return true;
  }

  private void stepTab(int dir) {
    int next = tab + dir;
    if (next < 0 || next >= tabCount()) return;
    showTab(next);
    ReUi.playClick();
  }

  private void grabThumb(double py) {
    float frac = visibleFraction();
    // With everything visible there is no thumb to grab and no track to page, so the click does
    // nothing.
    if (frac >= 1f) return;
    int top = CodexUi.thumbTop(r.sidebarScrollbar, frac, scrollFraction(scrollPx));
    int height = CodexUi.thumbHeight(r.sidebarScrollbar, frac);
    if (py >= top && py < top + height) {
      // Remembers where on the thumb the press landed; a value of zero or more doubles as the flag
      // that a thumb drag is in progress.
      thumbGrab = (int) Math.round(py - top);
      return;
    }
    // Clicking the track pages, as every other scrollbar does.
    scrollTarget = Mth.m_14036_(scrollTarget + (py < top ? -r.sidebarViewport.h : r.sidebarViewport.h),
        0, maxScrollPx());
    ReUi.playClick();
  }

  @Override
  public boolean m_7979_(double mx, double my, int button, double dragX, double dragY) {
    if (thumbGrab >= 0 && button == 0) {
      float frac = visibleFraction();
      float pos = CodexUi.posForThumbTop(r.sidebarScrollbar, frac,
          (int) Math.round(dy(my)) - thumbGrab);
      // The dragged thumb sets all three scroll values at once so the tick easing and the
      // partial-tick interpolation add no lag or wobble behind the pointer.
      prevScrollPx = pos * maxScrollPx();
      scrollTarget = prevScrollPx;
      scrollPx = prevScrollPx;
      return true;
    }
    if (dragging && button == 0) {
      // Screen-space drag, divided out, so the model turns at the same rate
      // whatever the GUI scale.
      previewYaw += (float) (dragX / uiScale) * 0.06f;
      previewPitch = Mth.m_14036_(previewPitch + (float) (dragY / uiScale) * 0.04f, -1.4f, 1.4f);
      return true;
    }
    return super.m_7979_(mx, my, button, dragX, dragY);
  }

  @Override
  public boolean m_6348_(double mx, double my, int button) {
    if (thumbGrab >= 0 && button == 0) { thumbGrab = -1; return true; }
    if (dragging && button == 0) { dragging = false; return true; }
    return super.m_6348_(mx, my, button);
  }

  /** Which row a codex-space y falls on, honouring the live scroll offset.
   *  Walks the *filtered* view and returns the raw index into {@code entries()},
   *  or -1. */
  private int rowAt(double my) {
    CodexContent.Entry[] e = entries();
    // Uses the live scroll position, not the interpolated one, so a click may be off by up to a
    // frame's slide while the list is scrolling.
    int y = r.sidebarViewport.y - Math.round(scrollPx);
    for (int raw : view) {
      if (raw >= e.length) continue;
      int rowH = rowHeight(e[raw]);
      if (my >= y && my < y + rowH) return raw;
      y += rowH;
      if (y >= r.sidebarViewport.bottom()) return -1;
    }
    return -1;
  }

  @Override
  public boolean m_6050_(double mx, double my, double delta) {
    // The card owns the wheel while it is open.
    if (openCard >= 0) return true;
    // The tab strip scrolls with the wheel.
    if (r != null && r.topBar.has(dx(mx), dy(my))) {
      // One tab per wheel notch, whatever the size of delta.
      tabScroll = Mth.m_14045_(tabScroll - (int) Math.signum(delta), 0, maxTabScroll());
      return true;
    }
    if (r != null && r.sidebar.has(dx(mx), dy(my))) {
      // Each notch moves two 18-pixel rows.
      scrollTarget = Mth.m_14036_(scrollTarget - (float) delta * 18f * 2f, 0, maxScrollPx());
      return true;
    }
    return super.m_6050_(mx, my, delta);
  }

  // ---------------------------------------------------------------- internals

  /** The empty stack. */
  public static ItemStack none() { return ItemStack.f_41583_; }
}
