/*
 * Draws an inspector for one critter, taken from the menu, beside the player's inventory, and
 * turns clicks and keys into CritterCommandPacket messages. Each frame m_88315_ first checks that
 * the critter still exists, and m_7286_ paints every panel from the critter's live values. Render
 * and click handling share buttonX, buttonY and saveX, so the drawn controls and their hit boxes
 * line up. The name field keeps its text locally and only sends it when Save is clicked or Enter
 * is pressed.
 */
package com.seltevan.mod.client.critter;

import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.critter.CritterArtifact;
import com.seltevan.mod.critter.CritterLevel;
import com.seltevan.mod.critter.CritterMode;
import com.seltevan.mod.critter.CritterStats;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.item.CritterArtifactItem;
import com.seltevan.mod.menu.CritterMenu;
import com.seltevan.mod.network.CritterCommandPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One bonded critter's inspector — stats, artifact, behaviour dial, rename — beside the
 * player's own inventory (27 slots + the hotbar row).
 *
 * <p>The dial and rename controls send a {@link CritterCommandPacket}; the artifact is
 * fitted through a slot-click.
 */
public class CritterDetailScreen extends AbstractContainerScreen<CritterMenu> {

    /**
     * Width of the left inspector panel; every right-aligned element in it ends at W - PAD, which
     * is left + 214.
     */
    private static final int W = 224;
    /**
     * Used as the width of each dial button and also to place the bar gauges, which start 44 px in
     * from the padding.
     */
    private static final int NUM_W = 64;
    private static final int H = 222;

    private static final int PAD = 10;
    private static final int NAME_X = 32; // breathing room beside the species face

    private static final int BARS_Y = 72;
    /**
     * The array order sets the layout: entry i goes in column i % 3 and row i / 3, so this is two
     * rows of three buttons.
     */
    private static final CritterMode[] DIAL = {
            CritterMode.SIT, CritterMode.STAND, CritterMode.FOLLOW, CritterMode.ROAM,
            CritterMode.GUARD, CritterMode.ATTACK
    };

    private EditBox nameField;

    public CritterDetailScreen(CritterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Stats panel on the left; the player's own inventory on the right.
        this.f_97726_ = W + 6 + 182;
        this.f_97727_ = H;
    }

    private CarbunclewEntity critter() {
        return this.f_97732_.critter();
    }

    private int buttonW() {
        return NUM_W;
    }

    private int buttonX(int i) {
        // Example: i = 4 gives column 1, so x = left + 10 + 70 = left + 80.
        return this.f_97735_ + PAD + (i % 3) * (buttonW() + 6);
    }

    private int buttonY(int i) {
        // Rows land at top + 176 and top + 198; each is 18 px tall, so they sit below the rule at
        // top + 173.
        return this.f_97736_ + H - 46 + (i / 3) * 22;
    }

    /** The Save button's left edge. */
    private int saveX() {
        // This is left + 174, so the 40 px button ends at the panel's right padding and leaves 4
        // px after the 160 px name field, which ends at left + 170.
        return this.f_97735_ + W - PAD - 40;
    }

    @Override
    protected void m_7856_() {
        // The base setup runs first; the field's position below is read from f_97735_ and f_97736_
        // right after it.
        super.m_7856_();
        // Hide the vanilla title and inventory labels; the panels draw their own.
        this.f_97728_ = -1000;
        this.f_97731_ = -1000;

        // Name editor sits under the header text.
        this.nameField = new EditBox(this.f_96547_, this.f_97735_ + PAD, this.f_97736_ + 26, 160, 14,
                Component.m_237119_());
        // Limits the name to 32 characters.
        this.nameField.m_94199_(32);
        CarbunclewEntity critter = critter();
        // The field is pre-filled only when the critter exists and has a custom name; in every
        // other case it starts empty.
        this.nameField.m_94144_(critter != null && critter.m_8077_() && critter.m_7770_() != null
                ? critter.m_7770_().getString() : "");
        // The empty responder means typing sends nothing; the name is only sent by sendName.
        this.nameField.m_94151_(value -> { });
        // Registering the field lets it receive the screen's input and drawing.
        this.m_142416_(this.nameField);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        CarbunclewEntity critter = critter();
        // If the critter is missing or either entity check fails, the screen closes and nothing is
        // drawn this frame.
        if (critter == null || !critter.m_6084_() || critter.m_213877_()) {
            // Close once the critter is gone.
            this.m_7379_();
            return;
        }
        // The background is drawn first, then the base screen, then tooltips on top.
        this.m_280273_(g);
        super.m_88315_(g, mx, my, partialTick);
        this.m_280072_(g, mx, my);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mx, int my) {
        CarbunclewEntity critter = critter();
        if (critter == null) {
            return;
        }
        int left = this.f_97735_;
        int top = this.f_97736_;

        // --- The inspector panel (left). ---
        CritterUi.panel(g, left, top, W, H);

        // --- Header: species face badge, species name, level badge. ---
        int colour = CritterUi.speciesColour(critter.speciesId());
        // A pale 20 × 20 box behind the face, which is a 40 × 40 texture shrunk to 16 × 16.
        g.m_280509_(left + PAD - 1, top + 4, left + PAD + 19, top + 24, 0xFFE6DDC4);
        g.m_280411_(CritterWhistleScreen.faceFor(critter.speciesId()), left + PAD + 1, top + 5, 16, 16,
                0, 0, 40, 40, 40, 40);
        g.m_280509_(left + PAD + 1, top + 21, left + PAD + 17, top + 22, colour); // species colour band

        // Level badge in the top-right corner.
        String lvl = "Lv." + critter.critterLevel();
        // Level 10 or higher counts as grown and turns the badge green.
        boolean grown = critter.critterLevel() >= 10;
        // The badge is the text width plus 4 px, with its right edge at left + 214.
        g.m_280509_(left + W - PAD - this.f_96547_.m_92895_(lvl) - 4, top + 6, left + W - PAD, top + 18,
                grown ? 0xFF8FD26A : 0xFFE6DDC4);
        g.m_280056_(this.f_96547_, lvl, left + W - PAD - this.f_96547_.m_92895_(lvl) - 2, top + 8,
                0xFF2A2418, false);

        String species = critter.m_6095_().m_20676_().getString().toUpperCase(Locale.ROOT);
        // The bold species name is trimmed so it cannot run into the level badge; for example, a
        // 25 px badge text leaves 182 - 25 - 10 = 147 px.
        g.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, "§l" + species,
                        182 - this.f_96547_.m_92895_(lvl) - 10),
                left + NAME_X, top + 8, 0xFFEDE5CE, false);
        CritterUi.paw(g, left + NAME_X, top + 18, colour);

        // --- Section rules ---
        CritterUi.seam(g, left + PAD, top + 43, left + W - PAD);
        CritterUi.seam(g, left + PAD, top + 68, left + W - PAD);
        CritterUi.seam(g, left + PAD, top + 173, left + W - PAD);

        // Save button for the name field.
        CritterUi.tag(g, this.f_96547_, saveX(), top + 26, 40, 14, "Name",
                mx >= saveX() && mx < saveX() + 40 && my >= top + 26 && my < top + 40,
                true, false, 0xFF8FD26A);

        // --- Artifact row: a slot chip plus one plain-language sentence. Status flips by whether
        //     the slot is full. ---
        int sx = left + PAD + 1 - 1;
        // With PAD = 10, the slot chip's corner is at (left + 10, top + 46).
        int sy = top + 47 - 1;
        boolean slotHov = mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18;
        CritterArtifact tag = critter.artifactKind();
        CritterUi.slot(g, sx, sy, 18, tag != null, slotHov);
        int tx = sx + 18 + 5;
        // This is 224 - 10 - 33 = 181 px, the room between the chip and the right padding.
        int textW = W - PAD - (tx - left);
        if (tag == null) {
            // Empty slot: say what it takes.
            g.m_280056_(this.f_96547_, "Artifact", tx, sy + 1, 0xFFEDE5CE, false);
            g.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, "drop a collar tag in the slot", textW),
                    tx, sy + 10, 0xFF94A48C, false);
        } else {
            // Fitted: the item's name and what it does.
            g.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, tagName(tag), textW),
                    tx, sy + 1, 0xFF8FD26A, false);
            g.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, CritterArtifactItem.describe(tag), textW),
                    tx, sy + 10, 0xFF94A48C, false);
        }

        // --- Bars: level stats + growth progress ---
        double maxHp = critter.m_21133_(Attributes.f_22276_);
        double armour = critter.m_21133_(Attributes.f_22284_);
        double speed = critter.m_21133_(Attributes.f_22279_);
        int y = top + BARS_Y;
        bar(g, y, "Health", critter.m_21223_(), (float) maxHp, 0xFF8FD26A,
                String.format(Locale.ROOT, "%.0f / %.0f", Math.ceil(critter.m_21223_()), maxHp));
        bar(g, y + 16, "Armour", (float) armour, 20f, 0xFF74B4E8,
                String.format(Locale.ROOT, "%.0f", armour));
        bar(g, y + 32, "Attack", critter.attackForDisplay(), 20f, 0xFFD65C5C,
                String.format(Locale.ROOT, "%.0f", critter.attackForDisplay()));
        bar(g, y + 48, "Speed", (float) speed, 0.35f, 0xFFE0C34A,
                String.format(Locale.ROOT, "%.3f", speed));
        int need = critter.levelXpNeeded();
        // The growth bar is left out when the XP needed is zero or less.
        if (need > 0) {
            bar(g, y + 64, "Growth", critter.levelXp(), need, 0xFFC9A227,
                    critter.levelXp() + " / " + need);
        }

        // Quality of the underlying roll, with the level and species taken back out.
        CritterStats.Rolled levelled = new CritterStats.Rolled(
                critter.m_21172_(Attributes.f_22276_),
                critter.m_21172_(Attributes.f_22284_),
                critter.baseAttackForDisplay(),
                critter.m_21172_(Attributes.f_22279_));
        // The base values have the level removed by CritterLevel.unapply and then the species
        // removed, so the verdict grades only the roll itself.
        double quality = CritterStats.quality(
                critter.withoutSpecies(CritterLevel.unapply(levelled, critter.critterLevel())));
        // The green colour starts at 0.55, the same threshold at which verdict says "sturdy".
        g.m_280056_(this.f_96547_, "roll: " + verdict(quality), left + PAD, y + 80,
                quality >= 0.55 ? 0xFF8FD26A : 0xFF94A48C, false);

        if (critter.critterLevel() >= 10) {
            String grownTag = "fully grown";
            g.m_280056_(this.f_96547_, grownTag, left + W - PAD - this.f_96547_.m_92895_(grownTag), y + 80,
                    0xFF8FD26A, false);
        }
        g.m_280056_(this.f_96547_, VintageUi.fit(this.f_96547_, "a Vitamin re-rolls the roll, not the level", W - 2 * PAD),
                left + PAD, y + 90, 0xFF94A48C, false);

        // --- Behaviour dial ---
        for (int i = 0; i < DIAL.length; i++) {
            int bx = buttonX(i);
            int by = buttonY(i);
            boolean hov = mx >= bx && mx < bx + buttonW() && my >= by && my < by + 18;
            // The highlight follows critter.mode(), so it moves only when the critter's mode
            // actually changes, not when a button is clicked.
            boolean on = critter.mode() == DIAL[i];
            CritterUi.tag(g, this.f_96547_, bx, by, buttonW(), 18, DIAL[i].label(), hov, true, on,
                    DIAL[i] == CritterMode.ATTACK ? 0xFFE0705A : 0xFF8FD26A);
        }

        // --- The player's inventory (right) ---
        int ix = left + W + 6;
        // The inventory panel is 182 px wide and 112 px tall.
        CritterUi.panel(g, ix, top, this.f_97726_ - W - 6, 112);
        CritterUi.label(g, this.f_96547_, ix + PAD, top + 7, 82, "INVENTORY");

        // Three main rows, then the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // This draws only empty slot frames, 18 px apart, with the three rows starting at
                // top + 26, top + 44 and top + 62.
                CritterUi.slot(g, left + 241 - 1 + col * 18, top + 27 - 1 + row * 18, 18, false, false);
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar starts at top + 84, 4 px below where the third row ends.
            CritterUi.slot(g, left + 241 - 1 + col * 18, top + 85 - 1, 18, false, false);
        }
    }

    private static String tagName(CritterArtifact tag) {
        // The item is looked up in the "seltevan" namespace; if it is not registered, the raw id
        // is shown instead.
        Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation("seltevan", tag.id()));
        return it == null ? tag.id() : new ItemStack(it).m_41786_().getString();
    }

    /**
     * One stat row: a caption, a gauge, and the value echoed right-aligned in the margin so a
     * number is readable without hunting the fill's edge.
     */
    private void bar(GuiGraphics g, int y, String label, float value, float max, int colour, String text) {
        g.m_280056_(this.f_96547_, label, this.f_97735_ + PAD, y, 0xFFEDE5CE, false);
        // The gauge spans left + 54 to left + 150, and the value text is right-aligned to left +
        // 214.
        int bx = this.f_97735_ + PAD + (NUM_W - 20);
        int bw = 96;
        // The fill is clamped to the range 0..1, and a maximum of zero or less gives an empty bar
        // instead of dividing by zero; for example, health 7 of 20 fills 0.35.
        float frac = max <= 0 ? 0 : Math.max(0f, Math.min(1f, value / max));
        CritterUi.gauge(g, bx, y + 1, bw, frac, colour);
        g.m_280056_(this.f_96547_, text, this.f_97735_ + W - PAD - this.f_96547_.m_92895_(text), y, 0xFF94A48C, false);
    }

    /** A blunt word for a roll's quality. */
    public static String verdict(double quality) {
        // Thresholds are checked from highest to lowest, so 0.6 returns "sturdy"; the § prefixes
        // are colour formatting codes.
        if (quality >= 0.80) return "§6a fine one";
        if (quality >= 0.55) return "§asturdy";
        if (quality >= 0.30) return "§7ordinary";
        return "§ca runt";
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        CarbunclewEntity critter = critter();
        // Only left clicks are handled here; the Save button is tested before the dial, and any
        // other click falls through to the base class.
        if (button == 0 && critter != null) {
            if (mx >= saveX() && mx < saveX() + 40
                    && my >= this.f_97736_ + 26 && my < this.f_97736_ + 40) {
                sendName();
                return true;
            }
            for (int i = 0; i < DIAL.length; i++) {
                int bx = buttonX(i);
                int by = buttonY(i);
                if (mx >= bx && mx < bx + buttonW() && my >= by && my < by + 18) {
                    // This sends a single-mode command keyed by the critter's UUID; nothing is
                    // changed locally.
                    ModNetwork.sendToServer(CritterCommandPacket.one(critter.m_20148_(), DIAL[i]));
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Escape always reaches the screen, so it closes even while the name field has focus.
        if (key == 256) {
            return super.m_7933_(key, scan, mods);
        }
        // Codes 257 and 335 are Enter and keypad Enter, which save the name only while the field
        // has focus.
        if (this.nameField.m_93696_() && (key == 257 || key == 335)) {
            sendName();
            return true;
        }
        // When the field takes the key, or its m_94204_ check holds, the key stops here and never
        // reaches the screen's own key bindings.
        if (this.nameField.m_7933_(key, scan, mods) || this.nameField.m_94204_()) {
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    private void sendName() {
        CarbunclewEntity critter = critter();
        if (critter != null) {
            // The whole field text is sent as it stands, even when it is empty.
            ModNetwork.sendToServer(CritterCommandPacket.rename(critter.m_20148_(), this.nameField.m_94155_()));
        }
    }
}
