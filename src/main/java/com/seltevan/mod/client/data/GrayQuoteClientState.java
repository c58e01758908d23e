package com.seltevan.mod.client.data;

import com.seltevan.mod.event.GrayQuote;
import com.seltevan.mod.event.GrayQuotes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/**
 * Plays Gray voice lines on the client and tracks the one currently playing,
 * so {@link #get} can hand it out until its subtitle timeline has elapsed.
 */
public final class GrayQuoteClientState {
    private GrayQuoteClientState() {}

    /** A playing quote with the world tick it started at. */
    public record Active(GrayQuote quote, long startTick) {}

    private static Active active;

    /** Trigger Gray's voice line. No-op outside a client world or for an unknown id.
     *  Throws {@link MissingGrayAudioException} if the {@code .ogg} is absent from resources. */
    public static void play(String quoteId) {
        Minecraft mc = Minecraft.m_91087_();
        // Checked first so no sound or state is touched without a client world.
        if (mc.f_91073_ == null) return;
        GrayQuote quote = GrayQuotes.byId(quoteId);
        if (quote == null) return;

        // Fail before any state changes if the audio file is missing.
        ResourceLocation ogg = new ResourceLocation(
                quote.sound().m_135827_(), "sounds/" + quote.sound().m_135815_() + ".ogg");
        // Checked before the sound plays and before active is replaced, so a missing file leaves
        // the previous quote as it was.
        if (mc.m_91098_().m_213713_(ogg).isEmpty())
            throw new MissingGrayAudioException(quoteId, quote.sound());

        // Non-positional voice line, relative to the listener.
        mc.m_91106_().m_120367_(new SimpleSoundInstance(
                quote.sound(), SoundSource.VOICE, 1.0F, 1.0F, mc.f_91073_.m_213780_(),
                false, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true));

        // The start is world game time, so get must be passed the same clock.
        active = new Active(quote, mc.f_91073_.m_46467_());
    }

    /** The active quote, or null once its subtitle timeline has elapsed. */
    public static Active get(long now) {
        if (active == null) return null;
        // A start tick ahead of now, as after a world change, gives negative elapsed and clears
        // the quote.
        int elapsed = (int) (now - active.startTick());
        if (elapsed < 0 || elapsed >= active.quote().subtitles().totalTicks()) {
            active = null;
            return null;
        }
        return active;
    }

    public static void clear() {
        active = null;
    }
}
