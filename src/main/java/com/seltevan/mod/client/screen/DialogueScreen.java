package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.data.AffinityClientData;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.IslandNpcUi;
import com.seltevan.mod.client.ui.NpcPanel;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.menu.RegulusMenu;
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
import net.minecraft.world.entity.LivingEntity;

/**
 * NPC dialogue: a docked box with a portrait (a live mini-entity, or the NPC's skin face)
 * beside a typewriter text panel, tinted in the NPC's accent colour, with the choices below.
 * The choices switch between the main menu, the give menu, Regulus's service menu and
 * server-asked questions; gift choices are disabled until held and show their cooldown
 * counting down on the button.
 */
public class DialogueScreen extends Screen {

    private static final int BOX_W = 360, HDR_H = 21, PAD = 10, PORTRAIT_W = 66,
            PORTRAIT_H = 70, PANEL_Y = 24, BTN_Y = 100, BTN_H = 15, BTN_GAP = 2, MAX_LINES = 5;
    private static final long REVEAL_MS = 1500L;
    /** Negative choice values are handled locally and never sent to the server. */
    private static final int OPEN_GIVE_MENU = -2, CLOSE_GIVE_MENU = -3, OPEN_SERVICE_MENU = -4;
    /** Regulus's service menu: the workshop, the records, or nothing. */
    private static final String[] SERVICE_LABELS = {
            "The buddy workshop", "The Disc Shop", "Nothing, thanks" };
    private static final int[] SERVICE_ACTIONS = { 0, 6, -1 };
    private static final String SERVICE_QUESTION = "Which service are you after? Buddies, or records?";
    /** The give menu: flower, keepsake, special gift, or back to the main choices. */
    private static final String[] GIVE_LABELS = {
            "Here, a flower for you", "A keepsake, wrapped for you", "Something special for you", "Never mind" };
    private static final int[] GIVE_ACTIONS = { 1, 4, 5, CLOSE_GIVE_MENU };
    /** Panel colours. */
    private static final int C_SHADOW = 0x900A0704, C_BG_HDR = 0x5A2A1E0E, C_INSET = 0x66100B05,
            C_TXT = 0xFFEADFC8, C_MUTE = 0xFF9C8E71, C_BTN = 0x55241A0C, C_BTN_HOV = 0x8A4A3714;

    private final String npcId;
    private String line;
    private long startMs;
    private int left, top;
    private String[] choices;
    private int[] actions;
    /** Typing tick: how much of the line was shown last frame, and when the last tick sounded. */
    private int lastShown;
    private long lastPopMs;

    // Cooldowns in ticks as sent by the server, counted down live from cdStampMs.
    private int talkCd, giftCd, keepsakeCd, specialCd;
    private long cdStampMs;
    /** Bit flags of which gift options are held right now. */
    private int have;
    /** True while this visit is on the give-moment choices; false is the main tab's choices. */
    private boolean giving;
    private boolean services;
    /**
     * The current server-asked question, or null. While set, a pick is answered with
     * {@link NpcChatReplyPacket} instead of a dialogue action.
     */
    private Chat chat;
    /** Cached live portrait entity (not added to the world), or null if it can't be built. */
    private LivingEntity portrait;
    /** 0..1 talk animation amount, eased toward 1 while typing and back to 0 when done. */
    private float talkAmount;

    /** NPC-coloured title text and its dim twin. */
    private int gold() { return accentFor(npcId); }

    private int goldDim() { return VintageUi.dim(accentFor(npcId), 0.52f); }

    /** One question round: the answer options and where it sits in the series. */
    private record Chat(List<String> options, int round, int total, boolean special) { }

    public DialogueScreen(String npcId, String line, int talkCooldownTicks, int giftCooldownTicks,
                          int keepsakeCooldownTicks, int specialCooldownTicks, int aloneBits) {
        super(Component.m_237113_("Dialogue"));
        this.npcId = npcId;
        setLine(line);
        setCooldowns(talkCooldownTicks, giftCooldownTicks, keepsakeCooldownTicks, specialCooldownTicks,
                aloneBits);
    }

    /** Open (or refresh) the dialogue with a fresh line and status — used when the server replies. */
    public static void open(String npcId, String line, int talkCooldownTicks, int giftCooldownTicks,
                            int keepsakeCooldownTicks, int specialCooldownTicks, int aloneBits) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof DialogueScreen ds && ds.npcId.equals(npcId)) {
            // Clearing the question first makes the buttons go back to local actions. A stale
            // question would otherwise keep sending replies for a round the server has already
            // closed.
            ds.chat = null;                 // a plain line ends any pending question
            ds.setLine(line);
            ds.setCooldowns(talkCooldownTicks, giftCooldownTicks, keepsakeCooldownTicks, specialCooldownTicks,
                    aloneBits);
        } else {
            mc.m_91152_(new DialogueScreen(npcId, line, talkCooldownTicks, giftCooldownTicks,
                    keepsakeCooldownTicks, specialCooldownTicks, aloneBits));
        }
    }

    /**
     * Show a server-asked question: the asker's line and one button per option — picking one
     * answers the server ({@link NpcChatReplyPacket}) rather than running a dialogue action.
     * Null or empty options leave just the plain line.
     */
    public static void ask(String npcId, String line, List<String> options,
                           int round, int total, boolean special) {
        Minecraft mc = Minecraft.m_91087_();
        DialogueScreen ds = (mc.f_91080_ instanceof DialogueScreen existing && existing.npcId.equals(npcId))
                ? existing : null;
        if (ds == null) {
            // With zero cooldowns and no held bits, a screen opened just for a question shows
            // every gift as unavailable until the next plain open() supplies real status.
            ds = new DialogueScreen(npcId, line, 0, 0, 0, 0, 0);
            mc.m_91152_(ds);
        }
        // A question is always shown in the single-column list, so both the give and service flags
        // are dropped. Escape would otherwise try to go back to a menu that is hidden behind the
        // question.
        ds.giving = false;
        ds.services = false;
        ds.setLine(line);
        // The options are copied, so later changes to the caller's list can't change the buttons
        // mid-round.
        ds.chat = (options == null || options.isEmpty())
                ? null : new Chat(List.copyOf(options), round, total, special);
    }

    private void setLine(String line) {
        this.line = line == null ? "" : line;
        this.startMs = Util.m_137550_();
        this.lastShown = 0; // first tick sounds as the fresh text types
    }

    private void setCooldowns(int talk, int gift, int keepsake, int special, int aloneBits) {
        this.talkCd = Math.max(0, talk);
        this.giftCd = Math.max(0, gift);
        this.keepsakeCd = Math.max(0, keepsake);
        this.specialCd = Math.max(0, special);
        this.have = aloneBits;
        this.cdStampMs = Util.m_137550_();
    }

    /** Ticks left on choice {@code i} right now, ticking down live since we opened. 0 = ready. */
    private int cooldownFor(int i) {
        // While the main menu is showing, only choice 1 ("Let's talk a while") carries a cooldown.
        // On the give menu, choices 0..2 map to the gift, keepsake and special cooldowns in that
        // order, and "never mind" never cools.
        if (chat != null || services) return 0;       // questions and the service menu never cool
        int base = giving
                ? (i == 0 ? giftCd : i == 1 ? keepsakeCd : i == 2 ? specialCd : 0)
                : (i == 1 ? talkCd : 0);
        if (base <= 0) return 0;
        // Cooldowns are in game ticks at 50 ms each, so a 600-tick gift cooldown read 3 s after
        // the stamp shows 540 ticks. Nothing is re-fetched; the count runs from the last
        // setCooldowns call alone.
        int spent = (int) ((Util.m_137550_() - cdStampMs) / 50L);
        return Math.max(0, base - spent);
    }

    /** True when choice {@code i} can be picked: each gift option needs its held bit. */
    private boolean availableFor(int i) {
        if (chat != null || services) return true;
        // On the main menu only choice 2, the give menu, is gated, and it opens when any held bit
        // is set. The give menu then checks each offering against its own bit: 1 for the flower, 2
        // for the keepsake, 4 for the special gift.
        if (!giving) return i != 2 || have != 0;     // the give menu opens once anything is held
        return switch (i) {
            case 0 -> (have & 1) != 0;
            case 1 -> (have & 2) != 0;
            case 2 -> (have & 4) != 0;
            default -> true;   // never mind
        };
    }

    /** "m:ss" from ticks, for the cooldown label on a choice. */
    private static String clock(int ticks) {
        int s = Math.max(0, ticks) / 20;
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    /** The typewriter tick: a soft, varying pop each time a fresh letter appears, rate-limited
     * so it never machine-guns. */
    private void playTypeSound(int shownLen) {
        // The tick sounds only when the shown length has grown and is short of the whole line, so
        // the final letter and a fully shown line stay silent. A reset lastShown of 0 lets the
        // first letters of a fresh line sound. The check shownLen > lastShown also keeps
        // charAt(shownLen - 1) from running at length 0.
        if (shownLen > lastShown && shownLen < line.length()) {
            char just = line.charAt(shownLen - 1);
            long now = Util.m_137550_();
            // Spaces are skipped, and pops closer than 40 ms apart are dropped. Without the gap a
            // fast reveal would sound on every frame.
            if (just != ' ' && now - lastPopMs > 40) {
                float pitch = 1.4f + (float) Math.random() * 0.35f;
                f_96541_.m_91106_().m_120367_(
                        SimpleSoundInstance.m_119755_(SoundEvents.f_12490_.m_203334_(), pitch, 0.25F));
                lastPopMs = now;
            }
        }
        lastShown = shownLen;
    }

    @Override
    protected void m_7856_() {
        layout();
        // Regulus's first choice opens his service menu; everyone else's sends action 0.
        choices = new String[] { openLabelFor(npcId), "Let's talk a while",
                "I've brought you something", "Goodbye" };
        // The negative values are handled on the client. 0 and 3 are sent to the server, and -1 is
        // Goodbye.
        actions = new int[] { "regulus".equals(npcId) ? OPEN_SERVICE_MENU : 0, 3, OPEN_GIVE_MENU, -1 };
        portrait = createPortrait(npcId);
    }

    @Override
    public boolean m_7043_() { return false; }

    /** No vanilla background behind the dialogue. */
    @Override
    public void m_280273_(GuiGraphics g) { }

    /** The choice rect in screen space. The main menu pairs choices into a two-column layout. */
    private int[] choiceRect(int i) {
        // The question, give and service modes stack one full-width button per row. The main menu
        // puts four choices in a 2x2 grid: 0 and 1 on the first row, 2 and 3 on the second.
        // buttonRows() must agree with this, or the buttons will overflow the box.
        if (chat != null || giving || services) return new int[] { left + PAD, top + BTN_Y + i * (BTN_H + BTN_GAP), BOX_W - PAD * 2, BTN_H };
        int colW = (BOX_W - PAD * 2 - BTN_GAP) / 2;
        int col = i % 2;
        int row = i / 2;
        return new int[] { left + PAD + col * (colW + BTN_GAP), top + BTN_Y + row * (BTN_H + BTN_GAP), colW, BTN_H };
    }

    /**
     * A question reserves four rows whatever its option count, so more than four options would
     * draw below the box.
     */
    private int buttonRows() { return (chat != null || giving) ? 4 : services ? SERVICE_LABELS.length : 2; }
    /** The box grows with the number of button rows in the current mode. */
    private int boxH() { return BTN_Y + buttonRows() * (BTN_H + BTN_GAP) + 3; }

    private void layout() {
        this.left = (f_96543_ - BOX_W) / 2;
        // The box is anchored 18 px above the bottom edge. Its height depends on the mode, so
        // layout runs every frame, not just in init.
        this.top = f_96544_ - boxH() - 18;
    }

    /** Close button in the top-right corner of the panel frame. */
    private int[] closeRect() { return new int[] { left + BOX_W - 18, top + 5, 12, 12 }; }

    /** Count of visible choices in the current mode. */
    private int choiceCount() {
        if (chat != null) return chat.options().size();
        if (services) return SERVICE_LABELS.length;
        return giving ? GIVE_LABELS.length : choices.length;
    }

    private String choiceLabel(int i) {
        if (chat != null) return chat.options().get(i);
        if (services) return SERVICE_LABELS[i];
        return giving ? GIVE_LABELS[i] : choices[i];
    }

    private static boolean in(double mx, double my, int[] r) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    /** Whether the typed text has finished growing — the choices wait on this. */
    private boolean fullyRevealed() { return visibleCount() >= line.length(); }

    /** How many characters of the line are shown now — grows linearly over REVEAL_MS. */
    private int visibleCount() {
        long e = Util.m_137550_() - startMs;
        if (e >= REVEAL_MS) return line.length();
        double t = Math.max(0.0, (double) e / REVEAL_MS);
        return Math.max(0, (int) (line.length() * t));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        layout();
        int acc = accentFor(npcId);
        int x1 = left + BOX_W, y1 = top + boxH();
        int accDim = VintageUi.dim(acc, 0.55f);

        // Talk animation eases toward "talking" while typing, relaxing once the line is done.
        boolean talkingNow = !fullyRevealed();
        // This is an exponential ease: each frame covers 12% of the gap, so it moves at frame rate
        // rather than in real time.
        talkAmount += ((talkingNow ? 1f : 0f) - talkAmount) * 0.12f;

        // Drop-shadow + card.
        g.m_280509_(left - 3, top - 3, x1 + 3, y1 + 3, C_SHADOW);
        NpcPanel.of(npcId).window(g, left, top, x1 - left, y1 - top);

        // Header: name in the NPC's colour over an underline, the live affinity, and the
        // close button.
        g.m_280509_(left + 6, top + 6, x1 - 6, top + HDR_H, C_BG_HDR);
        String name = nameFor(npcId).toUpperCase();
        g.m_280056_(f_96547_, "\u00A7l" + name, left + PAD + 2, top + 7, acc, false);
        g.m_280509_(left + PAD + 2, top + 16, left + PAD + 2 + f_96547_.m_92895_(name), top + 17, accDim);
        String heart = "\u2665 " + AffinityClientData.of(npcId);
        g.m_280056_(f_96547_, heart, x1 - 24 - f_96547_.m_92895_(heart), top + 7, gold(), false);
        if (chat != null) {
            String step = (chat.special() ? "\u2726 " : "") + chat.round() + "/" + chat.total();
            g.m_280056_(f_96547_, step, x1 - 30 - f_96547_.m_92895_(heart)
                    - f_96547_.m_92895_(step), top + 7,
                    chat.special() ? gold() : C_MUTE, false);
        }
        int[] cr = closeRect();
        boolean closeHov = in(mouseX, mouseY, cr);
        g.m_280056_(f_96547_, "\u2715", cr[0] + (cr[2] - 6) / 2, cr[1] + 2,
                closeHov ? gold() : C_MUTE, false);

        // Portrait column — a live mini-entity that follows your cursor (see drawPortrait);
        // falls back to the skin head only if it can't be built.
        int px = left + PAD, py = top + PANEL_Y;
        g.m_280509_(px, py, px + PORTRAIT_W, py + PORTRAIT_H, C_INSET);
        frame(g, px, py, px + PORTRAIT_W, py + PORTRAIT_H, accDim);
        drawPortrait(g, px, py, mouseX, mouseY);

        // Text panel — type the visible slice, wrapped, in a calm cream.
        int tx = px + PORTRAIT_W + 6, ty = py;
        g.m_280509_(tx, ty, x1 - PAD, ty + PORTRAIT_H, C_INSET);
        frame(g, tx, ty, x1 - PAD, ty + PORTRAIT_H, accDim);
        // Min guards against visibleCount exceeding the length; it returns line.length() once
        // REVEAL_MS has passed.
        String shown = line.substring(0, Math.min(visibleCount(), line.length()));
        playTypeSound(shown.length());
        int textW = BOX_W - PAD - PORTRAIT_W - 6 - PAD - 12;
        var wrapped = f_96547_.m_92923_(Component.m_237113_(shown), textW);
        for (int i = 0; i < wrapped.size() && i < MAX_LINES; i++) {
            g.m_280649_(f_96547_, wrapped.get(i), tx + 6, ty + 7 + i * 11, C_TXT, false);
        }
        // The caret blinks on a 250 ms half-period while typing, placed after the last drawn row.
        // MAX_LINES caps that row, so a line longer than five rows puts the caret at the end of
        // row five.
        if (talkingNow && (Util.m_137550_() / 250) % 2 == 0 && !wrapped.isEmpty()) {
            int lastRow = Math.min(wrapped.size(), MAX_LINES) - 1;
            int caretX = tx + 6 + f_96547_.m_92724_(wrapped.get(lastRow));
            g.m_280509_(caretX + 1, ty + 6 + lastRow * 11, caretX + 2, ty + 15 + lastRow * 11, acc);
        }

        // Choices — fade up once the line is done.
        float fade = talkingNow ? 0f : (float) Math.min(1.0,
                Math.max(0, Util.m_137550_() - (startMs + REVEAL_MS)) / 250.0);
        for (int i = 0; i < choiceCount(); i++) {
            int[] r = choiceRect(i);
            boolean available = availableFor(i);
            boolean enabled = fade > 0f && available;
            boolean hov = enabled && in(mouseX, mouseY, r);
            int cd = cooldownFor(i);
            boolean coolingNow = cd > 0;

            float base = Math.max(0.35f, fade);
            float alpha = coolingNow ? base * 0.55f : base;
            alpha *= available ? 1f : 0.42f;        // not-yet-earned choices sit well back
            g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3],
                    withAlpha(hov ? C_BTN_HOV : C_BTN, Math.max(0.25f, fade) * (coolingNow ? 0.55f : 1f)
                            * (available ? 1f : 0.42f)));
            frame(g, r[0], r[1], r[0] + r[2], r[1] + r[3],
                    withAlpha(hov ? gold() : goldDim(), Math.max(0.3f, fade) * (coolingNow ? 0.5f : 1f)
                            * (available ? 1f : 0.42f)));

            // Branch order matters. A disabled choice is muted first, questions ignore the
            // cooldown styling, and the last main-menu choice (Goodbye) is drawn muted.
            int col = !enabled ? C_MUTE
                    : chat != null ? (hov ? gold() : C_TXT)
                    : coolingNow ? C_MUTE
                    : hov ? gold()
                    : (!giving && !services && i == 0) ? accentFor(npcId)
                    : (i == choiceCount() - 1) ? C_MUTE : C_TXT;
            // Only worth showing a wait on something you could actually get.
            boolean showCooldown = coolingNow && available;
            String right = showCooldown ? clock(cd) : "";
            // The label gives up room for the clock when one is shown, so a truncated label and
            // the cooldown never overlap.
            int reserve = showCooldown ? f_96547_.m_92895_(right) + PAD + 2 : PAD + 4;
            String label = clamp(choiceLabel(i), r[2] - reserve);
            g.m_280056_(f_96547_, label, r[0] + PAD - 3, r[1] + 4, withAlpha(col, alpha), false);
            if (showCooldown) {
                g.m_280056_(f_96547_, right, r[0] + r[2] - 6 - f_96547_.m_92895_(right), r[1] + 4,
                        withAlpha(gold(), Math.max(0.65f, fade)), false);
            }
            // A small NPC-coloured underline marks the first option of the main menu.
            if (i == 0 && enabled && chat == null && !giving && !services) {
                g.m_280509_(r[0] + PAD - 3, r[1] + BTN_H - 2, r[0] + PAD - 3 + f_96547_.m_92895_(label),
                        r[1] + BTN_H - 1, withAlpha(accentFor(npcId), fade));
            }
        }
    }

    /**
     * The face as a live mini-entity that turns slightly toward the cursor (clamped). While the
     * line is still typing it also sways, nods and bobs a little, scaled by the talk amount.
     * Scissored to the portrait frame; purely cosmetic, so any failure quietly leaves the box
     * empty rather than disturbing the dialogue.
     */
    private void drawPortrait(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        if (portrait == null) {
            drawFace(g, faceFor(npcId), px + PAD + 3, py + PAD + 4, 40);
            return;
        }
        float time = Util.m_137550_() / 1000f;
        float talk = talkAmount;

        // Face/body toward the cursor (big offsets clamp, so it can look well aside too).
        float cx = px + PORTRAIT_W / 2f, cy = py + 35f;
        // The yaw is capped at ±14 and the pitch at ±10. A cursor 40 px left of centre gives a yaw
        // of +10.
        float yawOffset = Math.max(-14f, Math.min(14f, (cx - mouseX) * 0.25f));
        float pitchOffset = Math.max(-10f, Math.min(10f, (cy - mouseY) * 0.25f));

        // Talk flourish (while typing): a sway, a nod, and a little bob.
        float sway = (float) Math.sin(time * 5.2f) * 8f * talk;     // side-to-side turn
        float nod = (float) Math.sin(time * 8.7f) * 5f * talk;      // up/down nod
        float bob = (float) Math.sin(time * 6.4f) * 1.1f * talk;    // subtle body bounce

        // The scissor and pose push must be popped in reverse order after the render. Both sit
        // outside the try, so an exception inside still unwinds them.
        g.m_280588_(px + 1, py + 1, px + PORTRAIT_W - 1, py + PORTRAIT_H - 1);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, bob, 0);
        try {
            // Sized for the portrait box.
            InventoryScreen.m_274545_(g, px + PORTRAIT_W / 2, py + PORTRAIT_H - 8, 30,
                    yawOffset + sway, pitchOffset + nod, portrait);
        } catch (Throwable ignored) {
            // Rendering a living entity can throw during setup; the portrait is cosmetic.
        }
        g.m_280168_().m_85849_();
        g.m_280618_();
    }

    /** A low-contrast panel frame — a border only, so the face stays clean. */
    private static void frame(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        g.m_280509_(x0, y0, x1, y0 + 1, c);
        g.m_280509_(x0, y1 - 1, x1, y1, c);
        g.m_280509_(x0, y0, x0 + 1, y1, c);
        g.m_280509_(x1 - 1, y0, x1, y1, c);
    }

    /** Truncate with an ellipsis so a long line never spills past its button. */
    private String clamp(String s, int maxW) {
        if (f_96547_.m_92895_(s) <= maxW) return s;
        while (s.length() > 1 && f_96547_.m_92895_(s + "\u2026") > maxW) s = s.substring(0, s.length() - 1);
        return s + "\u2026";
    }

    private static int accentFor(String npc) { return VintageUi.accentFor(npc); }

    private static int withAlpha(int argb, float alpha) {
        int a = (argb >>> 24) & 0xFF;
        // An alpha of 0 is treated as opaque, so a colour given without an alpha byte can still be
        // faded.
        if (a == 0) a = 0xFF;
        a = (int) (a * alpha);
        a = Math.max(0, Math.min(255, a));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape on the give or service menu goes back to the main choices instead of closing.
        if (keyCode == 256 /* GLFW.GLFW_KEY_ESCAPE */ && (giving || services) && chat == null) {
            giving = false;
            services = false;
            Sfx.tab();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (in(mouseX, mouseY, closeRect())) {
            Sfx.closeNpc(npcId);
            m_7379_();
            return true;
        }
        // Click while typing: snap straight to the finished line.
        if (!fullyRevealed()) {
            // Moving the start stamp back by REVEAL_MS makes visibleCount return the full length
            // at once. It also starts the choice fade immediately, so that click is spent on the
            // snap and the next click picks a choice.
            startMs = Util.m_137550_() - REVEAL_MS;
            return true;
        }
        // A question answers the server instead of running a local action.
        for (int i = 0; i < choiceCount(); i++) {
            if (!in(mouseX, mouseY, choiceRect(i))) continue;
            if (chat != null) {
                Sfx.selectNpc(npcId);
                // The reply carries the round, so the server can match an answer to the question
                // it asked.
                ModNetwork.sendToServer(new NpcChatReplyPacket(i, chat.round()));
                return true;
            }
            // A not-yet-earned offering does nothing at all.
            if (!availableFor(i)) return true;
            // A cooling choice plays the tab sound but still sends its action. Whether it is
            // allowed is left to the server.
            if (cooldownFor(i) > 0) Sfx.tab();
            else Sfx.selectNpc(npcId);
            int a = services ? SERVICE_ACTIONS[i]
                    : giving ? GIVE_ACTIONS[i] : actions[i];
            if (a == -1) {
                m_7379_();                       // Goodbye — nothing to send
                return true;
            }
            if (a == OPEN_SERVICE_MENU) {
                // Workshop or records (still local).
                services = true;
                setLine(SERVICE_QUESTION);
                return true;
            }
            // Records without the soundtrack only change the line; nothing is sent.
            if (a == 6) {
                // Records need the soundtrack to be installed.
                if (!RegulusMenu.soundtrackLoaded()) {
                    setLine("No records without the Reverse Eon Soundtrack, mate. Install it and "
                            + "I'll press you one.");
                    return true;
                }
            }
            if (a == OPEN_GIVE_MENU) {
                giving = true;                   // show the gift choices, each gated by its held bit
                return true;
            }
            if (a == CLOSE_GIVE_MENU) {
                giving = false;                  // "never mind" — just shut this menu off
                return true;
            }
            // Everything else goes to the server; the workshop and the records also close
            // the dialogue.
            ModNetwork.sendToServer(new NpcDialogueActionPacket(npcId, a));
            // Actions 0 (the workshop) and 6 (the records) close the dialogue after sending. Other
            // actions keep it open for the server's reply line.
            if (a == 0 || a == 6) {
                m_7379_();
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void drawFace(GuiGraphics g, ResourceLocation tex, int x, int y, int size) {
        // The second pass draws the skin's hat overlay layer on top of the base face, both 8x8
        // from the 64x64 skin.
        g.m_280411_(tex, x, y, size, size, 8f, 8f, 8, 8, 64, 64);
        g.m_280411_(tex, x, y, size, size, 40f, 8f, 8, 8, 64, 64);
    }

    /** Build the NPC's portrait as a standing LivingEntity (not added to the world), or null. */
    private static LivingEntity createPortrait(String npc) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a client level there is nothing to build the entity in, so the face texture is
        // drawn instead.
        if (mc.f_91073_ == null) return null;
        try {
            return switch (npc) {
                case "vertin" -> ModEntities.VERTIN.get().m_20615_(mc.f_91073_);
                case "sonetto" -> ModEntities.SONETTO.get().m_20615_(mc.f_91073_);
                case "matilda" -> ModEntities.MATILDA.get().m_20615_(mc.f_91073_);
                case "regulus" -> ModEntities.REGULUS.get().m_20615_(mc.f_91073_);
                case "druvis" -> ModEntities.DRUVIS.get().m_20615_(mc.f_91073_);
                case "lilya" -> ModEntities.LILYA.get().m_20615_(mc.f_91073_);
                case "sotheby" -> ModEntities.SOTHEBY.get().m_20615_(mc.f_91073_);
                case "newbabel" -> ModEntities.NEWBABEL.get().m_20615_(mc.f_91073_);
                default -> null;
            };
        } catch (Throwable t) {
            return null;
        }
    }

    private static ResourceLocation faceFor(String npc) {
        return IslandNpcUi.byIdOrDefault(npc).skin;
    }

    private static String nameFor(String npc) {
        return IslandNpcUi.byIdOrDefault(npc).display;
    }

    /** The first main-menu choice's label for this NPC. */
    private static String openLabelFor(String npc) {
        return IslandNpcUi.byIdOrDefault(npc).openLabel;
    }
}
