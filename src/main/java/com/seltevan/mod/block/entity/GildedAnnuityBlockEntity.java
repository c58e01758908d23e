package com.seltevan.mod.block.entity;

import com.seltevan.mod.config.SelteVanCommonConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A block entity with one personal ledger per player. Each ledger earns
 * coins per cycle, up to a cap.
 *
 * <p>Accrual is lazy: each ledger remembers when it last paid out, and
 * {@link #accrue} settles whole cycles on demand, so the same function
 * serves collection, the server tick and the menu snapshot. Cycles that
 * land while a ledger is at its cap are lost, not banked.
 */
public class GildedAnnuityBlockEntity extends BlockEntity implements MenuProvider, GeoBlockEntity {
    public static final int UNLOCK_COST = 3500;
    /** Base paid per cycle per yield level. */
    public static final int[] YIELD = {1, 2, 3, 4};
    /** Cycle length in seconds per speed level. */
    public static final int[] CYCLE_SECONDS = {20, 16, 13, 10};
    /** Held cap per capacity level. */
    public static final int[] CAP = {2000, 4000, 6000, 8000};
    public static final int MAX_LEVEL = YIELD.length - 1;

    /** Coins to unlock the node; falls back to the default before the config is loaded. */
    public static int unlockCost() {
        try {
            return SelteVanCommonConfig.ANNUITY_UNLOCK_COST.get();
        } catch (IllegalStateException notLoadedYet) {
            return UNLOCK_COST;
        }
    }
    /** Base upgrade cost per track (0 yield, 1 speed, 2 capacity). */
    public static final int[] UPGRADE_COST = {3000, 1000, 1500};

    /**
     * An out-of-range track has base cost Integer.MAX_VALUE. Any multiplier of 1 or more then
     * keeps it at MAX_VALUE.
     */
    public static int upgradeCostScaled(int track) {
        double mult;
        try {
            mult = com.seltevan.mod.config.SelteVanCommonConfig.ANNUITY_UPGRADE_COST_MULT.get();
        } catch (IllegalStateException notLoadedYet) {
            mult = 1.0;
        }
        // Rounded up so a fractional multiplier never makes an upgrade cheaper than the scaled
        // value. The result is then clamped to the range 0 to Integer.MAX_VALUE.
        long scaled = (long) Math.ceil(upgradeCost(track) * mult);
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, scaled));
    }

    /** Scales a base yield by the configured multiplier. The result is at
     *  least 1, unless the multiplier is 0 or less, which disables yield. */
    public static int scaleYield(int raw) {
        double mult;
        try {
            mult = com.seltevan.mod.config.SelteVanCommonConfig.ANNUITY_YIELD_MULT.get();
        } catch (IllegalStateException notLoadedYet) {
            mult = 1.0;
        }
        if (mult <= 0.0) return 0;
        // Example: a base of 1 with multiplier 0.4 rounds to 0, and is then raised to 1.
        return Math.max(1, (int) Math.round(raw * mult));
    }

    public static final int CYCLE_SECONDS_BASE = CYCLE_SECONDS[0];
    public static final int YIELD_BASE = YIELD[0];
    public static final int CAP_BASE = CAP[0];

    private static final int TICKS_PER_SECOND = 20;

    public static int upgradeCost(int track) {
        return track >= 0 && track < UPGRADE_COST.length ? UPGRADE_COST[track] : Integer.MAX_VALUE;
    }

    /**
     * Report lines: every ledger in this node with player, level triple
     * and current state.
     */
    public java.util.List<String> report() {
        if (ledgers.isEmpty()) return java.util.List.of("  \u00a78no ledgers \u2014 nobody has unlocked this one");
        java.util.List<String> out = new java.util.ArrayList<>();
        for (java.util.Map.Entry<UUID, Ledger> e : ledgers.entrySet()) {
            Ledger l = e.getValue();
            out.add("  \u00a77" + e.getKey()
                + "  \u00a7fy" + l.yieldLevel + "\u00a77/\u00a7f s" + l.speedLevel + "\u00a77/\u00a7f c" + l.capLevel
                + "  \u00a77held \u00a7f" + l.stored + "/" + l.cap() + "c"
                + "  \u00a77per cycle \u00a7f" + l.yieldMin() + "c \u00a77every \u00a7f" + l.cycleSeconds() + "s"
                + (l.stored >= l.cap() ? "  \u00a7cFULL" : ""));
        }
        return out;
    }

    /** Per-player account state. */
    public static final class Ledger {
        public int stored;
        public int yieldLevel;
        public int speedLevel;
        public int capLevel;
        /** Game-tick of the last settled payout; 0 = untouched. */
        public long lastCycle;

        private static int at(int[] table, int level) {
            return table[Math.max(0, Math.min(table.length - 1, level))];
        }
        public int cycleSeconds() { return at(CYCLE_SECONDS, speedLevel); }
        public int cycleTicks() { return cycleSeconds() * TICKS_PER_SECOND; }
        public int yieldMin() { return scaleYield(at(YIELD, yieldLevel)); }
        public int yieldMax() { return scaleYield(at(YIELD, yieldLevel)); }
        public int cap() { return at(CAP, capLevel); }
        public boolean maxed(int track) {
            return switch (track) {
                case 0 -> yieldLevel >= MAX_LEVEL;
                case 1 -> speedLevel >= MAX_LEVEL;
                case 2 -> capLevel >= MAX_LEVEL;
                default -> true;
            };
        }
    }

    private final Map<UUID, Ledger> ledgers = new HashMap<>();

    public GildedAnnuityBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GILDED_ANNUITY.get(), pos, state);
    }

    // ---------- states ----------

    @Nullable
    public Ledger ledger(UUID who) { return ledgers.get(who); }

    public boolean unlocked(UUID who) { return ledgers.containsKey(who); }

    /** Progress through the current cycle as 0..1000 (permille). */
    public int progressPermille(UUID who) {
        Ledger l = ledgers.get(who);
        if (l == null || f_58857_ == null) return 0;
        // The result is clamped to zero in case lastCycle is ahead of the current game time, for
        // example after a load. Example: 130 ticks into a 260-tick cycle gives 500 permille.
        long into = Math.max(0, f_58857_.m_46467_() - l.lastCycle);
        // The value is capped at 1000 because between settlements the elapsed time can run past a
        // full cycle.
        return (int) Math.max(0, Math.min(1000, into * 1000 / l.cycleTicks()));
    }

    // ---------- the clock ----------

    /** Settle every complete cycle since lastCycle into {@code stored},
     *  capped. lastCycle advances by whole cycles only, so the fractional
     *  remainder is never lost and no payout double-counts.
     *  Returns whether the ledger changed. */
    public boolean accrue(Ledger l) {
        // Accrual runs only on the server. On the client, and before a level is attached, it does
        // nothing and reports no change.
        if (f_58857_ == null || f_58857_.f_46443_) return false;
        long now = f_58857_.m_46467_();
        // A lastCycle of 0 or less means the clock was never started, for example a ledger loaded
        // with no LastCycle key. It is stamped with the current time and no pay is given, so the
        // first call never pays out the whole game-time backlog.
        if (l.lastCycle <= 0) {
            l.lastCycle = now; // the clock starts the moment it's watched
            return true;
        }
        int cycle = l.cycleTicks();
        long elapsed = now - l.lastCycle;
        if (elapsed < cycle) return false;
        long cycles = elapsed / cycle;
        // lastCycle moves only by whole cycles even when most of them pay nothing at the cap. That
        // is how cycles spent full are dropped rather than saved up.
        l.lastCycle += cycles * cycle; // remainder carries forward
        int before = l.stored;
        int max = l.cap();
        // Only loop over the cycles that could still change stored; the rest
        // are skipped, so a long backlog doesn't cost a long loop.
        long room = Math.max(0L, max - (long) l.stored);
        // Number of cycles that can still change the balance: the room divided by the minimum
        // yield, rounded up. For example, with 2000 cap, 1990 held and 3 per cycle, that is
        // ceil(10/3) = 4, even if 500 cycles are owed. Math.max(1, ...) avoids division by zero
        // when the yield multiplier disables yield; then useful is 0 and nothing is paid.
        long useful = Math.min(cycles, (room + l.yieldMin() - 1) / Math.max(1, l.yieldMin()));
        // Yield min and max are currently the same, so span is 1 and no random roll happens. The
        // nextInt branch is only used if they ever differ.
        int span = l.yieldMax() - l.yieldMin() + 1;
        // The stored < max check stops the loop early once the cap is reached inside the useful
        // range. The last payment is clipped to the cap.
        for (long i = 0; i < useful && l.stored < max; i++) {
            l.stored = Math.min(max, l.stored + l.yieldMin()
                + (span <= 1 ? 0 : f_58857_.m_213780_().m_188503_(span)));
        }
        return l.stored != before;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, GildedAnnuityBlockEntity be) {
        // Check once a second.
        if (level.m_46467_() % 20 != 0) return;
        boolean moved = false;
        boolean justFilled = false;
        int shown = 0, shownCap = 0; // the first ledger that moved drives the chime
        for (Ledger l : be.ledgers.values()) {
            // Fullness is sampled before accrual, so only the tick that crosses the cap counts as
            // just filled. A ledger already full does not move and gives no signal.
            boolean wasFull = l.stored >= l.cap();
            if (!be.accrue(l)) continue;
            moved = true;
            // shown == 0 also holds when the first ledger that moved ended up with 0 stored. In
            // that case a later ledger may supply the chime values.
            if (shown == 0) { shown = l.stored; shownCap = l.cap(); }
            if (!wasFull && l.stored >= l.cap()) justFilled = true;
        }
        if (!moved) return;
        be.pushChanges();
        // Feedback: a soft chime while it fills, a brighter cue the
        // moment it tops out.
        if (justFilled) be.announceFull();
        else be.chime(shown, shownCap);
    }

    // ---------- actions ----------

    public boolean unlock(UUID who) {
        if (ledgers.containsKey(who)) return false;
        Ledger l = new Ledger();
        // Start the personal clock at unlock.
        l.lastCycle = f_58857_ == null ? 0 : f_58857_.m_46467_();
        ledgers.put(who, l);
        pushChanges();
        return true;
    }

    /** Settle, then claim the whole balance. Returns what was taken; 0 if
     *  nothing was held or it wasn't yours. */
    public int collect(UUID who) {
        Ledger l = ledgers.get(who);
        if (l == null) return 0;
        // The balance is settled before it is read, so cycles completed since the last
        // once-a-second tick are included in what is taken.
        accrue(l);
        int taken = l.stored;
        if (taken <= 0) return 0;
        l.stored = 0;
        pushChanges();
        return taken;
    }

    /** 0 yield, 1 speed, 2 capacity. Returns whether a level was added. */
    public boolean upgrade(UUID who, int track) {
        Ledger l = ledgers.get(who);
        // maxed returns true for any unknown track, so bad track numbers are rejected here before
        // the switch.
        if (l == null || l.maxed(track)) return false;
        switch (track) {
            case 0 -> l.yieldLevel++;
            case 1 -> l.speedLevel++;
            case 2 -> l.capLevel++;
            default -> { return false; }
        }
        pushChanges();
        return true;
    }

    private void pushChanges() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
    }

    // ---------- NBT + sync ----------

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Ledger> e : ledgers.entrySet()) {
            Ledger l = e.getValue();
            CompoundTag t = new CompoundTag();
            t.m_128362_("Player", e.getKey());
            t.m_128405_("Stored", l.stored);
            t.m_128405_("YieldLevel", l.yieldLevel);
            t.m_128405_("SpeedLevel", l.speedLevel);
            t.m_128405_("CapLevel", l.capLevel);
            t.m_128356_("LastCycle", l.lastCycle);
            list.add(t);
        }
        tag.m_128365_("Ledgers", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The map is cleared first so that a load, or a client sync packet, replaces every ledger.
        // Removed ledgers are not kept.
        ledgers.clear();
        ListTag list = tag.m_128437_("Ledgers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // An entry with no Player UUID cannot be assigned to anyone, so it is skipped instead
            // of failing.
            if (!t.m_128403_("Player")) continue;
            Ledger l = new Ledger();
            l.stored = t.m_128451_("Stored");
            // Levels read from save data are capped at MAX_LEVEL. Negative values are allowed
            // through, and the table lookup in at() clamps them to 0.
            l.yieldLevel = Math.min(MAX_LEVEL, t.m_128451_("YieldLevel"));
            l.speedLevel = Math.min(MAX_LEVEL, t.m_128451_("SpeedLevel"));
            l.capLevel = Math.min(MAX_LEVEL, t.m_128451_("CapLevel"));
            l.lastCycle = t.m_128454_("LastCycle");
            ledgers.put(t.m_128342_("Player"), l);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The update tag carries every ledger in full, so the client pose sees the same state the
        // server has.
        m_183515_(tag);
        return tag;
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet) {
        if (packet.m_131708_() != null) m_142466_(packet.m_131708_());
    }

    // ---------- MenuProvider + ContainerData snapshot ----------
    // Indices: 0 unlocked, 1 stored, 2 cap, 3/4/5 yL/sL/cL, 6 progress
    // permille, 7 cycle seconds, 8 yield min, 9 yield max, 10 unlock cost,
    // 11/12/13 upgrade costs.

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.seltevan.gilded_annuity");
    }

    /** Opens the node per player — each viewer gets their own ledger's
     *  dials and balance. */
    @Nullable
    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu m_7208_(int id, Inventory inventory, net.minecraft.world.entity.player.Player player) {
        // Settle first, then snapshot, so the screen shows current values.
        Ledger l = ledgers.get(player.m_20148_());
        if (l != null) accrue(l);
        return new com.seltevan.mod.menu.GildedAnnuityMenu(id, m_58899_(), snapshot(player.m_20148_()));
    }

    public ContainerData snapshot(UUID who) {
        return new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // The ledger is looked up on every read instead of being captured. Because of
                // this, a ledger created by unlock while the menu is open appears without
                // reopening it.
                Ledger l = ledgers.get(who);
                // Costs are capped at Short.MAX_VALUE because container data is sent to the client
                // as a short.
                if (index == 10) return Math.min(Short.MAX_VALUE, unlockCost());
                if (index >= 11 && index <= 13) return Math.min(Short.MAX_VALUE, upgradeCostScaled(index - 11));
                // Index 10 and indices 11 to 13 are answered above, before the null check. A
                // viewer with no ledger still sees prices and the base cycle length, with zeros
                // everywhere else.
                if (l == null) return index == 7 ? CYCLE_SECONDS_BASE : 0;
                return switch (index) {
                    case 0 -> 1;
                    case 1 -> l.stored;
                    case 2 -> l.cap();
                    case 3 -> l.yieldLevel;
                    case 4 -> l.speedLevel;
                    case 5 -> l.capLevel;
                    case 6 -> progressPermille(who);
                    case 7 -> l.cycleSeconds();
                    case 8 -> l.yieldMin();
                    case 9 -> l.yieldMax();
                    default -> 0;
                };
            }
            @Override public void m_8050_(int index, int value) { /* read-only */ }
            @Override public int m_6499_() { return 14; }
        };
    }

    // ---------- feedback: sound + particles (sent from the server to clients) ----------

    private static final net.minecraft.core.particles.DustParticleOptions GOLD =
        new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0f, 0.82f, 0.26f), 0.7f);
    /** Finer coin glitter for the frequent small effects. */
    private static final net.minecraft.core.particles.DustParticleOptions GOLD_FINE =
        new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0f, 0.88f, 0.4f), 0.4f);

    private net.minecraft.server.level.ServerLevel server() {
        return f_58857_ instanceof net.minecraft.server.level.ServerLevel sl ? sl : null;
    }

    /** Passive drip the tick a cycle lands: a faint sound whose pitch climbs as it fills. */
    private void chime(int stored, int cap) {
        net.minecraft.server.level.ServerLevel sl = server();
        if (sl == null) return;
        BlockPos p = m_58899_();
        sl.m_8767_(GOLD_FINE, p.m_123341_() + 0.5, p.m_123342_() + 0.35, p.m_123343_() + 0.5,
            2, 0.16, 0.1, 0.16, 0.0);
        // Pitch runs from 1.1 when empty to 1.6 when full. It is clamped so that stored values
        // above the cap cannot push it higher.
        float full = cap <= 0 ? 0f : Math.min(1f, stored / (float) cap);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_144243_,
            net.minecraft.sounds.SoundSource.BLOCKS, 0.12f, 1.1f + full * 0.5f);
    }

    /** Just hit the cap — tell them it's time to come back and collect. */
    private void announceFull() {
        net.minecraft.server.level.ServerLevel sl = server();
        if (sl == null) return;
        BlockPos p = m_58899_();
        sl.m_8767_(GOLD, p.m_123341_() + 0.5, p.m_123342_() + 0.9, p.m_123343_() + 0.5,
            12, 0.28, 0.3, 0.28, 0.01);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_276532_,
            net.minecraft.sounds.SoundSource.BLOCKS, 0.45f, 1.3f);
    }

    /** Unlock: a gold burst and two sounds. */
    public void effectUnlock() {
        net.minecraft.server.level.ServerLevel sl = server();
        if (sl == null) return;
        BlockPos p = m_58899_();
        sl.m_8767_(GOLD, p.m_123341_() + 0.5, p.m_123342_() + 0.6, p.m_123343_() + 0.5,
            40, 0.35, 0.45, 0.35, 0.02);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_12012_,
            net.minecraft.sounds.SoundSource.BLOCKS, 0.7f, 1.4f);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_144243_,
            net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 0.9f);
    }

    /**
     * A collect. A normal draw scales its particles and pitch with how much
     * of the cap was taken; {@code full} plays the larger jackpot effect
     * instead.
     *
     * @param amount what was taken
     * @param cap    the ledger's cap, to read "how full was it"
     * @param full   plays the jackpot effect instead of the normal one
     */
    public void effectCollect(int amount, int cap, boolean full) {
        net.minecraft.server.level.ServerLevel sl = server();
        if (sl == null) return;
        if (full) { effectJackpot(sl, amount); return; }
        BlockPos p = m_58899_();
        // A cap of 0 or less falls back to a half share. Example: taking 1000 from a 2000 cap
        // gives share 0.5, which means 30 particles at pitch 1.15.
        float share = cap <= 0 ? 0.5f : Math.min(1f, amount / (float) cap);
        sl.m_8767_(GOLD, p.m_123341_() + 0.5, p.m_123342_() + 0.7, p.m_123343_() + 0.5,
            10 + (int) (share * 40), 0.3, 0.35, 0.3, 0.05);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_11871_,
            net.minecraft.sounds.SoundSource.BLOCKS, 0.55f, 0.9f + share * 0.5f);
    }

    private void effectJackpot(net.minecraft.server.level.ServerLevel sl, int amount) {
        BlockPos p = m_58899_();
        double cx = p.m_123341_() + 0.5, cy = p.m_123342_() + 0.7, cz = p.m_123343_() + 0.5;
        // wide burst of coins
        sl.m_8767_(GOLD, cx, cy, cz, 120, 0.45, 0.55, 0.45, 0.35);
        // spread low around the block
        sl.m_8767_(GOLD_FINE, cx, p.m_123342_() + 0.25, cz, 80, 0.8, 0.05, 0.8, 0.22);
        sl.m_8767_(GOLD_FINE, cx, cy, cz, 30, 0.12, 0.4, 0.12, 0.04);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_11871_,
            net.minecraft.sounds.SoundSource.BLOCKS, 0.9f, 0.8f);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_144243_,
            net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.2f);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_12275_,
            net.minecraft.sounds.SoundSource.BLOCKS, 0.45f, 1.6f);
    }

    /** An upgrade bought: a gold puff and two sounds. */
    public void effectUpgrade() {
        net.minecraft.server.level.ServerLevel sl = server();
        if (sl == null) return;
        BlockPos p = m_58899_();
        sl.m_8767_(GOLD, p.m_123341_() + 0.5, p.m_123342_() + 0.8, p.m_123343_() + 0.5,
            60, 0.4, 0.5, 0.4, 0.06);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_11671_,
            net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.5f);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_276532_,
            net.minecraft.sounds.SoundSource.BLOCKS, 0.7f, 1.1f);
    }

    // ---------- GeckoLib 4 ----------

    private static final RawAnimation LOCKED = RawAnimation.begin()
        .thenLoop("animation.gilded_annuity.locked");
    private static final RawAnimation EARNING = RawAnimation.begin()
        .thenLoop("animation.gilded_annuity.earning");
    private static final RawAnimation FULL = RawAnimation.begin()
        .thenLoop("animation.gilded_annuity.full");
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 10, this::pose));
    }

    private PlayState pose(AnimationState<GildedAnnuityBlockEntity> state) {
        if (ledgers.isEmpty()) return state.setAndContinue(LOCKED);
        for (Ledger l : ledgers.values()) {
            // FULL plays if any single ledger is full, even when other players' ledgers are still
            // filling.
            if (l.stored >= l.cap()) return state.setAndContinue(FULL);
        }
        return state.setAndContinue(EARNING);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    @Override
    @Nullable
    public Packet m_58483_() {
        return (Packet) getUpdatePacket();
    }
}
