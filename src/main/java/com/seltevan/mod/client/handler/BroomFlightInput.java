package com.seltevan.mod.client.handler;

import com.seltevan.mod.broom.BroomFlightModel;
import com.seltevan.mod.entity.BroomJetEntity;
import com.seltevan.mod.network.BroomControlPacket;
import com.seltevan.mod.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Flight controls for the broom being ridden in flight mode.
 *
 * <ul>
 *   <li><b>Pitch</b>: forward dives, back climbs.</li>
 *   <li><b>Bank</b>: right and left roll the broom; pitching while banked turns it.</li>
 *   <li><b>Yaw</b>: jump and sneak skid the nose right and left.</li>
 *   <li><b>Throttle</b>: ctrl+scroll.</li>
 * </ul>
 *
 * <p>The client sets the broom's and rider's rotation itself, scaling the rates by the
 * flight model's turn authority at the current speed, and sends roll and throttle to the server.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BroomFlightInput {

	private BroomFlightInput() {}

	/** Roll rate in degrees per second at full deflection and full authority. */
	private static final double ROLL_RATE = 200.0;
	/** Pitch rate in degrees per second at full deflection and full authority. */
	private static final double PITCH_RATE = 95.0;
	/** Yaw rate in degrees per second at full deflection and full authority. */
	private static final double YAW_RATE = 25.0;

	/**
	 * How much of the pitch command, scaled by sin(roll), becomes yaw, so pitching while
	 * banked turns the broom.
	 */
	private static final double BANK_TURN_GAIN = 2.6;

	/** Stick travel per tick toward a held key. */
	private static final double RAMP_IN = 0.16;
	/** Stick travel per tick back toward neutral once the key is released. */
	private static final double RAMP_OUT = 0.25;

	//──────────────────────── local simulation ────────────────────────

	/** Airframe roll in degrees, wrapped; passed to {@link BroomJetEntity#setClientRoll} each tick. */
	private static float roll = 0.0F;
	/** Throttle in [0, 100], set by ctrl+scroll in steps of 5. */
	private static int throttle = 0;

	/**
	 * The roll/throttle last sent. A packet goes out when the throttle changes or the roll
	 * moves more than a degree.
	 */
	private static float sentRoll = 0.0F;
	/**
	 * Starts at -1 so the first flying tick always sends, whatever the throttle.
	 */
	private static int sentThrottle = -1;

	/** Per-axis stick deflection in [-1, +1], eased toward the held keys by {@link #ramp}. */
	private static double stickRoll = 0.0;
	private static double stickPitch = 0.0;
	private static double stickYaw = 0.0;

	private static BroomJetEntity localFlightBroom() {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) return null;
		if (mc.f_91074_.m_20202_() instanceof BroomJetEntity broom && broom.isFlightMode()) return broom;
		return null;
	}

	/** The current throttle target. */
	public static int throttle() {
		return throttle;
	}

	/**
	 * ctrl+scroll moves the throttle by 5 per notch; plain scroll is left to the game.
	 */
	@SubscribeEvent
	public static void onScroll(InputEvent.MouseScrollingEvent event) {
		if (localFlightBroom() == null) return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91080_ != null || mc.m_91268_() == null) return;
		long w = mc.m_91268_().m_85439_();
		boolean ctrl = GLFW.glfwGetKey(w, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
			|| GLFW.glfwGetKey(w, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
		if (!ctrl) return;
		// signum turns any scroll size into a single ±5 step; the clamp keeps 0..100.
		throttle = Mth.m_14045_(throttle + (int) Math.signum(event.getScrollDelta()) * 5, 0, 100);
		// Cancelled so ctrl+scroll does not also change the hotbar slot.
		event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		BroomJetEntity broom = localFlightBroom();

		// Leaving flight resets the stick, roll and throttle; -1 forces a fresh send on the next
		// flight.
		if (broom == null) {
			stickYaw = 0.0; stickPitch = 0.0; stickRoll = 0.0; roll = 0.0F;
			throttle = 0;
			sentThrottle = -1;
			return;
		}

		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) return;

		// An open screen owns the keyboard, so the stick eases back to neutral under it.
		boolean live = mc.f_91080_ == null;
		// Forward/back pitch, right/left bank, jump/sneak yaw.
		double pitchIn = !live ? 0.0 : (mc.f_91066_.f_92085_.m_90857_() ? 1 : 0) - (mc.f_91066_.f_92087_.m_90857_() ? 1 : 0);
		double rollIn = !live ? 0.0 : (mc.f_91066_.f_92088_.m_90857_() ? 1 : 0) - (mc.f_91066_.f_92086_.m_90857_() ? 1 : 0);
		double yawIn = !live ? 0.0 : (mc.f_91066_.f_92089_.m_90857_() ? 1 : 0) - (mc.f_91066_.f_92090_.m_90857_() ? 1 : 0);
		stickPitch = ramp(stickPitch, pitchIn);
		stickRoll = ramp(stickRoll, rollIn);
		stickYaw = ramp(stickYaw, yawIn);

		// Control authority from the flight model at the current speed, with a 0.4 floor.
		double speedMach = BroomFlightModel.machFromTickSpeed(broom.m_20184_().m_82553_());
		double turnK = BroomFlightModel.turn(speedMach);
		// turn(mach) scaled into 0.4..1.0, assuming turn returns 0..1; all rates are per second,
		// so divided by 20 for one tick.
		double authority = 0.4 + 0.6 * turnK;

		// At full stick and authority, 200 / 20 = 10° of roll per tick.
		roll = Mth.m_14177_((float) (roll + stickRoll * ROLL_RATE * authority / 20.0));

		// Pitch loses further authority at low speed; the 0.3 floor keeps it usable in a hover.
		double pitchAuthority = authority * (0.3 + 0.7 * turnK);
		double pitchCmd = stickPitch * PITCH_RATE * pitchAuthority / 20.0;
		// The pitch command acts along the banked nose: cos(roll) of it pitches, sin(roll) of it turns.
		double rollRad = Math.toRadians(roll);
		float newPitch = (float) (broom.m_146909_() + pitchCmd * Math.cos(rollRad));
		float yawFromBank = (float) (pitchCmd * Math.sin(rollRad) * BANK_TURN_GAIN);
		// Yaw from bank is subtracted: with positive roll and positive pitch command the heading
		// moves toward lower yaw.
		float newYaw = (float) (broom.m_146908_() - yawFromBank + stickYaw * YAW_RATE * authority / 20.0);
		float dPitch = newPitch - broom.m_146909_();
		// Wrapped so crossing ±180 gives a small delta rather than nearly 360.
		float dYaw = Mth.m_14177_(newYaw - broom.m_146908_());

		// Over the pole: reflect the pitch and turn heading and bank half around.
		if (newPitch > 90.0F || newPitch < -90.0F) {
			// For example, pitch 95 becomes 85, with heading and roll turned 180°, which is the
			// same attitude seen past vertical.
			newPitch = (newPitch > 0.0F ? 180.0F : -180.0F) - newPitch;
			newYaw += 180.0F;
			dYaw = Mth.m_14177_(dYaw + 180.0F);
			dPitch = newPitch - broom.m_146909_();
			roll = Mth.m_14177_(roll + 180.0F);
			broom.flipPreviousOverPole();
		}

		// Non-finite angles skip the update and the send, so bad physics never reaches the entity
		// or the server.
		if (Float.isFinite(newPitch) && Float.isFinite(newYaw)) {
			broom.m_146926_(newPitch);
			broom.m_146922_(Mth.m_14177_(newYaw));
			// The rider's view turns with the broom.
			if (dYaw != 0.0F || dPitch != 0.0F) {
				mc.f_91074_.m_146922_(Mth.m_14177_(mc.f_91074_.m_146908_() + dYaw));
				// The rider's pitch is clamped to ±90, unlike the broom's, which is reflected over
				// the pole above.
				mc.f_91074_.m_146926_(Mth.m_14036_(mc.f_91074_.m_146909_() + dPitch, -90.0F, 90.0F));
				mc.f_91074_.m_5616_(mc.f_91074_.m_146908_());
			}
			broom.setClientRoll(roll);

			// The packet is sent only on a throttle change or roll drift above 1°, to cut per-tick
			// traffic.
			if (throttle != sentThrottle || Math.abs(roll - sentRoll) > 1.0f) {
				sentThrottle = throttle;
				sentRoll = roll;
				ModNetwork.sendToServer(new BroomControlPacket(roll, throttle));
			}
		}
	}

	/**
	 * Moves {@code current} toward {@code target} by at most {@link #RAMP_IN} for a held key, or
	 * {@link #RAMP_OUT} when the key is released.
	 */
	private static double ramp(double current, double target) {
		// Releasing eases back faster (0.25) than pressing eases in (0.16); the min and max stop
		// the stick from overshooting the target.
		double max = (target == 0) ? RAMP_OUT : RAMP_IN;
		if (current < target) return Math.min(target, current + max);
		if (current > target) return Math.max(target, current - max);
		return current;
	}

	/** The camera roll for the broom being flown, or 0 when not flying one. */
	public static float cameraRollDegrees() {
		BroomJetEntity broom = localFlightBroom();
		return broom == null ? 0.0f : broom.roll() * CAMERA_ROLL_SHOWN;
	}

	/** Share of the broom's roll passed to the camera. */
	private static final float CAMERA_ROLL_SHOWN = 1.0f;

	/** Rolls the camera with the broom, interpolated by the frame's partial tick. */
	@SubscribeEvent
	public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
		if (localFlightBroom() == null) return;
		// Fetched twice; either null check alone returns early when not flying.
		BroomJetEntity broom = localFlightBroom();
		if (broom == null) return;
		event.setRoll(broom.roll((float) event.getPartialTick()) * CAMERA_ROLL_SHOWN);
	}

	/** Widens the field of view with flight speed. */
	@SubscribeEvent
	public static void onFov(ViewportEvent.ComputeFov event) {
		BroomJetEntity broom = localFlightBroom();
		if (broom == null) return;
		double mach = BroomFlightModel.machFromTickSpeed(broom.m_20184_().m_82553_());
		// +13° per mach up to mach 2, plus 6° with the afterburner, added to the player's
		// computed FOV.
		double widen = Math.min(mach, 2.0) * 13.0 + (broom.afterburner() ? 6.0 : 0.0);
		event.setFOV(event.getFOV() + widen);
	}
}
