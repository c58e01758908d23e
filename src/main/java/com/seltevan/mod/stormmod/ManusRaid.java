/*
 * Runs at most one Manus raid at a time on a Protection Dove, with its state kept in a SavedData
 * so it outlasts a restart. start opens the raid, either when called directly or by chance from
 * onStormTick. onLevelTick then drives it each server tick: it spawns a wave whenever no tagged
 * raiders remain, folds raider and player presence into the contest value, steers raiders once a
 * second and refreshes a boss bar. Raiders carry a persistent tag holding the Dove's packed
 * position, which is how raiders() tells this raid's mobs apart. Every ending goes through finish,
 * which strips the tags and resets the static DWELL, HEADWAY and bar state.
 */
package com.seltevan.mod.stormmod;

import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.Manus;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.event.ArcanistArmorEvents;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.money.Sharpodonty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A Manus raid on a Protection Dove in the Overworld during a Storm.
 *
 * <p>Raiders come in waves and push a shared 0-1 contest value up while they
 * stay near the Dove; players near the Dove push it back down, and killing a
 * raider lowers it further. At 1 the Dove is lost and explodes after a short
 * fuse. Holding until the time limit, or outlasting every wave, wins the raid
 * and rewards everyone who fought.</p>
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ManusRaid {
    /**
     * Holds only static members; never instantiated.
     */
    private ManusRaid() {
    }

    /**
     * Translation key for the boss bar's name, filled in by updateBar with the current wave (at
     * least 1) and the wave count.
     */
    public static final String BAR_KEY = "seltevan.raid.bar";
    /** Persistent-data key on every raider, holding the attacked Dove's packed position. */
    public static final String RAIDER_TAG = "seltevan.raider";

    /**
     * Horizontal radius of the reach column that weigh uses; outside it a presence weighs nothing.
     */
    static final double REACH = 16.0;
    /**
     * The column runs from 72 blocks below the Dove's centre to 8 above it, so raiders and players
     * on the floors under a raised Dove still count.
     */
    static final double COLUMN_BELOW = 72.0;
    static final double COLUMN_ABOVE = 8.0;
    /**
     * Raiders within this horizontal distance and 4 blocks vertically of the Dove are left alone
     * by steer.
     */
    private static final double INNER = 6.0;
    /**
     * Horizontal radius for the boss bar and wave announcements; height is ignored.
     */
    private static final double BAR_RANGE = 96.0;
    /**
     * Per-tick push for a weight of 1. A raider on the Dove at full dwell weighs 2 and adds 0.001
     * per tick; a player in the same spot weighs 2 and removes 0.002.
     */
    static final float MANUS_PUSH = 0.0005F;
    static final float PLAYER_PUSH = 0.001F;
    /** Presence weight grows from 1x to DWELL_MAX over DWELL_RAMP ticks spent in reach. */
    static final float DWELL_MAX = 2.0F;
    /**
     * Example: after 100 ticks in reach the factor is 1 + 1 * 0.5 = 1.5.
     */
    static final int DWELL_RAMP = 200;
    /**
     * Taken off the contest for each raider killed by a player in onDeath.
     */
    static final float KILL_PUSH = 0.04F;
    /**
     * Contest value at the start of a raid; it is also the distance to 1 that maxManusGain spreads
     * over time.
     */
    static final float START = 0.5F;
    /** Lower bound for the seconds the Manus need to take the contest from START to 1. */
    static final int MIN_FALL_SECONDS = 80;
    /**
     * Ticks between one wave being cleared and the next spawning; the first wave does not wait.
     */
    private static final int WAVE_GAP = 100;
    /**
     * A raider that shows no headway for this many ticks is blasted through or teleported by
     * steer.
     */
    static final int STUCK_TICKS = 100;
    /**
     * Explosion power of a breach, which uses the mob interaction rule.
     */
    static final float BREACH_POWER = 2.5F;
    /**
     * Explosion power when the lost Dove finally blows, which uses the block interaction rule.
     */
    static final float DOVE_BLAST = 9.0F;
    /**
     * Countdown in ticks between losing the Dove and its explosion.
     */
    static final int FUSE = 60;
    /**
     * Base Sharpodonty paid to each fighter before passDuty adjusts it.
     */
    static final int REWARD_SHARPODONTY = 60;

    /**
     * Caps the net rise of the contest per tick. The configured seconds are raised to at least 80,
     * so with 80 the cap is 0.5 / 1600 = 0.0003125, and the Manus need at least 1600 ticks to go
     * from START to 1.
     */
    static float maxManusGain() {
        int seconds = Math.max(MIN_FALL_SECONDS, SelteVanCommonConfig.MANUS_RAID_MIN_FALL_SECONDS.get());
        return START / (seconds * 20.0F);
    }

    /**
     * Configured hold time in ticks; a raid still running when data.ticks reaches it is won.
     */
    static int timeLimit() {
        return SelteVanCommonConfig.MANUS_RAID_HOLD_SECONDS.get() * 20;
    }

    /** Per wave: thralls, amazons, then larvae or animi. */
    private static final int[][] WAVES = {
            {4, 0, 0},
            {3, 1, 0},
            {4, 1, 1}
    };

    /**
     * The one boss bar, created lazily in updateBar and detached and set to null when no raid is
     * active, in finish, and on server stop.
     */
    private static ServerBossEvent bar;
    /** Runtime-only tracking; not saved with {@link Data}. */
    private static final Map<UUID, Integer> DWELL = new HashMap<>();
    /**
     * Per-raider progress toward the Dove, used by steer and pruned to living raiders on each
     * pass.
     */
    private static final Map<UUID, Headway> HEADWAY = new HashMap<>();

    /**
     * best is the closest 3D distance reached so far; stuck gathers ticks without progress in
     * steps of 20; blasted records whether a breach was already tried since the last teleport.
     */
    private static final class Headway {
        double best = Double.MAX_VALUE;
        int stuck;
        boolean blasted;
    }

    /** Opens a raid on the nearest Dove. Returns null when begun, else the reason it was not. */
    public static String start(ServerLevel level, BlockPos near) {
        if (!level.m_46472_().equals(Level.f_46428_)) {
            return "Raids only come in the Overworld.";
        }
        if (!StormMod.StormWeatherHandler.isStormActive(level)) {
            return "A raid only comes during a Storm.";
        }
        // The saved state is fetched from this level, so a second start while one raid is active
        // is refused.
        Data data = Data.get(level);
        if (data.active) {
            return "A raid is already under way at " + data.dove.m_123344_() + ".";
        }
        // Search is by horizontal distance only, so a Dove far above or below still qualifies.
        BlockPos dove = nearestDove(level, near, 64.0);
        if (dove == null) {
            return "There is no Dove within 64 blocks.";
        }
        // Resets every field. nextWaveAt of -1 makes the first tick with no raiders schedule wave
        // 1 at once, and marking the data dirty gets the new state written.
        data.active = true;
        data.dove = dove;
        data.contest = START;
        data.wave = 0;
        data.ticks = 0;
        data.nextWaveAt = -1;
        data.fuse = -1;
        data.fought.clear();
        data.m_77762_();
        // Runtime maps may still hold entries from an earlier raid and must start empty.
        DWELL.clear();
        HEADWAY.clear();
        broadcast(level.m_7654_(), dove, "start", ChatFormatting.DARK_PURPLE);
        level.m_5594_(null, dove, SoundEvents.f_12355_.get(), SoundSource.HOSTILE, 64.0F, 0.8F);
        // Null is the success signal; callers such as onStormTick rely on it.
        return null;
    }

    /**
     * Ends the raid with no reward and no explosion; returns false when there was nothing to stop.
     */
    public static boolean stop(ServerLevel level) {
        Data data = Data.get(level);
        if (!data.active) {
            return false;
        }
        finish(level, data);
        return true;
    }

    /**
     * wave is 0 before the first spawn, so it is shown as at least 1. Seconds left are (timeLimit
     * - ticks) / 20; with a 300 s limit at tick 1200 that gives 300.
     */
    public static String status(ServerLevel level) {
        Data data = Data.get(level);
        if (!data.active) {
            return "No raid is under way.";
        }
        return "Raid on the Dove " + doveLabel(level.m_7654_(), data.dove) + " at " + data.dove.m_123344_()
                + ": wave " + Math.max(1, data.wave) + " of " + WAVES.length
                + ", Manus hold " + Math.round(data.contest * 100) + "%, "
                + raiders(level, data).size() + " raiders left, "
                + (timeLimit() - data.ticks) / 20 + " s to hold"
                + (data.fuse >= 0 ? ", the Dove is breaking." : ".");
    }

    /** On the configured storm phase tick, may start a raid by chance under the usual gates. */
    public static void onStormTick(ServerLevel level, int tick) {
        // A configured phase of 2 or lower uses the phase-2 tick; any higher value uses the
        // phase-3 tick.
        int phase = SelteVanCommonConfig.MANUS_RAID_PHASE.get();
        int at = phase <= 2 ? SelteVanCommonConfig.STORM_PHASE2_TICK.get() : SelteVanCommonConfig.STORM_PHASE3_TICK.get();
        // The check fires on exactly one storm tick, never earlier than tick 1.
        if (tick != Math.max(1, at)) {
            return;
        }
        // Raids are off entirely unless the storm griefing game rule is on.
        if (!level.m_46469_().m_46207_(ModGameRules.STORM_GRIEFING)) {
            return;
        }
        if (Data.get(level).active) {
            return;
        }
        // A random double in [0, 1) must fall below the configured chance; a chance of 0.25 lets
        // about one storm in four bring a raid.
        if (level.f_46441_.m_188500_() >= SelteVanCommonConfig.MANUS_RAID_CHANCE.get()) {
            return;
        }
        boolean needsShelter = SelteVanCommonConfig.MANUS_RAID_NEEDS_SHELTER.get();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_7500_() || player.m_5833_()) {
                continue;
            }
            // With the shelter setting on, only players that isUnderDove accepts can trigger a
            // raid.
            if (needsShelter && !StormMod.StormWeatherHandler.isUnderDove(player)) {
                continue;
            }
            // The first eligible player whose nearby Dove can be raided starts the only raid.
            if (start(level, player.m_20183_()) == null) {
                return;
            }
        }
    }

    /**
     * Scans every member of every Dove array and keeps the closest one that is still a Protection
     * Dove block. bestD starts at range squared, so nothing beyond range is taken. On equal
     * distance a later member replaces an earlier one, and null means none was found.
     */
    public static BlockPos nearestDove(ServerLevel level, BlockPos pos, double range) {
        BlockPos best = null;
        double bestD = range * range;
        for (DoveArrays.Array array : DoveArrays.all(level.m_7654_())) {
            for (BlockPos member : array.members()) {
                double d = flatSq(member.m_252807_(), pos.m_252807_());
                if (d <= bestD && level.m_8055_(member).m_60713_(ModBlocks.PROTECTION_DOVE.get())) {
                    bestD = d;
                    best = member;
                }
            }
        }
        return best;
    }

    /**
     * Acts once per tick, at the end phase of the Overworld's server level.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.level instanceof ServerLevel level) || !level.m_46472_().equals(Level.f_46428_)) {
            return;
        }
        Data data = Data.get(level);
        // A leftover bar, for example from a raid stopped elsewhere, is detached once no raid is
        // active.
        if (!data.active) {
            if (bar != null) {
                bar.m_7706_();
                bar = null;
            }
            return;
        }
        // While the Dove's chunk is unloaded the raid pauses.
        if (!level.m_46749_(data.dove)) {
            // Players are detached from the bar, but the object is kept so updateBar can reattach
            // them when the chunk loads again.
            if (bar != null) {
                bar.m_7706_();
            }
            return;
        }
        // While the fuse burns, the contest, waves and steering are frozen.
        if (data.fuse >= 0) {
            tickFuse(level, data);
            return;
        }
        // A Dove removed mid-raid ends the raid with only a chat message: no win, no reward and no
        // blast.
        if (!level.m_8055_(data.dove).m_60713_(ModBlocks.PROTECTION_DOVE.get())) {
            broadcast(level.m_7654_(), data.dove, "gone", ChatFormatting.GRAY);
            finish(level, data);
            return;
        }

        // ticks counts only ticks the raid actually ran, so an unloaded pause does not eat the
        // hold time.
        data.ticks++;

        // Once a wave is gone the next follows after a gap; after the last wave the raid is won.
        List<Mob> raiders = raiders(level, data);
        if (raiders.isEmpty()) {
            if (data.wave >= WAVES.length) {
                win(level, data);
                return;
            }
            // Schedules the next wave once. For example, if wave 1 is cleared at tick 400, wave 2
            // comes at tick 500.
            if (data.nextWaveAt < 0) {
                data.nextWaveAt = data.ticks + (data.wave == 0 ? 0 : WAVE_GAP);
            }
            if (data.ticks >= data.nextWaveAt) {
                spawnWave(level, data);
                data.nextWaveAt = -1;
                // Fetches the list again so a wave spawned this tick already pushes and is
                // steered.
                raiders = raiders(level, data);
            }
        }

        Vec3 centre = data.dove.m_252807_();
        float push = 0.0F;
        Set<UUID> inReach = new HashSet<>();
        // Each raider's weight comes from weigh, which also records it in inReach and increments
        // its dwell.
        for (Mob raider : raiders) {
            float w = weigh(raider.m_20148_(), raider.m_20182_(), centre, inReach);
            push += w * MANUS_PUSH;
        }
        // Players who are spectating, creative or dead are skipped and neither push nor count as
        // fighters.
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || player.m_7500_() || !player.m_6084_()) {
                continue;
            }
            float w = weigh(player.m_20148_(), player.m_20182_(), centre, inReach);
            push -= w * PLAYER_PUSH;
            // Players in reach, or within 48 blocks, count as having fought.
            if (w > 0.0F || flatSq(player.m_20182_(), centre) < 48 * 48) {
                data.fought.add(player.m_20148_());
            }
        }
        // Anyone not in reach this tick loses their dwell, so leaving the column restarts the
        // ramp.
        DWELL.keySet().retainAll(inReach);
        // Only the net rise is capped. For example, three raiders on the Dove at full dwell would
        // add 0.003, but with 80 s configured the rise is held to 0.0003125, while players can
        // lower the contest without limit.
        data.contest = clamp(data.contest + Math.min(push, maxManusGain()));
        data.m_77762_();

        // Reaching 1 is checked before the time limit, so a loss on the final tick still counts as
        // a loss.
        if (data.contest >= 1.0F) {
            lose(level, data);
            return;
        }
        if (data.ticks >= timeLimit()) {
            win(level, data);
            return;
        }

        // Steering runs once every 20 ticks, which is why steer adds 20 to stuck for each pass
        // without progress.
        if (data.ticks % 20 == 0) {
            steer(level, data, raiders);
        }
        updateBar(level, data);
    }

    /** Weight of a presence: zero outside the reach column around the Dove, else
     *  closeness times a factor that grows with time spent in reach. */
    private static float weigh(UUID id, Vec3 pos, Vec3 centre, Set<UUID> inReach) {
        // Distance is horizontal, but height is bounded by the column. Example: at 8 blocks with
        // 200 ticks of dwell, closeness is 0.5 and the time factor 2, giving a weight of 1.
        double d = Math.sqrt(flatSq(pos, centre));
        if (d >= REACH || pos.f_82480_ < centre.f_82480_ - COLUMN_BELOW
                || pos.f_82480_ > centre.f_82480_ + COLUMN_ABOVE) {
            return 0.0F;
        }
        inReach.add(id);
        // Increments the dwell on every call, so each entity must be weighed at most once per tick
        // for the ramp to measure ticks.
        int dwell = DWELL.merge(id, 1, Integer::sum);
        float closeness = (float) (1.0 - d / REACH);
        float time = 1.0F + (DWELL_MAX - 1.0F) * Math.min(1.0F, dwell / (float) DWELL_RAMP);
        return closeness * time;
    }

    /** Sends untargeted raiders toward the Dove; a raider that stops making headway
     *  first blasts a way through, then is teleported near the Dove. */
    private static void steer(ServerLevel level, Data data, List<Mob> raiders) {
        // Raiders that already have a target fight freely; their headway is dropped so the count
        // starts fresh when they return to the Dove.
        Vec3 centre = data.dove.m_252807_();
        Set<UUID> alive = new HashSet<>();
        for (Mob raider : raiders) {
            alive.add(raider.m_20148_());
            if (raider.m_5448_() != null) {
                HEADWAY.remove(raider.m_20148_());
                continue;
            }
            double flat = Math.sqrt(flatSq(raider.m_20182_(), centre));
            if (flat <= INNER && Math.abs(raider.m_20186_() - data.dove.m_123342_()) <= 4.0) {
                HEADWAY.remove(raider.m_20148_());
                continue;
            }
            // Paths toward the Dove's centre column at the Dove's block height with speed factor
            // 1.1.
            raider.m_21573_().m_26519_(centre.f_82479_, data.dove.m_123342_(), centre.f_82481_, 1.1);
            // Headway uses the full 3D distance, while the INNER and REACH tests use horizontal
            // distance.
            double d = raider.m_20182_().m_82554_(centre);
            Headway h = HEADWAY.computeIfAbsent(raider.m_20148_(), k -> new Headway());
            // Progress means getting more than 1 block closer than the best so far; shuffling in
            // place does not reset stuck.
            if (d < h.best - 1.0) {
                h.best = d;
                h.stuck = 0;
            } else {
                h.stuck += 20;
                // Five passes without progress (5 × 20 = 100 ticks) trigger the remedy, and stuck
                // starts again from 0.
                if (h.stuck >= STUCK_TICKS) {
                    h.stuck = 0;
                    // A raider outside REACH first gets one breach. If it is still stuck after
                    // that, or is already within REACH, it is teleported, and best is reset so
                    // progress is measured from its new spot.
                    if (!h.blasted && flat > REACH) {
                        breach(level, raider, centre);
                        h.blasted = true;
                    } else {
                        blink(level, raider, data.dove);
                        h.blasted = false;
                        h.best = Double.MAX_VALUE;
                    }
                }
            }
        }
        HEADWAY.keySet().retainAll(alive);
    }

    /** Blasts the way ahead of a stuck raider; nearby Manus get resistance first. */
    private static void breach(ServerLevel level, Mob raider, Vec3 centre) {
        // Aims 2 blocks ahead of the raider on the flat line toward the Dove and 1 block up,
        // roughly at body height.
        Vec3 dir = centre.m_82546_(raider.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
        Vec3 at = raider.m_20182_().m_82549_(dir.m_82490_(2.0)).m_82520_(0.0, 1.0, 0.0);
        for (Mob near : level.m_6443_(Mob.class, new AABB(at, at).m_82400_(8.0), Manus::is)) {
            // Lasts 30 ticks at amplifier 4, with the ambient and visible flags both false, so it
            // is over soon after the blast.
            near.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 4, false, false));
        }
        level.m_254849_(null, at.f_82479_, at.f_82480_, at.f_82481_, BREACH_POWER,
                Level.ExplosionInteraction.MOB);
    }

    /** Teleports a stuck raider next to the Dove, or failing that onto the surface a
     *  little further out. */
    private static void blink(ServerLevel level, Mob raider, BlockPos dove) {
        // First tries up to 24 random spots 1.5 to 6 blocks from the Dove's centre. Each spot is
        // scanned from 2 blocks above the Dove's level down to 4 below, and the first one
        // standable accepts is kept.
        BlockPos to = null;
        for (int attempt = 0; attempt < 24 && to == null; attempt++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double r = 1.5 + level.f_46441_.m_188500_() * 4.5;
            int x = (int) Math.floor(dove.m_123341_() + 0.5 + Math.cos(a) * r);
            int z = (int) Math.floor(dove.m_123343_() + 0.5 + Math.sin(a) * r);
            for (int dy = 2; dy >= -4 && to == null; dy--) {
                BlockPos feet = new BlockPos(x, dove.m_123342_() + dy, z);
                if (standable(level, feet, dove)) {
                    to = feet;
                }
            }
        }
        // The fallback tries 10 surface spots on a ring 8.8 to 15.2 blocks out, rejecting any more
        // than COLUMN_BELOW under the Dove.
        for (int attempt = 0; attempt < 10 && to == null; attempt++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double r = 8.8 + level.f_46441_.m_188500_() * 6.4;
            int x = (int) Math.floor(dove.m_123341_() + 0.5 + Math.cos(a) * r);
            int z = (int) Math.floor(dove.m_123343_() + 0.5 + Math.sin(a) * r);
            BlockPos feet = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (feet.m_123342_() >= dove.m_123342_() - COLUMN_BELOW && standable(level, feet, dove)) {
                to = feet;
            }
        }
        // With no spot found the raider stays put. Its headway was already reset, so it is retried
        // after another STUCK_TICKS.
        if (to == null) {
            return;
        }
        level.m_8767_(ParticleTypes.f_123789_, raider.m_20185_(), raider.m_20227_(1.0), raider.m_20189_(), 30,
                0.3, 0.8, 0.3, 0.05);
        level.m_5594_(null, raider.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 0.6F);
        // Lands on the block centre with the feet at the block's bottom.
        raider.m_6021_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5);
        level.m_8767_(ParticleTypes.f_123789_, to.m_123341_() + 0.5, to.m_123342_() + 1.0, to.m_123343_() + 0.5,
                30, 0.3, 0.8, 0.3, 0.05);
    }

    /** A solid floor and two free blocks, never in the Dove or just above it. */
    private static boolean standable(ServerLevel level, BlockPos feet, BlockPos dove) {
        // Keeps raiders out of the Dove's own block and the one directly above it.
        if (feet.equals(dove) || feet.equals(dove.m_7494_())) {
            return false;
        }
        BlockPos floor = feet.m_7495_();
        // Needs a floor whose top face is sturdy and empty collision shapes at both feet and head
        // height.
        return level.m_8055_(floor).m_60783_(level, floor, Direction.UP)
                && level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Static fields outlive a server in the same JVM, so the bar and the maps are reset here.
        if (bar != null) {
            bar.m_7706_();
            bar = null;
        }
        DWELL.clear();
        HEADWAY.clear();
    }

    /** A raider killed by a player lowers the contest and counts the player as a fighter. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only deaths on a server level are handled, and only of tagged raiders; finish strips the
        // tag so later deaths are ignored.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!event.getEntity().getPersistentData().m_128441_(RAIDER_TAG)) {
            return;
        }
        Data data = Data.get(level);
        // Kills no longer matter once the Dove is lost.
        if (!data.active || data.fuse >= 0) {
            return;
        }
        // Credit goes to the player the damage source names as responsible; deaths from other
        // causes change nothing.
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
            data.contest = clamp(data.contest - KILL_PUSH);
            data.fought.add(killer.m_20148_());
            data.m_77762_();
        }
    }

    /**
     * wave is incremented before spawning, so the announcement shows the 1-based number of the
     * wave just sent. One angle per wave makes the whole wave come from one side. Example: the
     * third entry sends 4 thralls, 1 amazon, and one larva or animus chosen by coin flip.
     */
    private static void spawnWave(ServerLevel level, Data data) {
        int[] wave = WAVES[data.wave];
        data.wave++;
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        for (int i = 0; i < wave[0]; i++) {
            spawnRaider(level, data, ModEntities.MASKED_FOLLOWER_THRALL.get(), angle);
        }
        for (int i = 0; i < wave[1]; i++) {
            spawnRaider(level, data, ModEntities.MASKED_FOLLOWER_AMAZON.get(), angle);
        }
        for (int i = 0; i < wave[2]; i++) {
            spawnRaider(level, data,
                    level.f_46441_.m_188499_() ? ModEntities.LARVA.get() : ModEntities.ANIMUS.get(), angle);
        }
        announceNear(level, data.dove, Component.m_237110_("seltevan.raid.wave",
                new Object[]{data.wave, WAVES.length}).m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /** Spawns one raider on the surface 24 to 32 blocks from the Dove, near the wave's angle. */
    private static void spawnRaider(ServerLevel level, Data data, EntityType<? extends Monster> type, double angle) {
        // Creating the entity can give null; that raider is then skipped and the wave is smaller.
        Monster mob = type.m_20615_(level);
        if (mob == null) {
            return;
        }
        // Spreads each raider by up to ±0.4 radians around the wave's angle, at 24 to 32 blocks
        // out.
        double a = angle + (level.f_46441_.m_188500_() - 0.5) * 0.8;
        double dist = 24.0 + level.f_46441_.m_188500_() * 8.0;
        int x = (int) Math.floor(data.dove.m_123341_() + Math.cos(a) * dist);
        int z = (int) Math.floor(data.dove.m_123343_() + Math.sin(a) * dist);
        // Stands the raider on the surface heightmap that ignores leaves.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        mob.m_7678_(x + 0.5, y, z + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        // Makes the raider persistent so it is not despawned mid-raid.
        mob.m_21530_();
        // The tag holds the packed Dove position, which raiders() compares to select this raid's
        // mobs.
        mob.getPersistentData().m_128356_(RAIDER_TAG, data.dove.m_121878_());
        level.m_7967_(mob);
    }

    /**
     * Finds only living Manus tagged for this Dove within 128 blocks of it. A raider that wanders
     * farther, or sits in an unloaded chunk, is not counted, and its wave can look cleared.
     */
    private static List<Mob> raiders(ServerLevel level, Data data) {
        long key = data.dove.m_121878_();
        return level.m_6443_(Mob.class, new AABB(data.dove).m_82400_(128.0),
                m -> m.m_6084_() && Manus.is(m)
                        && m.getPersistentData().m_128441_(RAIDER_TAG)
                        && m.getPersistentData().m_128454_(RAIDER_TAG) == key);
    }

    /**
     * Pins the contest at 1 and starts the fuse; from the next tick onLevelTick only runs
     * tickFuse.
     */
    private static void lose(ServerLevel level, Data data) {
        data.contest = 1.0F;
        data.fuse = FUSE;
        data.m_77762_();
        broadcast(level.m_7654_(), data.dove, "lost", ChatFormatting.DARK_RED);
        level.m_5594_(null, data.dove, SoundEvents.f_11738_, SoundSource.BLOCKS, 8.0F, 0.5F);
        updateBar(level, data);
    }

    /** Counts down the lost Dove with growing effects, then removes it in an explosion. */
    private static void tickFuse(ServerLevel level, Data data) {
        BlockPos dove = data.dove;
        double x = dove.m_123341_() + 0.5;
        double y = dove.m_123342_() + 1.0;
        double z = dove.m_123343_() + 0.5;
        // t climbs from 0 to 1 as the fuse runs down. At fuse 30, t is 0.5, giving 16 smoke
        // particles and a spread of 0.9.
        float t = 1.0F - data.fuse / (float) FUSE;
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 6 + Math.round(t * 20.0F), 0.4 + t, 0.8 + t, 0.4 + t, 0.08);
        level.m_8767_(ParticleTypes.f_123745_, x, y, z, 4 + Math.round(t * 12.0F), 0.3, 0.6, 0.3, 0.02);
        // The sound plays every 10 ticks, with pitch rising from 0.5 to 2.0.
        if (data.fuse % 10 == 0) {
            level.m_5594_(null, dove, SoundEvents.f_12210_.m_203334_(), SoundSource.BLOCKS, 4.0F, 0.5F + t * 1.5F);
        }
        // Post-decrement: fuse values 60 down to 0 each return, so the blast comes on the 62nd
        // call, when fuse has just passed 0.
        if (data.fuse-- > 0) {
            data.m_77762_();
            return;
        }
        // The block is set to air with flag 3 before the blast, and only if it is still a Dove.
        if (level.m_8055_(dove).m_60713_(ModBlocks.PROTECTION_DOVE.get())) {
            level.m_7731_(dove, Blocks.f_50016_.m_49966_(), 3);
        }
        level.m_254849_(null, x, y, z, DOVE_BLAST, Level.ExplosionInteraction.BLOCK);
        level.m_8767_(ParticleTypes.f_123812_, x, y, z, 3, 2.0, 1.0, 2.0, 0.0);
        finish(level, data);
    }

    /** Pays every online player who fought: Sharpodonty and a few storm fragments. */
    private static void win(ServerLevel level, Data data) {
        broadcast(level.m_7654_(), data.dove, "won", ChatFormatting.GOLD);
        MinecraftServer server = level.m_7654_();
        for (UUID id : data.fought) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null) {
                continue;
            }
            Sharpodonty.add(player, ArcanistArmorEvents.passDuty(player, REWARD_SHARPODONTY));
            ItemStack fragments = new ItemStack(ModItems.STORM_FRAGMENT.get(), 2 + level.f_46441_.m_188503_(3));
            if (!player.m_150109_().m_36054_(fragments)) {
                player.m_36176_(fragments, false);
            }
        }
        finish(level, data);
    }

    private static void finish(ServerLevel level, Data data) {
        // Tags are stripped so old raiders are no longer counted or credited; raiders outside
        // raiders()'s search keep theirs.
        for (Mob raider : raiders(level, data)) {
            raider.getPersistentData().m_128473_(RAIDER_TAG);
        }
        // The last Dove position and contest stay in the data, but with active false nothing reads
        // them until start resets them.
        data.active = false;
        data.fuse = -1;
        data.fought.clear();
        data.m_77762_();
        DWELL.clear();
        HEADWAY.clear();
        if (bar != null) {
            bar.m_7706_();
            bar = null;
        }
    }

    /** Title and chat line to every player on the server. */
    private static void broadcast(MinecraftServer server, BlockPos dove, String what, ChatFormatting style) {
        // Translation keys are built from what; for example "won" uses seltevan.raid.won.title,
        // .subtitle and .chat.
        Component name = Component.m_237113_(doveLabel(server, dove)).m_130940_(ChatFormatting.WHITE);
        Component title = Component.m_237115_("seltevan.raid." + what + ".title").m_130940_(style);
        Component subtitle = Component.m_237110_("seltevan.raid." + what + ".subtitle", new Object[]{name});
        Component chat = Component.m_237110_("seltevan.raid." + what + ".chat",
                new Object[]{name, dove.m_123341_(), dove.m_123342_(), dove.m_123343_()}).m_130940_(style);
        // A vanished Dove gets only the chat line, no title.
        boolean onScreen = !"gone".equals(what);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (onScreen) {
                // Titles fade in over 10 ticks, stay 70 and fade out over 20.
                player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
                player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
                player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
            }
            player.m_213846_(chat);
        }
    }

    /** The Dove's name in quotes, or "(unnamed)". */
    static String doveLabel(MinecraftServer server, BlockPos dove) {
        // A blank stored name yields "(unnamed)"; otherwise the name is wrapped in double quotes.
        String name = WorldRevertData.get(server).doveName(dove);
        return name.isBlank() ? "(unnamed)" : "\"" + name + "\"";
    }

    /**
     * Reaches players on this level within BAR_RANGE horizontally, at any height.
     */
    private static void announceNear(ServerLevel level, BlockPos dove, Component msg) {
        for (ServerPlayer player : level.m_6907_()) {
            if (flatSq(player.m_20182_(), dove.m_252807_()) < BAR_RANGE * BAR_RANGE) {
                player.m_213846_(msg);
            }
        }
    }

    /**
     * Runs every active tick so progress tracks the contest. Because ticks is incremented before
     * this call, the check on ticks % 20 == 1 refreshes the audience on the raid's first tick and
     * once a second after that, and every tick while the fuse burns.
     */
    private static void updateBar(ServerLevel level, Data data) {
        if (bar == null) {
            bar = new ServerBossEvent(Component.m_237119_(), BossEvent.BossBarColor.BLUE,
                    BossEvent.BossBarOverlay.PROGRESS);
        }
        bar.m_6456_(Component.m_237110_(BAR_KEY,
                new Object[]{Math.max(1, data.wave), WAVES.length}));
        bar.m_142711_(data.contest);
        if (data.ticks % 20 == 1 || data.fuse >= 0) {
            Set<ServerPlayer> near = new HashSet<>();
            for (ServerPlayer player : level.m_6907_()) {
                if (flatSq(player.m_20182_(), data.dove.m_252807_()) < BAR_RANGE * BAR_RANGE) {
                    near.add(player);
                }
            }
            // Iterates over a copy because players are removed from the bar's own collection
            // inside the loop.
            for (ServerPlayer p : List.copyOf(bar.m_8324_())) {
                if (!near.contains(p)) {
                    bar.m_6539_(p);
                }
            }
            for (ServerPlayer p : near) {
                bar.m_6543_(p);
            }
        }
    }

    /**
     * Squared horizontal distance; Y is ignored, and callers compare it against squared ranges.
     */
    static double flatSq(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return dx * dx + dz * dz;
    }

    /**
     * Keeps the contest within 0 to 1 after every change.
     */
    private static float clamp(float v) {
        return Math.max(0.0F, Math.min(1.0F, v));
    }

    /** Saved state of the single raid that may be under way. */
    static final class Data extends SavedData {
        /**
         * Name under which the level's data storage keeps this state.
         */
        private static final String NAME = "seltevan_manus_raid";

        boolean active;
        /**
         * Defaults to the origin until a raid sets a real Dove.
         */
        BlockPos dove = BlockPos.f_121853_;
        float contest = START;
        int wave;
        int ticks;
        int nextWaveAt = -1;
        /** Ticks until the lost Dove explodes; -1 when not counting down. */
        int fuse = -1;
        final Set<UUID> fought = new HashSet<>();

        /**
         * Loads the saved state if present, otherwise creates a fresh one, and returns the same
         * instance on later calls.
         */
        static Data get(ServerLevel level) {
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        static Data load(CompoundTag tag) {
            Data d = new Data();
            d.active = tag.m_128471_("active");
            d.dove = BlockPos.m_122022_(tag.m_128454_("dove"));
            d.contest = tag.m_128457_("contest");
            d.wave = tag.m_128451_("wave");
            d.ticks = tag.m_128451_("ticks");
            d.nextWaveAt = tag.m_128451_("nextWaveAt");
            // A missing fuse entry reads as -1, meaning no countdown, instead of 0, which would
            // blow the Dove on the next tick.
            d.fuse = tag.m_128441_("fuse") ? tag.m_128451_("fuse") : -1;
            return d;
        }

        /**
         * Writes every field except fought.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("active", active);
            tag.m_128356_("dove", dove.m_121878_());
            tag.m_128350_("contest", contest);
            tag.m_128405_("wave", wave);
            tag.m_128405_("ticks", ticks);
            tag.m_128405_("nextWaveAt", nextWaveAt);
            tag.m_128405_("fuse", fuse);
            return tag;
        }
    }
}
