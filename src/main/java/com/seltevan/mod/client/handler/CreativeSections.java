package com.seltevan.mod.client.handler;

import com.mojang.logging.LogUtils;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.ModCreativeModeTabs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CreativeSections {
    private CreativeSections() {}

    /**
     * Each section button is a square of this many pixels; arrows share the width but are ARROW_H
     * tall.
     */
    private static final int BUTTON = 22;
    private static final int GAP = 2;
    private static final int ARROW_H = 10;
    /** How many section buttons fit in the column at once (the rest scroll). */
    private static final int VISIBLE = 4;
    /**
     * The column sits this far left of the screen's left edge, so a 22-wide button leaves a
     * 6-pixel margin before the inventory panel.
     */
    private static final int OFFSET_X = 28;

    // The selected tab and the scroll offset are private to the creative screen, so find
    // them by their SRG names and read/write them reflectively. If a name doesn't resolve
    // we log it and the sections column stays disabled.
    @Nullable
    private static final Field SELECTED_TAB = find("f_98507_");
    @Nullable
    private static final Field SCROLL_OFFS = find("f_98508_");

    /**
     * Stays static across screen inits, so the chosen section survives resizes and reopening the
     * inventory.
     */
    private static int selected = -1; // -1 = "All", else ModCreativeModeTabs.SECTIONS index
    /** Index of the first section button shown. */
    private static int first = 0;

    @Nullable
    private static Field find(String srg) {
        try {
            return ObfuscationReflectionHelper.findField(CreativeModeInventoryScreen.class, srg);
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("[seltevan] creative sections disabled: cannot find {} ({})", srg, e.toString());
            return null;
        }
    }

    /**
     * Every reflective read or write below assumes both fields resolved; check this first.
     */
    private static boolean enabled() {
        return SELECTED_TAB != null && SCROLL_OFFS != null;
    }

    @Nullable
    private static CreativeModeTab selectedTab() {
        try {
            // The selected tab is read with a null target, so it is a static field on the screen
            // class.
            return (CreativeModeTab) SELECTED_TAB.get(null);
        } catch (IllegalAccessException | RuntimeException e) {
            // Any failure counts as "no tab", which makes ourTabOpen false and hides the column.
            return null;
        }
    }

    private static boolean ourTabOpen() {
        // Compared by reference, since the registered tab is a single instance.
        return enabled() && selectedTab() == ModCreativeModeTabs.SELTEVAN_TAB.get();
    }

    /** Number of section buttons: "All" plus every section. */
    private static int buttonCount() {
        return 1 + ModCreativeModeTabs.SECTIONS.size();
    }

    // -----------------------------------------------------------------------------
    // Add widgets/lay out on every creative-screen init (resize)
    // -----------------------------------------------------------------------------

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        // Nothing is added when reflection failed, so the hidden widgets never react to clicks.
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen) || !enabled()) {
            return;
        }
        // Always create the widgets; their visibility is driven by our tab every frame.
        event.addListener(new Arrow(true));
        // Only VISIBLE buttons exist; scrolling changes which section each slot shows instead of
        // adding widgets.
        for (int i = 0; i < VISIBLE; i++) {
            event.addListener(new SectionButton(i));
        }
        event.addListener(new Arrow(false));
        // Positions are computed now so the widgets sit correctly from the first frame after a
        // resize.
        layout(screen);
    }

    // -----------------------------------------------------------------------------
    // Swap the grid contents every frame while our tab is visible
    // -----------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }
        // Layout runs before the tab check so the widgets are hidden again on the first frame
        // after leaving our tab.
        layout(screen);
        if (!ourTabOpen()) {
            return;
        }
        List<ItemStack> want = wanted();
        // This is the live list backing the grid; it is edited in place rather than replaced.
        List<ItemStack> have = screen.m_6262_().f_98639_;
        // Compare by item identity (not tab membership) so a new section always refreshes.
        if (!sameItems(have, want)) {
            have.clear();
            have.addAll(want);
            // Reset the saved scroll to 0 and scroll the refilled grid back to the top.
            try {
                // The screen keeps its own saved scroll value; without clearing it the refilled
                // grid could open part way down or out of range.
                SCROLL_OFFS.setFloat(screen, 0.0f);
            } catch (IllegalAccessException | RuntimeException ignored) {
            }
            // Moves the grid's visible rows to match the zeroed scroll.
            screen.m_6262_().m_98642_(0.0f);
        }
    }

    // -----------------------------------------------------------------------------
    // Mouse wheel over the column moves the window (a single step per notch,
    // regardless of the wheel's delta magnitude).
    // -----------------------------------------------------------------------------

    @SubscribeEvent
    public static void onScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen) || !ourTabOpen()) {
            return;
        }
        int x = columnX(screen);
        int y = screen.getGuiTop();
        if (event.getMouseX() >= x && event.getMouseX() < x + BUTTON
                && event.getMouseY() >= y && event.getMouseY() < y + columnHeight()) {
            // Only the sign of the delta counts, so one notch moves the window by one button.
            scrollColumn(event.getScrollDelta() > 0 ? -1 : 1);
            // Cancelling stops the same wheel event from also scrolling the item grid.
            event.setCanceled(true);
        }
    }

    // -----------------------------------------------------------------------------
    // Section hover text, drawn after the screen has rendered so it sits on top.
    // -----------------------------------------------------------------------------

    @SubscribeEvent
    public static void onTooltip(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen) || !ourTabOpen()) {
            return;
        }
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof SectionButton b && b.f_93624_ && b.m_274382_()) {
                // Maps the slot back to the absolute button: 0 is "All", n is SECTIONS index n-1.
                int index = first + b.slot;
                net.minecraft.network.chat.Component title = index == 0
                        ? Component.m_237115_("itemGroup.seltevan.section.all")
                        : ModCreativeModeTabs.SECTIONS.get(index - 1).title();
                // The "All" count sums the section lists rather than counting the tab's own
                // display items.
                int count = index == 0 ? total() : ModCreativeModeTabs.SECTIONS.get(index - 1).items().size();
                event.getGuiGraphics().m_280666_(Minecraft.m_91087_().f_91062_,
                        List.of(title, Component.m_237113_("\u00A77" + count + " items")),
                        event.getMouseX(), event.getMouseY());
                // At most one button can be hovered, so stop after drawing its tooltip.
                break;
            }
        }
    }

    // -----------------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------------

    private static List<ItemStack> wanted() {
        if (selected < 0) {
            // "All" shows the tab's own display list, copied so later clears of the grid list
            // don't touch the tab.
            return new ArrayList<>(ModCreativeModeTabs.SELTEVAN_TAB.get().m_260957_());
        }
        List<ItemStack> out = new ArrayList<>();
        for (RegistryObject<Item> item : ModCreativeModeTabs.SECTIONS.get(selected).items()) {
            // Each section item is shown as a fresh one-count stack.
            out.add(new ItemStack(item.get()));
        }
        return out;
    }

    /** Total items across every section. */
    private static int total() {
        int n = 0;
        for (ModCreativeModeTabs.Section s : ModCreativeModeTabs.SECTIONS) {
            n += s.items().size();
        }
        return n;
    }

    /** Identity-by-item (registered items are singletons) so a changed tab is detected. */
    private static boolean sameItems(List<ItemStack> a, List<ItemStack> b) {
        // A size difference alone means the grid must be refilled.
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            // Compares item references only; count and tags are ignored.
            if (a.get(i).m_41720_() != b.get(i).m_41720_()) {
                return false;
            }
        }
        return true;
    }

    /** Position widgets and show/hide them: only when our tab is open, buttons only if they have a section. */
    private static void layout(CreativeModeInventoryScreen screen) {
        boolean open = ourTabOpen();
        int x = columnX(screen);
        int y = screen.getGuiTop();
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof SectionButton b) {
                b.m_252865_(x);
                b.m_253211_(y + ARROW_H + GAP + b.slot * (BUTTON + GAP));
                // A slot past the last section stays hidden, e.g. with 2 sections (3 buttons) slot
                // 3 is hidden.
                b.f_93624_ = open && (first + b.slot) < buttonCount();
            } else if (child instanceof Arrow a) {
                a.m_252865_(x);
                // The down arrow sits below all VISIBLE slots: 10 + 2 + 4*(22+2) = 108 pixels
                // below the top.
                a.m_253211_(y + (a.up ? 0 : ARROW_H + GAP + VISIBLE * (BUTTON + GAP)));
                a.f_93624_ = open;
            }
        }
    }

    /** Move the visible window by {@code by} buttons, clamped to the valid range - a single step. */
    private static void scrollColumn(int by) {
        // The lower bound is applied last, so with fewer than VISIBLE buttons the upper limit is
        // negative and first still stays 0.
        first = Math.max(0, Math.min(buttonCount() - VISIBLE, first + by));
    }

    private static int columnX(CreativeModeInventoryScreen screen) {
        return screen.getGuiLeft() - OFFSET_X;
    }

    private static int columnHeight() {
        // Both arrows plus the slots: 10 + 2 + 96 + 10 = 118 pixels; the mouse-wheel hit box uses
        // this height.
        return ARROW_H + GAP + VISIBLE * (BUTTON + GAP) + ARROW_H;
    }

    private static void click(float pitch) {
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, pitch));
    }

    // -----------------------------------------------------------------------------

    /** A clickable section button: {@code slot} picks the window button (0 = "All", then
     *  sections); scrolling the column moves the window, not this button. Its hover text is
     *  drawn separately in onTooltip. */
    private static final class SectionButton extends AbstractWidget {
        /** Index of this button in the visible window (0..VISIBLE-1). */
        private final int slot;

        SectionButton(int slot) {
            super(0, 0, BUTTON, BUTTON, Component.m_237119_());
            this.slot = slot;
            // Starts hidden; layout decides visibility each frame.
            this.f_93624_ = false;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            int index = first + slot;
            // "All" is lit when nothing is selected; otherwise the button whose section index
            // equals selected.
            boolean on = index == 0 && selected < 0 || index - 1 == selected;
            boolean hov = m_274382_();
            int x = m_252754_();
            int y = m_252907_();
            g.m_280509_(x, y, x + BUTTON, y + BUTTON, on ? 0xF03A2A12 : hov ? 0xE02A1E0E : 0xD01A1208);
            VintageUi.frame(g, x, y, x + BUTTON, y + BUTTON,
                    on ? 0xFFC9A227 : hov ? 0xFF6E5518 : 0xFF4A3A1A);
            if (on) {
                // gold tab flag on the inner (right) edge
                g.m_280509_(x + BUTTON, y + BUTTON / 2 - 3, x + BUTTON + GAP, y + BUTTON / 2 + 3, 0xFFC9A227);
            }
            ItemStack icon = index == 0
                    ? new ItemStack(ModCreativeModeTabs.ALL_ICON.get())
                    : new ItemStack(ModCreativeModeTabs.SECTIONS.get(index - 1).icon().get());
            g.m_280480_(icon, x + 3, y + 3);
        }

        @Override
        public void m_5716_(double mx, double my) {
            int index = first + slot;
            int want = index == 0 ? -1 : index - 1;
            // Clicking the current selection does nothing and plays no sound.
            if (want != selected) {
                selected = want;
                click(1.2f);
            }
        }

        @Override
        protected void m_168797_(NarrationElementOutput out) {
            int index = first + slot;
            out.m_169146_(NarratedElementType.TITLE, index == 0
                    ? Component.m_237115_("itemGroup.seltevan.section.all")
                    : ModCreativeModeTabs.SECTIONS.get(index - 1).title());
        }
    }

    /** Up/down arrow that moves the section window; dimmed when it can't move further. */
    private static final class Arrow extends AbstractWidget {
        private final boolean up;

        Arrow(boolean up) {
            super(0, 0, BUTTON, ARROW_H, Component.m_237119_());
            this.up = up;
            this.f_93624_ = false;
        }

        private boolean canMove() {
            // Down is live while more buttons lie below the window; with VISIBLE or fewer buttons
            // neither arrow is live.
            return up ? first > 0 : first < buttonCount() - VISIBLE;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            boolean live = canMove();
            int x = m_252754_();
            int y = m_252907_();
            g.m_280509_(x, y, x + BUTTON, y + ARROW_H, 0xD01A1208);
            VintageUi.frame(g, x, y, x + BUTTON, y + ARROW_H,
                    live && m_274382_() ? 0xFFC9A227 : 0xFF4A3A1A);
            int c = live ? 0xFFC9A227 : 0xFF4A3A1A;
            int cx = x + BUTTON / 2;
            for (int row = 0; row < 3; row++) {
                // Three rows widen by 2 pixels each, pointing up from the top edge or down from
                // the bottom edge.
                int yy = up ? y + 3 + row : y + ARROW_H - 4 - row;
                g.m_280509_(cx - 1 - row, yy, cx + 1 + row, yy + 1, c);
            }
        }

        @Override
        public void m_5716_(double mx, double my) {
            if (canMove()) {
                scrollColumn(up ? -1 : 1);
                click(1.0f);
            }
        }

        @Override
        protected void m_168797_(NarrationElementOutput out) {
            out.m_169146_(NarratedElementType.TITLE,
                    net.minecraft.network.chat.Component.m_237113_(up ? "Previous sections" : "More sections"));
        }
    }
}
