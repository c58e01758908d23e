package com.seltevan.mod.client.screen;

import com.mojang.math.Axis;
import com.seltevan.mod.client.data.IslandPresenceClientData;
import com.seltevan.mod.client.renderer.SuitcaseZonePreviewRenderer;
import com.seltevan.mod.client.ui.GuiLines;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.menu.CallingBellMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Calling Bell: a vintage ring-for-service panel with one brass bell per
 * islander currently on the island. Clicking a bell rings for that islander;
 * the bell swings and a small flag lifts for a few seconds.
 *
 * <p>Presence comes from IslandPresenceClientData, so the screen has no list
 * of its own.
 *
 * <p>LAYOUT: the entries sit side by side (two columns by default) and grow
 * downward as more islanders are present. The window is laid out in
 * {@code init()} and reflowed during rendering whenever the shown count changes.
 */
public class CallingBellScreen extends AbstractContainerScreen<CallingBellMenu> {

    // ---- geometry ----

    private static final int PAD = 10;
    private static final int CELL_W = 104;
    private static final int CELL_H = 54;
    private static final int GAP = 6;
    private static final int HEAD = 36;
    /** How many bells across: two to four, reduced if the window cannot fit. */
    private int cols = 2;

    private static int widthFor(int cols) {
        // Two pads, the cells, and one gap between each pair: 2 columns give 20 + 208 + 6 = 234px.
        return PAD * 2 + cols * CELL_W + (cols - 1) * GAP;
    }

    private int heightFor(int bells) {
        // Ceiling division for rows, with at least one row so the empty-roster message has room: 5
        // bells in 2 columns give 3 rows.
        int rows = Math.max(1, (bells + cols - 1) / cols);
        return HEAD + rows * (CELL_H + GAP) + 8;
    }

    /** Choose how many columns the bells sit in and size the window. Run on
     *  init and whenever the number of bells changes. */
    private void layout(int bells) {
        // One column per two bells, rounded up and held to 2..4: 5 bells ask for 3 columns, 9 or
        // more for 4.
        int want = Mth.m_14045_((bells + 1) / 2, 2, 4);
        while (want > 2 && widthFor(want) > f_96543_ - 8) want--;
        cols = want;
        f_97726_ = widthFor(cols);
        f_97727_ = heightFor(bells);
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** Width of the name plate. */
    private static final int PLATE_W = 90;

    private static final long SWING_MS = 1300L;
    private static final long FLAG_MS = 3500L;

    // ---- palette ----

    private static final int WOOD = 0xFF2B1A10;
    private static final int WOOD_HI = 0xFF4A2E1B;
    private static final int WOOD_LO = 0xFF120A05;
    private static final int BRASS = 0xFFD8AE4A;
    private static final int BRASS_HI = 0xFFFFE3A0;
    private static final int BRASS_LO = 0xFF8A6420;
    private static final int IVORY = 0xFFEDE3CB;
    private static final int INK = 0xFF2A1A10;

    // ---- state ----

    /** Roster index -> client time of that settler's last ring. */
    private final long[] rung = new long[CallingBellMenu.ISLANDERS.length];

    /** The settlers on the island right now, as roster indices in roster order.
     *  Presence comes from IslandPresenceClientData. */
    private List<Integer> visible() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < CallingBellMenu.ISLANDERS.length; i++) {
            if (IslandPresenceClientData.present(i)) {
                out.add(i);
            }
        }
        return out;
    }

    public CallingBellScreen(CallingBellMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Default to two columns; layout() reflows once the screen has a size.
        f_97726_ = widthFor(cols);
        // The screen has no size yet at construction, so this first size uses the default two
        // columns and layout() corrects it in init.
        f_97727_ = heightFor(visible().size());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Moves the stock title and inventory labels far off-screen so only the custom masthead
        // shows.
        f_97728_ = -1000;
        f_97731_ = -1000;
        layout(visible().size());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Reflow whenever the roster's head count changes.
        int bells = visible().size();
        // The width check catches a column change even when the row count, and so the height,
        // stays the same.
        if (heightFor(bells) != f_97727_ || widthFor(cols) != f_97726_) {
            layout(bells);
        }
        m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        m_280072_(gfx, mouseX, mouseY);
    }

    // ---- rendering ----

    /** Pixel origin of visible slot {@code r} in the bell grid. */
    private int cellX(int r) {
        return f_97735_ + PAD + (r % cols) * (CELL_W + GAP);
    }

    private int cellY(int r) {
        return f_97736_ + HEAD + (r / cols) * (CELL_H + GAP);
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;

        VintageUi.window(gfx, x, y, f_97726_, f_97727_);

        // ---- masthead: the bell cast large ----

        gfx.m_280509_(x + 3, y + 3, x + f_97726_ - 3, y + HEAD - 6, VintageUi.HDR);
        bell(gfx, x + PAD + 9, y + 9, 1.15f, 0);
        gfx.m_280056_(f_96547_, "§lCALLING BELL", x + PAD + 24, y + 8, 0xFFC9A227, false);
        gfx.m_280056_(f_96547_, "Ring, and they will come", x + PAD + 24, y + 18, 0xFF9C8E71, false);
        gfx.m_280509_(x + PAD, y + HEAD - 5, x + f_97726_ - PAD, y + HEAD - 4, 0xFF6E5518);

        List<Integer> bells = visible();
        if (bells.isEmpty()) {
            gfx.m_280056_(f_96547_, "No islander is on the island.",
                    x + PAD, cellY(0) + 14, 0xFF9C8E71, false);
            gfx.m_280056_(f_96547_, "The bell has nobody to ring for.",
                    x + PAD, cellY(0) + 26, 0xFF6E5518, false);
            return;
        }

        // ---- one bell per settler on the island ----

        long now = System.currentTimeMillis();
        for (int r = 0; r < bells.size(); r++) {
            int i = bells.get(r);
            cell(gfx, i, cellX(r), cellY(r),
                    hovered(mouseX, mouseY, cellX(r), cellY(r), CELL_W, CELL_H), now);
        }
    }

    /** One bell-for-hire: the button itself is the bell. */
    private void cell(GuiGraphics gfx, int i, int x, int y, boolean hov, long now) {
        String id = CallingBellMenu.ISLANDERS[i][0];
        int accent = VintageUi.accentFor(id);

        // The bell button.
        gfx.m_280509_(x, y, x + CELL_W, y + CELL_H, hov ? 0xFFC9A227 : 0xFF6E5518);
        gfx.m_280509_(x + 1, y + 1, x + CELL_W - 1, y + CELL_H - 1, WOOD);
        gfx.m_280509_(x + 1, y + 1, x + CELL_W - 1, y + 2, WOOD_HI);
        gfx.m_280509_(x + 1, y + CELL_H - 2, x + CELL_W - 1, y + CELL_H - 1, WOOD_LO);

        // The bell swings for a moment after this settler is rung.
        int cx = x + CELL_W / 2;
        long since = now - rung[i];
        // A sine wobble of up to 28 degrees that fades linearly to zero over SWING_MS; a zero
        // entry (never rung) gives a huge elapsed time, so the bell rests.
        float swing = since < SWING_MS
                ? Mth.m_14031_(since / 55f) * 28f * (1f - since / (float) SWING_MS) : 0f;
        gfx.m_280509_(cx - 7, y + 4, cx + 8, y + 6, BRASS_LO);
        gfx.m_280509_(cx, y + 6, cx + 1, y + 9, BRASS_LO);
        bell(gfx, cx + 0.5f, y + 9, 1.0f, swing);

        // The flag lifts when rung and drops back after a few seconds.
        float out = since < FLAG_MS ? Math.min(1f, since / 180f)
                : Math.max(0f, 1f - (since - FLAG_MS) / 400f);
        // Lerp from 90 degrees (hanging) to 12 degrees (raised), then degrees to radians.
        float ang = Mth.m_14179_(out, 90f, 12f) * 0.017453292f;
        // Round pin as the flag's pivot.
        int fx = x + 14;
        GuiLines.draw(gfx, false, b -> {
            b.disc(fx, y + 9, 1.6f, BRASS_LO);
            b.line(fx, y + 9, fx + Mth.m_14089_(ang) * 11f, y + 9 + Mth.m_14031_(ang) * 11f, 5f, accent);
            b.line(fx, y + 9, fx + Mth.m_14089_(ang) * 11f, y + 9 + Mth.m_14031_(ang) * 11f, 1.2f, 0x66FFFFFF);
        });

        // Distance straight off the client world; -1 when no such settler is found.
        int d = distanceTo(id);
        String where = d < 0 ? "away" : d + "m";
        gfx.m_280056_(f_96547_, where, x + CELL_W - 5 - f_96547_.m_92895_(where),
                y + 6, d < 0 ? 0xFF9C8E71 : 0xFFC9A227, false);
        // The name plate.
        int px = x + 7;
        int py = y + CELL_H - 17;
        gfx.m_280509_(px - 1, py - 1, px + PLATE_W + 1, py + 12, hov ? 0xFFC9A227 : BRASS_LO);
        gfx.m_280509_(px, py, px + PLATE_W, py + 11, hov ? 0xFFFFF6DC : IVORY);
        gfx.m_280509_(px + 2, py + 4, px + 5, py + 7, accent);
        String name = VintageUi.fit(f_96547_, CallingBellMenu.ISLANDERS[i][1].toUpperCase(Locale.ROOT), PLATE_W - 4);
        // Centers the fitted name in the plate's inner width, after the 4px left margin that holds
        // the accent square.
        gfx.m_280056_(f_96547_, name, px + 4 + (PLATE_W - 4 - f_96547_.m_92895_(name)) / 2,
                py + 2, INK, false);
    }

    /**
     * A bell: a brass dome flaring out to the lip, a flat rim with a ball
     * below it and a knob on top. {@code swing} tilts the whole bell, in degrees.
     */
    private static void bell(GuiGraphics gfx, float cx, float top, float scale, float swing) {
        // Push and pop bracket the translate, rotate and scale so the swing only tilts this bell
        // and not later drawing.
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(cx, top, 0.0f);
        gfx.m_280168_().m_252781_(Axis.f_252403_.m_252977_(swing));
        gfx.m_280168_().m_85841_(scale, scale, 1f);
        GuiLines.draw(gfx, false, b -> {
            float r = 5.2f;
            // Top of the dome and the bulge.
            b.wedge(0f, 6f, 0f, r, 180f, 360f, BRASS);
            // The cup: a solid body that flares out to the lip.
            int rows = 8;
            for (int k = 0; k <= rows; k++) {
                float y = 6 + k;
                // Each row widens by 0.45px toward the lip; the last two of the nine rows use the
                // darker brass as shading.
                float half = r + k * 0.45f; // flare outward toward the lip
                b.line(-half, y, half, y, 1.15f, k < 6 ? BRASS : BRASS_LO);
            }
            // The flat rim, then the ball below it.
            b.line(-r - 4f, 6 + rows + 0.6f, r + 4f, 6 + rows + 0.6f, 1.6f, BRASS_LO);
            b.disc(0f, 6 + rows + 2.4f, 1.6f, BRASS_LO);
            // The knob up top.
            b.disc(0f, 0.6f, 1.2f, BRASS_LO);
            // Gleam on the shoulder.
            b.arc(0f, 6f, r - 1.6f, 205f, 255f, 1.1f, BRASS_HI);
            b.line(-r + 1.8f, 8.5f, -r + 1.0f, 12.5f, 1.0f, BRASS_HI);
        });
        gfx.m_280168_().m_85849_();
    }

    // ---- hit-testing ----

    /** How far the nearest entity of this settler is right now, straight off
     *  the client world. -1 when none is found. */
    private int distanceTo(String id) {
        if (f_96541_ == null || f_96541_.f_91073_ == null || f_96541_.f_91074_ == null) {
            return -1;
        }
        int best = -1;
        // Keeps the smallest rounded distance across all matching entities; -1 stays only when
        // none match.
        for (Entity e : f_96541_.f_91073_.m_104735_()) {
            if (!id.equals(SuitcaseZonePreviewRenderer.npcId(e))) {
                continue;
            }
            int d = Math.round(f_96541_.f_91074_.m_20270_(e));
            if (best < 0 || d < best) {
                best = d;
            }
        }
        return best;
    }

    private boolean hovered(int mx, int my, int bx, int by, int bw, int bh) {
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Left clicks only, and only while a game mode is present, since the button press goes
        // through it to the server menu.
        if (button == 0 && f_96541_ != null && f_96541_.f_91072_ != null) {
            List<Integer> bells = visible();
            for (int r = 0; r < bells.size(); r++) {
                int i = bells.get(r);
                if (hovered((int) mx, (int) my, cellX(r), cellY(r), CELL_W, CELL_H)) {
                    // Sends the roster index, not the grid slot, as the menu button id, so the
                    // server's index must follow the same roster order.
                    f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, i);
                    // The ring time is set locally at click time, so the swing starts without
                    // waiting on the server.
                    rung[i] = System.currentTimeMillis();
                    f_96541_.m_91106_().m_120367_(
                            SimpleSoundInstance.m_119755_(SoundEvents.f_12210_.m_203334_(), 1.6f, 0.35f));
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }
}
