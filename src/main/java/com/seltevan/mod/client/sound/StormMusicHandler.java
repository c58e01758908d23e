package com.seltevan.mod.client.sound;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.client.data.StormCountdownClient;
import com.seltevan.mod.client.handler.StormClientEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays the heavy storm music while the storm is on, kept in step with the storm's clock.
 * Other music is held back while it plays, and the track is turned down under event music.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StormMusicHandler {

    /** Ticks to wait after a start attempt before trying again. */
    private static final int RETRY_TICKS = 20;

    /** Ticks to wait on a queued track that has not opened yet before giving up on it. */
    private static final int OPEN_TIMEOUT = 160;

    /** Seconds of drift tolerated before the track is reopened at the storm's position. */
    private static final double RESYNC_SECONDS = 4.0D;
    /** Ticks to wait after a resync before another one is allowed. */
    private static final int RESYNC_COOLDOWN = 20 * 20;

    /** The track's full volume. */
    private static final float VOLUME = 0.5F;
    /** The track's share of it while an event's music is playing. */
    private static final float DUCKED = 0.12F;

    private static StormSound current;
    /** Ticks left before another start attempt. */
    private static int retry;
    /** Ticks left before drift may trigger another resync. */
    private static int resyncCooldown;
    private static long lastTickNanos;

    /** The storm's elapsed seconds as last read from {@link StormCountdownClient}, the time it
     *  was read, and whether the storm clock is running. Written on the client tick and read
     *  on the loading thread. */
    private static volatile double anchorSeconds;
    private static volatile long anchorNanos;
    private static volatile boolean clockRunning;

    /** The length of the storm's track in seconds, learned when the stream runs out while
     *  seeking. -1 until then. */
    private static volatile double trackSeconds = -1.0;

    private StormMusicHandler() { }

    /** Whether the storm track is playing, or still held while the storm is on. */
    public static boolean isPlaying() {
        if (current == null) return false;
        return stormOn() || Minecraft.m_91087_().m_91106_().m_120403_(current);
    }

    /** Whether the server's flag or the countdown says the storm is on. */
    private static boolean stormOn() {
        return StormClientEffects.serverStormActive || StormCountdownClient.isStorm();
    }

    /** Blocks other music while the storm track plays. */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound == null || sound instanceof StormSound) return;
        if (sound.m_8070_() != SoundSource.MUSIC) return;
        // Event tracks are never blocked.
        if (EventMusic.isEventTrack(sound)) return;
        if (isPlaying()) event.setSound(null);
    }

    /** Whether this instance is the storm track. */
    public static boolean isStormTrack(SoundInstance sound) {
        return sound instanceof StormSound;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        long now = System.nanoTime();
        // Seconds since the last tick, clamped to 0..0.5 so a stall or clock jump cannot push the
        // tracked position far ahead; 0 on the first tick.
        double dt = lastTickNanos == 0L ? 0.0 : Math.min(0.5, Math.max(0.0, (now - lastTickNanos) / 1e9));
        lastTickNanos = now;
        boolean paused = mc.m_91104_();

        // The storm's position comes from the server's tick count.
        anchorSeconds = StormCountdownClient.elapsedTicks() / 20.0;
        anchorNanos = now;
        clockRunning = !paused && StormCountdownClient.isStorm();

        // Without a player or level, drop the handle.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            current = null;
            return;
        }
        SoundManager sounds = mc.m_91106_();

        if (!stormOn()) {
            // Storm over: forget the track once the engine has stopped it.
            if (current != null && !sounds.m_120403_(current)) current = null;
            retry = 0;
            resyncCooldown = 0;
            return;
        }

        // Only start or resync the track while the countdown itself says storm.
        if (!StormCountdownClient.isStorm()) return;

        // Skip when the sound is missing or music/master volume is off.
        if (sounds.m_120384_(ModSounds.STORM_HEAVY.get().m_11660_()) == null) return;
        if (mc.f_91066_.m_92147_(SoundSource.MUSIC) <= 0.0F || mc.f_91066_.m_92147_(SoundSource.MASTER) <= 0.0F) return;

        if (resyncCooldown > 0) resyncCooldown--;

        if (current != null && sounds.m_120403_(current)) {
            retry = 0;

            // Queued but not open yet: wait up to OPEN_TIMEOUT ticks, then drop it.
            if (!current.opened) {
                // A track that never opens would hold other music back forever, so it is stopped
                // and restarted on a later tick.
                if (++current.waited > OPEN_TIMEOUT) { sounds.m_120399_(current); current = null; }
                return;
            }
            // Start from where the stream was opened, then advance by tick time while unpaused.
            if (!current.positioned) {
                // Adds the time spent between the stream opening and this first check, so the
                // estimate starts where playback actually began.
                current.position = current.openedAt + (now - current.openedNanos) / 1e9;
                current.positioned = true;
            } else if (!paused) {
                current.position += dt;
            }
            // Compare with where the storm clock says the track should be, folded by the
            // track length so whole laps don't count as drift.
            double drift = expectedTrackSeconds(anchorSeconds) - current.position;
            double length = trackSeconds;
            // Folds drift into about -length/2..length/2. Example: expected 2 s, position 178 s,
            // length 180 s gives drift -176, folded to +4.
            if (length > 0.0) drift -= Math.floor(drift / length + 0.5) * length;
            // The cooldown keeps a drift that a fresh start cannot clear from reopening the track
            // every tick.
            if (Math.abs(drift) > RESYNC_SECONDS && resyncCooldown == 0) {
                SelteVanMod.LOGGER.debug("[StormMusic] {}s out of step with the Storm; putting it back", drift);
                start(mc);
                resyncCooldown = RESYNC_COOLDOWN;
            }
            return;
        }

        // Failed or silent starts are retried at most once every RETRY_TICKS ticks.
        if (retry > 0) { retry--; return; }
        start(mc);
        retry = RETRY_TICKS;
    }

    /** Stops the music in the way and starts a fresh storm track. */
    private static void start(Minecraft mc) {
        SoundManager sounds = mc.m_91106_();
        // Beside a playing event track only the old storm track is stopped.
        if (EventMusic.isPlaying()) {
            // Stopping all music here would also cut off the event track, which is only ducked.
            if (current != null) sounds.m_120399_(current);
        } else {
            sounds.m_120386_(null, SoundSource.MUSIC);
        }
        // Stop the music manager's current track too.
        mc.m_91397_().m_120186_();
        current = new StormSound();
        sounds.m_120367_(current);
    }

    /** Where the track should be at the given storm second, wrapped by the track length once
     *  it is known. */
    private static double expectedTrackSeconds(double storm) {
        double length = trackSeconds;
        if (length <= 0.0) return storm;
        // Example: storm 400 s with a 180 s track gives 40 s into the third lap.
        return storm - Math.floor(storm / length) * length;
    }

    /** The storm's elapsed seconds now, carried forward by up to a quarter second since the
     *  last tick while the clock runs. Read from the loading thread. */
    private static double stormSecondsNow() {
        double storm = anchorSeconds;
        // Capped at a quarter second so a stale anchor, such as after a pause, cannot run the
        // target ahead.
        if (clockRunning) storm += Math.min(0.25, Math.max(0.0, (System.nanoTime() - anchorNanos) / 1e9));
        return storm;
    }

    /**
     * The storm track. Tickable so its volume eases toward the target; its stream is opened
     * at the storm's current position.
     */
    private static final class StormSound extends AbstractTickableSoundInstance {
        // Written by the loading thread, read by the client thread.
        volatile boolean opened;
        volatile double openedAt;
        volatile long openedNanos;
        int waited;
        // Once the opened offset is known, the position is tracked on the client.
        boolean positioned;
        double position;

        StormSound() {
            super(ModSounds.STORM_HEAVY.get(), SoundSource.MUSIC, RandomSource.m_216327_());
            this.f_119578_ = false; // not looping
            this.f_119579_ = 0;     // no delay
            this.f_119582_ = true;  // relative to the listener
            this.f_119580_ = Attenuation.NONE; // same level everywhere
            // Start at the target volume.
            this.f_119573_ = VOLUME * (EventMusic.isPlaying() ? DUCKED : 1.0F);
        }

        @Override
        public void m_7788_() {
            // Ease the volume toward the target, ducked under event music.
            float target = VOLUME * (EventMusic.isPlaying() ? DUCKED : 1.0F);
            // Volume moves at most 0.02 up or 0.03 down per tick, so ducking fades out faster than
            // it recovers.
            f_119573_ += Math.max(-0.03F, Math.min(0.02F, target - f_119573_));
        }

        @Override
        public java.util.concurrent.CompletableFuture<net.minecraft.client.sounds.AudioStream> getStream(
                net.minecraft.client.sounds.SoundBufferLibrary buffers,
                net.minecraft.client.resources.sounds.Sound sound, boolean looping) {
            net.minecraft.resources.ResourceLocation path = sound.m_119790_();
            // Opened and sought off the client thread; a track that cannot be opened doesn't play.
            return java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                try {
                    return seek(path);
                } catch (Throwable t) {
                    SelteVanMod.LOGGER.warn("[StormMusic] could not open the Storm's track at its second: {}", t.toString());
                    // A failed future leaves opened false, so the client drops the track after
                    // OPEN_TIMEOUT ticks.
                    throw new java.util.concurrent.CompletionException(t);
                }
            }, net.minecraft.Util.m_183991_());
        }

        /** Opens the track and skips ahead, in whole frames, to the storm's current position.
         *  If the stream ends first, the track length is learned and reading starts over. */
        private net.minecraft.client.sounds.AudioStream seek(net.minecraft.resources.ResourceLocation path) throws java.io.IOException {
            net.minecraft.client.sounds.AudioStream stream = open(path);
            javax.sound.sampled.AudioFormat format = stream.m_6206_();
            int frame = Math.max(1, format.getFrameSize());
            double bytesPerSecond = (double) format.getSampleRate() * frame;
            // Reads about one second of whole frames per block, and at least one frame.
            int chunk = Math.max(frame, (int) bytesPerSecond / frame * frame);
            long done = 0L;
            // The target is recomputed each pass, since the storm clock keeps moving.
            for (;;) {
                // Target byte offset, rounded down to a whole frame.
                long want = (long) (expectedTrackSeconds(stormSecondsNow()) * (double) format.getSampleRate()) * frame;
                if (done >= want) break;
                java.nio.ByteBuffer block = stream.m_7118_(chunk);
                int n = block.remaining();
                if (n == 0) {
                    // End of stream: the track length is now known; reopen and keep seeking.
                    stream.close();
                    // A stream shorter than a second would loop through seeking with little
                    // progress, so it is refused.
                    if (done < bytesPerSecond) throw new java.io.IOException("the track is empty");
                    // Learned only after reading the full track once; until then the target is not
                    // wrapped.
                    trackSeconds = done / bytesPerSecond;
                    stream = open(path);
                    done = 0;
                    continue;
                }
                if (done + n > want) {
                    // Cut the block on a frame boundary.
                    int into = (int) (want - done);
                    // Rounding down to a frame keeps channels and samples aligned in the resumed
                    // stream.
                    into -= into % frame;
                    block.position(block.position() + into);
                    return begin(stream, block, (done + into) / bytesPerSecond);
                }
                done += n;
            }
            return begin(stream, null, done / bytesPerSecond);
        }

        private AudioStream begin(AudioStream stream, java.nio.ByteBuffer rest, double at) {
            this.openedAt = at;
            this.openedNanos = System.nanoTime();
            // Set last, so on the client thread opened being true means openedAt and openedNanos
            // are already written.
            this.opened = true;
            return rest == null ? stream : new Resumed(stream, rest);
        }

        private static AudioStream open(net.minecraft.resources.ResourceLocation path) throws java.io.IOException {
            return new com.mojang.blaze3d.audio.OggAudioStream(
                    Minecraft.m_91087_().m_91098_().m_215595_(path));
        }
    }

    /** Hands back the rest of the block cut while seeking before reading on. */
    private static final class Resumed implements net.minecraft.client.sounds.AudioStream {
        private final AudioStream inner;
        private java.nio.ByteBuffer rest;

        Resumed(AudioStream inner, java.nio.ByteBuffer rest) {
            this.inner = inner;
            this.rest = rest;
        }

        @Override
        public javax.sound.sampled.AudioFormat m_6206_() {
            return inner.m_6206_();
        }

        @Override
        public java.nio.ByteBuffer m_7118_(int size) throws java.io.IOException {
            if (rest != null) {
                java.nio.ByteBuffer out = rest;
                rest = null;
                // The cut block is handed back once; an empty remainder falls through to the inner
                // stream.
                if (out.hasRemaining()) return out;
            }
            return inner.m_7118_(size);
        }

        @Override
        public void close() throws java.io.IOException {
            inner.close();
        }
    }
}
