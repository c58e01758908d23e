package com.seltevan.mod.client.storm;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.client.sound.Muffle;
import com.seltevan.mod.config.SelteVanClientConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client replica of the Storm Syndrome countdown. Mirrors the server timer pushed through
 * {@link #accept} and advances it locally between syncs. Also drives the local
 * hallucinations: glitch bursts, double vision, garbled text, and a periodic ring that
 * pulls the hearing down while it sounds.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StormSyndromeClient {

    private StormSyndromeClient() {}

    private static final RandomSource random = RandomSource.m_216327_();

    private static final String NOISE = "#%&@$?!/\\|=+*<>~";

    /** Server timer, advanced locally between packets. */
    private static int ticks;
    private static int limit = 1200;
    private static int lastServer;

    /** Whether the syndrome is lethal, as reported by the server. */
    private static boolean lethal = true;

    /** Local clock that paces every hallucination. */
    private static int clock;

    // Glitch burst: a short flicker spike.
    private static int glitchLeft;
    private static int glitchLen;
    private static int glitchCooldown = 60;
    private static float glitchPeak;

    // Double-vision stretch.
    private static int doubleLeft;
    private static int doubleLen;
    private static int doubleCooldown = 160;

    // The ring: every so often a tone plays and the hearing is pulled down under it.
    private static int ringLeft;
    private static int ringLen;
    /** Starting cooldown, so the first ring comes about twelve seconds in. */
    private static int ringCooldown = 240;

    /** 1 = untouched, lower = muffled. */
    private static float hearing = 1F;

    /** Applies the server's timer, limit and lethality; a non-positive timer clears everything. */
    public static void accept(int serverTicks, int serverLimit, boolean serverLethal) {
        // A zero or negative timer from the server means the syndrome ended, so all local effects
        // and muffling are dropped instead of kept.
        if (serverTicks <= 0) {
            clear();
            return;
        }
        ticks = serverTicks;
        lastServer = serverTicks;
        // The floor of 20 keeps limit / 2 at 10 or more, so stageProgress never divides by zero.
        limit = Math.max(20, serverLimit);
        lethal = serverLethal;
    }

    public static boolean active() {
        return ticks > 0;
    }

    /** 1 = first half of the limit, 2 = second half. 0 when inactive. */
    public static int stage() {
        if (ticks <= 0) return 0;
        // With the default limit of 1200, ticks 1 to 599 are stage 1 and 600 onward are stage 2.
        return ticks < limit / 2 ? 1 : 2;
    }

    /** Whether the syndrome is lethal. */
    public static boolean lethal() {
        return lethal;
    }

    public static float secondsLeft(float partial) {
        // A limit of 1200 and 300 ticks gives 45 seconds; the result never goes below zero.
        return Math.max(0F, (limit - ticks - partial) / 20F);
    }

    /**
     * 0-1 progress through the current stage.
     */
    public static float stageProgress() {
        float half = limit / 2F;
        // Stage 1 runs 0 to 1 across the first half unclamped; stage 2 is clamped, so ticks held
        // at the limit read 1.
        return stage() == 1 ? ticks / half : Mth.m_14036_((ticks - half) / half, 0F, 1F);
    }

    public static int clock() {
        return clock;
    }

    /**
     * True when the config hides the storm's visual debuffs.
     */
    private static boolean calm() {
        return SelteVanClientConfig.HIDE_STORM_VISUAL_DEBUFFS.get();
    }

    /** Flicker intensity 0-1; stage 2 keeps a rising baseline under the bursts. */
    public static float glitch(float partial) {
        if (!active() || calm()) return 0F;

        float base = stage() == 2 ? 0.08F + 0.10F * stageProgress() : 0F;
        if (glitchLeft <= 0) return base;

        // Sine bump over the burst.
        float t = 1F - (glitchLeft - partial) / (float) glitchLen;
        // The sine over 0 to pi rises from 0 to a peak at mid-burst and falls back to 0, with
        // partial smoothing between ticks.
        float shape = Mth.m_14031_(Mth.m_14036_(t, 0F, 1F) * (float) Math.PI);
        // inside the burst, flicker in and out so it strobes.
        float flick = (clock * 7919) % 5 < 3 ? 1F : 0.35F;
        return Math.max(base, glitchPeak * shape * flick);
    }

    /** Strength of the double-vision effect, 0 when not doubling. */
    public static float doubleVision(float partial) {
        if (!active() || calm() || doubleLeft <= 0) return 0F;
        float t = 1F - (doubleLeft - partial) / (float) doubleLen;
        return Mth.m_14031_(Mth.m_14036_(t, 0F, 1F) * (float) Math.PI) * (stage() == 2 ? 1F : 0.6F);
    }

    public static boolean screenActive() {
        return active() && !calm();
    }

    /** Garbles gui text, more heavily in stage 2. Deterministic within a short time window. */
    public static String garble(String s) {
        // Garbling ignores the calm setting and runs whenever the syndrome is active.
        if (!active() || s.isEmpty()) return s;
        float p = stage() == 2 ? 0.55F : 0.22F;
        // Dividing the clock by 3 keeps the seed, and so the garbled output, fixed for three ticks
        // at a time.
        long seed = clock / 3L;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (hash(seed, i) < p) {
                float k = hash(seed + 11, i);
                c = Character.isDigit(c) && k < 0.6F
                        ? (char) ('0' + (int) (hash(seed + 29, i) * 10))
                        : NOISE.charAt((int) (k * NOISE.length()) % NOISE.length());
            }
            b.append(c);
        }
        return b.toString();
    }

    /** Pixel jitter for gui elements, scaled by glitch. Deterministic per element + time. */
    public static int jitter(int salt) {
        if (!active() || calm()) return 0;
        float g = glitch(0F);
        // Under a weak glitch, stage 2 still nudges about 10% of elements by one pixel, with the
        // choice held for two ticks.
        if (g < 0.05F) return stage() == 2 && hash(clock / 2, salt) < 0.10F ? 1 : 0;
        // The offset ranges from -3g to +3g pixels, which is at most three pixels at full glitch.
        return Math.round((hash(clock, salt) - 0.5F) * 6F * g);
    }

    /**
     * Obscures tooltip text with Minecraft's obfuscated formatting (§k) on scattered
     * words. Stage 1 uses a light scattering; stage 2 scrambles noticeably more words.
     */
    private static String scrambleWords(String s, int line) {
        float p = stage() == 2 ? 0.7F : 0.3F;
        // The choice of words only changes every six ticks.
        String[] words = s.split(" ");
        StringBuilder b = new StringBuilder();
        for (int w = 0; w < words.length; w++) {
            if (w > 0) b.append(' ');
            // Adding line * 31 to the seed gives each tooltip line its own pattern; empty pieces
            // from repeated spaces are left untouched.
            if (!words[w].isEmpty() && hash(clock / 6 + line * 31L, w) < p) {
                b.append("§k").append(words[w]).append("§r");
            } else {
                b.append(words[w]);
            }
        }
        return b.toString();
    }

    /** Scrambles item tooltip words with the §k format. */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (!active()) return;
        List<Component> lines = event.getToolTip();
        for (int i = 0; i < lines.size(); i++) {
            Component c = lines.get(i);
            // The line is rebuilt as plain text in the original style, so nested styling inside
            // the line is flattened.
            lines.set(i, Component.m_237113_(scrambleWords(c.getString(), i))
                    .m_130948_(c.m_7383_()));
        }
    }

    /** Seeded, stateless 24-bit hash onto [0, 1), so a given word garbles identically. */
    static float hash(long seed, int index) {
        // Mixing seed and index, then folding the high bits down twice, makes nearby inputs give
        // unrelated outputs.
        long h = seed * 6364136223846793005L + index * 1442695040888963407L + 0x9E3779B97F4A7C15L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        // The low 24 bits divided by 2^24 fit a float exactly, so the result stays below 1.
        return (h & 0xFFFFFF) / 16777216F;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no level or player the client is out of a world, so the state is cleared.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            clear();
            return;
        }
        // Paused: freeze everything.
        if (mc.m_91104_()) return;

        if (!active()) {
            // When the syndrome is inactive, any leftover muffling is lifted once and the clock
            // stops.
            if (hearing < 1F) { hearing = 1F; Muffle.syndrome(1F); }
            return;
        }
        clock++;

        // Fill the gap between syncs so the countdown never visibly stalls.
        if (ticks < limit && ticks < lastServer + 20) ticks++;

        boolean severe = stage() == 2;

        // Hallucinations.
        if (glitchLeft > 0) {
            glitchLeft--;
        } else if (--glitchCooldown <= 0) {
            // Length and remaining time start equal, so the burst's progress begins at 0.
            glitchLen = glitchLeft = severe ? 6 + random.m_188503_(15) : 4 + random.m_188503_(7);
            glitchPeak = severe ? 0.6F + random.m_188501_() * 0.4F : 0.35F + random.m_188501_() * 0.35F;
            glitchCooldown = severe ? 20 + random.m_188503_(40) : 60 + random.m_188503_(100);
        }
        if (doubleLeft > 0) {
            doubleLeft--;
        } else if (--doubleCooldown <= 0) {
            doubleLen = doubleLeft = severe ? 60 + random.m_188503_(40) : 40 + random.m_188503_(20);
            doubleCooldown = severe ? 100 + random.m_188503_(100) : 200 + random.m_188503_(200);
        }

        // The ring: plays the tone and starts a muffled stretch.
        if (ringLeft > 0) {
            ringLeft--;
        } else if (--ringCooldown <= 0) {
            // The ring cooldown only counts down while no ring is playing, so rings never overlap.
            ringLen = ringLeft = severe ? 80 : 60; // 4 / 3 seconds muffled
            ringCooldown = severe ? 160 + random.m_188503_(120) : 300 + random.m_188503_(200);
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    ModSounds.STORM_SYNDROME_RING.get(), 0.9F + random.m_188501_() * 0.2F,
                    severe ? 0.55F : 0.4F));
        }
        // Pull-down under the ring (fast in, hold, ease back out), plus a small constant
        // hearing loss in stage 2.
        float ring = 0F;
        if (ringLeft > 0) {
            float t = 1F - (float) ringLeft / ringLen;
            // The envelope ramps to full over the first 10% of the ring, holds, and eases out over
            // the last 35%.
            ring = Math.min(1F, Math.min(t / 0.10F, (1F - t) / 0.35F));
        }
        // Stage 2 at peak gives 0.85 - 0.6 = 0.25; stage 1 at peak gives 0.5.
        float target = (severe ? 0.85F : 1F) - ring * (severe ? 0.6F : 0.5F);
        // Each tick closes 20% of the gap, so hearing glides instead of jumping.
        hearing += (target - hearing) * 0.2F;
        Muffle.syndrome(hearing);
    }

    /** Drops state on logout. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static void clear() {
        ticks = 0;
        lastServer = 0;
        ringLeft = doubleLeft = glitchLeft = 0;
        // Cooldowns go back to their starting values so a new syndrome opens with the same delays
        // as the first.
        glitchCooldown = 60;
        doubleCooldown = 160;
        ringCooldown = 240;
        if (hearing < 1F) { hearing = 1F; Muffle.syndrome(1F); }
    }
}
