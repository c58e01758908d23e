package com.seltevan.mod.block.entity;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.keyframe.event.SoundKeyframeEvent;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * An animated spinning wheel.
 *
 * <p>The wheel can stand still, turn gently, spin hard for a short burst, or turn in reverse
 * after a death in its level ({@link #mournInLevel}). It can also show a tether from a point for
 * a short while. Mode and tether are saved and synced to the client.
 */
public class SpinningWheelBlockEntity extends BlockEntity implements GeoBlockEntity {

    private static final RawAnimation STILL_ANIM = RawAnimation.begin().thenLoop("animation.spinning_wheel.still");
    private static final RawAnimation TURN = RawAnimation.begin().thenLoop("animation.spinning_wheel.turn");
    private static final RawAnimation TURN_BACK = RawAnimation.begin().thenLoop("animation.spinning_wheel.turn_reverse");

    /** How long a death turns the wheel in reverse, in ticks. */
    public static final long REVERSE_TICKS = 12_000L;

    /** Duration of a hard spin, in ticks. */
    public static final long STRONG_TICKS = 20L * 24;

    /** Duration of a gentle spin, in ticks. */
    private static final long SLOW_TICKS = 20L * 60 * 5;
    private static final double SPEED_SLOW = 0.3D;
    private static final double SPEED_REVERSE = 0.55D;
    /** Burst length, in ticks. */
    public static final long BURST_TICKS = 30L;
    /** How long a tether lasts, in ticks. */
    public static final long TETHER_TICKS = 70L;

    private static final double SPEED_STRONG = 3.4D;

    private static final double REACH_OUT = 3.0D;
    private static final double REACH_UP = 6.5D;

    /**
     * The wheels loaded on the server, per level.
     *
     * <p>Weak, so unloaded levels and removed wheels stay collectable.
     */
    private static final Map<Level, Set<SpinningWheelBlockEntity>> LOADED =
            Collections.synchronizedMap(new WeakHashMap<Level, Set<SpinningWheelBlockEntity>>());

    /** Sound keyframe handler for the wheel's controller; does nothing unless replaced. */
    public static Consumer<SoundKeyframeEvent<SpinningWheelBlockEntity>> SOUND_HOOK =
            e -> {};

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** What this wheel is doing. */
    public enum Spin {
        STILL,
        SLOW,
        STRONG,
        REVERSE;

        /** Cached values, looked up by ordinal. */
        private static final Spin[] BY_ORDINAL = values();

        /**
         * A saved ordinal outside the enum, for example from a shortened list, loads as STILL.
         */
        public static Spin byOrdinal(int i) {
            return i >= 0 && i < BY_ORDINAL.length ? BY_ORDINAL[i] : STILL;
        }
    }

    private Spin mode = Spin.STILL;
    /** Game time the current mode began. */
    private long modeStart;
    /** Game time the current mode ends; {@code 0} while still. */
    private long modeEnd;

    /** Where the tether starts, while it lasts. */
    @Nullable
    private Vec3 tetherFrom;
    private long tetherEnd;

    public static final double HUB_Y = 2.6999999999999997;

    public SpinningWheelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SPINNING_WHEEL.get(), pos, state);
    }

    public Spin spin() {
        if (mode == Spin.STILL) return Spin.STILL;
        // A timed mode that has run out counts as standing still.
        if (f_58857_ != null && modeEnd > 0 && f_58857_.m_46467_() >= modeEnd) return Spin.STILL;
        return mode;
    }

    public long modeStart() {
        return modeStart;
    }

    /** Progress through a hard spin, 0..1; 1 outside one. */
    public float strongProgress(float partialTick) {
        if (f_58857_ == null || mode != Spin.STRONG) return 1;
        float t = (f_58857_.m_46467_() - modeStart) + partialTick;
        // The result is clamped so turnSpeed never goes above the strong speed or below the slow
        // speed. For example, 240 ticks into a 480 tick spin gives 0.5.
        return Math.max(0, Math.min(1, t / (float) STRONG_TICKS));
    }

    @Nullable
    public Vec3 tetherFrom() {
        return f_58857_ != null && f_58857_.m_46467_() < tetherEnd ? tetherFrom : null;
    }

    public long tetherEnd() {
        return tetherEnd;
    }

    /** Animation speed for the current spin. */
    public double turnSpeed() {
        switch (spin()) {
            case SLOW:
                return SPEED_SLOW;
            case REVERSE:
                return SPEED_REVERSE;
            case STRONG: {
                // Eases quadratically from the strong speed down to the slow speed.
                float t = strongProgress(0);
                // For example, at t = 0.5 the fall is 0.25, so the speed is 0.3 + 3.1 * 0.25 =
                // 1.075. At t = 1 the speed reaches 0.3.
                double fall = (1 - t) * (1 - t);
                return SPEED_SLOW + (SPEED_STRONG - SPEED_SLOW) * fall;
            }
            default:
                return 0;
        }
    }

    /**
     * Does nothing until the entity has a level. STILL ignores durationTicks.
     */
    public void setSpin(Spin next, long durationTicks) {
        if (f_58857_ == null) return;
        long now = f_58857_.m_46467_();
        this.mode = next;
        this.modeStart = now;
        this.modeEnd = next == Spin.STILL ? 0 : now + durationTicks;
        m_6596_();
        // Flag 2 sends the new data to clients without neighbour updates; the block state itself
        // is unchanged.
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        voice(next);
    }

    /** Plays the sound for a new mode, on the server only. */
    private void voice(Spin next) {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        switch (next) {
            case SLOW -> play(SoundEvents.f_11745_, 0.5F, 0.8F);
            case REVERSE -> {
                play(SoundEvents.f_11700_, 0.8F, 0.55F);
                play(SoundEvents.f_215750_, 0.35F, 1.6F);
            }
            case STRONG -> {
                play(SoundEvents.f_11736_, 0.9F, 1.35F);
                play(SoundEvents.f_12513_, 0.55F, 1.1F);
                play(SoundEvents.f_12630_, 0.6F, 0.55F);
            }
            default -> play(SoundEvents.f_12634_, 0.45F, 0.6F);
        }
    }

    private void play(SoundEvent sound, float volume, float pitch) {
        if (f_58857_ == null) return;
        f_58857_.m_5594_(null, f_58858_, sound, SoundSource.BLOCKS, volume, pitch);
    }

    /** Stops the wheel. */
    public void stopSpin() {
        setSpin(Spin.STILL, 0);
    }

    /** A long, gentle turn. */
    public void spinGently() {
        setSpin(Spin.SLOW, SLOW_TICKS);
    }

    /** A short, hard spin. */
    public void spinHard() {
        setSpin(Spin.STRONG, STRONG_TICKS);
    }

    /** Shows a tether from the given point for {@link #TETHER_TICKS}. */
    public void tether(Vec3 from) {
        // Does nothing until the entity has a level. The tether is shown until game time reaches
        // tetherEnd.
        if (f_58857_ == null) return;
        this.tetherFrom = from;
        this.tetherEnd = f_58857_.m_46467_() + TETHER_TICKS;
        m_6596_();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        play(SoundEvents.f_11745_, 1.0F, 0.65F);
        play(SoundEvents.f_11841_, 0.7F, 0.7F);
    }

    /**
     * Turns the loaded wheels in this level in reverse for what is left of
     * {@link #REVERSE_TICKS} since {@code deathTime}. Wheels in a hard spin are left alone.
     */
    public static void mournInLevel(Level level, long deathTime) {
        // A level with no wheel loaded since it was seen has no set, and nothing happens.
        Set<SpinningWheelBlockEntity> wheels = LOADED.get(level);
        if (wheels == null) return;

        synchronized (LOADED) {
            for (SpinningWheelBlockEntity wheel : wheels) {
                if (wheel.m_58901_()) continue;
                if (wheel.spin() == Spin.STRONG) continue;
                // The reverse turn is shortened by the time already passed since the death. For
                // example, a death 2,000 ticks ago gives 10,000 ticks. Once 12,000 or more ticks
                // have passed, the end is already reached and spin() reports STILL at once.
                long heldFor = level.m_46467_() - deathTime;
                wheel.setSpin(Spin.REVERSE, REVERSE_TICKS - heldFor);
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // Each level gets a weakly held set, so a wheel that is never removed through m_7651_ can
        // still be collected.
        LOADED.computeIfAbsent(f_58857_, l -> Collections.synchronizedSet(
                Collections.newSetFromMap(new WeakHashMap<SpinningWheelBlockEntity, Boolean>())))
                .add(this);
        // Claim the wheel site if no other wheel holds it.
        if (f_58857_ instanceof ServerLevel sl) {
            SpinningWheelSite site = SpinningWheelSite.get(sl);
            // An existing live site is kept. Only an empty or stale site is taken by this wheel.
            if (site.occupiedBy(sl, null) == null) site.claim(sl, f_58858_);
        }
    }

    @Override
    public void m_7651_() {
        // Only the server adds wheels to LOADED, so only the server removes them.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            Set<SpinningWheelBlockEntity> wheels = LOADED.get(f_58857_);
            if (wheels != null) wheels.remove(this);
        }
        super.m_7651_();
    }

    /** Covers the wheel's reach around and above its block. */
    @Override
    public AABB getRenderBoundingBox() {
        BlockPos p = m_58899_();
        // The box reaches 3 blocks out on each side and 6.5 blocks up: 7 by 6.5 by 7 in all.
        return new AABB(
                p.m_123341_() - REACH_OUT, p.m_123342_(), p.m_123343_() - REACH_OUT,
                p.m_123341_() + 1 + REACH_OUT, p.m_123342_() + REACH_UP, p.m_123343_() + 1 + REACH_OUT);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5 is the transition length in ticks between animations. Speed is read every frame
        // from turnSpeed.
        controllers.add(new AnimationController<>(this, "wheel", 5,
                this::pose)
                .setAnimationSpeedHandler(b -> b.turnSpeed())
                .setSoundKeyframeHandler(SOUND_HOOK::accept));
    }

    private PlayState pose(AnimationState<SpinningWheelBlockEntity> state) {
        return switch (spin()) {
            // A hard spin uses the same loop as a slow spin and differs only in speed.
            case SLOW, STRONG -> state.setAndContinue(TURN);
            case REVERSE -> state.setAndContinue(TURN_BACK);
            default -> state.setAndContinue(STILL_ANIM);
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Spin", mode.ordinal());
        tag.m_128356_("SpinStart", modeStart);
        tag.m_128356_("SpinEnd", modeEnd);
        // Tether fields are written only while a tether exists. Loading treats a missing TetherEnd
        // as no tether.
        if (tetherFrom != null) {
            tag.m_128356_("TetherEnd", tetherEnd);
            tag.m_128347_("TetherX", tetherFrom.f_82479_);
            tag.m_128347_("TetherY", tetherFrom.f_82480_);
            tag.m_128347_("TetherZ", tetherFrom.f_82481_);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        mode = Spin.byOrdinal(tag.m_128451_("Spin"));
        modeStart = tag.m_128454_("SpinStart");
        modeEnd = tag.m_128454_("SpinEnd");
        // The else branch clears any tether left from before, so a client that gets a tag without
        // a tether drops its old tether.
        if (tag.m_128441_("TetherEnd")) {
            tetherEnd = tag.m_128454_("TetherEnd");
            tetherFrom = new Vec3(tag.m_128459_("TetherX"), tag.m_128459_("TetherY"), tag.m_128459_("TetherZ"));
        } else {
            tetherEnd = 0;
            tetherFrom = null;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Full data is sent with the chunk, so clients see the mode and tether as soon as the
        // wheel loads.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // A packet without a tag leaves the client state unchanged.
        if (packet.m_131708_() != null) {
            m_142466_(packet.m_131708_());
        }
    }

    @Nullable
    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
