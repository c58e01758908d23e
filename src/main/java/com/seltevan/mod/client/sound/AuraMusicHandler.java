package com.seltevan.mod.client.sound;

import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.config.SelteVanClientConfig;
import com.seltevan.mod.client.data.EuphoriaClientData;
import com.seltevan.mod.client.data.SightClientData;
import com.seltevan.mod.client.handler.AuraFxHandler;
import com.seltevan.mod.client.handler.StormClientEffects;
import com.seltevan.mod.client.renderer.AuraSigilRenderer;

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
 * Client-side playback for aura music.
 *
 * <p>Which aura is active is kept per player from server state updates. The
 * <em>effective</em> aura — the one whose track plays — is your own if you have
 * one, otherwise the aura of another aura-active player within {@link #RANGE}
 * with the lowest order (the nearest one among equal orders), otherwise none.
 *
 * <p>Client-only.
 */
public final class AuraMusicHandler {

    private AuraMusicHandler() {}

    /** Other players' auras are only followed within this range. */
    private static final double RANGE = 24.0;

    /** uuid -> chosen aura + the order that picks the winner among several nearby (lower wins). */
    private record Aura(String colorKey, AuraColor color, long order) {}

    /**
     * Written by the server-state intake and read and cleared on the client tick, so it is a
     * concurrent map; one entry per player, and a repeated active update just replaces it.
     */
    private static final Map<UUID, Aura> ACTIVE = new ConcurrentHashMap<>();

    /**
     * The playing aura track and the colour key it was started for; both are null together
     * whenever stop() has run.
     */
    private static SoundInstance current;
    private static String currentKey;
    /** Ticks left after starting a track before {@code isActive} is trusted again. */
    private static int restartGrace;
    /** Ticks the effective aura has been gone; the music stops at {@link #STOP_GRACE_TICKS}. */
    private static int stopGrace;
    private static final int STOP_GRACE_TICKS = 30;
    /** Ticks the current aura track has been playing. */
    private static int playedTicks;

    /**
     * Share of an aura track's length that may play before it is no longer
     * restarted once it ends.
     */
    private static final double NATURAL_END_FRACTION = 0.8;

    /** The effective aura state, updated by {@link #clientTick()}. */
    public static volatile boolean effectiveActive = false;
    /**
     * Fallback colour used while the effective aura has no resolved AuraColor.
     */
    public static volatile int effectiveColor = 0x55CCDD;
    /** The effective aura; {@code null} while there is none. Updated by {@link #clientTick()}. */
    public static volatile AuraColor effectiveAura = null;

    // ----------------------------------------------------------------------
    //  Trigger intake
    // ----------------------------------------------------------------------

    public static void onAuraState(UUID player, boolean active, String colorKey, long order) {
        if (active) {
            // Checked before the put, so a repeated active update for an already active player
            // refreshes colour and order without firing the activation effects again.
            boolean wasActive = ACTIVE.containsKey(player);
            // An unknown key yields a null colour; the entry is still stored, and every colour use
            // below guards against null.
            AuraColor color = AuraColor.byKey(colorKey);
            ACTIVE.put(player, new Aura(colorKey, color, order));
            if (!wasActive) {
                // Fire on the activation edge only: the burst particles and the
                // sigil flash, plus the activation sound for your own aura.
                AuraFxHandler.queueBurst(player);
                AuraSigilRenderer.flash(player, color, true);
                if (isSelf(player) && color != null) Sfx.auraOn(color.color);
            }
        } else {
            // A deactivation for a player who was never active still clears their FX entry, but
            // fires no end burst, flash or sound.
            Aura had = ACTIVE.remove(player);
            AuraFxHandler.forget(player);
            if (had != null && had.color() != null) {
                AuraFxHandler.endBurst(player, had.color());
                AuraSigilRenderer.flash(player, had.color(), false);
            }
            if (had != null && isSelf(player) && had.color() != null) Sfx.auraOff(had.color().color);
        }
    }

    private static boolean isSelf(UUID player) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(player);
    }

    public static boolean isOwnAuraActive() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && ACTIVE.containsKey(mc.f_91074_.m_20148_());
    }

    /** Whether {@code player} currently has an active aura. */
    public static boolean isActive(UUID player) {
        return ACTIVE.containsKey(player);
    }

    /** The aura of {@code player} while active, otherwise {@code null}. */
    public static AuraColor colorOf(UUID player) {
        Aura a = ACTIVE.get(player);
        return a == null ? null : a.color();
    }

    /** Whether any aura is active at all, near or not. */
    public static boolean anyActive() {
        return !ACTIVE.isEmpty();
    }

    // ----------------------------------------------------------------------
    //  The ticker
    // ----------------------------------------------------------------------

    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer self = mc.f_91074_;

        // While the world or player is missing but a connection still exists (for example during a
        // dimension change), all state is kept so auras survive the switch.
        if (self == null || mc.f_91073_ == null) {
            // All aura state is cleared only once the connection is gone.
            if (mc.m_91403_() == null) {
                stop(mc);
                ACTIVE.clear();
                AuraFxHandler.clear();
                AuraSigilRenderer.clearFlashes();
                EuphoriaClientData.clear();
                SightClientData.clear();
                effectiveActive = false;
                effectiveAura = null;
            }
            return;
        }

        // Storm, miniboss and event music, and rite pressure, all outrank the
        // aura track.
        boolean stormOwnsTheChannel = StormClientEffects.isStormActive()
                || com.seltevan.mod.client.sound.StormMusicHandler.isPlaying();
        boolean outranked = stormOwnsTheChannel
                || MiniBossMusicHandler.isPlaying() || EventMusic.isPlaying()
                || RitePressure.isActive();

        // When outranked, the auras are not even looked up, so effectiveActive reads false for the
        // whole time another theme holds the channel.
        Aura eff = outranked ? null : computeEffective(mc, self);
        if (eff == null) {
            effectiveActive = false;
            effectiveAura = null;
            if (outranked) {
                // Outranked: stop at once, without a grace.
                stopGrace = 0;
                stop(mc);
            } else if (current != null && ++stopGrace >= STOP_GRACE_TICKS) {
                stop(mc);
            }
            return;
        }
        stopGrace = 0;
        effectiveActive = true;
        AuraColor ec = eff.color();
        effectiveAura = ec;
        effectiveColor = ec != null ? ec.color : 0x55CCDD;

        // Aura music volume is a client setting: at (near) zero the track stops.
        SelteVanClientConfig.ensureLoaded();
        // The effective aura is still published above before this early return, so visuals keep
        // following the aura when its music is muted.
        if (SelteVanClientConfig.auraMusicVolume <= 0.001f) {
            stop(mc);
            return;
        }

        // A changed colour key restarts from zero; a restart of the same key keeps the count
        // through start().
        if (current != null) playedTicks++;
        if (current == null || !eff.colorKey().equals(currentKey)) {
            playedTicks = 0;
            start(mc, eff.colorKey());
        } else if (restartGrace > 0) {
            restartGrace--;
        } else if (mc.m_91106_().m_120403_(current) || !owesAnotherPlay(eff)) {
            // Still playing, or its share of the track has played: leave it.
        } else {
            start(mc, eff.colorKey());
        }
    }

    /**
     * Whether the aura track should be restarted when it ends: true until
     * {@link #NATURAL_END_FRACTION} of its length has played.
     */
    private static boolean owesAnotherPlay(Aura eff) {
        AuraColor c = eff.color();
        if (c == null || c.musicSeconds <= 0) return true; // no known length: keep looping
        // Length in ticks at 20 per second; e.g. a 120 s track gives 2400 ticks, and it is
        // restarted only while fewer than 1920 have played.
        double budget = c.musicSeconds * 20.0 * 1.0; // ticks at pitch 1.0
        return playedTicks < budget * NATURAL_END_FRACTION;
    }

    private static Aura computeEffective(Minecraft mc, LocalPlayer self) {
        Aura own = ACTIVE.get(self.m_20148_());
        if (own != null) return own;
        Aura best = null;
        // Starts at the range limit, so only players within RANGE can win.
        double bestDistSq = RANGE * RANGE;
        for (Player other : mc.f_91073_.m_6907_()) {
            if (other == self) continue;
            Aura aura = ACTIVE.get(other.m_20148_());
            if (aura == null) continue;
            // Squared distances are compared throughout to avoid square roots; 24 blocks is 576.
            double distSq = self.m_20280_(other);
            if (distSq > RANGE * RANGE) continue;
            // Lower order always wins regardless of distance; distance only breaks ties.
            if (best == null || aura.order() < best.order()
                    || (aura.order() == best.order() && distSq < bestDistSq)) {
                best = aura;
                bestDistSq = distSq;
            }
        }
        return best;
    }

    /** True while the aura's own background music is playing. */
    public static boolean isMusicPlaying() {
        return current != null;
    }

    private static void start(Minecraft mc, String colorKey) {
        int keep = playedTicks; // stop() clears it; the count carries over the restart
        stop(mc);
        playedTicks = keep;
        // Stops vanilla music so it does not overlap the aura track.
        mc.m_91397_().m_120186_();
        AuraSound sound = new AuraSound(colorKey);
        current = sound;
        mc.m_91106_().m_120367_(sound);
        currentKey = colorKey;
        restartGrace = 100; // see restartGrace
    }

    private static void stop(Minecraft mc) {
        if (current != null) {
            mc.m_91106_().m_120399_(current);
            current = null;
        }
        currentKey = null;
        playedTicks = 0;
    }

    private static final class AuraSound extends AbstractTickableSoundInstance {
        AuraSound(String colorKey) {
            super(SoundEvent.m_262824_(
                            new ResourceLocation("seltevan", "music.aura." + colorKey)),
                    SoundSource.MUSIC, RandomSource.m_216327_());
            // Looping, no delay, relative to the listener and without attenuation, so the track
            // sounds the same wherever the player stands.
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119573_ = SelteVanClientConfig.auraMusicVolume;
        }

        @Override
        public void m_7788_() {
            // Read every tick, so a volume change applies without restarting the track.
            this.f_119573_ = SelteVanClientConfig.auraMusicVolume; // follow the volume setting live
        }
    }
}
