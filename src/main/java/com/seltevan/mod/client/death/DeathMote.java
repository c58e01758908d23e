package com.seltevan.mod.client.death;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.storm.StormVfxSheet;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** One drifting fragment of the death effect. */
public class DeathMote extends Particle {

    public enum Kind { DUST, EMBER, FLAKE, STORM, GOLD, FLASH }

    /**
     * Spawn a mote.
     *
     * @param vx/vy/vz   initial velocity in blocks/tick
     * @param size       half-extent in blocks (worldspace quad!)
     * @param life       ticks
     */
    public static void spawn(ClientLevel level, double x, double y, double z,
            double vx, double vy, double vz, Kind kind, int rgb, float size, int life) {
        Minecraft.m_91087_().f_91061_.m_107344_(
                new DeathMote(level, x, y, z, vx, vy, vz, kind, rgb, size, life));
    }

    /** Live mote count. */
    static int live;

    /**
     * Guards against counting a mote twice. m_107274_ can run more than once, and only the first
     * call lowers the live count.
     */
    private boolean counted = true;

    private final Kind kind;
    private final float size;
    private final float lift;   // added to vy every tick
    private final float drag;
    private final float spin;
    private final float alphaMax;
    /** Chosen cell (column, row) of the shared 4x4 sheet atlas. */
    private final int col, row;

    private float roll, oRoll;

    /**
     * rgb is packed 0xRRGGBB and bits above 24 are ignored; 0xFF8000 gives channels 1.0, about
     * 0.502 and 0.
     */
    DeathMote(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, Kind kind, int rgb,
            float size, int life) {
        super(level, x, y, z);
        this.kind = kind;
        f_107215_ = vx;
        f_107216_ = vy;
        f_107217_ = vz;
        f_107219_ = false;
        f_107226_ = 0f;
        f_172258_ = 1f;
        this.size = size;
        f_107225_ = life;

        // Per-kind motion character.
        lift = switch (kind) {
            case FLASH -> 0f;                              // no motion at all: an instant in place
            // Per-tick lift is 0.0015 to 0.0035 for embers and gold, and 0.0006 to 0.0018
            // otherwise.
            case EMBER, GOLD -> 0.0015f + f_107223_.m_188501_() * 0.002f; // embers rise faster
            default -> 0.0006f + f_107223_.m_188501_() * 0.0012f;
        };
        // Drag scales velocity by 0.90 to 0.96 each tick. FLASH keeps drag 1 and lift 0, so it
        // keeps its spawn velocity unchanged.
        drag = kind == Kind.FLASH ? 1f : (0.90f + f_107223_.m_188501_() * 0.06f);
        // Spin is within ±0.15 radians per tick, and the starting roll is anywhere in one full
        // turn.
        spin = (f_107223_.m_188501_() - 0.5f) * 0.3f;
        oRoll = roll = f_107223_.m_188501_() * 6.2831855f;
        // Per-kind peak alpha.
        alphaMax = switch (kind) {
            case FLASH -> 0.8f;
            case DUST -> 0.75f + f_107223_.m_188501_() * 0.2f;
            case STORM -> 0.55f + f_107223_.m_188501_() * 0.25f;
            case FLAKE -> 0.85f;
            default -> 1f;
        };
        f_107227_ = ((rgb >> 16) & 0xFF) / 255f;
        f_107228_ = ((rgb >> 8) & 0xFF) / 255f;
        f_107229_ = (rgb & 0xFF) / 255f;

        // Cell = {column, row} of the shared sheet atlas. Dust/storm pick randomly between two cells so
        // neighbours look different; flakes keep one cell; embers and gold use column 3, row 0; the
        // flash uses column 2, row 1.
        int[] cell = switch (kind) {
            case FLASH -> new int[] {2, 1};
            case DUST, STORM -> f_107223_.m_188499_()
                    ? new int[] {0, 1}
                    : new int[] {3, 1};
            case FLAKE -> new int[] {0, 1};
            default -> new int[] {3, 0};
        };
        col = cell[0];
        row = cell[1];

        m_107250_(0.05f, 0.05f);
        live++;
    }

    @Override
    public void m_5989_() {
        // Previous position and roll are copied before moving, so rendering can interpolate from
        // them to the new values.
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        oRoll = roll;
        // The comparison uses the value before the increment, so the removing call also bumps it
        // once more.
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107215_ *= drag;
        f_107217_ *= drag;
        // Lift is added after drag, so vertical speed settles at lift / (1 - drag). With lift
        // 0.001 and drag 0.95 that is 0.02 blocks per tick.
        f_107216_ = f_107216_ * drag + lift;
        roll += spin;
        m_6257_(f_107215_, f_107216_, f_107217_);
    }

    @Override
    public void m_107274_() {
        if (counted) {
            counted = false;
            // Clamped at zero so the shared count can never go negative.
            live = Math.max(0, live - 1);
        }
        super.m_107274_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Embers, gold and the flash render in the glow pass; everything else on the plain sheet.
        return kind == Kind.EMBER || kind == Kind.GOLD || kind == Kind.FLASH
                ? StormVfxSheet.GLOW : StormVfxSheet.SHEET;
    }

    @Override
    public void m_5744_(VertexConsumer vc, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float px = (float) (Mth.m_14139_(partialTick, f_107209_, f_107212_) - cam.f_82479_);
        float py = (float) (Mth.m_14139_(partialTick, f_107210_, f_107213_) - cam.f_82480_);
        float pz = (float) (Mth.m_14139_(partialTick, f_107211_, f_107214_) - cam.f_82481_);

        float t = Mth.m_14036_((f_107224_ + partialTick) / f_107225_, 0f, 1f);
        float alpha, s;
        if (kind == Kind.FLASH) {
            // Full at frame 0, a quadratic fade, growing slightly as it goes.
            alpha = alphaMax * (1f - t) * (1f - t);
            s = size * (0.7f + 0.5f * t);
        } else {
            float in = Mth.m_14036_((f_107224_ + partialTick) / 3f, 0f, 1f);     // fade in over 3 ticks
            // Past 60% of life alpha falls linearly; at t = 0.8 it is (1 - 0.8) / 0.4 = half of
            // alpha.
            alpha = alphaMax * in * (t < 0.6f ? 1f : (1f - t) / 0.4f);        // out over the last 40%
            // At t = 1 the mote is 40% of its size.
            s = size * (1f - 0.6f * t * t);                                   // gentle ease-out shrink
            if (kind == Kind.EMBER || kind == Kind.GOLD) {
                // Twinkle multiplies alpha by 0.5 to 1.0. Roll is the phase, so neighbouring
                // sparks flicker out of step.
                alpha *= 0.75f + 0.25f * Mth.m_14031_((f_107224_ + partialTick) * 1.7f + roll);
            }
        }
        int ai = Mth.m_14045_((int) (alpha * 255f), 0, 255);
        // Quads below 2/255 alpha are skipped entirely.
        if (ai < 2) return;

        // Dust, flakes and storm take the world light; the glowing kinds are full-bright.
        int light = kind == Kind.DUST || kind == Kind.FLAKE || kind == Kind.STORM
                ? m_6355_(partialTick) : 0xF000F0;
        int rc = (int) (f_107227_ * 255f), gc = (int) (f_107228_ * 255f), bc = (int) (f_107229_ * 255f);

        // Moving embers and gold render as a camera-aligned streak along their velocity; everything else
        // is a rolled camera-facing quad.
        float vx = (float) (f_107212_ - f_107209_), vy = (float) (f_107213_ - f_107210_), vz = (float) (f_107214_ - f_107211_);
        float speed = Mth.m_14116_(vx * vx + vy * vy + vz * vz);
        // Under 0.01 blocks per tick an ember draws as a plain quad, which also keeps the division
        // by speed away from zero.
        if ((kind == Kind.EMBER || kind == Kind.GOLD) && speed > 0.01f) {
            float ax = vx / speed, ay = vy / speed, az = vz / speed; // trail axis = the spark's flight direction
            // At speed 0.04 the trail is 0.2 blocks; from 0.06 upward it stays at 0.30.
            float trail = Math.min(0.30f, speed * 5f);               // five ticks of travel, capped
            streak(vc, px, py, pz, ax, ay, az, trail, s, rc, gc, bc, ai, light);
            return;
        }

        // Each cell covers a quarter of the UV range on both axes.
        float u0 = col * 0.25f, v0 = row * 0.25f, u1 = u0 + 0.25f, v1 = v0 + 0.25f;

        Quaternionf rot = new Quaternionf(camera.m_253121_())
                .rotateZ(Mth.m_14179_(partialTick, oRoll, roll));
        Vector3f[] corner = {
                new Vector3f(-1, -1, 0), new Vector3f(-1, 1, 0),
                new Vector3f(1, 1, 0), new Vector3f(1, -1, 0)};
        // UV order must follow the corner order above; reordering one without the other mirrors or
        // rotates the texture.
        float[][] uv = {{u1, v1}, {u1, v0}, {u0, v0}, {u0, v1}};
        for (int i = 0; i < 4; i++) {
            // Corners sit at ±1 before scaling, so the quad is 2 × s across.
            rot.transform(corner[i]).mul(s);
            vc.m_5483_(px + corner[i].x(), py + corner[i].y(), pz + corner[i].z())
                    .m_7421_(uv[i][0], uv[i][1])
                    .m_6122_(rc, gc, bc, ai)
                    .m_85969_(light)
                    .m_5752_();
        }
    }

    /** A camera-aligned streak from (cx,cy,cz) trailing opposite the flight axis — embers only. */
    private void streak(VertexConsumer vc, float cx, float cy, float cz,
            float ax, float ay, float az, float trail, float size,
            int rc, int gc, int bc, int a, int light) {
        // Billboard basis: side ⟂ axis ⟂ toward-camera.
        float sx = ay * -cz - az * -cy, sy = az * -cx - ax * -cz, sz = ax * -cy - ay * -cx;
        float sl = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
        if (sl < 1e-5f) return;
        // Normalises the side vector and sets the streak half-width to 0.9 × size.
        float w = size * 0.9f / sl;
        sx *= w;
        sy *= w;
        sz *= w;
        float tx = cx - ax * trail, ty = cy - ay * trail, tz = cz - az * trail; // tail
        // Texture: u across the width, v along the trail, over cell (column 0, row 0) of the sheet.
        float u0 = 0f, v0 = 0f, u1 = 0.25f, v1 = 0.25f;
        vc.m_5483_(tx - sx, ty - sy, tz - sz).m_7421_(u0, v1).m_6122_(rc, gc, bc, a).m_85969_(light).m_5752_();
        vc.m_5483_(tx + sx, ty + sy, tz + sz).m_7421_(u1, v1).m_6122_(rc, gc, bc, a).m_85969_(light).m_5752_();
        vc.m_5483_(cx + sx, cy + sy, cz + sz).m_7421_(u1, v0).m_6122_(rc, gc, bc, a).m_85969_(light).m_5752_();
        vc.m_5483_(cx - sx, cy - sy, cz - sz).m_7421_(u0, v0).m_6122_(rc, gc, bc, a).m_85969_(light).m_5752_();
    }
}
