package com.seltevan.mod.client.guiding;

import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The guiding visual effects. Each class here is one effect: its state is built once in the
 * constructor, advanced per tick and drawn per frame through {@link GuidingVfxDraw}.
 */
final class GuidingVfxEffects {
    /**
     * Colours are packed 0xRRGGBB with no alpha byte; alpha is supplied separately through
     * rgb(alpha, colour).
     */
    static final int WHITE = 0xFFFFFF, GOLD = 0xFFE7B0, COOL = 0xC8DCFF, RED = 0xFF4A4A,
            GREEN = 0x5CFF7A, BLUE = 0x5A78FF;
    /**
     * Splits a packed 0xRRGGBB into its three 0..255 channels and hands them to argb with the
     * given alpha, e.g. GOLD 0xFFE7B0 gives 255, 231, 176.
     */
    static int rgb(final float alpha, final int rgb) {
        return GuidingVfxDraw.argb(alpha, (rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255);
    }

    /** A timed effect that lives for a fixed number of ticks. */
    abstract static class Fx {
        /**
         * Ticks lived so far; draw receives t, which may include the partial tick, against this
         * same scale.
         */
        int age;
        final int life;
        Fx(final int ticks) { life = ticks; }

        /** Returns whether it lives on. */
        boolean tick() { return ++age < life; }
        /** Draws the effect at effect time t. */
        abstract void draw(float t, float partial);
    }

    /** Point particles. Each has its own seed, so lifetimes are staggered rather than
     *  vanishing all at once. */
    static final class Sparks extends Fx {
        final int n;
        /**
         * Parallel arrays indexed by particle: x/y/z are this tick's positions and px/py/pz last
         * tick's, so draw can interpolate between them with the partial tick.
         */
        final float[] x, y, z, px, py, pz, vx, vy, vz, size, spin, seed;
        final ResourceLocation texture;
        final boolean ink;
        final int colour;
        final float gravity, drag;

        /**
         * Allocates all n slots but leaves them at zero; every index below n must be filled
         * through set before the first tick or draw, or that particle sits at the origin with no
         * size.
         */
        Sparks(final int life, final int n, final ResourceLocation texture, final boolean ink,
                final int colour, final float gravity, final float drag) {
            super(life);
            this.n = n;
            x = new float[n]; y = new float[n]; z = new float[n];
            px = new float[n]; py = new float[n]; pz = new float[n];
            vx = new float[n]; vy = new float[n]; vz = new float[n];
            size = new float[n]; spin = new float[n]; seed = new float[n];
            this.texture = texture;
            this.ink = ink;
            this.colour = colour;
            this.gravity = gravity;
            this.drag = drag;
        }

        /**
         * px/py/pz start equal to x/y/z, so the first frame draws the particle at its spawn point
         * instead of interpolating from the origin.
         */
        void set(final int i, final Vec3 at, final float vx, final float vy, final float vz,
                 final float size, final RandomSource r) {
            x[i] = px[i] = (float) at.f_82479_; y[i] = py[i] = (float) at.f_82480_; z[i] = pz[i] = (float) at.f_82481_;
            this.vx[i] = vx; this.vy[i] = vy; this.vz[i] = vz;
            this.size[i] = size;
            // Spin is in the range -0.4..0.4 and is only used by ink particles, as a roll rate
            // multiplied by t.
            spin[i] = (r.m_188501_() - 0.5f) * 0.8f;
            // Seed in 0..1 staggers each particle's lifetime, picks its ink frame and phases its
            // twinkle.
            seed[i] = r.m_188501_();
        }

        /** Sparks flung outward from a point. */
        static Sparks burst(final Vec3 at, final int n, final ResourceLocation texture,
                final boolean ink, final int colour, final float speed, final float up,
                final float size, final int life, final float gravity, final RandomSource r) {
            // A drag of 0.90 keeps 90% of the velocity each tick, so after 10 ticks about 35% of
            // the launch speed is left.
            final Sparks s = new Sparks(life, n, texture, ink, colour, gravity, 0.90f);
            for (int i = 0; i < n; i++) {
                // random horizontal direction, with some upward lift
                final var a = r.m_188500_() * Math.PI * 2;
                // Horizontal speed lies between 40% and 100% of the given speed; lift lies between
                // 30% and 130% of up, and size between 60% and 140% of size.
                final var sp = speed * (0.4f + 0.6f * r.m_188501_());
                s.set(i, at, (float) Math.cos(a) * sp, up * (0.3f + r.m_188501_()),
                        (float) Math.sin(a) * sp, size * (0.6f + 0.8f * r.m_188501_()), r);
            }
            return s;
        }

        /**
         * Previous positions are saved before moving, so px/py/pz always hold the position one
         * tick back for interpolation.
         */
        @Override boolean tick() {
            for (int i = 0; i < n; i++) {
                px[i] = x[i]; py[i] = y[i]; pz[i] = z[i];
                // Gravity is applied before drag, so it is damped in the same tick it is added.
                vy[i] -= gravity;
                vx[i] *= drag; vy[i] *= drag; vz[i] *= drag;
                x[i] += vx[i]; y[i] += vy[i]; z[i] += vz[i];
            }
            return super.tick();
        }

        @Override void draw(final float t, final float partial) {
            // f is the fraction of the effect's life used so far; it can exceed 1 slightly because
            // t includes the partial tick.
            final var f = t / life;
            final var type = ink ? GuidingVfxDraw.ink(texture) : GuidingVfxDraw.light(texture);
            for (var i = 0; i < n; i++) {
                // Each particle's local life runs at 0.75 to 1.25 times the effect's rate. With
                // seed 1 a particle reaches lf = 1 at f = 0.8 and is skipped from then on, while
                // one with seed 0 only reaches 0.75 by the end and is cut off when the effect
                // dies.
                final var lf = Math.min(1f, f * (0.75f + 0.5f * seed[i]));
                if (lf >= 1f) continue;
                final var wx = Mth.m_14179_(partial, px[i], x[i]);
                final var wy = Mth.m_14179_(partial, py[i], y[i]);
                final var wz = Mth.m_14179_(partial, pz[i], z[i]);
                if (ink) {
                    // one of four frames laid side by side in the texture
                    final var frame = (int) (seed[i] * 4) & 3;
                    final var roll = spin[i] * t;
                    final var s = size[i];
                    // Rotates the camera-facing RIGHT and UP axes by roll in their own plane and
                    // scales both by size, so the quad stays facing the camera while spinning.
                    final float c = Mth.m_14089_(roll) * s, sn = Mth.m_14031_(roll) * s;
                    final var r = new Vector3f(GuidingVfxDraw.RIGHT).mul(c)
                            .add(GuidingVfxDraw.UP.x * sn, GuidingVfxDraw.UP.y * sn, GuidingVfxDraw.UP.z * sn);
                    final var u = new Vector3f(GuidingVfxDraw.UP).mul(c)
                            .sub(GuidingVfxDraw.RIGHT.x * sn, GuidingVfxDraw.RIGHT.y * sn, GuidingVfxDraw.RIGHT.z * sn);
                    // Ink particles stay fully opaque for the first 70% of their local life, then
                    // fade linearly to 0 at lf = 1.
                    final var a = lf < 0.7f ? 1f : (1f - lf) / 0.3f;
                    GuidingVfxDraw.quad(type, wx, wy, wz, r, u, rgb(a, WHITE),
                            frame * 0.25f, 0, frame * 0.25f + 0.25f, 1);
                } else {
                    // twinkle while fading out
                    final var tw = 0.55f + 0.45f * Math.abs(Mth.m_14031_(t * 0.7f + seed[i] * 20));
                    // The exponent 1.2 makes the fade slightly faster early than a linear fade.
                    final var a = (float) Math.pow(1 - lf, 1.2);
                    GuidingVfxDraw.billboard(type, wx, wy, wz, size[i] * tw,
                            seed[i] * 6, rgb(a, colour));
                }
            }
        }
    }

    /** A flat texture laid on the ground. */
    static final class Decal extends Fx {
        final Vec3 at;
        final float radius, rot, alpha;
        final RenderType type;
        final int colour, fadeFrom;

        Decal(final Vec3 at, final float radius, final RenderType type, final int colour,
                final float alpha, final int life, final int fadeFrom, final float rot) {
            super(life);
            this.at = at;
            this.radius = radius;
            this.type = type;
            this.colour = colour;
            this.alpha = alpha;
            this.fadeFrom = fadeFrom;
            this.rot = rot;
        }

        @Override void draw(final float t, final float partial) {
            // Fades in over the first 2 ticks, holds until fadeFrom, then fades linearly to 0 at
            // life. fadeFrom must be below life, or the last branch divides by zero or a negative
            // span; clamp01 bounds the result.
            final var a = t < 2 ? t / 2
                    : t < fadeFrom ? 1 : 1 - (t - fadeFrom) / (life - fadeFrom);
            // Lifted 0.03 above the given point so the decal is drawn over the ground surface
            // rather than into it.
            GuidingVfxDraw.flat(type, at.f_82479_, at.f_82480_ + 0.03, at.f_82481_, radius, rot,
                    rgb(alpha * GuidingVfxDraw.clamp01(a), colour));
        }
    }

    /** A beacon at the origin that appears, builds up, and ends when it bursts. */
    static final class Flare extends Fx {
        final Vec3 at;
        final int appear;
        final float seed;

        Flare(final Vec3 ground, final int appear, final int burstAt, final float seed) {
            // The beacon's life ends at burstAt, so the burst that follows it is timed by that
            // same value.
            super(burstAt);
            this.at = ground;
            this.appear = appear;
            this.seed = seed;
        }

        @Override void draw(final float t, final float partial) {
            // Nothing is drawn before the appear tick; s counts ticks since it appeared.
            final var s = t - appear;
            if (s < 0) return;
            // k is 0 at appearance and 1 at the burst and drives the build-up. appear must be
            // below burstAt, or this divides by zero or goes negative before clamping.
            final var k = GuidingVfxDraw.clamp01(s / (life - appear));
            // Fades in over the first 3 ticks after appearing.
            final var in = GuidingVfxDraw.smooth(s / 3f);
            // The pulse frequency rises from 0.5 to 2.7 radians per tick as the burst nears, so
            // the beacon beats faster.
            final var pulse = 0.75f + 0.25f * Mth.m_14031_(s * (0.5f + 2.2f * k) + seed * 6);
            final var cy = at.f_82480_ + 1.1;
            // The ring radius is divided by 0.88, and other rings in this file divide by the same
            // factor, so the drawn ring lands at the intended radius; here 2.5 / 0.88 is about
            // 2.84.
            final float ringR = 2.5f / 0.88f;
            // A ring spinning and shrinking on the ground, a soft glow, and the bead itself.
            GuidingVfxDraw.flat(
                    GuidingVfxDraw.groundLight(GuidingVfxDraw.RING),
                    at.f_82479_, at.f_82480_ + 0.05, at.f_82481_, ringR * (1.5f - 0.5f * k),
                    s * 0.03f + seed * 6, rgb(in * (0.25f + 0.55f * k), GOLD));
            GuidingVfxDraw.flat(
                    GuidingVfxDraw.groundLight(GuidingVfxDraw.SOFT),
                    at.f_82479_, at.f_82480_ + 0.04, at.f_82481_, ringR * 0.9f,
                    0, rgb(in * 0.18f * k, GOLD));
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.SOFT), at.f_82479_, cy, at.f_82481_,
                    0.8f + 1.6f * k, 0, rgb(in * (0.25f + 0.45f * k), GOLD));
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.FLARE), at.f_82479_, cy, at.f_82481_,
                    (0.5f + 1.6f * k) * pulse, s * 0.04f, rgb(in, WHITE));
            // A few motes spiralling inward and rising off it.
            for (int i = 0; i < 5; i++) {
                // Each of the five motes cycles through ph from 0 to 1 every 9 ticks, a fifth of a
                // cycle apart; radius shrinks from 2.6 to 0 and height rises by 0.9 over each
                // cycle.
                final var ph = (s / 9f + i / 5f) % 1f;
                final var ang = i * 6.2831855f / 5f + s * 0.16f + seed * 6;
                final var rad = 2.6f * (1 - ph);
                // sin(ph * pi) brings each mote's alpha from 0 up and back to 0 per cycle, so the
                // wrap from 1 to 0 is not visible.
                GuidingVfxDraw.billboard(
                        GuidingVfxDraw.light(GuidingVfxDraw.GLINT),
                        at.f_82479_ + Mth.m_14089_(ang) * rad, at.f_82480_ + 0.2 + ph * 0.9,
                        at.f_82481_ + Mth.m_14031_(ang) * rad,
                        0.22f + 0.10f * k, 0, rgb(in * k * Mth.m_14031_(ph * 3.1415927f), WHITE));
            }
        }
    }

    /** A short burst: coloured starbursts, a glow, an expanding ring and a ground shockwave. */
    static final class Burst extends Fx {
        final Vec3 at;
        final float roll, scale;

        Burst(final Vec3 ground, final float roll, final float scale) {
            // Fixed life of 16 ticks; every fade below reaches zero by t = 12 at the latest.
            super(16);
            this.at = ground;
            this.roll = roll;
            this.scale = scale;
        }

        @Override void draw(final float t, final float partial) {
            final var cy = at.f_82480_ + 1.1 * scale;
            // Pops from half size at t = 0 to full size at t = 1.5, then stays at 1.
            final var pop = t < 1.5f ? 0.5f + t / 3f : 1f;
            // Fully bright until t = 1, then fades to 0 at t = 9.
            final var fade = GuidingVfxDraw.clamp01(1 - (t - 1f) / 8f);
            final var size = scale * (3.4f * pop + t * 0.12f);
            // Three coloured starbursts offset sideways, plus a white core.
            final var split = 0.14f * scale;
            // Offsetting along the camera's RIGHT axis spreads the red and blue copies sideways on
            // screen around the green one.
            final float rx = GuidingVfxDraw.RIGHT.x * split, ry = GuidingVfxDraw.RIGHT.y * split,
                    rz = GuidingVfxDraw.RIGHT.z * split;
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.STARBURST),
                    at.f_82479_ + rx, cy + ry, at.f_82481_ + rz, size, roll, rgb(fade, RED));
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.STARBURST),
                    at.f_82479_, cy, at.f_82481_, size, roll, rgb(fade, GREEN));
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.STARBURST),
                    at.f_82479_ - rx, cy - ry, at.f_82481_ - rz, size, roll, rgb(fade, BLUE));
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.STARBURST),
                    at.f_82479_, cy, at.f_82481_, size * 0.7f, roll + 0.4f, rgb(fade, WHITE));
            // Warm afterglow.
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.SOFT), at.f_82479_, cy, at.f_82481_,
                    scale * 4.5f * pop, 0,
                    rgb(0.75f * GuidingVfxDraw.clamp01(1 - t / 6f), GOLD));
            // The expanding ring fades out by t = 9.
            final var ring = GuidingVfxDraw.clamp01(1 - t / 9f);
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.RING), at.f_82479_, cy, at.f_82481_,
                    scale * (0.6f + t * 0.55f) / 0.88f, 0,
                    rgb(0.85f * ring, WHITE));
            // A shockwave on the ground.
            GuidingVfxDraw.flat(
                    GuidingVfxDraw.groundLight(GuidingVfxDraw.SHOCKWAVE),
                    at.f_82479_, at.f_82480_ + 0.05, at.f_82481_, scale * (0.8f + t * 0.50f), roll,
                    rgb(0.8f * GuidingVfxDraw.clamp01(1 - t / 12f), WHITE));
        }
    }

    /** A beam from a (possibly moving) top point down to the ground, in a short small form
     *  or a long big form. */
    static final class HaloBeam extends Fx {
        final Supplier<Vec3> top;
        final Vec3 ground;
        final float circle;
        final boolean big;

        HaloBeam(final Supplier<Vec3> top, final Vec3 ground, final float circle, final boolean big) {
            // The big beam lives 28 ticks and the small one 10; both envelopes below are shaped to
            // reach zero at those ends.
            super(big ? 28 : 10);
            this.top = top;
            this.ground = ground;
            this.circle = circle;
            this.big = big;
        }

        @Override void draw(final float t, final float partial) {
            // top is read every frame, so the beam follows a moving top point while the ground end
            // stays fixed.
            final var from = top.get();
            final var to = ground;
            final var length = (float) from.m_82554_(to);
            // Negative flow scrolls the texture over time, and length / 12 or length / 14 keeps
            // the texture repeat proportional to beam length.
            final var flow = -t * (big ? 0.45f : 0.30f);
            if (!big) {
                // The small beam: a cool outer glow around a white core.
                final var env = t < 1 ? t : t < 4 ? 1
                        : GuidingVfxDraw.clamp01(1f - (t - 4) / 6f);
                GuidingVfxDraw.beam(
                        GuidingVfxDraw.light(GuidingVfxDraw.BEAM),
                        from, to, 3.2f * env, flow, flow + length / 12f,
                        rgb(0.35f * env, COOL));
                GuidingVfxDraw.beam(
                        GuidingVfxDraw.light(GuidingVfxDraw.BEAM),
                        from, to, 1.0f * env, flow, flow + length / 12f,
                        rgb(env, WHITE));
                GuidingVfxDraw.billboard(
                        GuidingVfxDraw.light(GuidingVfxDraw.STARBURST), to.f_82479_, to.f_82480_ + 0.6, to.f_82481_,
                        2.6f * env, t * 0.05f, rgb(env, WHITE));
                GuidingVfxDraw.flat(
                        GuidingVfxDraw.groundLight(GuidingVfxDraw.RING), to.f_82479_, to.f_82480_ + 0.05, to.f_82481_,
                        (0.6f + t * 0.7f) / 0.88f, 0,
                        rgb(0.7f * GuidingVfxDraw.clamp01(1 - t / 10f), WHITE));
                return;
            }
            // Big envelope, e.g. 0.575 at t = 1, 1.15 at t = 2, 1.075 at t = 3, 1 from t = 4 to
            // 14, then 0.5 at t = 21 and 0 at t = 28.
            final var env = t < 2 ? t / 2f * 1.15f          // ramp up, overshooting
                    : t < 4 ? 1.15f - 0.15f * (t - 2) / 2 // settle
                    : t < 14 ? 1f                            // hold
                    : GuidingVfxDraw.clamp01(1 - (t - 14) / 14f);
            // Beam width follows the envelope and so overshoots by 15% during the ramp-up.
            final var w = circle * 2f * env;
            final float v1 = flow + length / 14f;
            // A cool outer glow, red and blue beams offset to either side, and the white core.
            GuidingVfxDraw.beam(
                    GuidingVfxDraw.light(GuidingVfxDraw.BEAM),
                    from, to, w * 2.4f, flow, v1, rgb(0.30f * env, COOL));
            // The trailing argument shifts the beam sideways by 9% of the width; red and cyan use
            // opposite signs, so they sit to either side of the core.
            GuidingVfxDraw.beam(
                    GuidingVfxDraw.light(GuidingVfxDraw.BEAM),
                    from, to, w * 1.05f, flow * 1.1f, v1,
                    rgb(0.5f * env, RED), rgb(0.5f * env, RED), w * 0.09f);
            GuidingVfxDraw.beam(
                    GuidingVfxDraw.light(GuidingVfxDraw.BEAM),
                    from, to, w * 1.05f, flow * 0.9f, v1,
                    rgb(0.5f * env, 0x4AF0FF), rgb(0.5f * env, 0x4AF0FF), -w * 0.09f);
            // env can reach 1.15, so it is clamped before use as alpha, while widths are left to
            // overshoot.
            GuidingVfxDraw.beam(
                    GuidingVfxDraw.light(GuidingVfxDraw.BEAM),
                    from, to, w, flow, v1, rgb(GuidingVfxDraw.clamp01(env), WHITE));
            GuidingVfxDraw.beam(
                    GuidingVfxDraw.light(GuidingVfxDraw.BEAM),
                    from, to, w * 0.35f, flow * 1.3f, v1, rgb(GuidingVfxDraw.clamp01(env), WHITE));
            // Glow at the top of the beam and where it strikes the ground.
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.SOFT), from.f_82479_, from.f_82480_, from.f_82481_,
                    circle * 3.2f * env, 0,
                    rgb(0.8f * GuidingVfxDraw.clamp01(env), WHITE));
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.STARBURST), from.f_82479_, from.f_82480_, from.f_82481_,
                    9f * env, t * 0.03f, rgb(GuidingVfxDraw.clamp01(env), WHITE));
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.SOFT), to.f_82479_, to.f_82480_ + 1.0, to.f_82481_,
                    circle * 2.6f * env, 0,
                    rgb(0.7f * GuidingVfxDraw.clamp01(env), GOLD));
            GuidingVfxDraw.flat(
                    GuidingVfxDraw.groundLight(GuidingVfxDraw.SOFT), to.f_82479_, to.f_82480_ + 0.05, to.f_82481_,
                    circle * 1.6f * env, 0,
                    rgb(0.6f * GuidingVfxDraw.clamp01(env), WHITE));
        }
    }

    /** A large impact: a starburst, glow, ground shockwave and rings, and splinters shooting
     *  up from inside the circle. */
    static final class BigImpact extends Fx {
        final Vec3 at;
        final float circle, roll;
        /** Offset x, offset z, height and launch delay of each splinter. */
        final float[] splinters;

        BigImpact(final Vec3 ground, final float circle, final RandomSource r) {
            // Fixed life of 32 ticks. The latest splinter launches at t = 6 and lives 10 ticks, so
            // it ends by 16.
            super(32);
            this.at = ground;
            this.circle = circle;
            // Random roll in 0..2π, shared by the starburst and the shockwave.
            this.roll = r.m_188501_() * 6.2831855f;
            // Four floats per splinter for 10 splinters, laid out as described by the field
            // comment.
            splinters = new float[10 * 4];
            for (int i = 0; i < 10; i++) {
                final var a = r.m_188500_() * Math.PI * 2;
                // Taking the square root of a uniform value avoids crowding splinters at the
                // centre, which a linear distance would do.
                final var d = Math.sqrt(r.m_188500_()) * circle; // even spread over the circle's area
                splinters[i * 4] = (float) (Math.cos(a) * d);
                splinters[i * 4 + 1] = (float) (Math.sin(a) * d);
                splinters[i * 4 + 2] = 6 + r.m_188501_() * 10; // height
                splinters[i * 4 + 3] = r.m_188501_() * 6; // launch delay
            }
        }

        @Override void draw(final float t, final float partial) {
            final var fade = GuidingVfxDraw.clamp01(1 - t / 12f);
            final var cy = at.f_82480_ + 1.5;
            // A starburst that pops in, over a soft white glow.
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.STARBURST), at.f_82479_, cy, at.f_82481_,
                    (9f + t * 0.5f) * (t < 1 ? 0.6f + 0.4f * t : 1f),
                    roll, rgb(fade, WHITE));
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.SOFT), at.f_82479_, cy, at.f_82481_, 16f,
                    0, rgb(0.8f * GuidingVfxDraw.clamp01(1 - t / 8f), WHITE));
            // The shockwave and rings, expanding at different speeds.
            GuidingVfxDraw.flat(GuidingVfxDraw.groundLight(GuidingVfxDraw.SHOCKWAVE),
                    at.f_82479_, at.f_82480_ + 0.06, at.f_82481_, circle * (1 + t * 0.30f) / 0.935f,
                    roll, rgb(0.9f * GuidingVfxDraw.clamp01(1 - t / 18f), WHITE));
            GuidingVfxDraw.flat(GuidingVfxDraw.groundLight(GuidingVfxDraw.RING),
                    at.f_82479_, at.f_82480_ + 0.07, at.f_82481_, circle * (1 + t * 0.55f) / 0.88f,
                    0, rgb(0.6f * GuidingVfxDraw.clamp01(1 - t / 14f), GOLD));
            GuidingVfxDraw.billboard(
                    GuidingVfxDraw.light(GuidingVfxDraw.RING), at.f_82479_, cy, at.f_82481_,
                    (1f + t * 1.1f) / 0.88f, 0,
                    rgb(0.8f * GuidingVfxDraw.clamp01(1 - t / 10f), WHITE));
            // Splinters: thin vertical beams growing upward and fading.
            for (int i = 0; i < 10; i++) {
                // s is the time since this splinter launched. It draws nothing before launch and
                // nothing more than 10 ticks after.
                final var s = t - splinters[i * 4 + 3];
                if (s < 0 || s > 10) continue;
                // Grows to full height over 4 ticks and fades over 10.
                final var h = splinters[i * 4 + 2] * GuidingVfxDraw.smooth(s / 4f);
                final var a = GuidingVfxDraw.clamp01(1 - s / 10f);
                final var base = at.m_82520_(splinters[i * 4], 0.1, splinters[i * 4 + 1]);
                // Alpha goes from a at the base to 0 at the top, so the tip fades into the air.
                GuidingVfxDraw.beam(
                        GuidingVfxDraw.light(GuidingVfxDraw.BEAM),
                        base, base.m_82520_(0.0, h, 0.0), 0.5f, 0f, 1f,
                        rgb(a, WHITE), rgb(0f, WHITE), 0f);
            }
        }
    }

    /** A wall of light travelling outward from under the halo, with a flash at the source. */
    static final class Wave extends Fx {
        final int n;
        final Vec3 halo;
        final double ground;

        Wave(final int n, final Vec3 halo, final double ground) {
            // Fixed life of 37 ticks, so the wall reaches reach(37) = 197 blocks.
            super(37);
            this.n = n;
            this.halo = halo;
            this.ground = ground;
        }

        /** The wall's radius at time t: it grows linearly. */
        static float reach(final float t) {
            // Starts 12 blocks out and grows 5 blocks per tick, e.g. 62 at t = 10.
            return 12f + 5f * t;
        }

        @Override void draw(final float t, final float partial) {
            final var r = reach(t);
            // Fade and lower the wall as it travels outward.
            final var fade = GuidingVfxDraw.clamp01((r - 30f) / 100f);
            // Also fades in over the first 2 ticks.
            final var a = (1 - fade * fade) * GuidingVfxDraw.clamp01(t / 2f);
            // Only n == 1 gives the shorter 9-block wall; any other n uses 13 blocks and the wall
            // drops to 55% height as it fades.
            final var h = (n == 1 ? 9f : 13f) * (1 - 0.45f * fade);
            final var scroll = t * 0.004f;
            // The coloured walls are drawn only when n is exactly 2.
            if (n == 2) {
                // Coloured walls just inside and outside the white one.
                GuidingVfxDraw.wall(GuidingVfxDraw.light(GuidingVfxDraw.WAVE_WALL),
                        halo.f_82479_, ground, halo.f_82481_, r + 1.2f, h * 0.95f, 128, 36f,
                        scroll, rgb(0.55f * a, RED));
                GuidingVfxDraw.wall(GuidingVfxDraw.light(GuidingVfxDraw.WAVE_WALL),
                        halo.f_82479_, ground, halo.f_82481_, r + 0.6f, h, 128, 36f,
                        scroll + 0.3f, rgb(0.50f * a, GOLD));
                GuidingVfxDraw.wall(GuidingVfxDraw.light(GuidingVfxDraw.WAVE_WALL),
                        halo.f_82479_, ground, halo.f_82481_, r - 0.8f, h * 0.9f, 128, 36f,
                        scroll + 0.6f, rgb(0.55f * a, BLUE));
            }
            GuidingVfxDraw.wall(GuidingVfxDraw.light(GuidingVfxDraw.WAVE_WALL),
                    halo.f_82479_, ground, halo.f_82481_, r, h, 128, 36f,
                    scroll, rgb(a, WHITE));
            // A ground shockwave at the wall's radius, so it meets the wall at its foot.
            GuidingVfxDraw.flat(GuidingVfxDraw.groundLight(GuidingVfxDraw.SHOCKWAVE),
                    halo.f_82479_, ground + 0.1, halo.f_82481_, r / 0.935f, 0, rgb(0.85f * a, WHITE));
            // Expanding rings at the halo.
            if (t < 18f) {
                // The halo rings fade linearly to 0 over 18 ticks.
                final var k = t / 18f;
                GuidingVfxDraw.billboard(GuidingVfxDraw.light(GuidingVfxDraw.RING),
                        halo.f_82479_, halo.f_82480_, halo.f_82481_, (21f + t * 8f) / 0.88f, 0, rgb(1 - k, WHITE));
                if (n == 2) {
                    GuidingVfxDraw.billboard(GuidingVfxDraw.light(GuidingVfxDraw.RING),
                            halo.f_82479_, halo.f_82480_, halo.f_82481_, (21f + t * 6f) / 0.88f, 0.5f,
                            rgb(0.7f * (1 - k), GOLD));
                }
            }
            // The flash at the source: a glow and a starburst.
            if (t < 12) {
                // The source flash fades over 12 ticks while growing from 70% to 100% glow size.
                final var k = t / 12f;
                GuidingVfxDraw.billboard(GuidingVfxDraw.light(GuidingVfxDraw.SOFT), halo.f_82479_, halo.f_82480_, halo.f_82481_,
                        55f * (0.7f + 0.3f * k), 0, rgb(0.85f * (1 - k), WHITE));
                GuidingVfxDraw.billboard(GuidingVfxDraw.light(GuidingVfxDraw.STARBURST), halo.f_82479_, halo.f_82480_, halo.f_82481_,
                        42f * (0.8f + 0.4f * k), n * 0.7f, rgb(1 - k, WHITE));
            }
        }
    }

    /** Beams fired from around the halo down to random points on the ground, each striking
     *  with a flash when it arrives. */
    static final class PrismBeams extends Fx {
        final Vec3 halo;
        final float[] beams; // x, y, z (destination), then ox, oy, oz (offset on the halo), delay

        PrismBeams(final Vec3 halo, final double ground, final RandomSource r) {
            // Fixed life of 40 ticks. The latest beam starts at t = 10 and is drawn for 22 ticks,
            // so it can still be drawing when the effect ends.
            super(40);
            this.halo = halo;
            final var n = 18;
            // Seven floats per beam for 18 beams.
            beams = new float[n * 7];
            for (int i = 0; i < n; i++) {
                // Slot i covers angle i/18 of the circle, plus up to 0.7 of a slot in jitter, so
                // neighbouring beams never swap order.
                final var a = ((i + r.m_188500_() * 0.7) / n) * Math.PI * 2; // evenly around, jittered
                // Destinations lie 28 to 90 blocks from the halo horizontally, at the given ground
                // height.
                final var d = 28 + r.m_188500_() * 62; // distance from the halo
                beams[i * 7] = (float) (halo.f_82479_ + Math.cos(a) * d);
                beams[i * 7 + 1] = (float) ground;
                beams[i * 7 + 2] = (float) (halo.f_82481_ + Math.sin(a) * d);
                // where on the halo each beam is fired from — spread around it, so they
                // read as a fan
                beams[i * 7 + 3] = (float) (Math.cos(a) * 8);
                // Firing points sit on an 8-block circle around the halo at the beam's own angle
                // and vary ±8 blocks in height.
                beams[i * 7 + 4] = (r.m_188501_() - 0.5f) * 16;
                beams[i * 7 + 5] = (float) (Math.sin(a) * 8);
                beams[i * 7 + 6] = r.m_188501_() * 10;
            }
        }

        @Override void draw(final float t, final float partial) {
            for (int i = 0; i < beams.length / 7; i++) {
                final var s = t - beams[i * 7 + 6];
                // Each beam is drawn only during the 22 ticks after its own delay.
                if (s < 0 || s > 22) continue;
                final var from = halo.m_82520_(beams[i * 7 + 3], beams[i * 7 + 4], beams[i * 7 + 5]);
                final var end = new Vec3(beams[i * 7], beams[i * 7 + 1], beams[i * 7 + 2]);
                // The beam's tip travels from the halo to its destination over 3 ticks; smooth
                // reaching exactly 1 marks the arrival.
                final var reach = GuidingVfxDraw.smooth(s / 3f);
                final var to = from.m_82549_(end.m_82546_(from).m_82490_(reach));
                // Full strength for 10 ticks after firing, then a linear fade to 0 at 22.
                final var a = s < 10 ? 1f : GuidingVfxDraw.clamp01(1 - (s - 10) / 12f);
                GuidingVfxDraw.beam(GuidingVfxDraw.light(GuidingVfxDraw.PRISM),
                        from, to, 3.2f, 0, 0.55f * reach, rgb(a, WHITE), rgb(a, WHITE), 0);
                GuidingVfxDraw.beam(GuidingVfxDraw.light(GuidingVfxDraw.BEAM),
                        from, to, 0.7f, 0, 1f, rgb(a, WHITE), rgb(0.6f * a, WHITE), 0);
                // Nothing further is drawn until the beam has fully arrived.
                if (reach < 1f) continue;
                // the beam has arrived: a flash and a shockwave at the destination
                final var k = (s - 3) / 12f;
                if (k < 1) {
                    // The beam index doubles as the roll angle, so each flash is rotated
                    // differently.
                    GuidingVfxDraw.billboard(GuidingVfxDraw.light(GuidingVfxDraw.STARBURST),
                            end.f_82479_, end.f_82480_ + 1.0, end.f_82481_, 5f * (1 - 0.3f * k), i,
                            rgb(1 - k, WHITE));
                    GuidingVfxDraw.flat(GuidingVfxDraw.groundLight(GuidingVfxDraw.SHOCKWAVE),
                            end.f_82479_, end.f_82480_ + 0.08, end.f_82481_, 1.5f + k * 5f, i, rgb(0.8f * (1 - k), GOLD));
                }
            }
        }
    }

    /** An ink column falling from the sky: a shadow widens where it will land, the column
     *  descends and pours, and a splash forms at the ground. */
    static final class InkFall extends Fx {
        final Vec3 at;
        final int land, pour, streams;
        final float seed, width;
        /**
         * The column starts 110 blocks above the ground and descends 3 blocks per tick, so it
         * takes about 36.7 ticks to land.
         */
        static final float HEIGHT = 110, SPEED = 3f;

        InkFall(final Vec3 ground, final int land, final int pour,
                final float seed, final float width, final int streams) {
            // The 36 covers the fall from the sky before landing, and the 24 covers the fades
            // after the pour.
            super(land + pour + 36 + 24);
            this.at = ground;
            this.land = land;
            this.pour = pour;
            this.seed = seed;
            this.width = width;
            this.streams = streams;
        }

        @Override void draw(final float t, final float partial) {
            final var top = at.f_82480_ + HEIGHT;
            // start is when the column must leave the top to land exactly at tick land; it is
            // negative when land is below about 37, so the effect begins part-way through the
            // fall.
            final var start = land - (HEIGHT / SPEED);
            // Fades out once the pour is over.
            final var gone = t > land + pour ? GuidingVfxDraw.clamp01(1 - (t - land - pour) / 14f) : 1f;
            // The shadow of what falls, growing as it approaches, with a slight pulse.
            final var warn = GuidingVfxDraw.smooth((t - start) / (land - start));
            final var wobble = 1f + 0.05f * Mth.m_14031_(t * 0.3f + seed * 9);
            GuidingVfxDraw.flat(GuidingVfxDraw.inkGround(GuidingVfxDraw.INK_SHADOW),
                    at.f_82479_, at.f_82480_ + 0.45, at.f_82481_, (0.3f + 0.75f * width * warn) * wobble,
                    seed * 6 + t * 0.005f, rgb(0.85f * warn * gone, 0x000000));
            // The column's lower end descends at SPEED; after the pour its upper end follows.
            final double head = Math.max(at.f_82480_, top - (t - start) * SPEED);
            // Once the pour ends, the top end falls at the same speed, so the column drains into
            // the ground; nothing is drawn once tail is within 0.1 of head.
            final double tail = t < land + pour ? top : top - (t - land - pour) * SPEED;
            if (t > start && tail > head + 0.1) {
                // Horizontal direction perpendicular to the camera, for spreading the streams.
                final double dx = at.f_82479_ - GuidingVfxDraw.cam.f_82479_;
                final double dz = at.f_82481_ - GuidingVfxDraw.cam.f_82481_;
                // The 0.001 floor avoids dividing by zero when the camera is directly above or
                // below the column.
                final double dl = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
                final double sx = -dz / dl, sz = dx / dl;
                final float len = (float) (tail - head);
                // A wide mist around the whole column.
                GuidingVfxDraw.beam(
                        GuidingVfxDraw.ink(GuidingVfxDraw.INK_MIST),
                        new Vec3(at.f_82479_, tail, at.f_82481_), new Vec3(at.f_82479_, head, at.f_82481_), width * 1.9f,
                        0, 1f, rgb(0.40f * gone, WHITE));
                // The streams: width, speed and lag are derived from the seed per index, so
                // they stay the same from frame to frame.
                for (int i = 0; i < streams; i++) {
                    // k spreads streams evenly from -0.5 to 0.5 across the column; a single stream
                    // sits centred at 0. The check avoids dividing by zero when streams - 1 is 0.
                    final float k = streams == 1 ? 0f : i / (streams - 1f) - 0.5f;
                    final float sw = streams == 1 ? width
                            : width * (0.34f + 0.14f * GuidingVfxDraw.hash((long) (seed * 1e6), i)); // per-seed width
                    final float speed = 1f + 0.35f * GuidingVfxDraw.hash((long) (seed * 1e6), i + 50); // per-seed speed
                    final float sway = streams == 1 ? 0f : 0.6f * Mth.m_14031_(t * 0.05f + i * 1.7f); // slow snaking
                    final double ox = sx * (k * width * 0.72f + sway), oz = sz * (k * width * 0.72f + sway);
                    // each stream's lower end trails the column's head by its own lag
                    final double lag = streams == 1 ? 0 : 6 * GuidingVfxDraw.hash((long) (seed * 1e6), i + 90);
                    final Vec3 s0 = new Vec3(at.f_82479_ + ox, tail, at.f_82481_ + oz);
                    // min keeps a lagging stream from reaching above its own top.
                    final Vec3 s1 = new Vec3(at.f_82479_ + ox, Math.min(tail, head + lag), at.f_82481_ + oz);
                    float flow = -t * 0.35f * speed;
                    GuidingVfxDraw.beam(
                            GuidingVfxDraw.ink(GuidingVfxDraw.INK_FALL),
                            s0, s1, sw, flow, flow + len / (sw * 4f), rgb(0.97f, WHITE));
                    // a second, finer strand per stream scrolling at a different speed
                    GuidingVfxDraw.beam(
                            GuidingVfxDraw.ink(GuidingVfxDraw.INK_FALL),
                            s0, s1, sw * 0.5f, flow * 1.5f + 0.37f, flow * 1.5f + 0.37f + len / (sw * 3f),
                            rgb(0.7f, WHITE));
                }
                // The mist puff at the head is drawn only while the head is more than a block
                // above the ground.
                if (head > at.f_82480_ + 1.0) {
                    GuidingVfxDraw.billboard(GuidingVfxDraw.ink(GuidingVfxDraw.INK_MIST),
                            at.f_82479_, head, at.f_82481_, width * 0.9f, t * 0.05f, rgb(0.9f, WHITE));
                }
            }
            final var s = t - land;
            // The splash lasts for the pour plus 14 ticks of fade.
            if (s >= 0 && s < pour + 14) {
                // The splash at the ground while it pours, fading afterwards.
                final var grow = GuidingVfxDraw.smooth(s / 4f);
                final var fade = s > pour ? GuidingVfxDraw.clamp01(1 - (s - pour) / 14f) : 1f;
                // Heave stretches the front splash while squashing the back one, so the two
                // alternate.
                final var heave = 1f + 0.12f * Mth.m_14031_(s * 0.9f + seed * 7);
                GuidingVfxDraw.upright(GuidingVfxDraw.ink(GuidingVfxDraw.INK_SPLASH),
                        at.f_82479_, at.f_82480_ - 0.20, at.f_82481_, width * 0.95f * grow, width * 0.70f * grow * heave,
                        rgb(0.95f * fade, WHITE));
                GuidingVfxDraw.upright(GuidingVfxDraw.ink(GuidingVfxDraw.INK_SPLASH),
                        at.f_82479_, at.f_82480_ - 0.30, at.f_82481_, width * 1.30f * grow, width * 0.45f * grow / heave,
                        rgb(0.7f * fade, WHITE));
                // Mist puffs drifting up and out from the splash.
                for (int i = 0; i < 4; i++) {
                    // Four puffs are spaced a quarter-cycle apart, each cycling every 22 ticks and
                    // rising and spreading by half the width.
                    final var ph = (s / 22f + i / 4f) % 1f;
                    final var ang = seed * 20 + i * 1.6f;
                    GuidingVfxDraw.billboard(GuidingVfxDraw.ink(GuidingVfxDraw.INK_MIST),
                            at.f_82479_ + Mth.m_14089_(ang) * width * 0.5f * ph, at.f_82480_ + 0.6 + ph * width * 0.5f,
                            at.f_82481_ + Mth.m_14031_(ang) * width * 0.5f * ph, width * (0.35f + 0.5f * ph),
                            ang + ph, rgb(0.55f * fade * Mth.m_14031_(ph * 3.1415927f), WHITE));
                }
                // Rings spreading on the ground.
                for (int i = 0; i < 2; i++) {
                    // Two rings, half a cycle apart, each expand every 16 ticks and fade as they
                    // grow.
                    final var ph = (s / 16f + i / 2f) % 1f;
                    GuidingVfxDraw.flat(GuidingVfxDraw.groundLight(GuidingVfxDraw.RING),
                            at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, width * (0.6f + 1.6f * ph) / 0.88f, 0,
                            rgb(0.35f * fade * (1 - ph), 0x2F5BFF));
                }
            }
        }
    }

    /** An ink pool gathering in the sky, with tendrils climbing up to it from the ground. */
    static final class SkyInk extends Fx {
        final Vec3 centre;
        final int gather, falls;
        final float[] strands; // angle, distance, width, delay
        SkyInk(final Vec3 centre, final int gather, final int falls, final int warn,
                final int pour, final RandomSource r) {
            // The total life is the sum of the phases plus 60 ticks, which covers the pool's fade
            // after the gather and the falls.
            super(gather + falls + warn + pour + 60);
            this.centre = centre;
            this.gather = gather;
            this.falls = falls;
            strands = new float[20 * 4];
            for (int i = 0; i < 20; i++) {
                strands[i * 4] = r.m_188501_() * 6.2831855f;
                strands[i * 4 + 1] = 5 + r.m_188501_() * 28;
                strands[i * 4 + 2] = 1.2f + r.m_188501_() * 2f;
                // Each strand's delay falls within the first half of the gather. A gather of 0
                // makes every delay 0 and the divisions in draw divide by zero.
                strands[i * 4 + 3] = r.m_188501_() * gather * 0.5f;
            }
        }

        @Override void draw(final float t, final float partial) {
            // The pool sits 2 blocks above the 110-block height from which ink columns fall.
            final var sky = centre.f_82480_ + 110.0 + 2.0;
            final var grow = GuidingVfxDraw.smooth(t / gather);
            // fades over 60 ticks after the gather and the falls
            final var gone = GuidingVfxDraw.clamp01(1 - (t - gather - falls) / 60f);
            final var a = grow * gone;
            // The pool radius grows from 17 to 85 blocks as it gathers.
            final var r = 85f * (0.2f + 0.8f * grow);
            // The pool: stacked discs rotating at different speeds.
            GuidingVfxDraw.flat(GuidingVfxDraw.inkClear(GuidingVfxDraw.INK_SKY), centre.f_82479_, sky, centre.f_82481_,
                    r, t * 0.004f, rgb(0.95f * a, WHITE));
            // The three discs sit 3 blocks apart and turn at different rates, one in the opposite
            // direction, so the layers slide over one another.
            GuidingVfxDraw.flat(GuidingVfxDraw.inkClear(GuidingVfxDraw.INK_SKY), centre.f_82479_, sky - 3.0, centre.f_82481_,
                    r * 0.78f, 1f - t * 0.007f, rgb(0.80f * a, WHITE));
            GuidingVfxDraw.flat(GuidingVfxDraw.inkClear(GuidingVfxDraw.INK_SKY), centre.f_82479_, sky - 6.0, centre.f_82481_,
                    r * 0.50f, 2f + t * 0.012f, rgb(0.90f * a, WHITE));
            // A faint blue glow beneath the pool.
            GuidingVfxDraw.flat(GuidingVfxDraw.light(GuidingVfxDraw.SOFT), centre.f_82479_, sky - 8.0, centre.f_82481_,
                    r * 0.55f, 0, rgb(0.22f * a, 0x2F5BFF));
            // The tendrils fade out over 25 ticks after the gather.
            final var rise = GuidingVfxDraw.clamp01(1 - (t - gather) / 25f);
            if (rise <= 0) return;
            for (var i = 0; i < 20; i++) {
                // p: how far this tendril has climbed from the ground towards the pool
                final float p = GuidingVfxDraw.smooth((t - strands[i * 4 + 3]) / (gather * 0.6f));
                if (p <= 0) continue;
                final var ang = strands[i * 4]; final var d = strands[i * 4 + 1]; final var w = strands[i * 4 + 2];
                final Vec3 across = centre.m_82520_(Mth.m_14089_(ang) * d, 0.2, Mth.m_14031_(ang) * d);
                // The tendrils end just under the lowest disc, 6 blocks below the pool, and bend
                // inward at 60% of their start distance.
                final Vec3 gap = centre.m_82520_(Mth.m_14089_(ang + 0.6f) * d * 0.6f, sky - centre.f_82480_ - 6.0, Mth.m_14031_(ang + 0.6f) * d * 0.6f);
                // The thick part covers the first 35% of the tendril's climbed span.
                final Vec3 head = across.m_165921_(gap, 0.35 * p);
                final Vec3 tip = across.m_165921_(gap, p);
                final float flow = t * 0.25f;
                // A thick lower part, a thinner upper part, and a mist puff at the climbing tip.
                GuidingVfxDraw.beam(GuidingVfxDraw.ink(GuidingVfxDraw.INK_FALL), across, head, w, flow, flow + (float) across.m_82554_(head) / (w * 4f), rgb(0.9f * rise, WHITE));
                GuidingVfxDraw.beam(GuidingVfxDraw.ink(GuidingVfxDraw.INK_FALL), head, tip, w * 0.45f, flow, flow + (float) head.m_82554_(tip) / (w * 2f), rgb(0.8f * rise, WHITE));
                if (p < 1f) GuidingVfxDraw.billboard(GuidingVfxDraw.ink(GuidingVfxDraw.INK_MIST), tip.f_82479_, tip.f_82480_, tip.f_82481_, w * 1.2f, t * 0.03f + i, rgb(0.8f * rise, WHITE));
            }
        }
    }

    /** An ink flood spreading over the ground from the centre, then receding. */
    static final class Flood extends Fx {
        final Vec3 centre;
        final int start, until;
        static final float RADIUS = 75f;

        Flood(final Vec3 centre, final int start, final int until) {
            // Life is until plus 70 ticks, so the recede runs to the end.
            super(until + 70);
            this.centre = centre;
            this.start = start;
            this.until = until;
        }

        @Override void draw(final float t, final float partial) {
            // Before start, spread would be negative; this early return skips it.
            if (t < start) return;
            // Spreads to the full 75-block radius over 90 ticks after start.
            final var spread = GuidingVfxDraw.smooth((t - start) / 90f);
            // Before until the recede is 0; afterwards it shrinks to 15% of the radius and fades
            // out over 70 ticks.
            final var recede = GuidingVfxDraw.smooth((t - until) / 70f);
            final var r = RADIUS * spread * (1 - 0.85f * recede);
            final var a = 1 - recede;
            // The layer rises up to 0.3 blocks as it spreads and settles back as it recedes.
            final var y = centre.f_82480_ + 0.08 + 0.3 * spread * (1 - recede);
            // The ink layer, with two sheen layers scrolling in different directions over it.
            GuidingVfxDraw.disc(GuidingVfxDraw.flood(GuidingVfxDraw.INK_FLOOD), centre.f_82479_, y, centre.f_82481_, r, 0.07f, t * 0.020f, 8f, 14f, t * 0.0015f, t * 0.0010f, rgb(0.92f * a, WHITE));
            GuidingVfxDraw.disc(GuidingVfxDraw.groundLight(GuidingVfxDraw.FLOOD_SHEEN), centre.f_82479_, y + 0.02, centre.f_82481_, r, 0.07f, t * 0.020f, 8f, 11f, -t * 0.0022f, t * 0.0017f, rgb(0.30f * a, 0x2F5BFF));
            GuidingVfxDraw.disc(GuidingVfxDraw.groundLight(GuidingVfxDraw.FLOOD_SHEEN), centre.f_82479_, y + 0.03, centre.f_82481_, r, 0.07f, t * 0.020f, 8f, 17f, t * 0.0013f, -t * 0.0025f, rgb(0.20f * a, 0x6F8FFF));
        }
    }

    /** A glitch along the span from a to b: flickering lines on the ground during the warning,
     *  then a row of flickering columns along the span. */
    static final class Glitch extends Fx {
        final Vec3 a, b;
        final int warn;
        final long seed;
        Glitch(final Vec3 a, final Vec3 b, final int warn, final long seed) {
            // Life is the warning plus 14 ticks for the strike.
            super(warn + 14);
            this.a = a; this.b = b; this.warn = warn; this.seed = seed;
        }

        @Override void draw(final float t, final float partial) {
            final var tick = (int) t;
            final var along = b.m_82546_(a);
            final var len = (float) along.m_82553_();
            // a and b must differ; a zero-length span divides by zero here.
            final var dir = along.m_82490_(1 / len);
            // Rotating the direction 90° in the horizontal plane gives the side axis; its y is 0
            // even on a sloped span.
            final var side = new Vec3(-dir.f_82481_, 0, dir.f_82479_); // across the span, horizontal
            final var mid = a.m_82549_(b).m_82490_(0.5);
            if (t < warn) {
                // Flicker: some ticks lit, some dim, intensity climbing — and the line
                // jitters side to side.
                final var on = GuidingVfxDraw.hash(seed, tick) > 0.22f ? 1f : 0.25f;
                final var jitter = (GuidingVfxDraw.hash(seed, tick + 500) - 0.5f) * 0.5f;
                // Intensity climbs from 45% to 100% through the warning.
                final var rise = 0.45f + 0.55f * (t / warn);
                var r = new Vector3f((float) dir.f_82479_, 0, (float) dir.f_82481_).mul(len / 2);
                var u = new Vector3f((float) side.f_82479_, 0, (float) side.f_82481_).mul(0.7f);
                var c = mid.m_82549_(side.m_82490_(jitter));
                GuidingVfxDraw.quad(GuidingVfxDraw.groundLight(GuidingVfxDraw.GLITCH_LINE),
                        c.f_82479_, a.f_82480_ + 0.06, c.f_82481_, r, u, rgb(on * rise, WHITE), 0, 0, 1, 1);
                // A second, fainter line offset the other way.
                var c2 = mid.m_82549_(side.m_82490_(-jitter * 1.6f + 0.15f));
                GuidingVfxDraw.quad(GuidingVfxDraw.groundLight(GuidingVfxDraw.GLITCH_LINE),
                        c2.f_82479_, a.f_82480_ + 0.05, c2.f_82481_, r, u, rgb(on * rise * 0.4f, WHITE), 0.3f, 0, 1.3f, 1);
                return;
            }
            // The strike: columns at spots along the span, fading out.
            final var s = t - warn;
            // Full strength for the first tick of the strike, then fades to 0 at 14 ticks.
            final var env = s < 1 ? 1f : GuidingVfxDraw.clamp01(1 - (s - 1f) / 13f);
            final var beams = 12;
            for (var i = 0; i < beams; i++) {
                // Each tick drops about 18% of the columns afresh, so they flicker.
                if (GuidingVfxDraw.hash(seed, tick * 31 + i) < 0.18f) continue; // random gaps
                // Column positions use hashes without the tick, so spots along the span stay fixed
                // while width, jitter and gaps change each tick.
                final var at = (i + 0.5f + (GuidingVfxDraw.hash(seed, i + 900) - 0.5f) * 0.6f) / beams;
                final var jitter = (GuidingVfxDraw.hash(seed, tick * 17 + i + 3000) - 0.5f) * 0.7f;
                final var base = a.m_82549_(along.m_82490_(at)).m_82549_(side.m_82490_(jitter));
                final var height = 9f + 8f * GuidingVfxDraw.hash(seed, i + 1200);
                final var width = 0.7f + 0.8f * GuidingVfxDraw.hash(seed, tick * 7 + i + 2000);
                final var v0 = GuidingVfxDraw.hash(seed, tick * 13 + i + 4000);
                GuidingVfxDraw.beam(GuidingVfxDraw.light(GuidingVfxDraw.GLITCH),
                        base.m_82520_(0.0, height, 0.0), base, width, v0, v0 + height / 20f,
                        rgb(env, WHITE), rgb(env, WHITE), 0);
            }
            // A bright line along the whole span.
            var r = new Vector3f((float) dir.f_82479_, 0, (float) dir.f_82481_).mul(len / 2);
            var u = new Vector3f((float) side.f_82479_, 0, (float) side.f_82481_).mul(1.1f);
            GuidingVfxDraw.quad(GuidingVfxDraw.groundLight(GuidingVfxDraw.GLITCH_LINE),
                    mid.f_82479_, a.f_82480_ + 0.06, mid.f_82481_, r, u, rgb(env, WHITE), 0, 0, 1, 1);
        }
    }
}
