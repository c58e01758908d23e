package com.seltevan.mod.client;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.item.ModItems;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Tome of the Eon — Page I (parchment layout, shared ParchmentUi).
 *
 * Shows the collectible items grouped into named sections, each with its own
 * header row, followed by a summary of the player's Arcanist progress. A
 * button turns the page (with a page-turn animation) to Page II.
 */
public class TomeOfTheEonScreen extends Screen {

    /**
     * Fixed page size; every position is an offset from the page's top-left corner, centred as
     * ((screen width - W) / 2, (screen height - H) / 2).
     */
    private static final int W = 262;
    private static final int H = 248;

    // ── Groups ──────────────────────────────────────────────────────────────
    // name + items: each group renders as a header row with its items below.
    private static Item[] cachedItems;
    /**
     * Indexed by group number in drawUI, so it must keep one name per row of GROUPS and in the
     * same order.
     */
    private static final String[] GROUP_NAMES = {
            "Cases, Ways & Records", "Relics & Attire", "Materials", "Euphoria & Keys"};

    /**
     * Builds a fresh nested array on each call, resolving every ModItems entry; the rows hold 13,
     * 14, 12 and 11 items, and each row is drawn as a single line of icons.
     */
    private static Item[][] GROUPS() { return new Item[][]{
            // 1 · Cases, Ways & Records
            { ModItems.STORM_ALMANAC.get(), ModItems.TOME_OF_THE_EON.get(),
              ModItems.DIMENSION_PORTAL_ITEM.get(), ModItems.EXIT_DOOR.get(),
              ModItems.SUITCASE_WARP_PAD.get(), ModItems.COMPUTER_SUITCASE_ITEM.get(),
              ModItems.LOCATED_SUITCASE.get(), ModItems.SUITCASE_TABLET.get(),
              ModItems.SUITCASE_MASTER_CARD.get(), ModItems.SUITCASE_RESET_CARD.get(),
              ModItems.ARCANIST_ID.get(), ModItems.UNCLAIMED_PARCEL.get(),
              ModItems.FROSTBOUND_PARCEL.get() },
            // 2 · Relics & Attire
            { ModItems.VERTIN_HAT.get(), ModItems.FORGET_GLASSES.get(),
              ModItems.EQUILIBRIUM_UMBRELLA.get(), ModItems.GLASFEDER.get(),
              ModItems.THE_DRAGON_HEAD.get(), ModItems.SOUL_HOURGLASS.get(),
              ModItems.HOFMANN_KNOT.get(), ModItems.CRITICAL_POINT.get(),
              ModItems.EXPLOSIVE_POTION.get(), ModItems.AURA_OF_ARCANUM.get(),
              ModItems.ARCANIST_HELMET.get(), ModItems.ARCANIST_CHESTPLATE.get(),
              ModItems.ARCANIST_LEGGINGS.get(), ModItems.ARCANIST_BOOTS.get() },
            // 3 · Materials
            { ModItems.STORM_FRAGMENT.get(), ModItems.CRITTERS_DUSTS.get(),
              ModItems.BLACK_SUBSTANCE.get(), ModItems.ARCANIST_POWDER.get(),
              ModItems.ARCANIST_INGOT.get(), ModItems.ARCANIST_CLOTH.get(),
              ModItems.ARCANIST_SHARD.get(), ModItems.ARCANIST_SHARD_ESSENCE.get(),
              ModItems.ROUGH_SILVER_INGOT.get(), ModItems.MAGNESIA_CRYSTAL.get(),
              ModItems.TREMBLING_TOOTH.get(), ModItems.LIQUEFIED_TERROR.get() },
            // 4 · Euphoria & Keys
            { ModItems.WRAPPED_KEEPSAKE.get(), ModItems.FLUTTERING_TOWARD_THE_DUSK_ETERNAL.get(),
              ModItems.SHINE_BRIGHT_LIKE_REGULUS.get(), ModItems.ECHOES_BELOW.get(),
              ModItems.OPEN_WING.get(), ModItems.OMNIPRESENT_PEACE.get(),
              ModItems.BITTERSWEET_WALTZ.get(), ModItems.HUNDRED_EYES.get(),
              ModItems.JUSTICE_JOURNEY.get(), ModItems.OVERGROWN_KEY.get(),
              ModItems.KEY_OF_THOUGHT.get() } };
    }

    /** All collectibles flattened across groups, in render/interaction order. */
    private static Item[] ALL_ITEMS() {
        // The first call caches the flattened result for the life of the class, so later calls
        // never see a changed GROUPS.
        if (cachedItems != null) return cachedItems;
        Item[][] groups = GROUPS();
        int n = 0;
        // Total slot count, 13 + 14 + 12 + 11 = 50, used to size the flat array.
        for (Item[] grp : groups) n += grp.length;
        Item[] flat = new Item[n];
        int at = 0;
        for (Item[] grp : groups) {
            System.arraycopy(grp, 0, flat, at, grp.length);
            at += grp.length;
        }
        cachedItems = flat;
        return flat;
    }
    /**
     * Evaluated during class initialization, so ALL_ITEMS and every ModItems lookup in GROUPS run
     * before the first screen is built; rowBounds is sized from it.
     */
    private static final int ITEM_COUNT = ALL_ITEMS().length;

    /** {x, y, w, h, allIndex} — computed in init once window metrics are final. */
    private final int[][] rowBounds = new int[ITEM_COUNT][5];

    /**
     * A slot is the 16-pixel icon plus 1 pixel of spacing, so the longest row of 14 spans 14 × 17
     * = 238 pixels from the 12-pixel left margin, ending at x + 250 inside the 262-wide page.
     */
    private static final int COLS = 14, SLOT = 17, ICON = 16;
    private static final int HEAD_H = 11;   // header row above each group's items
    private static final int GROUP_GAP = 2;
    /**
     * Vertical offset of the first group header inside the page; the completion text sits 17 above
     * it and the meter 5 above it.
     */
    private static final int ITEMS_Y = 48;  // below the cartouche + completion meter

    private int[] btnPage2 = new int[4];                // {x, y, w, h}
    private int[] groupHeadY = new int[0];              // Y of each group's header row

    private int gridLeft, gridBottom;                   // left edge and bottom of the item grid
    private int lastMx, lastMy;                         // latest cursor, used for the button hover

    // Open / page-turn animations (client-side, presentation only).
    private static final int OPEN_TICKS = 6, TURN_TICKS = 7;
    /**
     * openTicks counts up to OPEN_TICKS, while turnTicks counts down from TURN_TICKS, with 0
     * meaning no turn is in progress.
     */
    private int openTicks = 0, turnTicks = 0;

    public TomeOfTheEonScreen() {
        super(Component.m_237119_());
    }

    /** Opens the tome on Page I. */
    public static void open() {
        Minecraft.m_91087_().m_91152_(new TomeOfTheEonScreen());
    }

    @Override public boolean m_7043_() { return false; }

    @Override public void m_86600_() {
        super.m_86600_();
        // Stops at OPEN_TICKS, which is the value that openFrac, render and click handling treat
        // as fully open.
        if (openTicks < OPEN_TICKS) openTicks++;
        // The pre-decrement means a turn started at 7 hands over to TomePage2Screen on the seventh
        // call after turnPage.
        if (turnTicks > 0 && --turnTicks == 0) {
            // Page turn finished — carry along to Page II.
            f_96541_.m_91152_(new TomePage2Screen());
        }
    }

    /** Eased 0..1 open progress (ease-out). */
    private float openFrac(float partial) {
        // Adds the partial tick so the zoom moves smoothly between ticks, e.g. openTicks 3 with
        // partial 0 gives t = 0.5.
        float t = Math.min(1f, (openTicks + partial) / OPEN_TICKS);
        // Ease-out curve: t = 0.5 gives 1 - 0.25 = 0.75, so most of the motion happens early.
        return 1f - (1f - t) * (1f - t);
    }

    /** Begin the Page I → II turn. */
    private void turnPage() {
        // Ignores repeat requests during a turn, so neither the countdown nor the sound restarts.
        if (turnTicks > 0) return;
        turnTicks = TURN_TICKS;
        f_96541_.m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.0F));
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        // Resetting here replays the opening zoom each time the layout is rebuilt.
        openTicks = 0;
        f_96541_.m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 0.85f));
        // x and y are the page's top-left corner, centred in the current window.
        int x = (f_96543_ - W) / 2, y = (f_96544_ - H) / 2;
        int gridX = x + 12;

        // Each group: a header row, then its items in a single row below it.
        Item[][] groups = GROUPS();
        groupHeadY = new int[groups.length];
        // Worked layout with y as the page top: headers sit at y+48, y+78, y+108 and y+138; each
        // item row is 11 below its header, and each group takes 11 + 17 + 2 = 30 pixels.
        int gy = y + ITEMS_Y;
        int at = 0;
        for (int gi = 0; gi < groups.length; gi++) {
            groupHeadY[gi] = gy;
            int rowY = gy + HEAD_H;
            for (int k = 0; k < groups[gi].length; k++) {
                // The fifth entry stores the flat index so a click can map a box straight back to
                // ALL_ITEMS.
                rowBounds[at] = new int[]{gridX + k * SLOT, rowY, ICON, ICON, at};
                at++;
            }
            gy = rowY + SLOT + GROUP_GAP;
        }
        // Removes the trailing gap after the last group, giving y+166, where the Arcanist section
        // starts.
        gridBottom = gy - GROUP_GAP;
        gridLeft = gridX;

        // Bottom-right button 62×12, placed 8 pixels from the right edge and 8 from the bottom.
        btnPage2 = new int[]{x + W - 70, y + H - 20, 62, 12};
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        Player player = f_96541_.f_91074_;
        float open = openFrac(partial);
        // While the zoom or the turn runs, hit boxes stored in unscaled coordinates would not
        // match the drawn page, so tooltips are skipped below.
        boolean animating = open < 1f || turnTicks > 0;

        g.m_280168_().m_85836_();

        // Opening zoom: scale up from the screen centre.
        if (open < 1f) {
            // At open = 0 the page is drawn at 0.80 wide and 0.72 tall, and both factors reach 1
            // at open = 1.
            float s = 0.80f + 0.20f * open;
            float cx = f_96543_ / 2f, cy = f_96544_ / 2f;
            // Translating to the centre, scaling, then translating back makes the zoom grow from
            // the screen centre rather than the corner.
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_85841_(s, s * (0.90f + 0.10f * open), 1f);
            g.m_280168_().m_252880_(-cx, -cy, 0);
        }

        // The whole page, including hover state, is drawn only when a local player exists.
        if (player != null) drawUI(g, mx, my, player);

        // Page-turn leaf peeling off the right edge.
        if (turnTicks > 0) drawPageTurn(g, partial);

        // Pops the zoom before the superclass draw and the tooltips, so those use plain screen
        // coordinates.
        g.m_280168_().m_85849_();
        super.m_88315_(g, mx, my, partial);
        if (animating) return; // no tooltips while the page moves

        // Item tooltips first, then the passive portrait tooltips.
        Item[] gridItems = ALL_ITEMS();
        // Item boxes win over portraits; the first hit draws its tooltip and ends the frame.
        for (int i = 0; i < ITEM_COUNT; i++) {
            int[] b = rowBounds[i];
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
                g.m_280153_(f_96547_, new ItemStack(gridItems[i]), mx, my);
                return;
            }
        }
        // Each portrait is tested only if drawUI placed it this frame, since an X of -1 marks it
        // hidden.
        if (pvX >= 0 && overIcon(mx, my, pvX, pvY))
            g.m_280666_(f_96547_, IslandNpcUi.VERTIN.presenceTooltip(), mx, my);
        else if (psX >= 0 && overIcon(mx, my, psX, psY))
            g.m_280666_(f_96547_, IslandNpcUi.SONETTO.presenceTooltip(), mx, my);
        else if (pmX >= 0 && overIcon(mx, my, pmX, pmY))
            g.m_280666_(f_96547_, IslandNpcUi.MATILDA.presenceTooltip(), mx, my);
        else if (pdX >= 0 && overIcon(mx, my, pdX, pdY))
            g.m_280666_(f_96547_, IslandNpcUi.DRUVIS.presenceTooltip(), mx, my);
        else if (prX >= 0 && overIcon(mx, my, prX, prY))
            g.m_280666_(f_96547_, IslandNpcUi.REGULUS.presenceTooltip(), mx, my);
    }

    /**
     * Square hit test with the same 9-pixel size the portraits are drawn at.
     */
    private boolean overIcon(int mx, int my, int x, int y) {
        return mx >= x && mx < x + PASSIVE_ICON && my >= y && my < y + PASSIVE_ICON;
    }

    /** A passive-ability face: a bordered head with its hat/overlay layer. */
    private void drawFace(GuiGraphics g, ResourceLocation skin, int x, int y, int size) {
        // A rectangle 1 pixel larger on every side, drawn first so the head covers all but a
        // 1-pixel frame.
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF8A6E38);
        // Copies the 8×8 region at (8, 8) of a 64×64 skin texture, scaled to size, then the 8×8
        // region at (40, 8) over it as the second layer.
        g.m_280411_(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        g.m_280411_(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }
    // Passive portraits in the Arcanist section: hover positions, -1 = hidden.
    private int pvX = -1, pvY, psX = -1, psY, pmX = -1, pmY, pdX = -1, pdY, prX = -1, prY;
    /**
     * Portrait size in pixels, also used for the 11-pixel step (9 + 2) between portraits.
     */
    private static final int PASSIVE_ICON = 9;

    private void drawUI(GuiGraphics g, int mx, int my, Player player) {
        // Stored for the Page II button hover check at the end of this method.
        lastMx = mx; lastMy = my;
        int x = (f_96543_ - W) / 2, y = (f_96544_ - H) / 2;
        Item[] items = ALL_ITEMS();

        ParchmentUi.frame(g, x, y, W, H);
        ParchmentUi.ribbon(g, x, y, W);
        ParchmentUi.cartouche(g, f_96547_, x, y, W,
                "§f§lTome of the Eon", "§o— Records of this timeline —");

        // Completion bar.
        float done = ProgressClientData.fraction();
        // Truncates rather than rounds, so 0.999 shows as 99%.
        int pct = (int) (done * 100f);
        ParchmentUi.centred(g, f_96547_, "Collected Relics · " + pct + "%",
                x + W / 2, y + ITEMS_Y - 17, 0xFF3E2F1C);
        ParchmentUi.meter(g, x + 14, y + ITEMS_Y - 5, W - 28, 2, done, 0xFF9A7526);

        // Group headers and item wells.
        Item[][] groups = GROUPS();
        int at = 0;
        // Walks the groups in the same order as the layout pass, so the running index at stays
        // aligned with rowBounds and ALL_ITEMS.
        for (int gi = 0; gi < groups.length; gi++) {
            ParchmentUi.section(g, f_96547_, GROUP_NAMES[gi],
                    gridLeft, gridLeft + W - 24 - 1, groupHeadY[gi]);
            for (int k = 0; k < groups[gi].length; k++, at++) {
                int[] b = rowBounds[at];
                boolean hovering = mx >= b[0] && mx < b[0] + b[2]
                        && my >= b[1] && my < b[1] + b[3];
                // Builds a one-element set for the player's inventory check; the resulting flag is
                // passed to well to mark the item as held.
                boolean has = player.m_150109_().m_18949_(Set.of(items[at]));
                ParchmentUi.well(g, new ItemStack(items[at]), b[0], b[1], ICON, has, hovering);
            }
        }

        // ---- The Arcanist ----
        int sY = gridBottom + 3;
        // The rule sits 3 pixels below the grid and the section title 3 below that; each later
        // block advances sY by a fixed step.
        ParchmentUi.rule(g, x + 14, sY, x + W - 14);
        sY += 3;
        ParchmentUi.centred(g, f_96547_, "The Arcanist", x + W / 2, sY, 0xFF3E2F1C);

        // Portraits of the active passives, laid out right to left.
        pvX = -1; psX = -1; pmX = -1; pdX = -1; prX = -1;
        // Portraits fill leftwards from the right margin in the order Matilda, Sonetto, Vertin,
        // Druvis, Regulus; with all five active they start at x+239, x+228, x+217, x+206 and
        // x+195.
        int fx = x + W - 14 - PASSIVE_ICON;
        if (ArcanistClientData.matildaPassive) {
            drawFace(g, ArcanistInfoScreen.MATILDA_TEX, fx, sY, PASSIVE_ICON); pmX = fx; pmY = sY; fx -= PASSIVE_ICON + 2; }
        if (ArcanistClientData.sonettoPassive) {
            drawFace(g, ArcanistInfoScreen.SONETTO_TEX, fx, sY, PASSIVE_ICON); psX = fx; psY = sY; fx -= PASSIVE_ICON + 2; }
        if (ArcanistClientData.vertinPassive) {
            drawFace(g, ArcanistInfoScreen.VERTIN_TEX, fx, sY, PASSIVE_ICON); pvX = fx; pvY = sY; fx -= PASSIVE_ICON + 2; }
        if (ArcanistClientData.druvisPassive) {
            drawFace(g, ArcanistInfoScreen.DRUVIS_TEX, fx, sY, PASSIVE_ICON); pdX = fx; pdY = sY; fx -= PASSIVE_ICON + 2; }
        if (ArcanistClientData.regulusPassive) {
            drawFace(g, ArcanistInfoScreen.REGULUS_TEX, fx, sY, PASSIVE_ICON); prX = fx; prY = sY; fx -= PASSIVE_ICON + 2; }
        sY += 12;

        int lvl = ArcanistClientData.level;
        // At or above MAX_LEVEL the bar is full and shows MAX, whatever exp holds.
        boolean maxed = lvl >= ArcanistData.MAX_LEVEL;
        ParchmentUi.text(g, f_96547_, "Lv. " + lvl + " / " + ArcanistData.MAX_LEVEL, x + 14, sY, 0xFF5A4630);
        // Colour codes are stripped so the title takes the parchment colour passed to textRight.
        String title = strip(getArcanistStatus(player));
        ParchmentUi.textRight(g, f_96547_, title, x + W - 14, sY, 0xFF9A7526);
        sY += 12;

        // EXP bar.
        int barX = x + 14, barW = W - 28, barH = 3;
        int exp = ArcanistClientData.exp;
        // Float division gives the fill fraction, e.g. exp equal to half of EXP_PER_LEVEL fills
        // half the bar.
        float frac = maxed ? 1f : (float) exp / ArcanistData.EXP_PER_LEVEL;
        ParchmentUi.meter(g, barX, sY, barW, barH, frac, 0xFF3D5A72);
        sY += barH + 2;
        String expTxt = maxed ? "MAX" : exp + " / " + ArcanistData.EXP_PER_LEVEL + " EXP";
        ParchmentUi.text(g, f_96547_, expTxt, barX, sY, 0xFF7C6849);
        String bonus = "DMG +" + ArcanistClientData.damagePercent
                + "% · Mana +" + ArcanistClientData.manaPercent + "%";
        ParchmentUi.textRight(g, f_96547_, bonus, x + W - 14, sY, 0xFF5A4630);
        sY += 11;

        // Storm Fragment count.
        int frags = player.m_150109_().m_18947_(ModItems.STORM_FRAGMENT.get());
        // The fragment count comes from the player's inventory, and the well and label are dimmed
        // when it is 0.
        ParchmentUi.well(g, new ItemStack(ModItems.STORM_FRAGMENT.get()),
                x + 14, sY, ICON, frags > 0, false);
        ParchmentUi.text(g, f_96547_, "Storm Fragments: " + frags,
                x + 14 + ICON + 4, sY + 4, frags > 0 ? 0xFF3E2F1C : 0xFF9E8B6B);

        ParchmentUi.centred(g, f_96547_, "❦ I ❦", x + W / 2, y + H - 16, 0xFF7C6849);
        int[] b = btnPage2;
        // Uses the cursor stored at the top of drawUI, which matches the mx and my of this same
        // frame.
        boolean hov = lastMx >= b[0] && lastMx < b[0] + b[2]
                && lastMy >= b[1] && lastMy < b[1] + b[3];
        ParchmentUi.button(g, f_96547_, b[0], b[1], b[2], b[3], "Page II →", hov);
    }

    // ── Page-turn animation ─────────────────────────────────────────────────
    // A base page is drawn on top, then a copy clipped to a shrinking width
    // forms the leaf that peels away from the right edge.
    private void drawPageTurn(GuiGraphics g, float partial) {
        int x = (f_96543_ - W) / 2, y = (f_96544_ - H) / 2;
        // Progress from 0 to 1 over the turn, e.g. turnTicks 1 with partial 0.5 gives 6.5 / 7 ≈
        // 0.93.
        float t = Mth.m_14036_((TURN_TICKS - turnTicks + partial) / TURN_TICKS, 0f, 1f);
        // The leaf folds away toward the left binding.
        int leafW = Math.max(0, (int) (W * (1f - t)));

        g.m_280168_().m_85836_();
        // The leaf is pushed to depth 260 so it covers the page already drawn under the same pose.
        g.m_280168_().m_252880_(0, 0, 260);

        // Base page underneath the leaf.
        ParchmentUi.page(g, x, y, W, H);

        // Leaf width shrinks from 262 to 0; at t ≈ 0.93 it is (int) (262 × 0.07) = 18 pixels.
        if (leafW > 1) {
            // The turning leaf, tinted, with a shadow along its edge.
            g.m_280588_(x, y, x + leafW, y + H);
            ParchmentUi.page(g, x, y, W, H);
            g.m_280509_(x, y, x + leafW, y + H, 0x33201408);
            g.m_280618_();
            // A 2-pixel dark band on the leaf's right edge.
            g.m_280509_(x + leafW - 2, y, x + leafW, y + H, 0x77000000);
        }
        g.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Clicks are swallowed while the tome opens or the page turns.
        if (openTicks < OPEN_TICKS || turnTicks > 0) return true;
        // Only the left button (0) is handled here; other buttons go straight to the superclass.
        if (button == 0) {
            int[] b2 = btnPage2;
            // The page button is tested before the items, so it takes priority if the two ever
            // overlap.
            if (mx >= b2[0] && mx < b2[0] + b2[2] && my >= b2[1] && my < b2[1] + b2[3]) {
                turnPage();
                return true;
            }
            Item[] items = ALL_ITEMS();
            // The first item box under the cursor opens its detail screen, using the flat index
            // stored in b[4].
            for (int[] b : rowBounds) {
                if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
                    ReUi.playClick();
                    f_96541_.m_91152_(new TomeItemDetailScreen(items[b[4]]));
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    private String getArcanistStatus(Player player) {
        // Any Throwable from the Curios lookups falls back to the "None" title instead of failing
        // the draw.
        try {
            boolean hasHat = CuriosApi.getCuriosHelper()
                    .findEquippedCurio(ModItems.VERTIN_HAT.get(), player).isPresent();
            boolean hasID  = CuriosApi.getCuriosHelper()
                    .findEquippedCurio(ModItems.ARCANIST_ID.get(), player).isPresent();
            // Priority order: both curios, then the hat alone, then the ID alone.
            if (hasHat && hasID)  return "§d✦ The Arcanist ✦";
            if (hasHat)           return "§b⬧ Vertin's Chosen";
            if (hasID)            return "§9◈ Arcanist Apprentice";
            return "§8- None -";
        } catch (Throwable e) { return "§8- None -"; }
    }

    /** Removes § formatting codes so the parchment UI shows plain text. */
    private static String strip(String s) {
        // The regex removes each section sign together with the character after it, e.g. "§d✦ The
        // Arcanist ✦" becomes "✦ The Arcanist ✦".
        return s.replaceAll("§.", "");
    }
}
