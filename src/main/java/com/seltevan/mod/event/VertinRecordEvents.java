package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.item.VertinOutfit;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * VERTIN — THE RECORD SKIPS
 *
 * With the full Vertin outfit on, a hit that would kill the wearer is
 * cancelled once per cooldown. The wearer is set to a fraction of max
 * health, put out, given fresh air, resistance and slow falling, loses
 * their Iron's Spellbooks mana, and is pulled back to a position they
 * stood at a few seconds earlier.
 */
@Mod.EventBusSubscriber(modid = "seltevan")
public final class VertinRecordEvents {

    private VertinRecordEvents() {}

    /** Sample cadence in ticks — 2 Hz keeps the ring tiny. */
    private static final int SAMPLE_TICKS = 10;

    /** Samples kept per player: five seconds of history. */
    private static final int HISTORY = 10;

    /** Tag key for the last skip's game time. */
    private static final String CD_KEY = "seltevan.recordSkipAt";

    private record Sample(ResourceKey<Level> dimension, Vec3 at) {}

    /** Per-player position ring buffer. In memory only — a restart
     * clears it, and a skip without history simply doesn't teleport. */
    private static final Map<UUID, Deque<Sample>> HISTORIES = new HashMap<>();

    /**
     * Falls back to 900 seconds when the config is read before it has loaded.
     */
    public static int cooldownSeconds() {
        try {
            return SelteVanCommonConfig.OUTFIT_RECORD_COOLDOWN.get();
        } catch (IllegalStateException notLoadedYet) {
            return 900;
        }
    }

    /**
     * Falls back to 0.3 of max health when the config is not loaded yet.
     */
    public static double healthFraction() {
        try {
            return SelteVanCommonConfig.OUTFIT_RECORD_HEALTH.get();
        } catch (IllegalStateException notLoadedYet) {
            return 0.3;
        }
    }

    /**
     * Falls back to five seconds of rewind when the config is not loaded yet.
     */
    public static double rewindSeconds() {
        try {
            return SelteVanCommonConfig.OUTFIT_RECORD_REWIND.get();
        } catch (IllegalStateException notLoadedYet) {
            return 5.0;
        }
    }

    /** Seconds until the skip is ready again. Zero means ready. */
    public static long cooldownLeft(ServerPlayer player) {
        // A missing tag reads as zero, so a player who never skipped counts as ready.
        long last = player.getPersistentData().m_128454_(CD_KEY);
        if (last <= 0) return 0;
        // Game time is in ticks; dividing by 20 gives whole seconds, e.g. 1,230 ticks since the
        // skip is 61 s, leaving 839 s of a 900 s cooldown.
        long elapsed = (player.m_9236_().m_46467_() - last) / 20L;
        return Math.max(0L, cooldownSeconds() - elapsed);
    }

    // ============================================================
    // Sampling
    // ============================================================

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Only full-set wearers are sampled, once every SAMPLE_TICKS ticks.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Sampling only every SAMPLE_TICKS ticks keeps HISTORY samples covering HISTORY ×
        // SAMPLE_TICKS ticks, ten samples at ten ticks each being five seconds.
        if (player.f_19797_ % SAMPLE_TICKS != 0) return;
        if (!VertinOutfit.fullSet(player)) return;
        // The ring is created on first sample and kept until logout.
        Deque<Sample> ring = HISTORIES.computeIfAbsent(player.m_20148_(), k -> new ArrayDeque<>());
        ring.addLast(new Sample(player.m_9236_().m_46472_(), player.m_20182_()));
        while (ring.size() > HISTORY) ring.removeFirst();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the ring on logout keeps the map from growing with every player seen, and a
        // returning player starts with no history.
        HISTORIES.remove(event.getEntity().m_20148_());
    }

    // ============================================================
    // The skip
    // ============================================================

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a hit that would bring health to zero triggers the skip.
        if (event.getAmount() < player.m_21223_()) return;
        if (!VertinOutfit.fullSet(player)) return;

        long left = cooldownLeft(player);
        // Returning here lets the event run untouched, so the hit kills as normal.
        if (left > 0) return; // the hit lands while the set is on cooldown

        // The cooldown starts with the skip.
        player.getPersistentData().m_128356_(CD_KEY, player.m_9236_().m_46467_());

        // Cancelling the damage event means the lethal amount is never subtracted; health is then
        // set directly below.
        event.setCanceled(true); // swallow this hit's damage

        // Restore health, put out fire, refill air, then resistance and slow falling.
        float health = (float) Math.max(1.0, player.m_21233_() * healthFraction());
        player.m_21153_(health);
        player.m_20095_();
        player.m_20301_(player.m_6062_());
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 2, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 0, false, true));
        // Mana is drained before the teleport so the cost applies even if no rewind target
        // qualifies.
        drainMana(player);

        // Rewind to a recent sample with room to stand, if any.
        Vec3 back = rewindTarget(player);
        if (back != null) {
            player.m_6021_(back.f_82479_, back.f_82480_, back.f_82481_);
        }

        skipFx(player);
        player.m_213846_(Component.m_237113_(
            "\u00a7b[Vertin] \u00a7rThe record skips. \u00a78(" + (cooldownSeconds() / 60) + " min)"));
    }

    /**
     * The oldest sample within the rewind window that lies in the
     * wearer's current dimension and has room to stand. Null means no
     * sample qualified — the skip still fires, just without the
     * teleport.
     */
    private static Vec3 rewindTarget(ServerPlayer player) {
        Deque<Sample> ring = HISTORIES.get(player.m_20148_());
        if (ring == null || ring.isEmpty()) return null;
        // Converts the rewind window to a sample count: 5 s × 20 ticks ÷ 10 ticks = 10 samples.
        int back = (int) Math.round(rewindSeconds() * 20.0 / SAMPLE_TICKS);
        Sample[] samples = ring.toArray(new Sample[0]); // oldest first
        // At least the newest sample is always considered; a window longer than the ring starts at
        // the oldest sample.
        int index = Math.max(0, samples.length - Math.max(1, back));
        for (int i = index; i < samples.length; i++) {
            Sample s = samples[i];
            // Samples from other dimensions are skipped because the teleport stays within the
            // current level.
            if (!s.dimension().equals(player.m_9236_().m_46472_())) continue;
            if (!hasRoom(player.m_284548_(), s.at())) continue;
            return s.at();
        }
        return null;
    }

    /**
     * Room means both the block at the feet and the one above have an empty collision shape.
     */
    private static boolean hasRoom(ServerLevel level, Vec3 at) {
        BlockPos foot = BlockPos.m_274446_(at);
        BlockPos head = foot.m_7494_();
        return level.m_8055_(foot).m_60812_(level, foot).m_83281_()
            && level.m_8055_(head).m_60812_(level, head).m_83281_();
    }

    private static boolean manaResolved;
    private static Method getPlayerMagicData;
    private static Method setMana;

    /** Resolve the Iron's Spellbooks mana API once. Reflection keeps
     * this file link-safe when Iron's is absent — the drain simply
     * becomes a no-op. */
    private static void resolveMana() {
        // Resolution runs once, on the first skip; a failed lookup is not retried until restart.
        if (manaResolved) return;
        manaResolved = true;
        if (!ModList.get().isLoaded("irons_spellbooks")) return;
        try {
            Class<?> magicData = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            getPlayerMagicData = magicData.getMethod("getPlayerMagicData", LivingEntity.class);
            setMana = magicData.getMethod("setMana", float.class);
        } catch (ReflectiveOperationException | LinkageError changed) {
            getPlayerMagicData = null;
            setMana = null;
            SelteVanMod.LOGGER.info(
                "[SelteVan] The Record Skips: Iron's Spellbooks mana could not be reached, so the save costs no mana: {}",
                changed.toString());
        }
    }

    /** The skip costs all mana. */
    private static void drainMana(ServerPlayer player) {
        resolveMana();
        // Both handles must resolve, otherwise the drain is a no-op.
        if (getPlayerMagicData == null || setMana == null) return;
        try {
            // The lookup is static, so it is invoked with a null receiver.
            Object data = getPlayerMagicData.invoke(null, player);
            if (data != null) setMana.invoke(data, 0f);
        } catch (ReflectiveOperationException | LinkageError failed) {
            // Log the miss; the skip itself still goes through.
            SelteVanMod.LOGGER.warn(
                "[SelteVan] The Record Skips could not drain mana: {}", failed.toString());
        }
    }

    private static void skipFx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_,
            SoundSource.PLAYERS, 1.0f, 0.6f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11738_,
            SoundSource.PLAYERS, 0.7f, 1.8f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12211_.m_203334_(),
            SoundSource.PLAYERS, 0.8f, 0.5f);
        level.m_8767_(ParticleTypes.f_123810_,
            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
            40, 0.6, 0.9, 0.6, 0.08);
        level.m_8767_(ParticleTypes.f_123789_,
            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
            60, 0.5, 1.0, 0.5, 0.35);
    }
}
