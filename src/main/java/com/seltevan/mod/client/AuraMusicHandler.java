package com.seltevan.mod.client;

import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.effect.ModEffects;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * CLIENT-SIDE: tracks which players have an active aura and plays the
 * colour-specific aura theme the local player can hear: their own aura if it
 * is on, otherwise the in-range ({@link #RANGE}) aura with the lowest order
 * (the nearer one on a tie). The theme is a non-positional MUSIC source whose
 * volume follows the client config. The effective aura is also published for
 * the screen overlay.
 */
public final class AuraMusicHandler {

    private AuraMusicHandler() {}

    private record Aura(String colorKey, AuraColor color, long order) {}

    /** owner uuid -> aura state */
    private static final Map<UUID, Aura> ACTIVE = new ConcurrentHashMap<>();

    /** Hearing range in blocks. */
    private static final double RANGE = 24.0D;

    private static SoundInstance current;
    private static String currentKey;
    private static int restartGrace;

    /**
     * The aura this player actually hears after range selection, updated by
     * {@link AuraMusicHandler#clientTick}; read by the screen overlay.
     */
    public static volatile boolean effectiveActive = false;
    public static volatile int effectiveColor = 0x55CCDD;
    public static volatile AuraColor effectiveAura = null;

    /** Apply a (de)activation broadcast. A newly active aura queues an
     *  ignition burst; the local player also hears an on/off cue for their
     *  own aura. */
    public static void onAuraState(UUID player, boolean active, String colorKey, long order) {
        if (active) {
            // The check must precede the put: a repeat broadcast for an already active aura only
            // refreshes colour and order and never re-queues the burst or replays the on cue.
            boolean wasActive = ACTIVE.containsKey(player);
            AuraColor c = AuraColor.byKey(colorKey);
            ACTIVE.put(player, new Aura(colorKey, c, order));
            if (!wasActive) {
                AuraFxHandler.queueBurst(player);
                // The caster hears their own aura switch on.
                if (isSelf(player) && c != null) {
                    Sfx.auraOn(c.color);
                }
            }
        } else {
            // remove returns the old entry, so the off cue plays only when an aura was really on
            // and its colour key was known.
            Aura had = ACTIVE.remove(player);
            // The fx state is dropped even when no aura was recorded, so a stray off message is
            // harmless.
            AuraFxHandler.forget(player);
            if (had != null && isSelf(player) && had.color() != null) {
                Sfx.auraOff(had.color().color);
            }
        }
    }

    private static boolean isSelf(UUID player) {
        // Returns false while no local player exists, so cues never fire before the player joins.
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(player);
    }

    /** Is YOUR OWN aura currently on? */
    public static boolean isOwnAuraActive() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && ACTIVE.containsKey(mc.f_91074_.m_20148_());
    }

    /** Whether {@code player}'s aura is currently active. */
    public static boolean isActive(UUID player) {
        return ACTIVE.containsKey(player);
    }

    /** The colour of {@code player}'s active aura (null if inactive
     *  or an unknown key). */
    public static AuraColor colorOf(UUID player) {
        Aura a = ACTIVE.get(player);
        return a == null ? null : a.color();
    }

    /** Is anyone's aura on as far as this client knows? */
    public static boolean anyActive() {
        return !ACTIVE.isEmpty();
    }

    /** Run each client tick: pick the audible aura and keep its theme
     *  playing. The local player's own aura takes priority. */
    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer self = mc.f_91074_;
        // Without a player or level nothing can be chosen; the state is only wiped once the
        // connection is also gone, so a brief gap with a connection kept preserves every aura.
        if (self == null || mc.f_91073_ == null) {
            // Once disconnected, drop all aura state so nothing carries over
            // into the next world.
            if (mc.m_91403_() == null) {
                stop(mc);
                ACTIVE.clear();
                AuraFxHandler.clear();
                effectiveActive = false;
                effectiveAura = null;
            }
            return;
        }
        // Storm syndrome or a thunderstorm silences the aura theme.
        boolean stormActive = self.m_21023_(ModEffects.STORM_SYNDROME.get())
                || (mc.f_91073_.m_46471_() && mc.f_91073_.m_46470_());
        // The mini-boss music also takes precedence.
        Aura eff = stormActive || MiniBossMusicHandler.isPlaying()
                ? null : computeEffective(mc, self);
        // Nothing audible: the overlay flags are cleared and the theme is stopped in the same
        // tick, so picture and sound agree.
        if (eff == null) {
            effectiveActive = false;
            effectiveAura = null;
            stop(mc);
            return;
        }
        effectiveActive = true;
        // An unknown colour key falls back to the default accent.
        effectiveAura = eff.color();
        // effectiveColor is written only here, so after a stop it keeps the last colour; readers
        // must check effectiveActive first.
        effectiveColor = effectiveAura != null ? effectiveAura.color : 0x55CCDD;

        SelteVanClientConfig.ensureLoaded();
        // The 0.001 threshold treats near-zero float volumes as off, which avoids starting an
        // inaudible looping sound.
        if (SelteVanClientConfig.auraMusicVolume <= 0.001f) {
            stop(mc); // volume at zero: silent, but the effective aura stays set
            return;
        }

        // Same key as the playing theme: keep it unless the grace has run out and the sound engine
        // reports it inactive. A different key always restarts.
        if (current != null && eff.colorKey().equals(currentKey)) {
            // During the grace count the isActive check is skipped, because a freshly queued sound
            // can still read as inactive.
            if (restartGrace > 0) {
                restartGrace--;
            } else if (!mc.m_91106_().m_120403_(current)) {
                start(mc, eff.colorKey()); // clip no longer active — replay
            }
        } else {
            start(mc, eff.colorKey());
        }
    }

    /** Own aura first; otherwise the lowest-order aura within {@link #RANGE},
     *  the nearer one winning on equal order. */
    private static Aura computeEffective(Minecraft mc,
                                         LocalPlayer self) {
        // The own aura wins regardless of order or of any nearby aura.
        Aura own = ACTIVE.get(self.m_20148_());
        if (own != null) return own;
        Aura best = null;
        // Starting bestDistSq at the range squared means the first in-range aura is always
        // accepted, through best == null.
        double bestDistSq = RANGE * RANGE;
        for (Player pl : mc.f_91073_.m_6907_()) {
            if (pl == self) continue;
            Aura a = ACTIVE.get(pl.m_20148_());
            if (a == null) continue;
            // Squared distance is compared to RANGE * RANGE (576) to avoid a square root.
            double d = self.m_20280_(pl);
            if (d > RANGE * RANGE) continue;
            // Lower order wins outright; an equal order goes to the nearer player; a full tie
            // keeps the first one found.
            if (best == null || a.order() < best.order()
                    || (a.order() == best.order() && d < bestDistSq)) {
                best = a;
                bestDistSq = d;
            }
        }
        return best;
    }

    /** Whether an aura theme sound is currently held by this handler. */
    public static boolean isMusicPlaying() {
        return current != null;
    }

    private static void start(Minecraft mc, String colorKey) {
        // The old instance is stopped before a new one is created, so at most one theme is ever
        // held.
        stop(mc);
        // One theme at a time — silence the background music too.
        mc.m_91397_().m_120186_();
        AuraSound sound = new AuraSound(colorKey);
        current = sound;
        // current is set before play so that stop() can always find the instance that was queued.
        mc.m_91106_().m_120367_(sound);
        currentKey = colorKey;
        // Give the new sound time to register before an isActive check
        // can judge it as stopped.
        restartGrace = 100;
    }

    private static void stop(Minecraft mc) {
        if (current != null) {
            mc.m_91106_().m_120399_(current);
            current = null;
        }
        currentKey = null;
    }

    /** Non-positional looping MUSIC source for an aura theme. */
    private static final class AuraSound extends AbstractTickableSoundInstance {
        AuraSound(String colorKey) {
            super(SoundEvent.m_262824_(
                            new ResourceLocation(
                                    "seltevan", "music.aura." + colorKey)),
                    SoundSource.MUSIC,
                    RandomSource.m_216327_());
            // Looping with zero delay and no attenuation makes the theme play continuously at the
            // same level wherever the listener is.
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119573_ = SelteVanClientConfig.auraMusicVolume;
        }

        @Override
        public void m_7788_() {
            // The volume is re-read every tick, so config changes apply to a sound that is already
            // playing.
            this.f_119573_ = SelteVanClientConfig.auraMusicVolume;
        }
    }
}
