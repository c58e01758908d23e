/*
 * Draws the second page of the tome as a fixed 262×248 parchment panel centred in the f_96543_ ×
 * f_96544_ area. The panel has four tab buttons: three switch the body between storm-phase notes,
 * a six-slot bestiary grid and arcanist notes, and the fourth opens TomeOfTheEonScreen. m_7856_
 * computes every rectangle once and stores it in fields, in unscaled panel coordinates. Both the
 * draw method m_88315_ and the click handler m_6375_ map raw mouse positions through ScreenFit
 * with the same fit, so hover and click tests use the same bounds arrays. The only state a click
 * changes is activeTab; clicking a discovered bestiary slot opens EntityDetailScreen instead.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.data.BestiaryTracker;
import com.seltevan.mod.client.ui.ParchmentUi;
import com.seltevan.mod.client.ui.ScreenFit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Tome of the Eon — Page II.
 * Tabs: Storm | Bestiary | Arcanist | ← Page I.
 */
public class TomePage2Screen extends Screen {

    /** Uniform scale factor from ScreenFit. */
    private float fit = 1f;

    /**
     * Unscaled panel size; every layout coordinate below is derived from it plus the centred
     * origin pX/pY, and ScreenFit scales the whole panel afterwards.
     */
    private static final int W = 262, H = 248;

    /**
     * Parchment palette shared by tab buttons and bestiary slots; C_LOCKED and C_FUTURE hold the
     * same tone, so reserved and undiscovered slots look alike.
     */
    private static final int C_SEP      = 0xFFB49B76;
    private static final int C_LOCKED   = 0xFFD6C9AE;
    private static final int C_FUTURE   = 0xFFD6C9AE;
    private static final int C_BORDER_HI= 0xFF6E5A30;
    private static final int C_BORDER_LO= 0xFFB6A382;
    private static final int C_ENTITY_BG= 0xFFCBBB9C;
    private static final int C_ENTITY_HV= 0xFFEDE2C6;

    /**
     * Only the click handler changes this; the draw method treats any value other than 0 or 1 as
     * the Arcanist tab.
     */
    private int activeTab = 0; // 0=Storm 1=Bestiary 2=Arcanist

    // Panel origin
    private int pX, pY;

    // Tab button bounds
    private int[] tabStormBounds;
    /**
     * Each bounds array is {x, y, w, h} and stays null until m_7856_ runs; inBounds returns false
     * for null.
     */
    private int[] tabBestBounds;
    private int[] tabArcanistBounds;
    private int[] btnBackBounds;   // ← Page I

    // Entity grid: 2 rows × 3 cols, each slot {x, y, w, h, index}
    private final int[][][] entitySlots = new int[2][3][5];

    // Cached preview entities (index → LivingEntity or null)
    private final LivingEntity[] cachedEntities = new LivingEntity[6];

    // Entity IDs and display names
    public static final String[] ENTITY_IDS = {
        "seltevan:vertin", "seltevan:carbunclew", "seltevan:sonetto",
        "seltevan:matilda", "seltevan:masked_follower_amazon", "seltevan:druvis"
    };
    /**
     * Index-aligned with ENTITY_IDS, ENTITY_NAMES and the switch in createEntityForIndex, so slot
     * index i uses entry i in all four.
     */
    private static final int[] ENTITY_ACCENT = {
        0xFF94D7E0, 0xFF9A7526, 0xFFF0A860, 0xFF74B4E8, 0xFF9A7526, 0xFF46C98E
    };
    private static final String[] ENTITY_NAMES = {
        "Vertin", "Carbunclew", "Sonetto", "Matilda", "Masked", "Druvis"
    };

    // Storm phases data
    private static final String[][] STORM_PHASES = {
        { "§e⚡ Phase 1 — Gathering Clouds", "§7The sky dims. Storm Fragments begin to rain.", "§7Mild damage. Seek shelter early." },
        { "§6⚡ Phase 2 — Eye of the Storm",  "§7Winds howl. Visibility drops sharply.",          "§7Storm Syndrome sets in. Move quickly." },
        { "§c⚡ Phase 3 — Absolute Tempest",  "§7Reality fractures. Echoes from lost timelines",   "§7surface. Survive at all costs." }
    };

    /**
     * Drawn one per line under the storm phases, each 11 px below the last.
     */
    private static final String[] TIPS = {
        "§8• §7Equilibrium Umbrella nullifies Storm Syndrome.",
        "§8• §7Hofmann Knot provides protection during The Storm.",
        "§8• §7Storm Fragments drop from mobs in the storm.",
        "§8• §7Echo whispers: listen for timeline clues."
    };

    public TomePage2Screen() { super(net.minecraft.network.chat.Component.m_237119_()); }

    /**
     * Each call builds a fresh instance, so activeTab starts back at 0 (Storm) and the entity
     * cache is rebuilt.
     */
    public static void open() {
        Minecraft.m_91087_().m_91152_(new TomePage2Screen());
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // fit is computed from the full area, while pX/pY below stay in unscaled panel space;
        // ScreenFit applies the scaling only while drawing.
        this.fit = ScreenFit.scaleFor(this.f_96543_, this.f_96544_, W, H);
        // Centres the panel, e.g. an area 480 wide gives pX = (480 - 262) / 2 = 109.
        pX = (this.f_96543_ - W) / 2;
        pY = (this.f_96544_ - H) / 2;

        // Tab bar: 4 buttons (Storm, Bestiary, Arcanist, back to Page I)
        final int TAB_Y  = pY + 29;
        final int TAB_H  = 14;
        final int TAB_PAD= 12;
        final int TAB_GAP= 2;
        int totalW = W - TAB_PAD * 2;
        // With W = 262: totalW = 238 and tabW = (238 - 6) / 4 = 58. Tabs start at pX+12, +72, +132
        // and +192, and the last ends at pX+250, leaving the 12 px pad on the right.
        int tabW   = (totalW - TAB_GAP * 3) / 4;

        tabStormBounds    = new int[]{ pX + TAB_PAD,                                TAB_Y, tabW, TAB_H };
        tabBestBounds     = new int[]{ pX + TAB_PAD + (tabW + TAB_GAP),              TAB_Y, tabW, TAB_H };
        tabArcanistBounds = new int[]{ pX + TAB_PAD + (tabW + TAB_GAP) * 2,          TAB_Y, tabW, TAB_H };
        btnBackBounds     = new int[]{ pX + TAB_PAD + (tabW + TAB_GAP) * 3,          TAB_Y, tabW, TAB_H };

        // Entity grid: 2 rows × 3 cols
        final int GRID_GAP_X = 4, GRID_GAP_Y = 6;
        final int GRID_PAD   = 12;
        // (262 - 24 - 8) / 3 = 76 by integer division. Columns start at gridX, +80 and +160, and
        // rows at pY+62 and pY+142, each 74 tall.
        int slotW = (W - GRID_PAD * 2 - GRID_GAP_X * 2) / 3;
        int slotH = 74;
        int gridX = pX + GRID_PAD;
        int gridY = pY + 62;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                // Row-major index 0..5, stored in slot[4]; both drawing and clicking read it from
                // there.
                int idx = row * 3 + col;
                entitySlots[row][col] = new int[]{
                    gridX + col * (slotW + GRID_GAP_X),
                    gridY + row * (slotH + GRID_GAP_Y),
                    slotW, slotH, idx
                };
            }
        }

        // Pre-cache entities
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            // Runs only when f_96541_ and its f_91073_ are present; otherwise every cached entry
            // stays null and discovered slots draw without a 3D preview. Each layout pass replaces
            // the cached instances.
            for (int i = 0; i < cachedEntities.length; i++) {
                this.cachedEntities[i] = createEntityForIndex(i);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Background, then the UI at the fitted scale.
        // All hover/hit-testing happens in the SCALED space.
        this.m_280273_(g);
        ScreenFit.push(g, this.f_96543_, this.f_96544_, this.fit);
        // Converts the mouse position into panel space so it can be compared with the bounds
        // computed in m_7856_; the click handler applies the same mapping.
        mx = (int) ScreenFit.x(mx, this.f_96543_, this.fit);
        my = (int) ScreenFit.y(my, this.f_96544_, this.fit);
        drawFrame(g);
        drawHeader(g);
        drawTabBar(g, mx, my);

        // Separator under tab bar
        ParchmentUi.rule(g, pX + 14, pY + 44, pX + W - 14);

        // Only one body is drawn per frame, chosen by activeTab.
        if (activeTab == 0) drawStormTab(g);
        else if (activeTab == 1) drawBestiaryTab(g, mx, my);
        else drawArcanistTab(g);

        // Receives the mapped coordinates, and ScreenFit.pop must follow this so that push and pop
        // stay paired on every frame.
        super.m_88315_(g, mx, my, partial);
        ScreenFit.pop(g);
    }

    /** Parchment frame with ribbon. */
    private void drawFrame(GuiGraphics g) {
        ParchmentUi.frame(g, pX, pY, W, H);
        ParchmentUi.ribbon(g, pX, pY, W);
    }

    /** Cartouche: title and italic subtitle. */
    private void drawHeader(GuiGraphics g) {
        ParchmentUi.cartouche(g, this.f_96547_, pX, pY, W,
                "§f§lTome of the Eon", "§oPage II — Storm - Bestiary - Arcanist");
    }

    /** Tab bar — the active tab gets a darker background and border. */
    private void drawTabBar(GuiGraphics g, int mx, int my) {
        // Active tab highlighted by darker bg + darker border
        drawTabBtn(g, tabStormBounds,    mx, my, "§7Storm",          activeTab == 0);
        drawTabBtn(g, tabBestBounds,     mx, my, "§7Bestiary",       activeTab == 1);
        drawTabBtn(g, tabArcanistBounds, mx, my, "§7Arcanist",       activeTab == 2);
        drawTabBtn(g, btnBackBounds,     mx, my, "← Page I",         false);
    }

    private void drawTabBtn(GuiGraphics g, int[] b, int mx, int my, String label, boolean active) {
        // Half-open test: a point on the right or bottom edge (x == b[0] + b[2]) counts as
        // outside, matching inBounds.
        boolean hov = mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
        // Active = entity bg; hovered = entity hover; otherwise the locked tone.
        int bg = active ? C_ENTITY_BG
                : (hov    ? C_ENTITY_HV
                          : C_LOCKED);
        // Fill first, then the border, then the label. An active tab keeps its darker fill even
        // when hovered, because active takes precedence over hover.
        g.m_280509_(b[0], b[1], b[0] + b[2], b[1] + b[3], bg);
        ParchmentUi.rect(g, b[0], b[1], b[0] + b[2], b[1] + b[3], active ? C_BORDER_HI : C_BORDER_LO);
        // The label is passed through strip and then drawn in a colour chosen by active, so the §
        // codes in the labels do not set its colour.
        ParchmentUi.centred(g, this.f_96547_, ParchmentUi.strip(label),
                b[0] + b[2] / 2, b[1] + 3,
                active ? 0xFF3E2F1C : 0xFF5A4630);
    }

    // ── STORM TAB ─────────────────────────────────────────────────────────────

    private void drawStormTab(GuiGraphics g) {
        final int LEFT = pX;
        final int TEXT_X = LEFT + 10;
        final int LINE_H = 11;
        // Vertical trace, offsets from pY: header 48, then phases at 62–95, 104–137 and 146–179 (3
        // lines × 11 plus 9 between), rule at 183, tips header at 188, tips at 199, 210, 221 and
        // 232. This ends just inside H = 248.
        int y = pY + 48;
        int centerX = pX + W / 2;

        ParchmentUi.centred(g, this.f_96547_, "§8── §7Storm Phases §8──", centerX, y,
                0xFF3E2F1C);
        y += 14;

        for (int p = 0; p < STORM_PHASES.length; p++) {
            String[] phase = STORM_PHASES[p];
            ParchmentUi.text(g, this.f_96547_, phase[0], TEXT_X, y, 0xFF5A4630); y += LINE_H;
            ParchmentUi.text(g, this.f_96547_, phase[1], TEXT_X + 4, y, 0xFF5A4630); y += LINE_H;
            ParchmentUi.text(g, this.f_96547_, phase[2], TEXT_X + 4, y, 0xFF5A4630); y += LINE_H;
            // Skips the separator after the last phase because the rule before the tips supplies
            // it.
            if (p < STORM_PHASES.length - 1) {
                y += 4; ParchmentUi.rule(g, LEFT + 14, y, LEFT + W - 14); y += 5;
            }
        }

        y += 4; ParchmentUi.rule(g, LEFT + 14, y, LEFT + W - 14); y += 5;
        ParchmentUi.centred(g, this.f_96547_, "§8── §7Survival Tips §8──", centerX, y,
                0xFF3E2F1C);
        y += 11;
        for (String tip : TIPS) {
            ParchmentUi.text(g, this.f_96547_, tip, TEXT_X, y, 0xFF5A4630); y += LINE_H;
        }

    }

    // ── ARCANIST TAB ──────────────────────────────────────────────────────────

    private void drawArcanistTab(GuiGraphics g) {
        final int LEFT   = pX;
        // The same right edge (pX + W - 14) that the storm tab uses for its rules.
        final int RIGHT  = pX + W - 14;
        final int TEXT_X = LEFT + 10;
        int centerX = pX + W / 2;
        // Uses 8 px lines, tighter than the storm tab. Offsets from pY: first section text at
        // 58–74, rule at 82, aura lines at 97–153, rule at 161, ally lines at 176–224. Adding
        // lines here pushes the text past the 248 px panel.
        int y = pY + 48;

        ParchmentUi.centred(g, this.f_96547_, "§8── §7The Arcanist Path §8──", centerX, y,
                0xFF3E2F1C);
        y += 4 + 6;
        ParchmentUi.text(g, this.f_96547_, "§7EXP from §dThe Storm§7; sheltered earns §e40%§7.", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §7+0.25% mana regen / lvl §8(max +35%)", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §7Damage Weight scales with level", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.rule(g, LEFT + 14, y, RIGHT); y += 5;

        ParchmentUi.centred(g, this.f_96547_, "§8── §7Arcanist Aura §8──", centerX, y, 0xFF3E2F1C); y += 6 + 4;
        ParchmentUi.text(g, this.f_96547_, "§7Unlock: hold §bArcanist ID §7→ §dSonetto§7.", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §7Lv.50+ §e[R]§7 - cd 7:00 §8(-1s/lvl)", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §7Active 2:00 §8/ §73:00 §8/ §73:35", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §7+25% speed - x2 HP regen - +3 jump", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §7+Damage Weight §8(spell power, by level)", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §7In The Storm: EXP §dx storm phase", TEXT_X, y, 0xFF5A4630); y += 8;
        // Aura colors
        ParchmentUi.text(g, this.f_96547_, "§8• §7Colors §8(OP §7/aura color§8): §cred§7/§5purple§7/§6gold…", TEXT_X, y, 0xFF5A4630);
        y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §bResonance§7: pair colors §8→ §7see §dMatilda§7's Codex", TEXT_X, y, 0xFF5A4630);
        y += 8;
        ParchmentUi.rule(g, LEFT + 14, y, RIGHT); y += 5;

        ParchmentUi.centred(g, this.f_96547_, "§8── §7Allies on the Island §8──", centerX, y, 0xFF3E2F1C); y += 6 + 4;
        ParchmentUi.text(g, this.f_96547_, "§8• §dVertin§7: +10% HP regen, §8-5s cd", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §dVertin§7: §7+15% Storm chance §8(world)", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §dSonetto§7: +10% mana regen", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §dMatilda§7: +5% rare color - aura +HP/mana", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §aDruvis§7: +15 max mana - §8-10s aura cd", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §7Vertin Hat: §ax2 EXP §7- Shard §a+50", TEXT_X, y, 0xFF5A4630); y += 8;
        ParchmentUi.text(g, this.f_96547_, "§8• §7Keys §8(parcels)§7: roll/rank Euphoria at §aDruvis", TEXT_X, y, 0xFF5A4630);
    }

    // ── BESTIARY TAB ──────────────────────────────────────────────────────────

    private void drawBestiaryTab(GuiGraphics g, int mx, int my) {
        int centerX = pX + W / 2;
        ParchmentUi.centred(g, this.f_96547_, "§8── §7Entity Bestiary §8──", centerX, pY + 49,
                0xFF3E2F1C);

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                int[] slot = entitySlots[row][col];
                int idx    = slot[4];
                // A null id marks a reserved slot, which draws "[ Reserved ]" and never counts as
                // discovered.
                boolean isFuture = (ENTITY_IDS[idx] == null);
                boolean discovered = !isFuture
                        && BestiaryTracker.DISCOVERED.contains(ENTITY_IDS[idx]);
                boolean hov = mx >= slot[0] && mx < slot[0] + slot[2]
                           && my >= slot[1] && my < slot[1] + slot[3];
                drawEntitySlot(g, slot[0], slot[1], slot[2], slot[3], idx,
                               isFuture, discovered, hov, mx, my);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void drawEntitySlot(GuiGraphics g, int sx, int sy, int sw, int sh,
                                int idx, boolean isFuture, boolean discovered, boolean hov,
                                int mx, int my) {
        // The hover highlight applies only to discovered slots; reserved and undiscovered slots
        // keep the locked tone.
        int bg = isFuture ? C_LOCKED
                : (discovered ? (hov ? C_ENTITY_HV : C_ENTITY_BG)
                              : C_LOCKED);
        g.m_280509_(sx, sy, sx + sw, sy + sh, bg);

        // Falls back to C_BORDER_HI if idx is outside the accent table. Only the top and left
        // edges use the accent, and only for discovered slots.
        int acc = (idx >= 0 && idx < ENTITY_ACCENT.length) ? ENTITY_ACCENT[idx] : C_BORDER_HI;
        // Borders: top
        g.m_280509_(sx, sy, sx+sw, sy+1, discovered && !isFuture ? acc : C_BORDER_LO);
        // Left
        g.m_280509_(sx, sy, sx+1, sy+sh, discovered && !isFuture ? acc : C_BORDER_LO);
        // Bottom + right
        g.m_280509_(sx, sy+sh-1, sx+sw, sy+sh, C_BORDER_LO);
        g.m_280509_(sx+sw-1, sy, sx+sw, sy+sh, C_BORDER_LO);

        if (isFuture) {
            ParchmentUi.centred(g, this.f_96547_, "§8[ Reserved ]", sx + sw/2, sy + sh/2 - 4,
                    0xFF3E2F1C);
        } else if (!discovered) {
            ParchmentUi.centred(g, this.f_96547_, "§8???", sx + sw/2, sy + sh/2 - 8,
                    0xFF3E2F1C);
            ParchmentUi.centred(g, this.f_96547_, "§8Encounter first", sx + sw/2, sy + sh/2 + 2,
                    0xFF3E2F1C);
        } else {
            // Name label
            ParchmentUi.centred(g, this.f_96547_, ENTITY_NAMES[idx], sx + sw/2, sy + 4,
                    acc);
            // Separator
            g.m_280509_(sx + 4, sy + 14, sx + sw - 4, sy + 15, C_SEP);
            // 3D preview
            LivingEntity entity = (idx < cachedEntities.length) ? cachedEntities[idx] : null;
            // Skipped when creation failed or no world was present at layout time; the name and
            // hover prompt still draw.
            if (entity != null) {
                // Anything thrown while rendering the model is swallowed, so the click prompt and
                // the rest of the frame still draw.
                try {
                    int previewCX = sx + sw / 2;
                    // Anchor at 70% of the slot height, e.g. sh = 74 gives 74 * 7 / 10 = 51, so sy
                    // + 51. The two rotation values are the mouse offset from the slot's
                    // horizontal centre and vertical middle.
                    int previewCY = sy + (sh * 7 / 10);
                    float rotX  = (float) previewCX - mx;
                    float rotY  = (float) (sy + sh / 2) - my;
                    InventoryScreen.m_274545_(g, previewCX, previewCY, 26, rotX, rotY, entity);
                } catch (Throwable ignored) {}
            }
            // Click-prompt on hover
            if (hov) {
                // Separator line and prompt drawn over the bottom 13 px of the slot while it is
                // hovered.
                g.m_280509_(sx, sy+sh-13, sx+sw, sy+sh-12, C_SEP);
                ParchmentUi.centred(g, this.f_96547_, "§8▶ Click for details", sx + sw/2, sy+sh-10,
                        0xFF3E2F1C);
            }
        }
    }

    /** Creates the preview entity for this slot, or null. */
    private LivingEntity createEntityForIndex(int idx) {
        // Repeats the check made in m_7856_, so the method returns null rather than using a
        // missing world.
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) return null;
        try {
            // Case order must match ENTITY_IDS. Indexes outside 0..5 give null, and any Throwable
            // during creation also yields null, so that slot has no preview.
            PathfinderMob e = switch (idx) {
                case 0 -> com.seltevan.mod.entity.ModEntities.VERTIN.get().m_20615_(this.f_96541_.f_91073_);
                case 1 -> com.seltevan.mod.entity.ModEntities.CARBUNCLEW.get().m_20615_(this.f_96541_.f_91073_);
                case 2 -> com.seltevan.mod.entity.ModEntities.SONETTO.get().m_20615_(this.f_96541_.f_91073_);
                case 3 -> com.seltevan.mod.entity.ModEntities.MATILDA.get().m_20615_(this.f_96541_.f_91073_);
                case 4 -> com.seltevan.mod.entity.ModEntities.MASKED_FOLLOWER_AMAZON.get().m_20615_(this.f_96541_.f_91073_);
                case 5 -> com.seltevan.mod.entity.ModEntities.DRUVIS.get().m_20615_(this.f_96541_.f_91073_);
                default -> null;
            };
            return e;
        } catch (Throwable t) {
            return null;
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Same mapping as in the draw method; without it, clicks would be tested against
        // screen-space rather than panel-space rectangles.
        mx = ScreenFit.x(mx, this.f_96543_, this.fit);
        my = ScreenFit.y(my, this.f_96544_, this.fit);
        // Only button 0 is handled here; other buttons go straight to the superclass with the
        // mapped coordinates.
        if (button != 0) return super.m_6375_(mx, my, button);

        // Tabs are tested before the grid. The two never overlap (tabs span pY+29..43, the grid
        // starts at pY+62), so the order only saves work.
        if (inBounds(tabStormBounds,    mx, my)) { activeTab = 0; com.seltevan.mod.client.ui.ReUi.playClick(); return true; }
        if (inBounds(tabBestBounds,     mx, my)) { activeTab = 1; com.seltevan.mod.client.ui.ReUi.playClick(); return true; }
        if (inBounds(tabArcanistBounds, mx, my)) { activeTab = 2; com.seltevan.mod.client.ui.ReUi.playClick(); return true; }
        if (inBounds(btnBackBounds,     mx, my)) {
            com.seltevan.mod.client.ui.ReUi.playClick();
            // Opens a new TomeOfTheEonScreen through m_91152_, so this page's activeTab is not
            // kept.
            this.f_96541_.m_91152_(new TomeOfTheEonScreen());
            return true;
        }

        // Bestiary entity slots
        if (activeTab == 1) {
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 3; col++) {
                    int[] slot = entitySlots[row][col];
                    int idx = slot[4];
                    // Copies the first four slot entries so inBounds can be reused; slot[4] is the
                    // index, not a dimension.
                    int[] bounds = new int[]{slot[0], slot[1], slot[2], slot[3]};
                    if (inBounds(bounds, mx, my)) {
                        // A click on an undiscovered slot is still consumed (returns true) but
                        // plays no sound and opens nothing, so it never reaches the superclass.
                        if (ENTITY_IDS[idx] != null
                                && BestiaryTracker.DISCOVERED.contains(ENTITY_IDS[idx])) {
                            com.seltevan.mod.client.ui.ReUi.playClick();
                            // Passes both the slot index and this screen instance to
                            // EntityDetailScreen.
                            this.f_96541_.m_91152_(new EntityDetailScreen(idx, this));
                        }
                        return true;
                    }
                }
            }
        }

        return super.m_6375_(mx, my, button);
    }

    private boolean inBounds(int[] b, double mx, double my) {
        // The null check covers clicks that arrive before m_7856_ has created the bounds arrays.
        return b != null && mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
    }
}
