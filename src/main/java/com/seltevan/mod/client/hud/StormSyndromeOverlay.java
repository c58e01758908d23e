/*
 * Renders Storm Syndrome interference while StormSyndromeClient reports it active: torn-frame bars
 * and static blocks across the screen, static over occupied hotbar and container slots, a shaken
 * hotbar, a hidden item name, and a countdown in the lethal stage. The registered overlay draws
 * the screen-space parts, while Forge bus handlers cover container screens and wrap the vanilla
 * hotbar and item-name layers. Each random choice comes from hash seeded by the syndrome clock or
 * its clock/5 bucket, so a pattern holds until that value advances. onOverlayPre and onOverlayPost
 * work as a pair around the hotbar, sharing hotbarPushed.
 */
package com.seltevan.mod.client.hud;

import com.seltevan.mod.client.storm.StormSyndromeClient;
import com.seltevan.mod.client.ui.NixieTubes;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Помехи «Синдрома шторма»: разрывы кадра, статика поверх хотбара и слотов
// контейнеров, дрожь хотбара, скрытое название предмета и таймер на летальной
// стадии.
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class StormSyndromeOverlay {

    private StormSyndromeOverlay() {
    }

    public static final IGuiOverlay OVERLAY = StormSyndromeOverlay::render;

    private static final float CLOCK_SCALE = 0.8F;
    /**
     * Bar colors, ARGB with partial alpha; hash picks one for each bar.
     */
    private static final int[] TEAR = {
            0x50FF2AD4, 0x4820E8FF, 0x58FFFFFF, 0x90000000, 0x40FFD24A
    };

    /** Хотбар сдвинут между Pre и Post — матрицу нужно снять в Post. */
    private static boolean hotbarPushed;

    /**
     * Tearing scales with glitch(partial), followed by hotbar static and, in the lethal stage
     * only, the clock. Nothing is drawn with no player or with the f_92062_ option flag set.
     */
    private static void render(Gui gui, GuiGraphics g, float partial, int w, int h) {
        if (!StormSyndromeClient.active()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        tearing(g, w, h, StormSyndromeClient.glitch(partial));
        hotbarStatic(g, w, h);
        if (StormSyndromeClient.lethal()) {
            clock(mc, g, w, partial);
        }
    }

    /** Таймер до исхода Синдрома в правом верхнем углу. */
    private static void clock(Minecraft mc, GuiGraphics g, int w, float partial) {
        int stage = StormSyndromeClient.stage();
        // Fractional seconds round up, so 0.2 s left still reads 00:01.
        int secs = (int) Math.ceil(StormSyndromeClient.secondsLeft(partial));
        String text = String.format("%02d:%02d", Math.min(99, secs / 60), secs % 60);
        int tw = NixieTubes.width(text);

        float[] bright = new float[text.length()];
        int[] shake = new int[text.length()];
        int clock = StormSyndromeClient.clock();
        for (int i = 0; i < text.length(); i++) {
            bright[i] = 1f;
            if (text.charAt(i) == ':') {
                // The colon is full on even seconds and drops to 0.25 on odd ones.
                bright[i] = (secs & 1) == 0 ? 1f : 0.25f;
            }
            if (stage == 2) {
                // На второй стадии цифры случайно тускнеют.
                float f = hash(clock / 2, i);
                if (f < 0.10f) {
                    bright[i] = 0.2f;
                } else if (f < 0.25f) {
                    bright[i] = 0.6f;
                }
            }
            // Each tube gets its own jitter index starting at 40, away from indices 1, 2 and 4
            // used for the hotbar and the year dial.
            shake[i] = StormSyndromeClient.jitter(40 + i);
        }

        int sw = Math.round(w / CLOCK_SCALE);
        // x and y live in the space scaled by CLOCK_SCALE, so the screen width and the occupied
        // height are divided by it. For example, a topClear of 51 gives round(63.75) + 6 = 70.
        int x = sw - tw - 8;
        // Под иконками эффектов и циферблатом года.
        int y = Math.round(topClear(mc) / CLOCK_SCALE) + 6;

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(CLOCK_SCALE, CLOCK_SCALE, 1f);
        NixieTubes.plinth(g, x, y, tw);
        NixieTubes.draw(g, x, y, text,
                stage == 2 ? NixieTubes.EMBER : NixieTubes.AMBER, bright, shake);
        String label = stage == 2 ? "STORM SYNDROME  II" : "STORM SYNDROME  I";
        int lw = mc.f_91062_.m_92895_(label);
        g.m_280056_(mc.f_91062_, label, x + tw - lw, y + 34 + 6,
                stage == 2 ? 0xFFE0503A : 0xFFE8A060, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Нижняя граница занятой области в правом верхнем углу: иконки видимых
     * эффектов и циферблат года, если он стоит там же.
     */
    private static int topClear(Minecraft mc) {
        // Reserves rows by the worst visible effect, counting only entries with m_19575_ true. Any
        // entry whose effect fails m_19486_ reserves 51, otherwise any passing one reserves 26,
        // and none reserves 0.
        int y = 0;
        boolean good = false;
        boolean bad = false;
        for (MobEffectInstance e : mc.f_91074_.m_21220_()) {
            if (!e.m_19575_()) {
                continue;
            }
            if (e.m_19544_().m_19486_()) {
                good = true;
            } else {
                bad = true;
            }
        }
        if (bad) {
            y = 51;
        } else if (good) {
            y = 26;
        }
        // Если год в правом верхнем углу, встаём под него.
        if (SelteVanClientConfig.YEAR_HUD_SHOW.get()
                && SelteVanClientConfig.YEAR_HUD_CORNER.get()
                == com.seltevan.mod.config.SelteVanClientConfig.Corner.TOP_RIGHT) {
            // When the year dial sits in the top right, the clock also clears the dial's offset
            // plus its height plus 2, keeping the larger value.
            y = Math.max(y, SelteVanClientConfig.YEAR_HUD_OFFSET_Y.get()
                    + com.seltevan.mod.client.hud.YearHudOverlay.height() + 2);
        }
        return y;
    }

    /** Полосы разрыва кадра и блоки статики; сид — часы синдрома. */
    private static void tearing(GuiGraphics g, int w, int h, float amount) {
        // Below 0.02 nothing is drawn. Otherwise there are round(amount*14) bars and
        // round(amount*6) blocks, so amount 0.5 gives 7 bars and 3 blocks.
        if (amount < 0.02F) {
            return;
        }
        int clock = StormSyndromeClient.clock();

        // Разрыв кадра: полосы разной толщины и длины.
        int bars = Math.round(amount * 14);
        for (int k = 0; k < bars; k++) {
            // Each bar takes three consecutive hash indices (3k, 3k+1, 3k+2) for row, thickness
            // and start, so these values differ within one seed.
            int y = (int) (hash(clock, k * 3) * h);
            // Thickness is 1 plus up to 5*amount pixels, so weak glitches make hairline tears.
            int bh = 1 + (int) (hash(clock, k * 3 + 1) * 5 * amount);
            int x0 = (int) (hash(clock, k * 3 + 2) * w * 0.7f);
            // The start falls in the left 70% of the width, and the length is 15% to 75% of the
            // width, clipped at the right screen edge.
            int x1 = Math.min(w, x0 + (int) (w * (0.15f + 0.6f * hash(clock + 7, k))));
            g.m_280509_(x0, y, x1, y + bh, TEAR[(int) (hash(clock + 3, k) * TEAR.length)
                    % TEAR.length]);
        }

        // Блоки зернистой статики в случайных местах.
        int blocks = Math.round(amount * 6);
        for (int k = 0; k < blocks; k++) {
            int bx = (int) (hash(clock + 11, k) * w);
            int by = (int) (hash(clock + 13, k) * h);
            staticBlock(g, bx, by, 8 + (int) (hash(clock + 17, k) * 24), 4 + (int)
                    (hash(clock + 19, k) * 10), clock + k);
        }
    }

    /** Прямоугольник серого шума из клеток 2×2. */
    private static void staticBlock(GuiGraphics g, int x, int y, int bw, int bh, int seed) {
        for (int yy = 0; yy < bh; yy += 2) {
            for (int xx = 0; xx < bw; xx += 2) {
                // A gray level from 30 to 229 goes into all three color channels under a fixed
                // 0xB0 alpha, one 2x2 cell at a time.
                int v = 30 + (int) (hash(seed, xx * 131 + yy) * 200);
                g.m_280509_(x + xx, y + yy, x + xx + 2, y + yy + 2,
                        0xB0000000 | (v << 16) | (v << 8) | v);
            }
        }
    }

    /** Доля занятых слотов, закрываемых статикой: больше на второй стадии. */
    private static float slotChance() {
        // This value is compared against hash: stage 2 covers about half of the occupied slots,
        // other stages about 18%.
        return StormSyndromeClient.stage() == 2 ? 0.50f : 0.18f;
    }

    /** Статика поверх непустых ячеек хотбара. */
    private static void hotbarStatic(GuiGraphics g, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Uses jitter(1), the same argument onOverlayPre uses for the hotbar's horizontal shift;
        // cells start at left+3 and step 20 per slot.
        int left = w / 2 - 91 + StormSyndromeClient.jitter(1);
        // Dividing the clock by 5 holds the slot choice for five clock steps.
        int bucket = StormSyndromeClient.clock() / 5;
        for (int i = 0; i < 9; i++) {
            // Empty hotbar slots are never covered.
            if (mc.f_91074_.m_150109_().m_8020_(i).m_41619_()) {
                continue;
            }
            if (hash(bucket, i) >= slotChance()) {
                continue;
            }
            staticBlock(g, left + 3 + i * 20, h - 19, 16, 16, bucket * 17 + i);
        }
    }

    /** Статика поверх занятых слотов в контейнерах. */
    @SubscribeEvent
    public static void onContainerForeground(ContainerScreenEvent.Render.Foreground event) {
        if (!StormSyndromeClient.active()) {
            return;
        }
        // bucket, а не часы: выбор слотов меняется не каждый кадр.
        int bucket = StormSyndromeClient.clock() / 5;
        GuiGraphics g = event.getGuiGraphics();
        int k = 0;
        for (Slot slot : event.getContainerScreen().m_6262_().f_38839_) {
            // k advances before the occupancy check, so it is the slot's position in the menu
            // list, and a slot's chance does not depend on which other slots hold items.
            k++;
            if (!slot.m_6657_()) {
                continue;
            }
            if (hash(bucket, k) >= slotChance()) {
                continue;
            }
            g.m_280168_().m_85836_();
            // Raising z by 300 inside the push/pop draws the static at a higher depth over the
            // slot contents, and the pop keeps that lift from reaching later foreground drawing.
            g.m_280168_().m_252880_(0, 0, 300);
            staticBlock(g, slot.f_40220_, slot.f_40221_, 16, 16, bucket * 31 + k);
            g.m_280168_().m_85849_();
        }
    }

    /** Скрывает название предмета и сдвигает хотбар дрожью. */
    @SubscribeEvent
    public static void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!StormSyndromeClient.active()) {
            return;
        }
        // Canceling the item-name layer hides it. For the hotbar, the pose is pushed and shifted
        // by jitter(1) on x and half of jitter(2) on y.
        if (event.getOverlay() == VanillaGuiOverlay.ITEM_NAME.type()) {
            event.setCanceled(true);
        } else if (event.getOverlay() == VanillaGuiOverlay.HOTBAR.type()) {
            event.getGuiGraphics().m_280168_().m_85836_();
            event.getGuiGraphics().m_280168_().m_252880_(
                    StormSyndromeClient.jitter(1), StormSyndromeClient.jitter(2) * 0.5f, 0);
            // The flag records the open push, so onOverlayPost pops only what was pushed here and
            // the pose stack stays balanced even if the syndrome ends between Pre and Post.
            hotbarPushed = true;
        }
    }

    @SubscribeEvent
    public static void onOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Checks hotbarPushed rather than active(), for the reason given at the push.
        if (hotbarPushed && event.getOverlay() == VanillaGuiOverlay.HOTBAR.type()) {
            event.getGuiGraphics().m_280168_().m_85849_();
            hotbarPushed = false;
        }
    }

    /** Детерминированный хэш пары чисел в [0, 1). */
    private static float hash(long seed, int index) {
        // Mixes seed and index into one long, then folds high bits down with xor-shifts and a
        // multiply. The low 24 bits divided by 2^24 give a float in [0, 1). Equal inputs give
        // equal output, which keeps patterns stable within a clock step.
        long x = seed * 6364136223846793005L + index * 1442695040888963407L
                + 0x9E3779B97F4A7C15L;
        x ^= x >>> 33;
        x *= 0xFF51AFD7ED558CCDL;
        x ^= x >>> 33;
        return (x & 0xFFFFFFL) / (float) 0x1000000;
    }
}
