package com.seltevan.mod.client;

import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.NpcChatReplyPacket;
import com.seltevan.mod.network.NpcDialogueActionPacket;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;

/**
 * The dialogue panel shown when talking to an island NPC: a header with the NPC's name and
 * affinity, an inline live portrait, the NPC's line revealed typewriter-style, and a row of
 * choices below.
 *
 * <p>The choices are either the main menu, the give sub-menu, or the options of a server-driven
 * chat step. Picking one sends a {@link NpcDialogueActionPacket} (or a {@link NpcChatReplyPacket}
 * in chat mode) to the server.</p>
 */
public class DialogueScreen extends Screen {

    /** Panel width. */
    private static final int BOX_W = 360;
    /** How long the typewriter sweep takes to reveal the whole line, in ms. */
    private static final long REVEAL_MS = 1500L;
    /** Header strip height (the semi-transparent bar holding the name + affinity). */
    private static final int HDR_H = 21;
    private static final int PAD = 10;
    /** Inline portrait panel (left of the body text), below the header. */
    private static final int PORTRAIT_W = 66, PORTRAIT_H = 70;
    private static final int PANEL_Y = HDR_H + 3; // tucked closer under the header
    /** Row that holds the action buttons, just under the portrait panel. */
    private static final int BTN_Y = PANEL_Y + PORTRAIT_H + 6;
    /** Action-choice rows — kept tight (15px tall, 2px gaps). */
    private static final int BTN_H = 15, BTN_GAP = 2;
    /** Max body lines the text viewport holds (anything past it is clipped). */
    private static final int MAX_LINES = 5;

    /** Local sentinel action: open the Give sub-menu instead of firing one action. */
    private static final int OPEN_GIVE_MENU = -2;
    /** Local sentinel action: back up to the main menu. */
    private static final int CLOSE_GIVE_MENU = -3;

    /** Gift-branch rows; index aligns 1:1 with {@link #GIVE_ACTIONS}. */
    private static final String[] GIVE_LABELS = {
        "Here, a flower for you",
        "A keepsake, wrapped for you",
        "Something special for you",
        "Never mind"
    };
    /** Action sent to the server per gift-branch row. */
    private static final int[] GIVE_ACTIONS = {
        1,
        4,
        5,
        CLOSE_GIVE_MENU
    };

    private static final int C_SHADOW = 0x900A0704;
    private static final int C_BG_HDR = 0x5A2A1E0E;
    private static final int C_INSET = 0x66100B05;
    private static final int C_TXT = 0xFFEADFC8;
    private static final int C_MUTE = 0xFF9C8E71;
    private static final int C_BTN = 0x55241A0C;
    private static final int C_BTN_HOV = 0x8A4A3714;

    private final String npcId;
    private String line;
    private long startMs;               // when the current line was (re)set, for the typewriter sweep
    private int left, top;

    // Choices are built per NPC in init(); parallel arrays, index = button row.
    private String[] choices;
    private int[] actions;              // server action code per row (-1 = close)
    private int lastShown;              // last revealed char count (drives the typing click)
    private long lastPopMs;             // last millis a typing "pop" played (rate limiter)

    // Per-action cooldowns in ticks; a spent row shows a countdown. Talk is on the main menu, gift on the give menu.
    private int talkCd, giftCd;
    // Give-menu "keepsake" cooldown.
    private int keepsakeCd;
    // Give-menu "something special" cooldown.
    private int specialCd;
    private long cdStampMs;            // real time of the last refresh; cooldowns are measured from here
    private int have;                         // bitmask of which gifts the player holds (1 = flower, 2 = keepsake, 4 = special)

    /** Whether the give-sub-branch is showing instead of the main dialogue menu. Client-only toggle. */
    private boolean giving;
    /** Active chat step, or null for the regular menu. */
    private Chat chat;

    /** Talking animation amount, eased toward 1 while the line is still revealing, back to 0 once it's done. */
    private float talkAmount;
    /**
     * The NPC standing in the inline portrait slot. Null if there's no level to spawn it in,
     * in which case the panel falls back to the face {@link #faceFor} icon.
     */
    private LivingEntity portrait;

    /** The NPC's panel accent. */
    private int gold() { return accentFor(npcId); }
    /** Dimmed variant for borders / inactive trim. */
    private int goldDim() { return VintageUi.dim(accentFor(npcId), 0.52f); }

    /** An active chat step, set by {@link #ask} and painted like a dialogue choice. */
    private record Chat(List<String> options, int round, int total, boolean special) {}

    public DialogueScreen(String npcId, String line, int talkCd, int giftCd, int keepsakeCd, int specialCd, int have) {
        super(Component.m_237113_("Dialogue"));
        this.npcId = npcId;
        setLine(line);
        setCooldowns(talkCd, giftCd, keepsakeCd, specialCd, have);
    }

    /**
     * Show an NPC's line. If this NPC's panel is already open the line is swapped in place
     * rather than reopening.
     */
    public static void open(String npcId, String line, int talkCd, int giftCd, int keepsakeCd, int specialCd, int have) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof DialogueScreen ds && ds.npcId.equals(npcId)) {
            // An existing panel for the same NPC is reused so its open state isn't rebuilt. A
            // different NPC's panel is replaced.
            ds.chat = null;                       // a plain reply ends any chat dialogue in this panel
            ds.setLine(line);
            ds.setCooldowns(talkCd, giftCd, keepsakeCd, specialCd, have);
        } else {
            mc.m_91152_(new DialogueScreen(npcId, line, talkCd, giftCd, keepsakeCd, specialCd, have));
        }
    }

    /**
     * Show one chat-mode step in place of the main menu. Reuses this NPC's open panel (or opens
     * a new one); the options paint as the usual menu rows and a picked row goes back as a
     * {@link NpcChatReplyPacket}. Null or empty options leave chat mode.
     */
    public static void ask(String npcId, String line, java.util.List<String> options, int round, int total, boolean special) {
        var mc = Minecraft.m_91087_();
        DialogueScreen ds = null;
        if (mc.f_91080_ instanceof DialogueScreen existing && existing.npcId.equals(npcId)) ds = existing;
        if (ds == null) {
            ds = new DialogueScreen(npcId, line, 0, 0, 0, 0, 0);
            mc.m_91152_(ds);
        }
        // Chat mode takes over from the give menu; the options list is copied as it is stored.
        ds.giving = false;
        ds.setLine(line);
        ds.chat = options == null || options.isEmpty()
            ? null : new Chat(java.util.List.copyOf(options), round, total, special);
    }

    /** Swap in a fresh line and restart the typewriter sweep + click tracking. */
    private void setLine(String line) {
        this.line = line == null ? "" : line;
        this.startMs = Util.m_137550_();
        this.lastShown = 0;
    }

    /** Store the per-action tick cooldowns (0 = ready) and restamp them from now. */
    private void setCooldowns(int talkCd, int giftCd, int keepsakeCd, int specialCd, int have) {
        this.talkCd = Math.max(0, talkCd);
        this.giftCd = Math.max(0, giftCd);
        this.keepsakeCd = Math.max(0, keepsakeCd);
        this.specialCd = Math.max(0, specialCd);
        this.have = have;
        this.cdStampMs = Util.m_137550_();
    }

    /** Ticks left on an entry's cooldown, counted down from the last {@link #setCooldowns} (0 = ready). */
    private int cooldownFor(int choice) {
        if (chat != null) return 0;
        // On the give menu, rows 0..2 map to gift, keepsake and special. On the main menu only row
        // 1 (Talk) carries a cooldown.
        int base = giving
            ? (choice == 0 ? giftCd : choice == 1 ? keepsakeCd : choice == 2 ? specialCd : 0)
            : (choice == 1 ? talkCd : 0);
        if (base <= 0) return 0;
        // Wall-clock milliseconds become ticks at 50 ms each, so a cooldown keeps counting down
        // between packets without any server updates; 2 s elapsed is 40 ticks.
        int elapsed = (int) ((Util.m_137550_() - cdStampMs) / 50L);
        return Math.max(0, base - elapsed);
    }

    /** Slot-availability read: false greys the entry out but keeps it visible in the menu. */
    private boolean availableFor(int choice) {
        if (chat != null) return true; // chat picks are always live
        if (giving) return switch (choice) {
            case 0 -> (have & 1) != 0;
            case 1 -> (have & 2) != 0;
            case 2 -> (have & 4) != 0;
            default -> true;
        };
        // Row 2 of the main menu is Give, and it needs at least one bit set in the gift mask.
        return choice != 2 || have != 0; // the give entry needs at least one gift in hand
    }

    /** Formats a tick count as M:SS. */
    private static String clock(int ticks) {
        int s = Math.max(0, ticks) / 20;
        // Whole seconds are zero-padded: 1250 ticks is 62 s, shown as "1:02".
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
    }

    /** Play a soft reveal tick when the text reveal advances through a character. */
    private void playTypeSound(int shownLen) {
        // Only act if the visible length actually advanced and isn't the final char
        // (avoids a stray tick at the end).
        if (shownLen > lastShown && shownLen < line.length()) {
            char last = line.charAt(shownLen - 1);
            long now = Util.m_137550_();
            // Skip spaces and rate-limit to ~40ms so it reads as a typewriter tick,
            // not a machine gun.
            if (last != ' ' && (now - lastPopMs) > 40L) {
                // A quiet, high-pitched button click with a little random pitch variance.
                float pitch = 1.4f + (float) Math.random() * 0.35f;
                f_96541_.m_91106_()
                    .m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12490_.m_203334_(), pitch, 0.25f));
                lastPopMs = now;
            }
        }
        // This updates even when no sound plays, so a skipped frame doesn't trigger a burst of
        // clicks later.
        lastShown = shownLen;
    }

    @Override
    protected void m_7856_() {
        layout(); // positions close-X + knows the box height for the panel drawn in render()
        // Main menu: the NPC's own entry (0), Talk (3), Give (opens the sub-menu) and Goodbye (-1 = close).
        choices = new String[] { openLabelFor(npcId), "Let's talk a while", "I've brought you something", "Goodbye" };
        actions = new int[]    { 0, 3, OPEN_GIVE_MENU, -1 };
        portrait = createPortrait(npcId);
    }

    // The dialogue panel doesn't pause the game.
    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_280273_(GuiGraphics g) {
        // Intentionally no background tint — the panel's own fill is the background,
        // keeping the rest of the screen readable.
    }

    /** {x,y,w,h} for choice row {@code i} — two columns on the main menu, full-width rows for chat and the give branch. */
    private int[] choiceRect(int i) {
        // Chat and give rows stack full width at a 2px pitch. The main menu uses two columns, so
        // its four entries fill two rows.
        if (chat != null || giving) return new int[] { left + PAD, top + BTN_Y + i * (BTN_H + 2), BOX_W - PAD * 2, BTN_H };
        int colW = (BOX_W - PAD * 2 - BTN_GAP) / 2;
        int col = i % 2, row = i / 2;
        return new int[] { left + PAD + col * (colW + BTN_GAP), top + BTN_Y + row * (BTN_H + 2), colW, BTN_H };
    }

    /** Rows the current menu paints — 2 columns for the main menu, full-width for chat and the gift sub-menu. */
    private int buttonRows() {
        // Chat is sized for four rows; more options would extend past the box height.
        if (chat != null || giving) return 4;
        return 2;
    }

    private int boxH() { return BTN_Y + buttonRows() * (BTN_H + 2) + 3; }

    private void layout() {
        left = (f_96543_ - BOX_W) / 2;
        // The box sits 18px above the screen bottom. It is recomputed each render because boxH
        // changes with the menu mode.
        top = f_96544_ - boxH() - 18;
    }

    private int[] closeRect() { return new int[] { left + BOX_W - 18, top + 5, 12, 12 }; }

    /** Number of rows in the current menu (chat options, give menu or main menu). */
    private int choiceCount() {
        if (chat != null) return chat.options().size();
        return giving ? GIVE_LABELS.length : choices.length;
    }

    /** Label of row {@code i} in the current menu. */
    private String choiceLabel(int i) {
        if (chat != null) return chat.options().get(i);
        return giving ? GIVE_LABELS[i] : choices[i];
    }

    private static boolean in(double mx, double my, int[] r) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    /** Whether the typewriter sweep has finished. */
    private boolean fullyRevealed() { return visibleCount() >= line.length(); }

    /** How many leading characters of {@link #line} are visibly shown at this instant (mid-typewriter). */
    private int visibleCount() {
        long e = Util.m_137550_() - startMs;
        if (e >= REVEAL_MS) return line.length();
        // Characters are revealed linearly over REVEAL_MS. A 30-char line shows 15 chars at 750
        // ms.
        return Math.max(0, (int) (line.length() * (e / (double) REVEAL_MS)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        layout();
        int acc = accentFor(npcId);
        int x1 = left + BOX_W, y1 = top + boxH();
        boolean talking = !fullyRevealed();
        // Each frame closes 12% of the gap to the target, so the easing depends on frame rate.
        talkAmount += ((talking ? 1f : 0f) - talkAmount) * 0.12f; // ease toward the talking target

        // Soft drop shadow, then the NPC's panel window.
        g.m_280509_(left - 3, top - 3, x1 + 3, y1 + 3, C_SHADOW);
        NpcPanel.of(npcId).window(g, left, top, x1 - left, y1 - top);

        // ----- header strip: bold name left, affinity (and chat progress) right, close ✕ in the corner.
        g.m_280509_(left + 6, top + 6, x1 - 6, top + HDR_H, C_BG_HDR);
        int accDim = VintageUi.dim(acc, 0.55f); // the accent, muted — name underline / portrait + reply borders
        String name = nameFor(npcId).toUpperCase();
        g.m_280056_(f_96547_, "§l" + name, left + PAD + 2, top + 7, acc, false);
        g.m_280509_(left + PAD + 2, top + 16, left + PAD + 2 + f_96547_.m_92895_(name), top + 17, accDim);
        String heart = "♥ " + AffinityClientData.of(npcId);
        g.m_280056_(f_96547_, heart, x1 - 24 - f_96547_.m_92895_(heart), top + 7, gold(), false);
        if (chat != null) {                                            // chat progress, left of the affinity
            String step = (chat.special() ? "✦ " : "") + chat.round() + "/" + chat.total();
            g.m_280056_(f_96547_, step, x1 - 30 - f_96547_.m_92895_(heart) - f_96547_.m_92895_(step), top + 7,
                chat.special() ? gold() : C_MUTE, false);
        }
        int[] cr = closeRect();
        boolean closeHov = in(mx, my, cr);
        g.m_280056_(f_96547_, "✕", cr[0] + 3, cr[1] + 2, closeHov ? gold() : C_MUTE, false);

        // ----- inline portrait panel. The body sways while the line reveals, and it
        // looks toward the cursor. -----
        int px = left + PAD, py = top + PANEL_Y;
        g.m_280509_(px, py, px + PORTRAIT_W, py + PORTRAIT_H, C_INSET); // filled panel
        frame(g, px, py, px + PORTRAIT_W, py + PORTRAIT_H, accDim);
        drawPortrait(g, px, py, mx, my);

        // ----- speech area to the right of the portrait -----
        int tx = px + PORTRAIT_W + 6, ty = py;
        g.m_280509_(tx, ty, x1 - PAD, ty + PORTRAIT_H, C_INSET);
        frame(g, tx, ty, x1 - PAD, ty + PORTRAIT_H, accDim);
        // Typewriter: only the leading {@link #visibleCount} chars show while revealing; the whole
        // line once done.
        String shown = line.substring(0, Math.min(visibleCount(), line.length()));
        playTypeSound(shown.length());
        int textW = (x1 - PAD) - tx - 12;
        java.util.List<net.minecraft.util.FormattedCharSequence> wrappedBody
            = f_96547_.m_92923_(Component.m_237113_(shown), textW);
        // Lines past MAX_LINES are dropped, and the caret below stays on the last visible row.
        for (int j = 0; j < Math.min(wrappedBody.size(), MAX_LINES); j++) {
            FormattedCharSequence seq = wrappedBody.get(j);
            g.m_280649_(f_96547_, seq, tx + 6, ty + 7 + j * 11, C_TXT, false);
        }
        // Blinking accent caret after the last revealed glyph while the line is still typing.
        if (talking && (net.minecraft.Util.m_137550_() / 250) % 2 == 0 && !wrappedBody.isEmpty()) {
            int lastRow = Math.min(wrappedBody.size(), MAX_LINES) - 1;
            int caretX = tx + 6 + f_96547_.m_92724_(wrappedBody.get(lastRow));
            g.m_280509_(caretX + 1, ty + 6 + lastRow * 11, caretX + 2, ty + 15 + lastRow * 11, acc);
        }

        // ----- action choices -----
        // They fade in over 250ms after the line finishes typing and can't be picked before that.
        float bFade = talking ? 0f
            : (float) Math.min(1.0, Math.max(0.0, (Util.m_137550_() - (startMs + REVEAL_MS)) / 250.0));
        for (int i = 0; i < choiceCount(); i++) {
            int[] r = choiceRect(i);
            boolean usable = availableFor(i);
            boolean enabled = bFade > 0 && usable;
            boolean hov = enabled && in(mx, my, r);
            int cd = cooldownFor(i);
            boolean spent = cd > 0;
            // Unavailable rows stay visible but dimmed and can't be pressed. Composes with the
            // cooldown fade via scaled alpha.
            float avail = usable ? 1.0f : 0.42f;
            float base = Math.max(0.35f, bFade);
            // The label alpha never drops below 0.35 before cooldown and availability scaling, so
            // rows stay legible while fading in.
            float alpha = (spent ? base * 0.55f : base) * avail;
            g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3], withAlpha(hov ? C_BTN_HOV : C_BTN, Math.max(0.25f, bFade) * (spent ? 0.55f : 1f) * avail));
            frame(g, r[0], r[1], r[0] + r[2], r[1] + r[3], withAlpha(hov ? gold() : goldDim(), Math.max(0.3f, bFade) * (spent ? 0.5f : 1f) * avail));
            // Chat mode paints plain rows: neutral body text, gold on hover.
            int col = !enabled ? C_MUTE
                : chat != null ? (hov ? gold() : C_TXT)
                : spent ? C_MUTE
                : hov ? gold()
                : !giving && i == 0 ? accentFor(npcId)
                : i == choiceCount() - 1 ? C_MUTE : C_TXT;
            // Usable rows on cooldown show the live countdown on the right.
            boolean showWait = spent && usable;
            String wait = showWait ? clock(cd) : "";
            // Label space shrinks by the countdown width plus a margin when a wait is shown, so
            // the two never overlap.
            int reserve = showWait ? f_96547_.m_92895_(wait) + 12 : 14;          // indent text, right-align wait
            String label = clamp(choiceLabel(i), r[2] - reserve);
            g.m_280056_(f_96547_, label, r[0] + 7, r[1] + 4, withAlpha(col, alpha), false);
            if (showWait) {
                g.m_280056_(f_96547_, wait, r[0] + r[2] - 6 - f_96547_.m_92895_(wait), r[1] + 4, withAlpha(gold(), Math.max(0.65f, bFade)), false);
            }
            if (i == 0 && enabled && chat == null && !giving) {                   // accent underline under the NPC's own entry
                g.m_280509_(r[0] + 7, r[1] + 13, r[0] + 7 + f_96547_.m_92895_(label), r[1] + 14,
                    withAlpha(accentFor(npcId), bFade));
            }
        }
    }

    /** Inline portrait: a live mini-body when it spawned, the face icon when it didn't. */
    private void drawPortrait(GuiGraphics g, int px, int py, int mx, int my) {
        if (portrait == null) {
            drawFace(g, faceFor(npcId), px + 13, py + 14, 40);
            return;
        }
        float t = Util.m_137550_() / 1000f;
        float talk = talkAmount;

        float cx = px + PORTRAIT_W / 2f, cy = py + 35;
        // Look toward the cursor, clamped so it's a glance rather than a full turn.
        float lookX = (float) Math.max(-14, Math.min(14, (cx - mx) * 0.25f));
        float lookY = (float) Math.max(-10, Math.min(10, (cy - my) * 0.25f));
        // Talking motion = sway + nod + bob while the line reveals, scaled by talkAmount so it eases to rest.
        float swayX = (float) Math.sin(t * 5.2f) * 8f * talk;
        float nodY  = (float) Math.sin(t * 8.7f) * 5f * talk + 0f;
        float bob   = (float) Math.sin(t * 6.4f) * 1.1f * talk;
        // Clip to the panel interior so the figure gets cropped by the window rather than
        // spilling over the border.
        g.m_280588_(px + 1, py + 1, px + PORTRAIT_W - 1, py + PORTRAIT_H - 1);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0f, bob, 0f);
        try {
            // Foot anchor 8px above the panel's bottom edge keeps the body bottom-weighted
            // instead of vertically centred in the box.
            InventoryScreen.m_274545_(g, px + PORTRAIT_W / 2, py + PORTRAIT_H - 8, 30, lookX + swayX, lookY + nodY, portrait);
        } catch (Throwable ignored) { /* skip the figure this frame if rendering it throws */ }
        g.m_280168_().m_85849_();
        g.m_280618_();
    }

    /** 1px rectangle outline. */
    private static void frame(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        g.m_280509_(x0, y0, x1, y0 + 1, c); g.m_280509_(x0, y1 - 1, x1, y1, c);
        g.m_280509_(x0, y0, x0 + 1, y1, c); g.m_280509_(x1 - 1, y0, x1, y1, c);
    }

    /** Truncate {@code s} to fit within {@code maxW} pixels, appending an ellipsis if cut. */
    private String clamp(String s, int maxW) {
        if (f_96547_.m_92895_(s) <= maxW) return s;
        while (s.length() > 1 && f_96547_.m_92895_(s + "…") > maxW) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    /**
     * UI accent for an NPC id, via {@link VintageUi}.
     */
    private static int accentFor(String npc) {
        return VintageUi.accentFor(npc);
    }

    /**
     * Scales a color's alpha (0..1). Colors that carry no alpha byte (e.g. {@code 0x00RRGGBB})
     * are treated as fully opaque before scaling, so a 0..1 fade actually fades them instead of
     * leaving them invisible.
     */
    private static int withAlpha(int color, float a) {
        // Because 0 alpha is treated as opaque, an intentionally fully transparent colour can't be
        // passed through.
        int base = (color >>> 24) & 0xFF;
        if (base == 0) base = 255; // no alpha byte present -> assume opaque
        int al = Math.max(0, Math.min(255, (int) (base * a)));
        // The fade keeps the RGB bits and swaps in the scaled alpha byte; base 0x90 at a = 0.5
        // gives 0x48.
        return (al << 24) | (color & 0x00FFFFFF);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // ESC (256) steps back out of the give menu instead of closing the screen.
        if (key == 256
                && giving && chat == null) { giving = false; Sfx.tab(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (in(mx, my, closeRect())) {
            Sfx.closeNpc(npcId);
            m_7379_(); return true;
        }
        // While the text is still revealing, any non-close click just finishes it.
        if (!fullyRevealed()) { startMs = Util.m_137550_() - REVEAL_MS; return true; }

        for (int i = 0; i < choiceCount(); i++) {
            if (!in(mx, my, choiceRect(i))) continue;
            if (chat != null) {
                // A chat pick sends the raw row index back to the server.
                Sfx.selectNpc(npcId);
                // The chat round is sent with the index so the server can match the reply to its
                // step.
                ModNetwork.sendToServer(new NpcChatReplyPacket(i, chat.round()));
                return true;
            }
            // Availability is checked before the cooldown, so greyed rows stay silent. A row on
            // cooldown still sends its action after a softer sound.
            if (!availableFor(i)) return true;             // greyed rows swallow the click
            if (cooldownFor(i) > 0) Sfx.tab(); else Sfx.selectNpc(npcId);
            int a = giving ? GIVE_ACTIONS[i] : actions[i];
            if (a == -1) { m_7379_(); return true; }        // Goodbye
            if (a == OPEN_GIVE_MENU) { giving = true; return true; }
            // The sentinels are local only and never reach the server.
            if (a == CLOSE_GIVE_MENU) { giving = false; return true; }
            ModNetwork.sendToServer(new NpcDialogueActionPacket(npcId, a));
            // Action 0, the NPC's own entry, closes the panel once it has been sent; the other
            // actions keep it open.
            if (a == 0) m_7379_();                          // the NPC's own entry closes the panel after sending
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    /** Draws the head (+ hat overlay) region from a 64x64 skin. */
    private void drawFace(GuiGraphics g, ResourceLocation tex, int x, int y, int size) {
        g.m_280411_(tex, x, y, size, size, 8, 8, 8, 8, 64, 64);
        g.m_280411_(tex, x, y, size, size, 40, 8, 8, 8, 64, 64);
    }

    /** The NPC's live mini-body portrait, or null if no level is loaded or the id is unknown. */
    private static LivingEntity createPortrait(String npc) {
        var mc = Minecraft.m_91087_();
        // No client level means no entity to spawn, so the face icon is used instead.
        if (mc.f_91073_ == null) return null;
        try {
            return switch (npc) {
                case "vertin" -> ModEntities.VERTIN.get().m_20615_(mc.f_91073_);
                case "sonetto" -> ModEntities.SONETTO.get().m_20615_(mc.f_91073_);
                case "matilda" -> ModEntities.MATILDA.get().m_20615_(mc.f_91073_);
                case "regulus" -> ModEntities.REGULUS.get().m_20615_(mc.f_91073_);
                case "druvis" -> ModEntities.DRUVIS.get().m_20615_(mc.f_91073_);
                default -> null;
            };
        } catch (Throwable t) { return null; }
    }

    /** Skin texture for an NPC id (portrait fallback only), via the {@link IslandNpcUi} registry. */
    private static ResourceLocation faceFor(String npc) {
        return IslandNpcUi.byIdOrDefault(npc).skin;
    }

    /** Display name for an NPC id, via the {@link IslandNpcUi} registry. */
    private static String nameFor(String npc) {
        return IslandNpcUi.byIdOrDefault(npc).display;
    }

    /** The NPC's own first menu entry label, via the {@link IslandNpcUi} registry. */
    private static String openLabelFor(String npc) {
        return IslandNpcUi.byIdOrDefault(npc).openLabel;
    }
}
