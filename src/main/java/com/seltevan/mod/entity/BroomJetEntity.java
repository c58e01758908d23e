package com.seltevan.mod.entity;

import com.seltevan.mod.broom.BroomData;
import com.seltevan.mod.broom.BroomStats;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;

/**
 * The broom as a ridden flying entity. Holds its own copy of the broom tags; key values are
 * mirrored into synced entity data for the client.
 */
public class BroomJetEntity extends Entity implements GeoEntity {

   private final software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache geoCache =
         software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);

   private static final software.bernie.geckolib.core.animation.RawAnimation IDLE =
         software.bernie.geckolib.core.animation.RawAnimation.begin()
               .thenLoop("animation.broom_jet.idle");
   private static final software.bernie.geckolib.core.animation.RawAnimation FLYING =
         software.bernie.geckolib.core.animation.RawAnimation.begin()
               .thenLoop("animation.broom_jet.fly");

   private static final EntityDataAccessor<Integer> DATA_FUEL =
         SynchedEntityData.m_135353_(BroomJetEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Boolean> DATA_DOUBLE =
         SynchedEntityData.m_135353_(BroomJetEntity.class, EntityDataSerializers.f_135035_);
   private static final EntityDataAccessor<Integer> DATA_SPEED_LEVEL =
         SynchedEntityData.m_135353_(BroomJetEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Integer> DATA_HANDLING_LEVEL =
         SynchedEntityData.m_135353_(BroomJetEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Integer> DATA_DURABILITY_LEVEL =
         SynchedEntityData.m_135353_(BroomJetEntity.class, EntityDataSerializers.f_135028_);
   /** Lilya's tailwind passive: +15% top speed and thrust. */
   private static final EntityDataAccessor<Boolean> DATA_TAILWIND =
         SynchedEntityData.m_135353_(BroomJetEntity.class, EntityDataSerializers.f_135035_);
   // ── Flight-mode state, synced so the client can animate it
   /** free-flight mode vs ground-hover mode */
   private static final EntityDataAccessor<Boolean> DATA_FLIGHT_MODE =
         SynchedEntityData.m_135353_(BroomJetEntity.class, EntityDataSerializers.f_135035_);
   /** degrees of bank */
   private static final EntityDataAccessor<Float> DATA_ROLL =
         SynchedEntityData.m_135353_(BroomJetEntity.class, EntityDataSerializers.f_135029_);
   /** throttle 0..100 */
   private static final EntityDataAccessor<Integer> DATA_THROTTLE =
         SynchedEntityData.m_135353_(BroomJetEntity.class, EntityDataSerializers.f_135028_);
   /** throttle at/past which the afterburner stage is engaged */
   public static final int AFTERBURNER_DETENT = 80;
   /** thrust multiplier in the afterburner stage */
   public static final double AFTERBURNER_THRUST = 1.65;
   /** Tailwind multiplier on top speed and thrust. */
   private static final double TAILWIND = 1.15;

   /** Ticks between burn cycles. */
   private static final int BURN_INTERVAL = 20;
   /** Fuel burned per cycle before the Fuel Efficiency stat and throttle are applied. */
   private static final int BURN_AMOUNT  = 4;
   private static final double GRAVITY = -0.04;
   private static final double DRAG = 0.91;
   private static final double DEAD_STICK_FALL = -0.12;

   /** Rider persistent-data key holding the game time she was last ridden. */
   public static final String BROOM_CLOCK = "seltevan.broomClock";

   private final CompoundTag broom = new CompoundTag();

   public BroomJetEntity(EntityType<? extends BroomJetEntity> type, Level level) {
      super(type, level);
      this.f_19850_ = true;
   }

   @Override
   protected void m_8097_() {
      this.f_19804_.m_135372_(DATA_FUEL, 3200);
      this.f_19804_.m_135372_(DATA_DOUBLE, false);
      this.f_19804_.m_135372_(DATA_SPEED_LEVEL, 0);
      this.f_19804_.m_135372_(DATA_HANDLING_LEVEL, 0);
      this.f_19804_.m_135372_(DATA_DURABILITY_LEVEL, 0);
      this.f_19804_.m_135372_(DATA_TAILWIND, false);
      this.f_19804_.m_135372_(DATA_FLIGHT_MODE, false);
      this.f_19804_.m_135372_(DATA_ROLL, 0F);
      this.f_19804_.m_135372_(DATA_THROTTLE, 0);
   }

   /** The live tag, mutable in place. */
   public CompoundTag broomTag() { return this.broom; }

   /** Pushes the synced values from {@link #broom} so the client sees current numbers. */
   public void pushSynced() {
      this.f_19804_.m_135381_(DATA_FUEL, BroomData.fuel(this.broom));
      this.f_19804_.m_135381_(DATA_DOUBLE, BroomData.isDouble(this.broom));
      this.f_19804_.m_135381_(DATA_SPEED_LEVEL, BroomData.level(this.broom, BroomStats.Track.SPEED));
      this.f_19804_.m_135381_(DATA_HANDLING_LEVEL, BroomData.level(this.broom, BroomStats.Track.HANDLING));
      this.f_19804_.m_135381_(DATA_DURABILITY_LEVEL, BroomData.level(this.broom, BroomStats.Track.DURABILITY));
   }

   public int fuel() { return this.f_19804_.m_135370_(DATA_FUEL); }
   public boolean isDouble() { return this.f_19804_.m_135370_(DATA_DOUBLE); }

   /** Current top speed in blocks/sec, including the tailwind. */
   public double topSpeed() {
      double base = BroomStats.value(BroomStats.Track.SPEED,
            this.f_19804_.m_135370_(DATA_SPEED_LEVEL));
      return this.f_19804_.m_135370_(DATA_TAILWIND) ? base * TAILWIND : base;
   }

   public double turnRate() {
      return BroomStats.value(BroomStats.Track.HANDLING,
            this.f_19804_.m_135370_(DATA_HANDLING_LEVEL));
   }

   // ── Flight-mode accessors (synced from server, client animates from these) ──

   public boolean isFlightMode() { return this.f_19804_.m_135370_(DATA_FLIGHT_MODE); }

   /** Synced bank angle in degrees. */
   public float roll() { return this.f_19804_.m_135370_(DATA_ROLL); }

   /** Previous-tick roll for client interpolation, same pattern as vanilla yaw/pitch. */
   public float rollO() { return this.rollO; }
   private float rollO = 0F;

   /** Interpolated bank angle for the renderer, same lerp style as vanilla entity yaw. */
   public float roll(float partialTick) { return Mth.m_14189_(partialTick, this.rollO, this.roll()); }

   /** Client-side: feed a freshly-captured aircraft roll into synced data so the animation follows
    * the bank. */
   public void setClientRoll(float r) {
      // Only a client writes roll this way, and a NaN or infinite angle is dropped so it cannot
      // reach the renderer or the seat maths.
      if (!this.m_9236_().m_5776_() || !Float.isFinite(r)) return;
      this.f_19804_.m_135381_(DATA_ROLL, r);
   }

   /**
    * Flips the previous-tick angles over the pole so interpolation doesn't spin the long way round.
    */
   public void flipPreviousOverPole() {
      // Mirroring pitch as 180 − p with yaw shifted by 180° describes the same nose direction from
      // the other side of the pole.
      this.f_19859_ += 180F;
      this.f_19860_ = 180F - this.f_19860_;
      this.rollO = Mth.m_14177_(this.rollO + 180F);
   }

   @Override
   public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
      // A yaw jump of more than 90° on a client-side position update is treated as a flip over the
      // pole: the previous angles are mirrored first so interpolation does not sweep the long way
      // round.
      if (!teleport && !this.m_6109_() && Math.abs(Mth.m_14177_(yaw - this.m_146908_())) > 90F) {
         this.f_19859_ += 180F;
         this.f_19860_ = 180F - this.f_19860_;
      }
      super.m_6453_(x, y, z, yaw, pitch, steps, teleport);
   }

   @Override
   public void m_7350_(EntityDataAccessor<?> key) {
      super.m_7350_(key);
      // Same pole test for the synced roll: a jump over 90° shifts the previous roll by 180°
      // before the renderer lerps between them.
      if (DATA_ROLL.equals(key) && !this.m_6109_() &&
            Math.abs(Mth.m_14177_(this.roll() - this.rollO)) > 90F) {
         this.rollO = Mth.m_14177_(this.rollO + 180F);
      }
   }
   public int throttle() { return this.f_19804_.m_135370_(DATA_THROTTLE); }
   /** True when the throttle is past the afterburner detent. */
   public boolean afterburner() { return throttle() >= AFTERBURNER_DETENT; }

   /**
    * 0..1 engine-output signal for the visuals. Flight mode: throttle fraction. Hover mode: the
    * rider's forward input, 0 without a rider or fuel.
    */
   public float visualThrust() {
      if (isFlightMode()) return throttle() / 100f;
      net.minecraft.world.entity.LivingEntity rider = m_6688_();
      if (rider == null || fuel() <= 0) return 0f;
      // Forward input is clamped to 0..1, so backing up shows no thrust.
      return Math.max(0f, Math.min(1f, rider.f_20902_));
   }

   /**
    * Server-side: applies the pilot's bank + throttle to synced data so the client animator follows.
    */
   public void setControls(float roll, int throttle) {
      if (this.m_9236_().m_5776_()) return;
      this.f_19804_.m_135381_(DATA_ROLL, roll);
      // Throttle is clamped to 0..100 here; roll is stored as given.
      this.f_19804_.m_135381_(DATA_THROTTLE, Math.max(0, Math.min(100, throttle)));
   }

   /** Zeroes bank and throttle, so the animation rests. */
   public void resetControls() {
      if (this.m_9236_().m_5776_()) return;
      this.f_19804_.m_135381_(DATA_ROLL, 0F);
      this.f_19804_.m_135381_(DATA_THROTTLE, 0);
   }

   /** Flip in/out of flight mode. Server-side; triggers a controls reset on exit and an action-bar cue. */
   public void setFlightMode(boolean flight) {
      if (this.m_9236_().m_5776_()) return;
      // Setting the same mode twice is a no-op, so the reset and action-bar cue fire only on a
      // real change.
      if (this.f_19804_.m_135370_(DATA_FLIGHT_MODE) == flight) return;
      this.f_19804_.m_135381_(DATA_FLIGHT_MODE, flight);
      if (!flight) resetControls();
      if (this.m_6688_() instanceof net.minecraft.server.level.ServerPlayer rider) {
         rider.m_5661_(net.minecraft.network.chat.Component.m_237113_(flight
               ? "§bFlight§r — thrust and drag, gravity on. She trades height for speed."
               : "§aHover§r — she holds still, and she holds her speed."), true);
      }
   }

   // ── Mounting ─────────────────────────────────────────────────────────────

   @Nullable
   @Override
   public LivingEntity m_6688_() {
      Entity first = this.m_146895_();
      return first instanceof LivingEntity living ? living : null;
   }

   @Override
   protected boolean m_7310_(Entity passenger) {
      // One seat. The broom is a single-occupant ride, not a carpet.
      return this.m_20197_().isEmpty();
   }

   @Override
   public boolean m_6094_() { return false; }

   @Override
   public boolean m_6087_() { return !this.m_213877_(); }

   @Override
   public boolean m_5829_() { return !this.m_213877_(); }

   @Override
   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   @Override
   public double m_6048_() {
      // Seat height in hover mode.
      return 0.15;
   }

   /** The aircraft's nose direction in world space (forward vector from yaw + pitch). */
   private Vec3 nose() {
      float yawRad = this.m_146908_() * 0.017453292F;
      float pitchRad = this.m_146909_() * 0.017453292F;
      return new Vec3(-Mth.m_14031_(yawRad)*Mth.m_14089_(pitchRad), -Mth.m_14031_(pitchRad), Mth.m_14089_(yawRad)*Mth.m_14089_(pitchRad));
   }

   /** Aircraft-frame "up" in world space: the level-flight up vector (`right × nose`) banked by the
    * roll angle about the nose. Used for the flight-mode seat offset. */
   private Vec3 aircraftUp() {
      float yawRad = this.m_146908_() * 0.017453292F;
      float pitchRad = this.m_146909_() * 0.017453292F;
      Vec3 nose = new Vec3(-Mth.m_14031_(yawRad)*Mth.m_14089_(pitchRad), -Mth.m_14031_(pitchRad), Mth.m_14089_(yawRad)*Mth.m_14089_(pitchRad));
      Vec3 right = nose.m_82537_(new Vec3(0, 1, 0));
      // Straight up or down, nose × world-up collapses to zero length, so a fixed east axis stands
      // in to keep the frame defined.
      right = right.m_82556_() < 1e-6 ? new Vec3(1, 0, 0) : right.m_82541_();
      Vec3 up = right.m_82537_(nose).m_82541_();
      double r = Math.toRadians(roll());
      // Rotating up toward right by the roll: at 0° the seat is straight up the level-flight axis,
      // at 90° it lies fully along right.
      return up.m_82490_(Math.cos(r)).m_82549_(right.m_82490_(Math.sin(r)));
   }

   /** Player height above the seat-mount point, along the BANKED up axis (so it follows the tilt). */
   private static final double SEAT_UP   = 0.52;
   /** Nudge the player back along the nose. */
   private static final double SEAT_BACK = 0.30;

   @Override
   protected void m_19956_(Entity passenger, Entity.MoveFunction callback) {
      if (!this.m_20363_(passenger)) return;
      if (!this.isFlightMode()) {
         // Ground/hover mode: simple sit-on-top (up = world Y).
         double offset = this.m_6048_() + passenger.m_6049_();
         callback.m_20372_(passenger, this.m_20185_(), this.m_20186_() + offset, this.m_20189_());
         return;
      }
      // Flight mode: offset UP the banked aircraft axis, minus BACK along the nose.
      Vec3 up = aircraftUp();
      // Seat offset sits along the banked up axis by SEAT_UP plus the passenger's own offset, then
      // back along the nose by SEAT_BACK.
      Vec3 seat = up.m_82490_(SEAT_UP + passenger.m_6049_()).m_82546_(this.nose().m_82490_(SEAT_BACK));
      callback.m_20372_(passenger, this.m_20185_() + seat.f_82479_, this.m_20186_() + seat.f_82480_, this.m_20189_() + seat.f_82481_);
   }

   // ── Interaction ──────────────────────────────────────────────────────────

   @Override
   public InteractionResult m_6096_(Player player, InteractionHand hand) {
      ItemStack held = player.m_21120_(hand);
      // Fuel is only taken while the synced value is below full; a full tank falls through to the
      // sneak and mount checks.
      if (isFuel(held) && fuel() < 3200) {
         // The client returns SUCCESS for the hand swing; only the server refuels and consumes
         // items.
         if (this.m_9236_().m_5776_()) return InteractionResult.SUCCESS;
         refuel(player, held);
         return InteractionResult.CONSUME;
      }
      // Sneaking passes the click on instead of mounting.
      if (player.m_36341_()) return InteractionResult.PASS;
      if (this.m_9236_().m_5776_()) return InteractionResult.SUCCESS;
      // The client has already answered SUCCESS; the server refuses a second rider here.
      if (!this.m_20197_().isEmpty()) return InteractionResult.PASS;
      return player.m_20329_(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
   }

   private static boolean isFuel(ItemStack stack) {
      return !stack.m_41619_() && ForgeHooks.getBurnTime(stack, null) > 0;
   }

   private void refuel(Player player, ItemStack fuelStack) {
      // Refuel is metered: no more items than the gap actually needs are used, and the rest of the
      // stack is left in your hand.
      int burn = ForgeHooks.getBurnTime(fuelStack, null);
      int per = BroomStats.fuelFromBurnTime(burn);
      // The full tank is 3200 here, matching the initial DATA_FUEL value and the checks in the
      // interaction and self-feed paths.
      int missing = 3200 - BroomData.fuel(this.broom);
      // Items used is the ceiling of missing/per, clamped to the stack size and at least one: with
      // 900 missing and 400 per item, (900 + 399) / 400 = 3 items.
      int want = Math.max(1, Math.min(fuelStack.m_41613_(), (missing + per - 1) / per));
      // Gain is capped at the gap, so the third item above fills only 100 of its 400 and the tank
      // ends exactly full.
      int gain = Math.min(missing, want * per);
      BroomData.setFuel(this.broom, BroomData.fuel(this.broom) + gain);
      // Re-arm the empty-tank warning.
      this.warnedEmpty = false;
      this.pushSynced();
      if (!player.m_150110_().f_35937_) {
         // Fuel with a crafting remainder gives it back, one per item used.
         ItemStack remainder = fuelStack.getCraftingRemainingItem();
         // Shrink by the metered count, not the whole stack, so surplus stays in hand.
         fuelStack.m_41774_(want);
         // One remainder per consumed item; a remainder that does not fit the inventory is dropped
         // at the player.
         for (int i = 0; i < want && !remainder.m_41619_(); i++) {
            ItemStack back = remainder.m_41777_();
            if (!player.m_36356_(back)) player.m_36176_(back, false);
         }
      }
      if (player instanceof ServerPlayer sp) {
         int now = BroomData.fuel(this.broom);
         sp.m_5661_(net.minecraft.network.chat.Component
               .m_237113_("Su-01вe fuelled — " + BroomStats.fuelPercent(now) + "%"
                     + (now >= 3200 ? " (full)" : ""))
               .m_130940_(net.minecraft.ChatFormatting.GOLD), true);
      }
      this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            SoundEvents.f_11772_, SoundSource.NEUTRAL, 0.7F, 1.4F);
   }

   // ── Flight ───────────────────────────────────────────────────────────────

   @Override
   public void m_8119_() {
      super.m_8119_();
      // Snapshot render-angles for client interpolation.
      this.f_19859_ = this.m_146908_();
      this.f_19860_ = this.m_146909_();
      // Previous angles are captured at the start of the tick so the renderer lerps from last
      // tick's values to this tick's.
      this.rollO = this.roll();
      LivingEntity rider = m_6688_();
      // Powered needs both a rider and fuel above zero; without either, steering paths fall back
      // to drag and gravity.
      boolean powered = rider != null && fuel() > 0;

      if (!this.m_9236_().f_46443_) {
         // Server-side travel speed in blocks/sec, held as a decaying peak so a crash report reads
         // the speed she was flown at.
         Vec3 pos = this.m_20182_();
         double moved = this.lastServerPos == null ? 0.0
               : pos.m_82546_(this.lastServerPos).m_82553_() * 20.0;
         this.lastServerPos = pos;
         // Decaying peak: each tick the held value falls to three quarters unless the new speed is
         // higher, so a 30 blocks/sec peak reads 22.5 one tick later and 16.9 the tick after.
         this.impactSpeed = Math.max(moved, this.impactSpeed * 0.75);
         boolean tailwind = rider instanceof Player rp
               && com.seltevan.mod.event.PassiveData.isActive(rp, "lilya_400");
         // The tailwind message shows only on the tick the passive switches on, and at most once
         // per 1200 game ticks.
         if (tailwind && !this.f_19804_.m_135370_(DATA_TAILWIND) && rider instanceof ServerPlayer sp) {
            long now = this.m_9236_().m_46467_();
            if (com.seltevan.mod.event.PassiveData.cdReady(sp, "lilya_400", now, 1200)) {
               com.seltevan.mod.event.PassiveData.markCd(sp, "lilya_400", now);
               sp.m_5661_(net.minecraft.network.chat.Component
                     .m_237113_("§7[Lilya] §rTailwind — §f+15%§r on every gear.")
                     .m_130940_(net.minecraft.ChatFormatting.GRAY), true);
            }
         }
         // Tailwind is rewritten every server tick, so it turns off as soon as the passive stops.
         this.f_19804_.m_135381_(DATA_TAILWIND, tailwind);
         // Stamp the rider with the game time she was last ridden.
         if (rider != null) {
            rider.getPersistentData().m_128356_(BROOM_CLOCK, this.m_9236_().m_46467_());
         }
      }

      // While seated but NOT flying, move with the rider's look like an old mount.
      if (rider != null && !this.isFlightMode()) {
         this.m_146922_(rider.m_146908_());
         this.m_146926_(rider.m_146909_() * 0.35f);
      }

      if (this.m_6109_()) {
         if (rider instanceof Player player) {
            if (this.isFlightMode()) {
               // Free flight — thrust, drag, gravity on.
               steerFlight(powered);
            } else {
               steer(player, powered); // ground-hover mode: instant-corner twin-stick
            }
         } else {
            // No pilot: drag and plain gravity.
            this.m_20256_(this.m_20184_().m_82542_(DRAG, 1.0, DRAG)
                  .m_82520_(0, this.m_20096_() ? 0 : GRAVITY, 0));
         }
         // Captured pre-move so the lost speed is measured from the speed she was flown at.
         double before = this.m_20184_().m_82553_();
         this.m_6478_(MoverType.SELF, this.m_20184_());
         // In flight mode, a collision that bleeds off more than the crash threshold is reported
         // for the server to act on.
         if (this.m_9236_().m_5776_() && this.isFlightMode() && rider != null
               && !this.crashReported && (this.f_19862_ || this.f_19863_)) {
            // Speed lost to the collision, per tick scaled to blocks/sec: a drop from 1.5 to 0.3
            // blocks/tick reads as 24 blocks/sec lost. It is measured against the speed captured
            // before the move, so the drag and gravity of this tick are already in "before".
            double lost = (before - this.m_20184_().m_82553_()) * 20.0;
            // Crash reporting is client-side and one-shot per flight: crashReported stays set, so
            // only the first collision past the threshold is sent; the server's crash() guards
            // again against a second call.
            if (lost > crashThreshold()) {
               this.crashReported = true;
               com.seltevan.mod.network.ModNetwork.sendToServer(
                     new com.seltevan.mod.network.BroomCrashPacket());
            }
         }
      } else {
         // Non-controlling clients zero their own motion and take position from server
         // interpolation.
         this.m_20256_(Vec3.f_82478_); // clients interpolate from the server
      }

      // The tank drains on the SERVER's clock — a client that ticks twice this second cannot make
      // her burn twice as much.
      if (!this.m_9236_().m_5776_() && powered && this.f_19797_ % BURN_INTERVAL == 0) {
         burn();
      }
   }

   private void steerFlight(boolean powered) {
      Vec3 motion = this.m_20184_();
      float yawRad = this.m_146908_() * 0.017453292F;
      float pitchRad = this.m_146909_() * 0.017453292F;
      Vec3 nose = new Vec3(-Mth.m_14031_(yawRad)*Mth.m_14089_(pitchRad), -Mth.m_14031_(pitchRad), Mth.m_14089_(yawRad)*Mth.m_14089_(pitchRad));
      if (powered && throttle() > 0) {
         double mach = com.seltevan.mod.broom.BroomFlightModel.machFromTickSpeed(motion.m_82553_());
         double thrust = (throttle() / 100.0)
               * com.seltevan.mod.broom.BroomFlightModel.ratedThrust(
                     this.f_19804_.m_135370_(DATA_SPEED_LEVEL))
               * com.seltevan.mod.broom.BroomFlightModel.thrust(mach)
               * (afterburner() ? AFTERBURNER_THRUST : 1.0);
         if (this.f_19804_.m_135370_(DATA_TAILWIND)) thrust *= TAILWIND; // the wind behind her counts as thrust
         motion = motion.m_82549_(nose.m_82490_(thrust));
      }
      double speed = motion.m_82553_();
      if (speed > 1.0e-5) {
         // Drag is capped at the current speed so one tick of drag can slow the broom to rest but
         // never reverse it.
         double drag = Math.min(com.seltevan.mod.broom.BroomFlightModel.dragForce(speed), speed);
         motion = motion.m_82546_(motion.m_82541_().m_82490_(drag));
      }
      speed = motion.m_82553_();
      if (speed > 1.0e-5) {
         // Velocity is swung toward the nose by at most alignRadians(speed) per tick; its
         // magnitude is kept and only the direction turns.
         motion = rotateToward(motion.m_82541_(), nose,
               com.seltevan.mod.broom.BroomFlightModel.alignRadians(speed)).m_82490_(speed);
      }
      // Gravity is applied after alignment so it is never rotated into the nose direction.
      motion = motion.m_82520_(0, this.m_20096_() ? 0 : com.seltevan.mod.broom.BroomFlightModel.gravity(powered), 0);
      this.m_20256_(motion);
   }

   private static Vec3 rotateToward(Vec3 from, Vec3 to, double maxAngle) {
      double dot = Mth.m_14008_(from.m_82526_(to), -1.0, 1.0);
      double angle = Math.acos(dot);
      // Already on the nose, or within the allowed turn: snap to the nose direction.
      if (angle <= 1.0e-4) return to;
      if (angle <= maxAngle) return to;
      Vec3 axis = from.m_82537_(to);
      // Anti-parallel vectors give a zero cross product; a helper axis that is not near from is
      // picked so the rotation still has a plane.
      if (axis.m_82556_() < 1.0e-12) {
         Vec3 pick = Math.abs(from.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
         axis = from.m_82537_(pick);
      }
      axis = axis.m_82541_();
      double c = Math.cos(maxAngle);
      double s = Math.sin(maxAngle);
      // Rotation of from about axis by maxAngle; axis is perpendicular to from, so axis × from
      // completes the plane and cos/sin turn by exactly that angle.
      return from.m_82490_(c).m_82549_(axis.m_82537_(from).m_82490_(s)).m_82541_();
   }

   /**
    * Ground vehicle, twin-stick: W moves her along where you look, A/D strafe, S brakes. Corners
    * are instant; handling sets how quickly her motion closes on the wanted motion.
    */
   private void steer(Player rider, boolean powered) {
      Vec3 motion = this.m_20184_();

      if (!powered) {
         this.m_20256_(motion.m_82542_(DRAG, 1.0, DRAG)
               .m_82520_(0, this.m_20096_() ? 0 : Math.max(DEAD_STICK_FALL, motion.f_82480_ + GRAVITY) - motion.f_82480_, 0));
         return;
      }

      // topSpeed is blocks/sec; twenty ticks a second makes it per tick.
      double top = this.topSpeed() / 20.0; // blocks/sec -> blocks/tick
      double forward = Math.max(0, rider.f_20902_);
      boolean braking = rider.f_20902_ < -0.01;
      double strafe = rider.f_20900_ * 0.4;

      // Her own nose is thrown away. Movement is aimed at the PILOT.
      Vec3 look = rider.m_20154_();
      float yawRad = rider.m_146908_() * 0.017453292F;
      Vec3 left = new Vec3(Mth.m_14089_(yawRad), 0, Mth.m_14031_(yawRad));

      Vec3 want = Vec3.f_82478_;
      if (!braking && (forward > 0.01 || Math.abs(strafe) > 0.01)) {
         want = look.m_82490_(forward).m_82549_(left.m_82490_(strafe));
         // Wanted motion is normalised to top speed, so diagonal input is no faster than straight
         // input.
         if (want.m_82556_() > 1e-6) want = want.m_82541_().m_82490_(top);
      }
      // Sneaking adds a downward pull of 60% of top speed, even with no forward input.
      if (rider.m_6144_()) want = want.m_82520_(0, -top * 0.6, 0); // sneak eases her down

      // Handling closes a fraction turnRate/40 of the gap between current and wanted motion per
      // tick.
      double agility = this.turnRate() / 40.0;
      motion = motion.m_82549_(want.m_82546_(motion).m_82490_(agility));

      // Final clamp to top speed, applied to the full 3D motion including the sneak descent.
      if (motion.m_82556_() > top * top) motion = motion.m_82541_().m_82490_(top);
      this.m_20256_(motion);
   }

   private static final double SELF_FEED_AT = 0.2;
   private boolean warnedEmpty = false;

   // ── Runtime throttle burn factor ──────────────────────────────────────────

   /**
    * Scales the per-interval fuel cost by current throttle stage.
    *   hover mode     -> 1x
    *   throttle 0     -> 0.3x  (coasting, barely burns)
    *   throttle 1-79  -> lerp 0.5x -> 1.5x  (cruise range)
    *   throttle 80+   -> 4x lerp -> 6x      (afterburner: scales with how far past detent)
    */
   private double throttleBurnFactor() {
      if (!isFlightMode()) return 1.0; // ground-hover uses base; throttle not meaningful
      int t = throttle();
      if (t <= 0) return 0.3;
      if (t < AFTERBURNER_DETENT) {
         // map 1..79 -> 0.5..1.5
         return 0.5 + ((double) t / AFTERBURNER_DETENT) * 1.0;
      }
      // map 80..100 -> 4..6
      return 4.0 + ((double) (t - AFTERBURNER_DETENT) / 20.0) * 2.0;
   }

   /** Dig into the hold when the tank gets low: the first fuel item found
    * is drawn down by one. Self-refuelling at the cost of losing cargo one burn at a time. */
   private boolean feedFromCargo() {
      NonNullList<ItemStack> cargo = BroomData.readCargo(this.broom);
      for (int i = 0; i < cargo.size(); i++) {
         ItemStack stack = cargo.get(i);
         if (!isFuel(stack)) continue;
         int gain = BroomStats.fuelFromBurnTime(ForgeHooks.getBurnTime(stack, null));
         BroomData.setFuel(this.broom, Math.min(3200, BroomData.fuel(this.broom) + gain));
         ItemStack remainder = stack.getCraftingRemainingItem();
         stack.m_41774_(1);
         // A used-up stack with a crafting remainder leaves the remainder in its slot, so the hold
         // keeps the container.
         if (stack.m_41619_() && !remainder.m_41619_()) cargo.set(i, remainder);
         // The hold is rewritten into the tag; readCargo hands back a list the tag does not track.
         BroomData.writeCargo(this.broom, cargo);
         this.warnedEmpty = false;
         this.pushSynced();
         return true;
      }
      return false;
   }

   private void burn() {
      // Fuel cost per cycle, scaled by the fuel-efficiency stat and the active throttle stage.
      double efficiency = BroomData.stat(this.broom, BroomStats.Track.FUEL_EFFICIENCY);
      // Cost never rounds to zero: at 4 fuel, efficiency 0.5 and the coasting factor 0.3, 4 × 0.5
      // × 0.3 = 0.6 rounds to 1, and a computed 0.4 is raised to 1 by the floor.
      int cost = Math.max(1, (int) Math.round(BURN_AMOUNT * efficiency * throttleBurnFactor()));
      // The bond check runs after the cost is computed but before it is taken, so a spared cycle
      // skips the drain, the self-feed and the empty warning alike.
      if (this.m_6688_() instanceof ServerPlayer rider &&
            com.seltevan.mod.event.LilyaBondEvents.savesFuel(rider, this.f_19796_)) {
         return; // Lilya's bond spares this cycle's fuel
      }
      BroomData.setFuel(this.broom, BroomData.fuel(this.broom) - cost);
      this.pushSynced();
      // Below a fifth of the tank she draws fuel from the hold, so the hold gets lighter by one.
      if (BroomData.fuel(this.broom) < 3200 * SELF_FEED_AT && feedFromCargo()
            && this.m_6688_() instanceof ServerPlayer fed) {
         fed.m_5661_(net.minecraft.network.chat.Component
               .m_237113_("Drawing on the hold — " + BroomStats.fuelPercent(BroomData.fuel(this.broom)) + "%")
               .m_130940_(net.minecraft.ChatFormatting.GRAY), true);
      }
      // Fuel is not clamped at zero by this method, so the check is "at or below" rather than
      // equal.
      if (BroomData.fuel(this.broom) <= 0 && !this.warnedEmpty &&
            this.m_6688_() instanceof ServerPlayer rider) {
         this.warnedEmpty = true;
         // Warn once per empty tank; refuelling re-arms it.
         rider.m_5661_(net.minecraft.network.chat.Component
               .m_237113_("Out of fuel — land, then right-click her with coal.")
               .m_130940_(net.minecraft.ChatFormatting.RED), false);
      }
   }

   // ── Crash ────────────────────────────────────────────────────────────────

   /** Lost speed (blocks/sec) a collision must exceed to wreck her: a floor of 20, raised by
       0.28 per point of her Durability stat value. Past it, the rider takes 0.35 damage per
       block/sec over. */
   private static final double CRASH_SPEED = 20.0;
   private static final double CRASH_PER_DURABILITY = 0.28;
   private static final double CRASH_DAMAGE_PER_BPS = 0.35;

   private double crashThreshold() {
      return CRASH_SPEED + CRASH_PER_DURABILITY
            * BroomStats.value(BroomStats.Track.DURABILITY, this.f_19804_.m_135370_(DATA_DURABILITY_LEVEL));
   }

   /** Decaying peak of server-side travel speed, in blocks/sec. */
   private double impactSpeed = 0.0;
   /** Position at the previous server tick, for measuring travel speed. */
   private Vec3 lastServerPos = null;
   private boolean wrecked = false;
   private boolean crashReported = false; // set on the CLIENT once a collision has been reported this flight

   public double impactSpeed() { return impactSpeed; }

   /**
    * She is destroyed: the rider is thrown clear, salvage and her cargo drop at the wreck, and the
    * rider is told and hurt by the speed past her crash threshold. The rider is captured before
    * {@code m_20153_()} clears the seat.
    *
    * <p>Server-side only; the client reports the collision, the server unmakes her.
    */
   public void crash(double speed) {
      // Re-entry guard: a second crash report, or one on a removed entity, does nothing.
      if (this.m_9236_().m_5776_() || this.wrecked || this.m_213877_()) return;
      this.wrecked = true;
      ServerLevel server = (ServerLevel) this.m_9236_();
      // Rider is taken before m_20153_ dismounts everyone, since afterwards there is no
      // controlling passenger.
      LivingEntity rider = this.m_6688_();
      // Damage is 0.35 per block/sec past the threshold: 10 blocks/sec over deals 3.5.
      double over = Math.max(0, speed - crashThreshold());
      float damage = (float) (over * CRASH_DAMAGE_PER_BPS);

      this.m_20153_();
      spawnAtWreck(salvage("arcanist_shard", 1));
      spawnAtWreck(salvage("arcanist_ingot", 1));
      spawnAtWreck(new ItemStack(Items.f_42585_));
      spawnAtWreck(new ItemStack(Items.f_41913_, 2));
      for (ItemStack stack : BroomData.readCargo(this.broom)) {
         if (!stack.m_41619_()) spawnAtWreck(stack.m_41777_());
      }
      // The explosion breaks no blocks and sets no fire.
      server.m_255391_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2.0F, false,
            net.minecraft.world.level.Level.ExplosionInteraction.NONE);

      if (rider instanceof net.minecraft.server.level.ServerPlayer sp) {
         sp.m_5661_(net.minecraft.network.chat.Component
               .m_237113_(String.format("Wrecked at %.0f blocks/s.", speed))
               .m_130940_(net.minecraft.ChatFormatting.RED), false);
      }
      if (rider != null && damage > 0f) {
         rider.m_6469_(this.m_269291_().m_269515_(), damage);
      }
      this.m_146870_();
   }

   private static ItemStack salvage(String id, int count) {
      net.minecraft.world.item.Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS
            .getValue(new net.minecraft.resources.ResourceLocation("seltevan", id));
      // An item absent from the registry gives an empty stack, which spawnAtWreck skips.
      return item == null ? ItemStack.f_41583_ : new ItemStack(item, count);
   }

   private void spawnAtWreck(ItemStack stack) {
      if (stack.m_41619_()) return;
      net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
            this.m_9236_(), this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), stack);
      drop.m_32060_();
      this.m_9236_().m_7967_(drop);
   }

   // ── Damage → repack ──────────────────────────────────────────────────────

   @Override
   public boolean m_6469_(DamageSource source, float amount) {
      if (this.m_9236_().m_5776_() || this.m_213877_()) return false;
      if (source.m_7639_() instanceof Player player) {
         // Hits from the broom's own rider are ignored, so riding cannot pick her up by accident.
         if (this.m_20363_(player)) return false; // riders do not shoot their own mount
         pickUp(player);
         return true;
      }
      return false; // she does not break
   }

   /** The broom, gathered up whole: her state rides the stack back. */
   public void pickUp(Player player) {
      ItemStack stack = new ItemStack(com.seltevan.mod.item.ModItems.BROOM_JET.get());
      BroomData.copy(this.broom, stack.m_41784_());
      // The stat screen may be open on her — close it first so it cannot reference a dead entity.
      for (Player viewer : this.m_9236_().m_6907_()) {
         if (viewer.f_36096_ instanceof com.seltevan.mod.menu.BroomJetMenu menu && menu.isFor(this)) {
            viewer.m_6915_();
         }
      }
      if (!player.m_36356_(stack)) player.m_36176_(stack, false);
      this.m_146870_();
   }

   // ── Persistence ──────────────────────────────────────────────────────────

   @Override
   protected void m_7378_(CompoundTag tag) {
      BroomData.copy(tag, this.broom);
      // A loaded tag without broom data is initialised, so every later read finds the expected
      // keys.
      if (!BroomData.initialised(this.broom)) BroomData.initialise(this.broom);
      this.pushSynced();
   }

   @Override
   protected void m_7380_(CompoundTag tag) {
      // Saving copies the live tag out; loading copies it in, so the entity keeps its own
      // instance.
      BroomData.copy(this.broom, tag);
   }

   // ── GeckoLib ─────────────────────────────────────────────────────────────

   @Override
   public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
      // Loops the fly animation while she moves horizontally, idle otherwise.
      controllers.add(new software.bernie.geckolib.core.animation.AnimationController<>(this,
            "broom", 4, state -> {
               // Horizontal speed squared above 0.0001, that is above 0.01 blocks/tick, counts as
               // moving.
               boolean moving = this.m_20184_().m_165925_() > 0.0001;
               return state.setAndContinue(moving ? FLYING : IDLE);
            }));
   }

   @Override
   public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
      return this.geoCache;
   }

   @Override
   public ItemStack m_142340_() {
      ItemStack stack = new ItemStack(com.seltevan.mod.item.ModItems.BROOM_JET.get());
      // The picked item carries a copy of the broom tag, same as a pickup.
      BroomData.copy(this.broom, stack.m_41784_());
      return stack;
   }
}
