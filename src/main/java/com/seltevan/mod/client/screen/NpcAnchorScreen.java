package com.seltevan.mod.client.screen;

import com.seltevan.mod.block.NpcAnchorBlock;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.NpcAnchorMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client screen for the NPC anchor. The roster is drawn as rows, an item
 * swatch and the name on each, the lit lane for whoever is chosen, and a
 * click chooses (a menu button underneath, so the choice goes to the server).
 *
 * @see NpcAnchorMenu the container this paints.
 * @see VintageUi#window the frame drawing this leans on.
 */
public class NpcAnchorScreen extends AbstractContainerScreen<NpcAnchorMenu> {

    /** Panel size and layout. The roster rows set the height of the panel. */
    private static final int W = 196;
    private static final int ROW_H = 20;
    /**
     * 30 pixels of header, one ROW_H per roster entry, then 50 for the footer; with 8 entries that
     * is 30 + 160 + 50 = 240.
     */
    private static final int H = 30 + NpcAnchorMenu.ROSTER.length * ROW_H + 50;
    private static final int PAD = 10;

    public NpcAnchorScreen(NpcAnchorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    /** Moves the vanilla title and inventory labels off screen; the title is drawn by hand. */
    @Override protected void m_7856_() {
        super.m_7856_();
        // Drawing at -1000 keeps the vanilla labels out of sight while the header is drawn by
        // hand.
        this.f_97728_ = -1000;
        this.f_97731_ = -1000;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The background is drawn first so the container and tooltip layers paint on top of it.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        m_280072_(g, mouseX, mouseY);
    }

    private int rowY(int row) {
        // Row 0 starts 30 pixels below the panel top, just under the header bar that ends at y +
        // 22.
        return this.f_97736_ + 30 + row * ROW_H;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        // The frame.
        VintageUi.window(g, x, y, W, H);
        g.m_280509_(x + 3, y + 3, x + W - 3, y + 22, VintageUi.HDR);
        g.m_280056_(this.f_96547_, "\u00a7lNPC ANCHOR", x + PAD, y + 8, -3562969, false);

        NpcAnchorBlock.Npc chosen = chosen();

        // The roster: a swatch, then the name, the lit lane for whoever is chosen.
        for (int row = 0; row < NpcAnchorMenu.ROSTER.length; row++) {
            NpcAnchorBlock.Npc who = NpcAnchorMenu.ROSTER[row];
            int ry = rowY(row);
            boolean on = who == chosen;

            if (on) {
                g.m_280509_(x + 5, ry - 1, x + W - 5, ry + ROW_H - 3, VintageUi.HDR);
            }
            ItemStack egg = new ItemStack(eggFor(who));
            // An empty stack is skipped so no blank item is drawn.
            if (!egg.m_41619_()) {
                g.m_280480_(egg, x + PAD, ry);
            }

            g.m_280056_(this.f_96547_, who.id().toUpperCase(Locale.ROOT),
                    x + PAD + 22, ry + 5, on ? -3562969 : -1384504, false);
            if (on) {
                g.m_280056_(this.f_96547_, "selected", x + W - PAD - 46, ry + 5, -9546472, false);
            }
        }

        // The footer starts 44 pixels above the bottom, giving four text lines 10 apart inside the
        // 50 left for it.
        int fy = y + H - 44;

        // Where they appear.
        BlockPos at = this.f_97732_.pos()
                .m_7918_(this.f_97732_.offsetX(), this.f_97732_.offsetY(), this.f_97732_.offsetZ());
        g.m_280056_(this.f_96547_, "spawns at " + at.m_123344_(), x + PAD, fy, -1384504, false);

        // The status, spelt out.
        g.m_280056_(this.f_96547_, statusLabel(), x + PAD, fy + 10, statusColour(), false);

        // When the anchor is not live this names the NPC read from the block state, which is what
        // another anchor now holds.
        if (!this.f_97732_.live()) {
            g.m_280056_(this.f_96547_, "a newer anchor holds " + chosen.id(),
                    x + PAD, fy + 20, -2728868, false);
        }

        int terr = this.f_97732_.territory();
        // A territory of zero or less is shown as off, in grey.
        g.m_280056_(this.f_96547_,
                terr > 0 ? "territory: " + terr + " blocks" : "territory: off",
                x + PAD, fy + 30, terr > 0 ? -3562969 : -6517135, false);
    }

    /** What this anchor aims at, read off the block state. */
    private NpcAnchorBlock.Npc chosen() {
        // With no level loaded, or with a different block at the position, VERTIN is shown as
        // chosen.
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) return NpcAnchorBlock.Npc.VERTIN;
        BlockState state = this.f_96541_.f_91073_.m_8055_(this.f_97732_.pos());
        return state.m_60734_() instanceof NpcAnchorBlock
                ? state.m_61143_(NpcAnchorBlock.NPC) : NpcAnchorBlock.Npc.VERTIN;
    }

    private NpcAnchorBlock.Status status() {
        // The same fallbacks as chosen(); an unreadable state shows as READY.
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) return NpcAnchorBlock.Status.READY;
        BlockState state = this.f_96541_.f_91073_.m_8055_(this.f_97732_.pos());
        return state.m_60734_() instanceof NpcAnchorBlock
                ? state.m_61143_(NpcAnchorBlock.STATUS) : NpcAnchorBlock.Status.READY;
    }

    private String statusLabel() {
        return switch (status()) {
            case PRESENT -> "on the island already";
            case BLOCKED -> "that square would kill them";
            // Every status other than PRESENT and BLOCKED, READY included, reads as not arrived
            // yet.
            default      -> "ready, not arrived yet";
        };
    }

    private int statusColour() {
        return switch (status()) {
            case PRESENT -> -10693028;
            case BLOCKED -> -2728868;
            default      -> -2047158;
        };
    }

    private static Item eggFor(NpcAnchorBlock.Npc npc) {
        // The switch has no default, so a new Npc constant fails to compile until it is given an
        // egg here.
        return switch (npc) {
            case VERTIN  -> ModItems.VERTIN_SPAWN_EGG.get();
            case SONETTO -> ModItems.SONETTO_SPAWN_EGG.get();
            case MATILDA -> ModItems.MATILDA_SPAWN_EGG.get();
            case DRUVIS  -> ModItems.DRUVIS_SPAWN_EGG.get();
            case REGULUS -> ModItems.REGULUS_SPAWN_EGG.get();
            case LILYA   -> ModItems.LILYA_SPAWN_EGG.get();
            case SOTHEBY -> ModItems.SOTHEBY_SPAWN_EGG.get();
            case NEWBABEL-> ModItems.NEWBABEL_SPAWN_EGG.get();
        };
    }

    /** A click on a row chooses it, sent as a menu button click. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only a left click is handled; the game mode and minecraft may be absent, in which case
        // the click falls through to the container as usual.
        if (button == 0 && this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            for (int row = 0; row < NpcAnchorMenu.ROSTER.length; row++) {
                int ry = rowY(row);
                // The hit box matches the lit lane drawn in m_7286_, from ry - 1 up to ry + ROW_H
                // - 3; change both together.
                if (mouseX >= this.f_97735_ + 5 && mouseX < this.f_97735_ + W - 5
                        && mouseY >= ry - 1 && mouseY < ry + ROW_H - 3) {
                    // The button id is the roster index, so the menu must read button ids in the
                    // same order as ROSTER or a click chooses the wrong NPC.
                    this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 0 + row);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
