/*
 * Draws a star-chart screen where the player binds and releases NPC passives, and sends each bind
 * or release to the server. starPos gives every passive a fixed spot: one ray per NPC, two stars
 * per ray. Both the render and click paths hit-test against those spots after mapping the mouse
 * through ScreenFit. Each frame, the render reads affinity from AffinityClientData and selections
 * and slot counts from PassiveClientData. The screen keeps only animation state: the hover timer
 * behind the delayed tooltip, and the start time and origin of the shooting star that a click sets
 * and render plays.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.data.AffinityClientData;
import com.seltevan.mod.client.data.PassiveClientData;
import com.seltevan.mod.client.ui.IslandNpcUi;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.ScreenFit;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.event.PassiveData;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.PassiveTogglePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * Passive Bonds sky-map.
 * ════════════════════════════════════════════════════════════════════
 * A dark star-chart with a beating heart at the centre. Each NPC owns a
 * RAY of two stars (even index on the inner ring, odd on the outer),
 * dotted lines join every star to the heart, and a shooting star flies
 * in from each one as it is bound. Slots are orbiting dots circling the
 * heart.
 * ════════════════════════════════════════════════════════════════════
 */
public class PassiveSelectScreen extends Screen {

    // Names, short labels and full descriptions, indexed like PassiveData.ALL.
    static final String[] NAMES = {
        "Stormward", "Rewound Fate", "Sworn Blade", "Final Crescendo",
        "Palette of Fortune", "Prism Veil", "Bountiful Roots", "Evergreen Mercy",
        "Tidewarden", "Lucky Star", "Tailwind", "Dead Stick",
        "Appraiser's Eye", "Underwritten", "Second Helping", "Lodge Rescue"
    };
    /**
     * Short labels for the bottom info panel, where they are clamped to 204 units wide.
     */
    static final String[] LABELS = {
        "Storm shield when near death", "Revive once when you die",
        "+10% spell damage - no friendly fire", "x2 spell power when in peril",
        "5 random blessings when hurt", "A brief shield, on a timer",
        "Bonus crops - faster garden", "Healing when near death",
        "Cheaper upgrades - underwater guard", "Chance to double upgrade levels",
        "The broom flies faster", "No fall damage after a dismount",
        "+20% Sharpodonty from everything", "Death costs half",
        "30% chance critter food is kept", "A dying critter goes to the Lodge"
    };
    // Full descriptions, shown in the hover tooltip.
    static final String[] INFO = {
        "When you drop below 30% HP during a storm, instantly gain Hofmann storm protection. " + "§8(2h cooldown)",
        "The first time you would die, Vertin rewinds fate — you survive and wake on the island. " + "§8(4h cooldown)",
        "Your spells hit 10% harder — and Sonetto's oath will not let you harm another player, with a blade or at range. " + "§8(the protection is not optional)",
        "When you fall below 30% HP, your spell power doubles for 60 seconds. " + "§8(3h cooldown)",
        "When hurt below 75% HP, gain 5 random blessing effects for 5 minutes. " + "§8(1h cooldown)",
        "Periodically wraps you in a brief absorption shield. " + "§8(~4m cooldown)",
        "Harvesting fully-grown crops yields 50% bonus drops, and Druvis's garden grows a stage 30% faster. " + "§8(a bond of 800 with her takes off another 15%)",
        "When you fall below 30% HP, a burst of Regeneration heals you. " + "§8(10m cooldown)",
        "Buddy upgrades cost 1–2 fewer materials, and you take 20–50% less damage while underwater. " + "§8(underwater guard works now; the cost cut needs the buddy upgrade UI)",
        "When you upgrade a buddy, a chance to gain §fdouble§7 the levels (e.g. 1 → 3). " + "§8(activates with the buddy upgrade system)",
        "Your Su-01вe flies 15% faster at every upgrade level. " + "§8(Lilya's own tuning, on top of whatever you have paid her for)",
        "For ten seconds after you step off a broom, you take no fall damage. " + "§8(she calls it landing; everyone else calls it falling with a plan)",
        "Every Sharpodonty you earn is worth 20% more — kills, contracts, her desk, all of it. " + "§8(she takes a look at what you are owed and finds you were owed more)",
        "You lose half as much coin when you die. " + "§8(she wrote you a policy. You did not ask for one.)",
        "Feeding a critter a Can or Dusts has a 30% chance not to use it up. " + "§8(she always packs a little extra)",
        "When one of your critters would die, it is carried to the Critter Lodge on 1 HP instead. " + "§8(20m cooldown; you must be online, and it fails if your Lodge is full)"
    };

    /**
     * Panel fill, also used as the inner diamond that hollows out unlocked but unbound stars.
     */
    private static final int BG = VintageUi.glass(0x100A18, 0xBF);
    /**
     * Colours are ARGB with full alpha. EDGE is the outer frame and title, and EDGE_D is the inner
     * frame, info-panel frame, dim lines and taken slot dots.
     */
    private static final int EDGE = 0xFFB59CD6;
    private static final int EDGE_D = 0xFF45286F;
    private static final int HEART = 0xFFD060D0;
    /**
     * STAR_ON marks bound stars, their lines and the shooting-star trail. STAR_HI marks a hovered
     * bound star, free slot dots and the shooting-star head.
     */
    private static final int STAR_ON = 0xFFD8B85A;
    private static final int STAR_HI = 0xFFF0DC9A;
    /**
     * LOCKED fills stars whose affinity tier is not yet reached, and MUTE is the secondary text
     * colour.
     */
    private static final int LOCKED = 0xFF3A3048;
    private static final int MUTE = 0xFF7C6B96;
    // Accent colour per NPC, in PassiveData.ALL order (two passives per NPC).
    private static final int[] NPC_ACC = {
        0xFF94D7E0, 0xFFF0A860, 0xFF74B4E8, 0xFF46C98E,
        0xFFA83250, 0xFF7999A2, 0xFFE8C88A, 0xFFE0A3C0
    };
    // Panel size in unscaled units; ScreenFit scales it to the screen.
    private static final int W = 248, H = 256;
    /**
     * Scale from ScreenFit.scaleFor. It stays 1 until init runs, then is recomputed on every init.
     */
    private float fit = 1f;
    /**
     * Heart centre in panel units, exactly half of W and H (248/2 and 256/2).
     */
    private static final int CX = 124, CY = 128;
    static {
        // Adding a bond without a colour would otherwise fail with an index error mid-render.
        if (NPC_ACC.length * 2 != com.seltevan.mod.event.PassiveData.ALL.length)
            throw new IllegalStateException("PassiveSelectScreen: " + NPC_ACC.length
                + " accents for " + com.seltevan.mod.event.PassiveData.ALL.length + " bonds");
        // The three label arrays map 1:1 onto PassiveData.ALL by index; a mismatch
        // would silently show the wrong names, so fail early instead.
        if (NAMES.length != com.seltevan.mod.event.PassiveData.ALL.length
            || LABELS.length != com.seltevan.mod.event.PassiveData.ALL.length
            || INFO.length != com.seltevan.mod.event.PassiveData.ALL.length)
            throw new IllegalStateException("PassiveSelectScreen: the name/label/info arrays"
                + " and PassiveData.ALL are different lengths");
    }
    /** One constellation (ray) per NPC, two stars each. */
    private static int constellations() { return com.seltevan.mod.event.PassiveData.ALL.length / 2; }

    /**
     * Panel top-left corner, centred in the screen on each init. Every star and hit box is offset
     * by it.
     */
    private int left, top;
    /**
     * Star hovered on the previous frame, or -1 for none. Render compares it with the current
     * hover so the tooltip timer restarts whenever the hover changes.
     */
    private int hoverIdx = -1;
    private long hoverStart;
    /**
     * Start time of the shooting-star flight. Render draws it only while the time elapsed since
     * this value is from 0 up to 450 ms.
     */
    private long shootStart = -10000L;
    /**
     * Screen position of the star just bound, where the flight begins.
     */
    private int shootX, shootY;

    public PassiveSelectScreen() { super(Component.m_237113_("NPC Bonds")); }
    /**
     * Builds a new screen each time, so the hover and animation fields start fresh on every open.
     */
    public static void open() { Minecraft.m_91087_().m_91152_(new PassiveSelectScreen()); }

    @Override
    protected void m_7856_() {
        // Centres the panel from its unscaled size; for example, a width of 480 gives left = (480
        // - 248) / 2 = 116.
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - H) / 2;
        fit = ScreenFit.scaleFor(f_96543_, f_96544_, W, H);   // re-fit on the new size
    }

    @Override
    public boolean m_7043_() { return false; }

    /** Star position in panel coordinates: one ray per NPC, even index on the inner ring, odd on the outer. */
    private int[] starPos(int i) {
        // The static check pins 8 accents to 16 passives, so there are 8 rays 45° apart, starting
        // straight up at -90°. For example, i = 3 gives npc 1 on the outer tier at -45°: x = 124 +
        // round(0.707 × 84) = 183 and y = 128 + round(-0.707 × 84 × 0.86) = 77.
        int npc = i / 2;
        int tier = i % 2;
        double ang = Math.toRadians(-90 + npc * (360.0 / constellations()));
        // Inner ring radius 52, outer 84. The 0.86 factor on y flattens both rings into ellipses.
        int d = tier == 0 ? 52 : 84;
        return new int[]{ CX + (int) Math.round(Math.cos(ang) * d),
            CY + (int) Math.round(Math.sin(ang) * d * 0.86) };
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        // Everything drawn from here to ScreenFit.pop is scaled by fit. The mouse is converted
        // next so the hit boxes line up with what is drawn.
        ScreenFit.push(g, f_96543_, f_96544_, fit);
        mx = (int) ScreenFit.x(mx, f_96543_, fit);
        my = (int) ScreenFit.y(my, f_96544_, fit);   // unscaled mouse vs scaled coords — every hover test breaks without this
        // Animation clock: the millisecond time wrapped at 1,000,000 and divided by 50, so t
        // advances 20 per second. Every sine and orbit below reads it.
        float t = Util.m_137550_() % 1_000_000L / 50f;
        g.m_280509_(left - 3, top - 3, left + W + 3, top + H + 3, 0x90060310); // translucent — lets the world peek
        g.m_280509_(left, top, left + W, top + H, BG); // night glass so the stars read through
        VintageUi.frame(g, left, top, left + W, top + H, EDGE);
        VintageUi.frame(g, left + 2, top + 2, left + W - 2, top + H - 2, EDGE_D);
        // twinkling background stars
        for (int i = 0; i < 40; i++) {
            // Fixed pseudo-random positions that depend only on i. For example, i = 1 gives x =
            // left + 8 + 74 and y = top + 30 + 126, and only the brightness changes over time.
            int sx = left + 8 + ((i * 61 + 13) % (W - 16));
            int sy = top + 30 + ((i * 97 + 29) % 164);
            // Sine mapped from -1..1 to 0..1, then to an alpha of 40..152. Five speeds (by i % 5)
            // and a phase of i keep the stars from pulsing together.
            int a = (int) (40 + (Mth.m_14031_(t * (0.06f + (i % 5) * 0.02f) + i) + 1) / 2 * 112);
            g.m_280509_(sx, sy, sx + 1, sy + 1, VintageUi.withAlpha(0xFF8A7CA8, a));
        }

        g.m_280137_(this.f_96547_, "§l♥ CELESTIAL COVENANT", left + W / 2, top + 8, EDGE);
        // Shows bound passives against available slots, both read from PassiveClientData.
        g.m_280137_(this.f_96547_, "Active " + PassiveClientData.selectedCount()
            + "/" + PassiveClientData.slots + " - slots unlock at Lv 25/50/75", left + W / 2, top + 20, MUTE);

        // pre-pass: find the star under the cursor so its whole ray can be lit
        int pre = -1;
        // An 11×11 box around each star; if boxes overlap, the last match wins. This pass must run
        // before the lines so that the whole ray of the hovered star is lit.
        for (int i = 0; i < com.seltevan.mod.event.PassiveData.ALL.length; i++) {
            int[] sp = starPos(i);
            if (Math.abs(mx - (left + sp[0])) <= 5 && Math.abs(my - (top + sp[1])) <= 5) pre = i;
        }
        for (int i = 0; i < com.seltevan.mod.event.PassiveData.ALL.length; i++) {
            int[] sp = starPos(i);
            boolean sel = PassiveClientData.isSelected(i);
            // i / 2 groups the two stars of one NPC, so hovering star 5 lights the lines to stars
            // 4 and 5.
            boolean lit = pre >= 0 && pre / 2 == i / 2;
            // Colour priority is bound gold, then the hovered ray's accent, then dim. Bound or lit
            // lines also get a dot every 2 units instead of every 4.
            int col = sel ? VintageUi.withAlpha(STAR_ON, 0xC0)
                : lit ? VintageUi.withAlpha(NPC_ACC[i / 2], 0xA0) : VintageUi.withAlpha(EDGE_D, 0x70);
            dottedLine(g, left + CX, top + CY, left + sp[0], top + sp[1], col, (sel || lit) ? 2 : 4);
        }
        if (pre >= 0) {   // hovered NPC's face above the heart
            // The face appears only if IslandNpcUi knows the hovered passive's NPC; otherwise only
            // the heart shows.
            IslandNpcUi who = IslandNpcUi.byId(PassiveData.npcOf(PassiveData.ALL[pre]));
            if (who != null) {
                g.m_280411_(who.skin, left + CX - 9, top + CY - 26, 18, 18, 8.0F, 8.0F, 8, 8, 64, 64);      // base-layer
                g.m_280411_(who.skin, left + CX - 9, top + CY - 26, 18, 18, 40.0F, 8.0F, 8, 8, 64, 64);     // hat-layer
            }
        }

        // the beating heart at the centre
        float beat = 1f + 0.18f * Mth.m_14031_(t * 0.25f);
        // The pose is saved, moved to the heart centre and scaled by 1.6 × (1 ± 0.18), a size
        // between 1.31 and 2.21. The glyph drawn near the origin pulses about its own middle, and
        // the final call restores the pose so later drawing is unscaled.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(left + CX, top + CY, 0);
        g.m_280168_().m_85841_(beat * 1.6f, beat * 1.6f, 1f);
        g.m_280137_(this.f_96547_, "♥", 0, -4, HEART);
        g.m_280168_().m_85849_();

        // stars + NPC name labels
        int hovered = -1;
        // Same hit test as the pre-pass, so hovered ends up as the same index as pre.
        for (int i = 0; i < com.seltevan.mod.event.PassiveData.ALL.length; i++) {
            String id = com.seltevan.mod.event.PassiveData.ALL[i];
            String npc = com.seltevan.mod.event.PassiveData.npcOf(id);
            int tier = com.seltevan.mod.event.PassiveData.tierOf(id);
            // A passive unlocks once the player's affinity with its NPC reaches the passive's
            // tier.
            boolean unlocked = AffinityClientData.of(npc) >= tier;
            boolean selected = PassiveClientData.isSelected(i);
            int[] sp = starPos(i);
            int sx = left + sp[0];
            int sy = top + sp[1];
            boolean hov = Math.abs(mx - sx) <= 5 && Math.abs(my - sy) <= 5;
            if (hov) hovered = i;
            int acc = NPC_ACC[i / 2];
            // Selection is checked before unlock, so a bound star stays gold even if affinity now
            // reads below its tier. The glow ring's alpha pulses between 40 and 104.
            if (selected) {
                int glow = (int) (40 + (Mth.m_14031_(t * 0.3f + i) + 1) / 2 * 64);
                diamond(g, sx, sy, 6, VintageUi.withAlpha(STAR_ON, glow));
                diamond(g, sx, sy, 4, hov ? STAR_HI : STAR_ON);
            } else if (unlocked) {
                diamond(g, sx, sy, 4, hov ? acc : VintageUi.withAlpha(acc, 0x90));
                diamond(g, sx, sy, 2, BG);
            } else {
                diamond(g, sx, sy, 3, hov ? 0xFF4A3E5C : LOCKED);
                // Locked stars show affinity progress toward their tier
                progressArc(g, sx, sy, 8, AffinityClientData.of(npc) / (float) tier, acc, t);
            }
            if (i % 2 == 1) {            // NPC cap name by each outer star — above the star, or below
                int lx = Mth.m_14045_(sp[0], 26, W - 26);    // keep the label inside the panel
                // The label goes 14 units above a star in the upper half, and 8 below one at or
                // under the heart.
                int ly = sp[1] + (sp[1] < CY ? -14 : 8);
                g.m_280137_(this.f_96547_, cap(npc).toUpperCase(), left + lx, top + ly, VintageUi.withAlpha(acc, 0xC0));
            }
        }

        // slots — dots orbiting the heart (free = bright)
        int free = Math.max(0, PassiveClientData.slots - PassiveClientData.selectedCount());
        for (int s = 0; s < PassiveClientData.slots; s++) {
            // Slots are spread evenly and the ring turns 0.4 radians per second on a 17 × 13
            // ellipse. Math.max keeps the division defined when there are no slots.
            double a = t * 0.02f + s * (Math.PI * 2 / Math.max(1, PassiveClientData.slots));
            int ox = left + CX + (int) Math.round(Math.cos(a) * 17);
            int oy = top + CY + (int) Math.round(Math.sin(a) * 13);
            // The first `free` dots are bright. They show counts only and are not tied to
            // particular passives.
            boolean open = s < free;
            int c = open ? VintageUi.withAlpha(STAR_HI, 0xE0) : VintageUi.withAlpha(EDGE_D, 0x90);
            g.m_280509_(ox - 1, oy - 1, ox + 1, oy + 1, c);
            if (open) g.m_280509_(ox, oy, ox + 1, oy + 1, STAR_HI);
        }

        // shooting star from a freshly bound star to the heart
        long sh = Util.m_137550_() - shootStart;
        // A negative elapsed time also skips drawing, so the flight plays once for 450 ms after
        // each bind.
        if (sh >= 0 && sh < 450) {
            float prog = sh / 450f;
            // Linear interpolation from the bound star to the heart by prog.
            int px = (int) Mth.m_14179_(prog, shootX, left + CX);
            int py = (int) Mth.m_14179_(prog, shootY, top + CY);
            g.m_280509_(px - 1, py - 1, px + 1, py + 1, STAR_HI);
            for (int k = 1; k <= 3; k++) { // fading trail behind it
                // Three trail pixels lag 0.07 of the path each, with alpha 0x80, 0x50 and 0x20.
                // They are clamped at 0 so they sit on the star at the start.
                float bp = Math.max(0, prog - k * 0.07f);
                int qx = (int) Mth.m_14179_(bp, shootX, left + CX);
                int qy = (int) Mth.m_14179_(bp, shootY, top + CY);
                g.m_280509_(qx, qy, qx + 1, qy + 1, VintageUi.withAlpha(STAR_ON, 0xB0 - k * 0x30));
            }
        }

        // bottom info panel: icon, name and short label of the hovered star
        int by = top + H - 30;
        g.m_280509_(left + 8, by, left + W - 8, by + 22, VintageUi.glass(0x180D28, 0xCC));
        VintageUi.frame(g, left + 8, by, left + W - 8, by + 22, EDGE_D);
        if (hovered >= 0) {
            String id = com.seltevan.mod.event.PassiveData.ALL[hovered];
            g.m_280411_(passiveTex(id), left + 12, by + 3, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);

            // Locked passives show their name grey, both through the §8 code and the MUTE colour.
            boolean unlocked = AffinityClientData.of(com.seltevan.mod.event.PassiveData.npcOf(id)) >= com.seltevan.mod.event.PassiveData.tierOf(id);
            g.m_280056_(this.f_96547_, (unlocked ? "" : "§8") + NAMES[hovered],
                left + 32, by + 3, unlocked ? NPC_ACC[hovered / 2] : MUTE, false);
            ReUi.textClamped(g, this.f_96547_, LABELS[hovered],
                left + 32, by + 12, 204, MUTE);
        } else {
            g.m_280137_(this.f_96547_, "Touch a star to read it - click to bind", left + W / 2, by + 7, MUTE);
        }

        // full tooltip after hovering the same star for a second
        if (hovered != hoverIdx) { hoverIdx = hovered; hoverStart = Util.m_137550_(); }
        // The full tooltip is drawn at the converted mouse position, inside the scaled pose.
        if (hovered >= 0 && Util.m_137550_() - hoverStart >= 1000) {
            g.m_280666_(this.f_96547_, tooltipFor(hovered), mx, my);
        }
        // Matches the ScreenFit.push at the top of render, so the scaling does not leak into later
        // drawing.
        ScreenFit.pop(g);
    }

    /** Ring of dots around a locked star showing affinity progress toward its tier. */
    private static void progressArc(GuiGraphics g, int cx, int cy, int r, float progress, int acc, float t) {
        // Twelve dots at 30° steps, starting at the top and running clockwise because screen y
        // grows downward. They use the same 0.86 flattening as the star rings.
        final int DOTS = 12;
        float p = Mth.m_14036_(progress, 0f, 1f);
        int lit = Math.round(p * DOTS);
        for (int i = 0; i < DOTS; i++) {
            double a = Math.toRadians(-90 + i * (360.0 / DOTS));
            int dx = cx + (int) Math.round(Math.cos(a) * r);
            int dy = cy + (int) Math.round(Math.sin(a) * r * 0.86);
            // The leading lit dot pulses its alpha between 0x90 and 0xF0; the other lit dots hold
            // at 0xB0 and the rest are dim.
            if (i < lit) g.m_280509_(dx, dy, dx + 1, dy + 1, (i == lit - 1
                ? VintageUi.withAlpha(acc, 0x90 + (int)((Mth.m_14031_(t * 0.3f) + 1) / 2 * 0x60))
                : VintageUi.withAlpha(acc, 0xB0)));
            else g.m_280509_(dx, dy, dx + 1, dy + 1, VintageUi.withAlpha(0xFF2A2238, 0x80));
        }
    }

    /**
     * Draws a filled diamond as 2r + 1 one-unit rows, each 2 × (r - |dy|) + 1 wide. For r = 4,
     * that is 9 rows with a middle row 9 wide.
     */
    private static void diamond(GuiGraphics g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            int half = r - Math.abs(dy);
            g.m_280509_(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    private static void dottedLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color, int step) {
        float dx = x1 - x0, dy = y1 - y0;
        int dist = (int) Math.sqrt(dx * dx + dy * dy);
        // Guards the divisions below when both ends round to the same point.
        if (dist <= 0) return;
        // Dots start 8 units from the first end and stop 4 short of the second, clearing the heart
        // glyph and the star. A line of 12 units or less draws nothing.
        for (int d = 8; d < dist - 4; d += step) {
            int px = x0 + Math.round(dx * d / dist);
            int py = y0 + Math.round(dy * d / dist);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Builds six tooltip lines: title with the NPC, full description, spacer, requirement against
     * current affinity, a hint, and state. Bound wins over unlocked, then sleeping.
     */
    private List<net.minecraft.network.chat.Component> tooltipFor(int i) {
        String id = com.seltevan.mod.event.PassiveData.ALL[i];
        String npc = com.seltevan.mod.event.PassiveData.npcOf(id);
        int tier = com.seltevan.mod.event.PassiveData.tierOf(id);
        int aff = AffinityClientData.of(npc);
        boolean unlocked = aff >= tier;
        boolean selected = PassiveClientData.isSelected(i);
        List<net.minecraft.network.chat.Component> t = new ArrayList<>();
        t.add(net.minecraft.network.chat.Component.m_237113_("§d§l" + NAMES[i] + " §r§7(" + cap(npc) + " Bond)"));
        t.add(net.minecraft.network.chat.Component.m_237113_("§7" + INFO[i]));
        t.add(net.minecraft.network.chat.Component.m_237113_(""));
        t.add(net.minecraft.network.chat.Component.m_237113_((unlocked ? "§a✔ " : "§c🔒 ")
            + "§7Requires §f" + cap(npc) + " §d♥ " + tier + " §8(you: " + aff + ")"));
        t.add(net.minecraft.network.chat.Component.m_237113_("§8Raise affinity by talking to & gifting flowers to " + cap(npc) + "."));
        t.add(net.minecraft.network.chat.Component.m_237113_(selected ? "§a● Bound — click to release"
            : unlocked ? "§e○ Dormant — click to bind (uses a slot)" : "§8○ Sleeping — the star has not woken"));
        return t;
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Mapped exactly as in render, so a click lands on the star drawn under the cursor.
        mx = ScreenFit.x(mx, f_96543_, fit);
        my = ScreenFit.y(my, f_96544_, fit);   // hit-test in the same scaled space as the stars
        for (int i = 0; i < com.seltevan.mod.event.PassiveData.ALL.length; i++) {
            int[] sp = starPos(i);
            int sx = left + sp[0];
            int sy = top + sp[1];
            // The first star whose box contains the point takes the click.
            if (Math.abs(mx - sx) <= 5 && Math.abs(my - sy) <= 5) {
                String id = com.seltevan.mod.event.PassiveData.ALL[i];
                boolean unlocked = AffinityClientData.of(com.seltevan.mod.event.PassiveData.npcOf(id)) >= com.seltevan.mod.event.PassiveData.tierOf(id);
                boolean selected = PassiveClientData.isSelected(i);
                // Only a new bind needs a free slot; releasing a bound star is always allowed if
                // it is unlocked.
                boolean full = !selected && PassiveClientData.selectedCount() >= PassiveClientData.slots;
                if (unlocked && !full) {
                    // Selection is not changed here. What the screen shows next comes from
                    // PassiveClientData, not from this click.
                    ModNetwork.sendToServer(new PassiveTogglePacket(id));
                    // lower pitch on release, higher when binding
                    Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_119752_(SoundEvents.f_144243_, selected ? 0.8F : 1.4F));
                    // Only a bind starts the shooting star, from the star's position in the same
                    // scaled space render draws in.
                    if (!selected) { shootStart = Util.m_137550_(); shootX = sx; shootY = sy; }
                } else {
                    // locked or no free slot: a low click
                    Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_263171_(net.minecraft.sounds.SoundEvents.f_12490_, 0.6F));
                }
                // Any click on a star is consumed, even when it was refused.
                return true;
            }
        }
        // Clicks off every star go to the base screen with the converted coordinates.
        return super.m_6375_(mx, my, btn);
    }

    private static net.minecraft.resources.ResourceLocation passiveTex(String id) {
        // Icon path in the "seltevan" namespace: textures/passive_icon/passive_<id>.png, with the
        // id inserted verbatim.
        return new net.minecraft.resources.ResourceLocation(
            "seltevan",
            "textures/passive_icon/passive_" + id + ".png");
    }

    /**
     * Uppercases only the first character, so "abc" becomes "Abc". An empty string comes back
     * unchanged.
     */
    private static String cap(String s) { return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1); }
}
