/*
 * Draws a two-page control panel for the Dove Array tower whose position the menu carries, and
 * turns clicks into action packets. Each draw and each click reads a fresh view from
 * `DoveArrayClientState`, so the screen keeps no copy of the member list. Only the current tab,
 * the list scroll offset and the name field are held locally. Hit tests and drawing share the same
 * hard-coded geometry, so the `over*` helpers must move together with the render code. Every
 * server-bound change goes through `send`, with this tower as the source.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.data.DoveArrayClientState;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.menu.DoveArrayMenu;
import com.seltevan.mod.network.DoveArrayActionPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.stormmod.DoveArrayView;
import com.seltevan.mod.stormmod.DoveCoverage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Dove Array control panel. Two pages: Overview and Towers. It reads the
 * latest snapshot out of {@link DoveArrayClientState} and sends
 * {@link DoveArrayActionPacket}s back for every change. Closing the screen
 * clears the client-side snapshot.
 */
public class DoveArrayScreen extends AbstractContainerScreen<DoveArrayMenu> {

    private static final int ACCENT = 0xFFFFD159; // gold
    private static final float TEXT = 0.75F;      // small body text scale

    /**
     * Panel size in GUI pixels. The Towers list fits (158 - 12 - 28) / 12 = 9 rows.
     */
    private static final int W = 216;
    private static final int H = 158;
    /**
     * Height of one Towers row, shared by drawing, the Remove hit test and scroll clamping.
     */
    private static final int ROW_H = 12;

    private enum Tab { OVERVIEW, TOWERS }

    private Tab tab = Tab.OVERVIEW;
    private EditBox nameField;
    /**
     * Index of the first member shown on the Towers page. It is clamped by mouse scrolling and
     * reset to 0 on each tab change.
     */
    private int scroll = 0;
    /**
     * Set once the snapshot has supplied a name, so the field is filled at most once by
     * `renderOverview`.
     */
    private boolean nameLoaded = false;

    public DoveArrayScreen(DoveArrayMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Offset (62, 44) lines the field up with the "Name" label, which `renderOverview` draws
        // at 28 + 12 + 4 = 44.
        this.nameField = new EditBox(this.f_96547_, this.f_97735_ + 62, this.f_97736_ + 44, 144, 14, Component.m_237119_());
        this.nameField.m_94199_(32);
        // Empty if the snapshot has not arrived yet. `renderOverview` then fills the field later.
        this.nameField.m_94144_(nameOf(f_97732_.dovePos()));
        // The typed text is only read when "Save name" is clicked.
        this.nameField.m_94151_(v -> {});
        this.m_142416_(this.nameField);
        // The field only shows on the Overview page. `setTab` keeps this in sync.
        this.nameField.f_93624_ = tab == Tab.OVERVIEW;
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        DoveArrayClientState.clear();
    }

    private DoveArrayView view() {
        return DoveArrayClientState.viewFor(f_97732_.dovePos());
    }

    /**
     * Linear search of the snapshot. An empty result means either no member at that position or a
     * member with a blank name.
     */
    private String nameOf(BlockPos pos) {
        for (DoveArrayView.Member m : view().members()) {
            if (m.pos().equals(pos)) return m.name();
        }
        return "";
    }

    /** Left-aligned small text drawn at the 0.75 scale. */
    private void text(GuiGraphics g, String s, int x, int y, int colour) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(TEXT, TEXT, 1F);
        g.m_280056_(this.f_96547_, s, (int) (x / TEXT), (int) (y / TEXT), colour, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Width after scaling, truncated to whole pixels, so right-aligned text may sit up to a pixel
     * off.
     */
    private int textWidth(String s) {
        return (int) (this.f_96547_.m_92895_(s) * TEXT);
    }

    private void textRight(GuiGraphics g, String s, int rightX, int y, int colour) {
        text(g, s, rightX - textWidth(s), y, colour);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        this.m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        VintageUi.window(g, this.f_97735_, this.f_97736_, W, H, ACCENT);

        // Title bar
        int y = this.f_97736_ + 6;
        g.m_280509_(this.f_97735_ + 3, y, this.f_97735_ + W - 3, y + 16, VintageUi.HDR);
        text(g, "§lDOVE ARRAY", this.f_97735_ + 8, y + 5, ACCENT);

        // Two tabs, right-aligned in the title bar.
        int tx = this.f_97735_ + W - 8 - 108;
        drawTab(g, tx, y + 3, 52, "Overview", tab == Tab.OVERVIEW, mouseX, mouseY);
        drawTab(g, tx + 56, y + 3, 52, "Towers", tab == Tab.TOWERS, mouseX, mouseY);

        if (tab == Tab.OVERVIEW) {
            renderOverview(g, mouseX, mouseY);
        } else {
            renderTowers(g, mouseX, mouseY);
        }
    }

    private void drawTab(GuiGraphics g, int x, int y, int w, String label, boolean on, int mouseX, int mouseY) {
        // Half-open hover box, matching the tab's 12-pixel fill.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 12;
        g.m_280509_(x, y, x + w, y + 12, on ? VintageUi.CARD : VintageUi.INSET);
        text(g, label, x + (w - textWidth(label)) / 2, y + 3, on ? ACCENT : (hover ? 0xFFEADFC8 : 0xFF9C8E71));
    }

    private void renderOverview(GuiGraphics g, int mouseX, int mouseY) {
        DoveArrayView v = view();
        // The snapshot may arrive after the screen opens; fill the field once, unless something was already typed.
        if (!nameLoaded && !nameOf(f_97732_.dovePos()).isEmpty()) {
            nameLoaded = true;
            if (nameField.m_94155_().isEmpty()) nameField.m_94144_(nameOf(f_97732_.dovePos()));
        }
        boolean primary = f_97732_.isPrimary();
        // Falls back to the menu's own count while the snapshot has no members.
        int members = v.members().isEmpty() ? f_97732_.memberCount() : v.members().size();
        int row = this.f_97736_ + 28;

        // Role row
        text(g, "This tower", this.f_97735_ + 10, row, 0xFF9C8E71);
        textRight(g, primary ? "§6Primary" : "§7Secondary", this.f_97735_ + W - 10, row, 0xFFFFFFFF);
        row += 12;

        // Name row + field below
        text(g, "Name", this.f_97735_ + 10, row + 4, 0xFF9C8E71);
        // Skips past the name field, which is placed at a fixed offset in `m_7856_` rather than
        // from this running row.
        row += 22;

        // Stats
        text(g, "Towers linked", this.f_97735_ + 10, row, 0xFF9C8E71);
        textRight(g, String.valueOf(members), this.f_97735_ + W - 10, row, 0xFFEADFC8);
        row += 12;

        text(g, primary ? "Watches" : "Array watches", this.f_97735_ + 10, row, 0xFF9C8E71);
        textRight(g, DoveCoverage.nominalRadiusBlocks(v.radiusChunks()) + " blocks out",
                this.f_97735_ + W - 10, row, 0xFFEADFC8);
        row += 12;

        text(g, "Base reach", this.f_97735_ + 10, row, 0xFF9C8E71);
        textRight(g, "80 blocks", this.f_97735_ + W - 10, row, 0xFF9C8E71);

        // Action buttons along the bottom.
        VintageUi.divider(g, this.f_97735_ + 8, this.f_97736_ + H - 30, this.f_97735_ + W - 8);
        VintageUi.button(g, this.f_96547_, this.f_97735_ + 10, this.f_97736_ + H - 24, 92, 15, "Save name",
                overSaveName(mouseX, mouseY), true, ACCENT);
        // Drawn disabled when this tower is already primary. `m_6375_` also skips the promote
        // branch in that case.
        VintageUi.button(g, this.f_96547_, this.f_97735_ + W - 102, this.f_97736_ + H - 24, 92, 15,
                primary ? "Is primary" : "Make primary",
                overPromote(mouseX, mouseY), !primary, ACCENT);
    }

    private void renderTowers(GuiGraphics g, int mouseX, int mouseY) {
        DoveArrayView v = view();
        int listTop = this.f_97736_ + 28;
        int listBottom = this.f_97736_ + H - 12;
        int rows = (listBottom - listTop) / ROW_H;

        if (v.members().isEmpty()) {
            text(g, "No towers reported.", this.f_97735_ + 10, listTop, 0xFF9C8E71);
            return;
        }

        // Stops at the visible row count or at the end of the list, whichever comes first. `i` is
        // the on-screen row and `i + scroll` the member index.
        for (int i = 0; i < rows && (i + scroll) < v.members().size(); i++) {
            DoveArrayView.Member m = v.members().get(i + scroll);
            int y = listTop + i * ROW_H;
            // Unnamed members are labelled by their x and z coordinates.
            String label = m.name().isEmpty()
                    ? m.pos().m_123341_() + ", " + m.pos().m_123343_()
                    : m.name();
            text(g, (m.primary() ? "§6★ " : "§7• ") + label, this.f_97735_ + 10, y, 0xFFEADFC8);

            String status = m.active() ? "§aActive" : "§cInactive";
            // Active status sits near the right edge. Inactive status is shifted left to W - 58 to
            // leave room for the Remove button spanning W - 54 to W - 10.
            textRight(g, status, this.f_97735_ + W - (m.active() ? 12 : 58), y, 0xFFFFFFFF);

            if (!m.active()) {
                // The y - 2 offset must match `overRemove`, or clicks and drawing drift apart.
                VintageUi.button(g, this.f_96547_, this.f_97735_ + W - 54, y - 2, 44, 11, "Remove",
                        overRemove(mouseX, mouseY, i), true, ACCENT);
            }
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {}

    /**
     * Half-open rectangle test, so a point on the right or bottom edge is outside.
     */
    private boolean in(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private boolean overSaveName(int mx, int my) {
        // The tab check keeps the hidden Overview buttons from reacting on the Towers page.
        return tab == Tab.OVERVIEW && in(mx, my, this.f_97735_ + 10, this.f_97736_ + H - 24, 92, 15);
    }

    private boolean overPromote(int mx, int my) {
        return tab == Tab.OVERVIEW && in(mx, my, this.f_97735_ + W - 102, this.f_97736_ + H - 24, 92, 15);
    }

    private boolean overRemove(int mx, int my, int rowIndex) {
        // Rebuilds row `rowIndex`'s button box from the same list top (28) and y - 2 offset used
        // in `renderTowers`.
        return tab == Tab.TOWERS && in(mx, my, this.f_97735_ + W - 54, this.f_97736_ + 28 + rowIndex * ROW_H - 2, 44, 11);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int mx = (int) mouseX;
        int my = (int) mouseY;
        // Title bar y (6) plus the tab's 3-pixel inset from `m_7286_`.
        int tabY = this.f_97736_ + 9;
        int tx = this.f_97735_ + W - 8 - 108;

        if (button == 0 && in(mx, my, tx, tabY, 52, 12)) {
            setTab(Tab.OVERVIEW);
            return true;
        }
        if (button == 0 && in(mx, my, tx + 56, tabY, 52, 12)) {
            setTab(Tab.TOWERS);
            return true;
        }

        if (button == 0 && overSaveName(mx, my)) {
            ReUi.playClick();
            send(DoveArrayActionPacket.Action.RENAME, f_97732_.dovePos(), nameField.m_94155_());
            return true;
        }
        // Skipped for a primary tower, so the disabled button does nothing.
        if (button == 0 && !f_97732_.isPrimary() && overPromote(mx, my)) {
            ReUi.playClick();
            // Press menu button 0 on the server before asking for the promotion.
            this.f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
            send(DoveArrayActionPacket.Action.PROMOTE, f_97732_.dovePos(), "");
            return true;
        }

        // Repeats the row maths from `renderTowers` so a click maps to the same member that was
        // drawn under it.
        if (button == 0 && tab == Tab.TOWERS) {
            DoveArrayView v = view();
            int listTop = this.f_97736_ + 28;
            int listBottom = this.f_97736_ + H - 12;
            int rows = (listBottom - listTop) / ROW_H;
            for (int i = 0; i < rows && (i + scroll) < v.members().size(); i++) {
                DoveArrayView.Member m = v.members().get(i + scroll);
                // Only inactive rows have a Remove button, so active rows never match.
                if (!m.active() && overRemove(mx, my, i)) {
                    ReUi.playClick();
                    // Unlike RENAME and PROMOTE, the target here is the listed member, not this
                    // tower.
                    send(DoveArrayActionPacket.Action.FORGET, m.pos(), "");
                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    private void setTab(Tab to) {
        ReUi.playClick();
        tab = to;
        // Each page starts at the top of the list.
        scroll = 0;
        nameField.f_93624_ = to == Tab.OVERVIEW;
        // Also drops focus, so key presses no longer go to a hidden field.
        nameField.m_93692_(false);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (tab == Tab.TOWERS) {
            int listTop = this.f_97736_ + 28;
            int listBottom = this.f_97736_ + H - 12;
            int rows = (listBottom - listTop) / ROW_H;
            // Largest offset that still fills the view. For example, 12 members and 9 rows give
            // max 3, and fewer than 9 members give 0.
            int max = Math.max(0, view().members().size() - rows);
            // Moves one row per scroll event whatever its size. A positive delta lowers the
            // offset, scrolling toward the top.
            scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int key, int scancode, int mods) {
        // 256 is the GLFW Escape key, which still reaches the screen so it can close. While the
        // field is focused, every other key returns here and never reaches the screen's own key
        // handling.
        if (nameField != null && nameField.m_93696_() && key != 256) {
            return nameField.m_7933_(key, scancode, mods) || nameField.m_94204_();
        }
        return super.m_7933_(key, scancode, mods);
    }

    private void send(DoveArrayActionPacket.Action action, BlockPos target, String name) {
        // The menu's tower is always sent as the source, with `target` naming the tower the action
        // applies to.
        ModNetwork.sendToServer(new DoveArrayActionPacket(action, f_97732_.dovePos(), target, name));
    }
}
