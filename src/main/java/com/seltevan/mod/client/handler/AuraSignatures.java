package com.seltevan.mod.client.handler;

import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.client.renderer.AuraFxProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Gives each {@link AuraColor} effect its own animated particle signature around the bearer.
 * Every signature hangs off anchors on the player's body (shoulders, hands, waist, chest,
 * crown) that are computed relative to the player's facing, so the effect moves with them.
 */
public final class AuraSignatures {
	private AuraSignatures() {}

	private static final double SHOULDER_OUT = 0.34;
	private static final double SHOULDER_UP = 1.42;
	private static final double HAND_OUT = 0.46;
	private static final double HAND_UP = 1.02;
	private static final double WAIST_UP = 1.05;
	private static final double CHEST_UP = 1.25;
	private static final double CROWN_UP = 2.12;

	private static final int EMBER_SPIT = 3;
	private static final int HALO_FEATHER = 9;
	private static final int BOLT_CHARGE = 2;
	private static final int BOLT_INTERVAL = 6;
	private static final int FORGE_SWING = 5;
	private static final int WARD_GLINT = 5;

	private static final double HALO_RADIUS = 0.4;
	private static final double HALO_TILT = 0.42;
	private static final int BOLT_STEPS = 7;
	private static final int BOLT_LIFE = 6;
	private static final int KNELL_PERIOD = 24;
	private static final int KNELL_FALL = 9;

	// ------------------------------------------------------------------ scratch

	/**
	 * Writes into {@link #AT} the world position offset from the player by {@code out} to the
	 * right, {@code up} above the feet and {@code fwd} along the player's yaw.
	 */
	private static void anchor(Player p, double out, double up, double fwd) {
		double yaw = Math.toRadians(p.m_146908_());
		// Forward is (-sin yaw, cos yaw) and right is (cos yaw, sin yaw), at right angles; at yaw
		// 0 forward is +z and right is +x, so out 0.34 shifts x by 0.34.
		double fx = -Math.sin(yaw), fz = Math.cos(yaw);
		double rx = Math.cos(yaw), rz = Math.sin(yaw);
		AT[0] = p.m_20185_() + rx * out + fx * fwd;
		AT[1] = p.m_20186_() + up;
		AT[2] = p.m_20189_() + rz * out + fz * fwd;
	}

	/**
	 * Shared scratch output of anchor; each caller must read AT right after the anchor call,
	 * before the next one overwrites it. Every call site runs on the client thread.
	 */
	private static final double[] AT = new double[3];

	// ------------------------------------------------------------------ pacing

	/** Per-player emit counter; the occasional parts of each signature fire on multiples of it. */
	private static final Map<UUID, Integer> BEAT = new ConcurrentHashMap<>();

	/** Drops a player's cadence. */
	public static void forget(UUID player) {
		BEAT.remove(player);
	}

	/** Drops all cadence. */
	public static void clear() {
		BEAT.clear();
	}

	public static void emit(ClientLevel level, Player p, AuraColor c, RandomSource rng, long tick) {
		AuraColor.Fx fx = c.fx;
		if (!hasSignature(fx)) return;
		// The beat counts only emits that have a signature, starting at 1 for a new or forgotten
		// player, so the first occasional burst lands on beat N, not beat 0.
		int beat = BEAT.merge(p.m_20148_(), 1, Integer::sum);
		int rgb = AuraFxProfile.litTint(c.color);
		if (fx == AuraColor.Fx.EMBER) shoulderFire(level, p, rgb, rng, tick, beat);
		else if (fx == AuraColor.Fx.HALO) halo(level, p, rgb, rng, tick, beat);
		else if (fx == AuraColor.Fx.SURGE) lightning(level, p, rgb, rng, tick, beat);
		else if (fx == AuraColor.Fx.FORGE) forge(level, p, rgb, rng, beat);
		else if (fx == AuraColor.Fx.WARD) ward(level, p, rgb, rng, tick, beat);
		else if (fx == AuraColor.Fx.RIME) crystals(level, p, rgb, tick);
		else if (fx == AuraColor.Fx.KNELL) knell(level, p, rgb, beat);
		else if (fx == AuraColor.Fx.SELF) runeCrown(level, p, tick, beat);
	}

	/**
	 * Fx values not listed here return before the beat is counted, so they never advance a
	 * player's cadence.
	 */
	private static boolean hasSignature(AuraColor.Fx fx) {
		return fx == AuraColor.Fx.EMBER || fx == AuraColor.Fx.HALO || fx == AuraColor.Fx.SURGE
			|| fx == AuraColor.Fx.FORGE || fx == AuraColor.Fx.WARD || fx == AuraColor.Fx.RIME
			|| fx == AuraColor.Fx.KNELL || fx == AuraColor.Fx.SELF;
	}

	// ------------------------------------------------------------------ EMBER: shoulder fire

	/** Flames burn on both shoulders and rise. */
	private static void shoulderFire(ClientLevel level, Player p, int rgb, RandomSource rng, long tick, int beat) {
		for (int side = -1; side <= 1; side += 2) {
			// Offset phases so the left and right flames sway out of step.
			double phase = tick * 0.21 + (side > 0 ? 0 : 2.2);
			double sway = Math.sin(phase) * 0.05;
			// side is -1 or +1, so 0.34 * side puts one flame per shoulder; sway adds at most
			// ±0.05.
			anchor(p, 0.34 * side + sway, SHOULDER_UP, -0.04);
			AuraFxHandler.add(level, rgb, "flame", 0.115f, 16, 0.6f,
				AT[0] + off(rng, 0.05), AT[1] + rng.m_188500_() * 0.1, AT[2] + off(rng, 0.05),
				0.0, 0.052 + rng.m_188500_() * 0.028, 0.0);
		}
		// Occasional sparks pop off one shoulder.
		if (beat % EMBER_SPIT == 0) {
			int side = rng.m_188499_() ? 1 : -1;
			anchor(p, 0.34 * side, SHOULDER_UP + 0.18, -0.1);
			AuraFxHandler.add(level, rgb, "spark", 0.055f, 26, 0.55f,
				AT[0], AT[1], AT[2], off(rng, 0.03), 0.02, off(rng, 0.03));
		}
	}

	// ------------------------------------------------------------------ HALO: orbiting crown

	/** Two points circle above the head; now and then a feather drifts down from it. */
	private static void halo(ClientLevel level, Player p, int rgb, RandomSource rng, long tick, int beat) {
		double turn = tick * 0.035, bob = Math.sin(tick * 0.06) * 0.035;
		for (int i = 0; i < 2; i++) {
			// Adding PI keeps the two points opposite each other on the circle.
			double a = turn + i * Math.PI;
			double out = Math.cos(a) * HALO_RADIUS, fwd = Math.sin(a) * HALO_RADIUS;
			// Tilted: the height follows the forward offset.
			anchor(p, out, CROWN_UP + bob + fwd * HALO_TILT, fwd);
			AuraFxHandler.add(level, rgb, "spark", 0.07f, 14, 0.62f, AT[0], AT[1], AT[2], 0.0, 0.004, 0.0);
		}
		if (beat % HALO_FEATHER == 0) {
			anchor(p, off(rng, HALO_RADIUS), CROWN_UP - 0.10, off(rng, 0.25));
			AuraFxHandler.add(level, rgb, "feather", 0.1f, 46, 0.45f,
				AT[0], AT[1], AT[2], off(rng, 0.012), -0.022, off(rng, 0.012));
		}
	}

	// ------------------------------------------------------------------ SURGE: lightning

	/**
	 * Sparks charge at the hands; every few beats a zigzag bolt runs from near the feet up past
	 * the head, anchored to the player's current position.
	 */
	private static void lightning(ClientLevel level, Player p, int rgb, RandomSource rng, long tick, int beat) {
		if (beat % BOLT_CHARGE == 0) {
			int side = rng.m_188499_() ? 1 : -1;
			anchor(p, HAND_OUT * side, HAND_UP + rng.m_188500_() * 0.2, 0);
			AuraFxHandler.add(level, rgb, "spark", 0.05f, 10, 0.45f, AT[0], AT[1], AT[2], 0.0, 0.01, 0.0);
		}
		if (beat % BOLT_INTERVAL != 0) return;

		// The lateral offset random-walks and is damped each step, giving the zigzag.
		double drift = off(rng, 0.22), lateral = off(rng, 0.1);
		// The bound is inclusive, so eight bolt segments are drawn, with t going 0, 1/7 up to 1.
		for (int i = 0; i <= BOLT_STEPS; i++) {
			double t = (double) i / BOLT_STEPS;
			lateral += off(rng, 0.13);
			// Damping by 0.72 each step keeps the walk bounded: the offset settles near the size
			// of the noise instead of growing with the step count.
			lateral *= 0.72;
			// Forward drift shrinks to zero at the top, so the bolt leans in at the feet and ends
			// above the player.
			double fwd = drift * (1 - t);
			anchor(p, lateral, 0.12 + t * 2.05, fwd);
			AuraFxHandler.add(level, rgb, "bolt", 0.115f, BOLT_LIFE, 0.85f, AT[0], AT[1], AT[2], 0.0, 0.0, 0.0);
		}
		// A bright spark at the tip of the strike.
		anchor(p, lateral, 2.2, 0);
		AuraFxHandler.add(level, rgb, "spark", 0.16f, BOLT_LIFE + 3, 0.9f, AT[0], AT[1], AT[2], 0.0, 0.01, 0.0);
	}

	// ------------------------------------------------------------------ FORGE: crackle at the hands

	/** A burst of sparks at one hand every few beats, alternating hands. */
	private static void forge(ClientLevel level, Player p, int rgb, RandomSource rng, int beat) {
		if (beat % FORGE_SWING != 0) return;
		// (beat / 5) alternates parity on successive swings: beat 5 gives 1 (left), beat 10 gives
		// 2 (right).
		int side = (beat / FORGE_SWING) % 2 == 0 ? 1 : -1;
		anchor(p, HAND_OUT * side, HAND_UP, 0.12);
		for (int i = 0; i < 4; i++) {
			AuraFxHandler.add(level, rgb, "spark", 0.055f, 18, 0.6f,
				AT[0], AT[1], AT[2], off(rng, 0.09), 0.03 + rng.m_188500_() * 0.05, off(rng, 0.09));
		}
	}

	// ------------------------------------------------------------------ WARD: a guarded ring

	/** Two motes circle the waist; glints appear at a shoulder now and then. */
	private static void ward(ClientLevel level, Player p, int rgb, RandomSource rng, long tick, int beat) {
		double a = tick * 0.1;
		for (int i = 0; i < 2; i++) {
			double ang = a + i * Math.PI;
			anchor(p, Math.cos(ang) * 0.62, WAIST_UP, Math.sin(ang) * 0.62);
			AuraFxHandler.add(level, rgb, "mote", 0.06f, 20, 0.5f, AT[0], AT[1], AT[2], 0.0, 0.0, 0.0);
		}
		if (beat % WARD_GLINT == 0) {
			int side = rng.m_188499_() ? 1 : -1;
			anchor(p, SHOULDER_OUT * side, SHOULDER_UP, 0);
			AuraFxHandler.add(level, rgb, "spark", 0.075f, 16, 0.55f,
				AT[0], AT[1], AT[2], 0.0, 0.006, 0.0);
		}
	}

	// ------------------------------------------------------------------ RIME: slow-turning shards

	/** Three shards turn slowly around the chest at stepped heights. */
	private static void crystals(ClientLevel level, Player p, int rgb, long tick) {
		double a = tick * 0.055;
		for (int i = 0; i < 3; i++) {
			double ang = a + i * (Math.PI * 2 / 3);
			anchor(p, Math.cos(ang) * 0.52, CHEST_UP + i * 0.12, Math.sin(ang) * 0.52);
			AuraFxHandler.add(level, rgb, "shard", 0.075f, 12, 0.55f, AT[0], AT[1], AT[2], 0.0, 0.0, 0.0);
		}
	}

	// ------------------------------------------------------------------ KNELL: a tolling ring

	/** Once per period a widening ring falls from the crown toward the feet and fades. */
	private static void knell(ClientLevel level, Player p, int rgb, int beat) {
		// Only the first KNELL_FALL beats of each period draw; the rest is silence.
		int phase = beat % KNELL_PERIOD;
		if (phase >= KNELL_FALL) return;
		double t = (double) phase / KNELL_FALL;
		// At phase 8, t = 8/9, so height is about 2.12 - 0.89 * 2.04 ≈ 0.31 and radius ≈ 0.67.
		double height = CROWN_UP - t * (CROWN_UP - 0.08);
		double radius = 0.30 + t * 0.42;
		for (int i = 0; i < 3; i++) {
			double ang = i * (Math.PI * 2 / 3) + t * 1.1;
			anchor(p, Math.cos(ang) * radius, height, Math.sin(ang) * radius);
			// Alpha falls linearly from 0.62 at t = 0 to about 0.31 at the last drawn phase.
			AuraFxHandler.add(level, rgb, "ring", 0.07f, 10, (float)(0.62 * (1 - t * 0.55)),
				AT[0], AT[1], AT[2], 0.0, -0.010, 0.0);
		}
	}

	// ------------------------------------------------------------------ SELF: a rune crown

	/** Two runes on opposite sides circle the head, each tinted by a colour that cycles through all auras. */
	private static void runeCrown(ClientLevel level, Player p, long tick, int beat) {
		AuraColor[] all = AuraColor.values();
		double a = tick * 0.03;
		for (int i = 0; i < 2; i++) {
			double ang = a + i * Math.PI;
			// beat / 4 holds each colour for four beats; floorMod keeps the index in range, and +
			// 5 offsets the second rune unless the colour count divides 5.
			int idx = Math.floorMod(beat / 4 + i * 5, all.length);
			anchor(p, Math.cos(ang) * 0.46, CROWN_UP + Math.sin(tick * 0.05 + i) * 0.04, Math.sin(ang) * 0.46);
			AuraFxHandler.add(level, AuraFxProfile.litTint(all[idx].color), "rune", 0.085f, 18, 0.55f,
				AT[0], AT[1], AT[2], 0.0, 0.004, 0.0);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Random offset in [-spread, +spread]. */
	private static double off(RandomSource r, double spread) {
		// The random source gives [0, 1), so the result is in [-spread, +spread).
		return (r.m_188500_() - 0.5) * 2.0 * spread;
	}
}
