package com.seltevan.mod.client.renderer;

import com.seltevan.mod.block.SpinningWheelBlock;
import com.seltevan.mod.block.SpinningWheelPartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.Tags;

/* A client-side rope hung between two points.

   It is a Verlet chain: every point carries its last position, so its velocity is
   the difference between the two. Each tick the free points swing and fall, the
   links are relaxed toward a length that leaves the rope some sag, and points that
   sank into a block are lifted onto its top. Glass and the spinning wheel's own
   blocks are passed through. */
public final class GuideRope {
    /** Points in the chain, both ends included. */
    private static final int POINTS = 26;
    /**
     * The two end points are the anchors; only indices 1..SEGMENTS−1 move freely.
     */
    private static final int SEGMENTS = POINTS - 1;
    /** Share of a point's velocity kept per tick. */
    private static final double DAMPING = 0.94;
    /** Blocks per tick, down through the links. */
    private static final double GRAVITY = 0.010;
    /** Relaxation passes per tick. */
    private static final int RELAX = 12;
    /** The sag, as a share of the span, capped at {@link #DIP_MAX}. */
    private static final double DIP_SHARE = 0.22;
    private static final double DIP_MAX = 4.0;
    /** An anchor that moves farther than this in one tick restarts the rope. */
    private static final double JUMP = 12.0;
    /** How far a resting point stands above the top of the block it rests on. */
    private static final double SKIN = 0.06;

    private final Vec3[] pos = new Vec3[POINTS];
    private final Vec3[] prev = new Vec3[POINTS];
    private final Vec3[] lastDrawn = new Vec3[POINTS];
    private boolean live;
    /**
     * Compared against the next thread anchor to spot a jump such as a teleport.
     */
    private Vec3 lastAnchor = Vec3.f_82478_;

    public int points() {
        return POINTS;
    }

    public boolean live() {
        return live;
    }

    /** Start hanging straight between the two ends. */
    public void reset(Vec3 from, Vec3 to) {
        for (int i = 0; i < POINTS; i++) {
            double t = i / (double) SEGMENTS;
            Vec3 p = from.m_82549_(to.m_82546_(from).m_82490_(t));
            pos[i] = p;
            prev[i] = p;
            lastDrawn[i] = p;
        }
        lastAnchor = from;
        live = true;
    }

    /**
     * Carry the rope one tick — Verlet, in three steps.
     *
     * 1. SWING. Every free point moves on by its damped velocity and drops by
     *    {@link #GRAVITY}.
     *
     * 2. RELAX. Any link longer than the rest length is shortened to it, so the rope
     *    hangs with a sag of {@link #DIP_SHARE} of the span. The ends never give way.
     *
     * 3. REST. A free point that has sunk into a block's collision shape is lifted
     *    onto its top.
     *
     * If the rope is asleep, or the anchor jumped too far, it restarts straight instead.
     */
    public void step(BlockGetter level, Vec3 thread, Vec3 whorl) {
        // A jump over JUMP would otherwise stretch the rope across the world in one tick and fling
        // its points.
        if (!live || thread.m_82554_(lastAnchor) > JUMP) {
            reset(thread, whorl);
            return;
        }
        lastAnchor = thread;
        // Saved before anything moves, so at() can blend between last tick and this one.
        System.arraycopy(pos, 0, lastDrawn, 0, POINTS);

        for (int i = 1; i < SEGMENTS; i++) {
            // Verlet velocity is pos − prev; damping it by 0.94 bleeds off about 6% per tick.
            Vec3 v = pos[i].m_82546_(prev[i]).m_82490_(DAMPING);
            prev[i] = pos[i];
            pos[i] = pos[i].m_82549_(v).m_82492_(0, GRAVITY, 0);
        }
        // The ends are pinned to the anchors every tick and are never integrated.
        pos[0] = thread;
        pos[SEGMENTS] = whorl;

        double chord = thread.m_82554_(whorl);
        double dip = Math.min(chord * DIP_SHARE, DIP_MAX);
        // Link length: the chord plus the extra arc length of a parabola sagging by dip.
        double slack = 8.0 * dip * dip / (3.0 * Math.max(chord, 1.0));
        double rest = (chord + slack) / SEGMENTS;
        for (int round = 0; round < RELAX; round++) {
            // Alternate the sweep direction, so corrections from both pinned ends
            // spread through the chain.
            boolean upward = (round & 1) == 0;
            for (int k = 0; k < SEGMENTS; k++) {
                int i = upward ? k : (SEGMENTS - 1 - k);
                Vec3 a = pos[i];
                Vec3 b = pos[i + 1];
                Vec3 spring = b.m_82546_(a);
                double length = spring.m_82553_();
                // Links are only pulled in, never pushed apart, so a rope shorter than rest length
                // stays slack.
                if (length < 1.0E-6 || length <= rest) continue;
                // Half the excess goes to each end of the link; next to a pinned end the free
                // point takes the whole of it.
                Vec3 pull = spring.m_82490_((length - rest) / length * 0.5);
                boolean pinA = i == 0;
                boolean pinB = i + 1 == SEGMENTS;
                if (pinA && pinB) continue;
                if (pinA) pos[i + 1] = b.m_82546_(pull.m_82490_(2));
                else if (pinB) pos[i] = a.m_82549_(pull.m_82490_(2));
                else {
                    pos[i] = a.m_82549_(pull);
                    pos[i + 1] = b.m_82546_(pull);
                }
            }
            // Re-pinned after each pass, so floating error never drifts the anchors.
            pos[0] = thread;
            pos[SEGMENTS] = whorl;
        }

        // Resting runs after relaxing, so nothing pulls a point back under a surface before it is
        // drawn.
        for (int i = 1; i < SEGMENTS; i++) rest(level, i);
    }

    /** Lift a point that is below the top of its block's collision shape (plus
        {@link #SKIN}) onto that top. */
    private void rest(BlockGetter level, int i) {
        Vec3 p = pos[i];
        BlockPos at = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
        BlockState state = level.m_8055_(at);
        if (passesThrough(state)) return;
        VoxelShape shape = state.m_60812_(level, at);
        if (shape.m_83281_()) return;
        double top = at.m_123342_() + shape.m_83297_(Direction.Axis.Y);
        // Only the block holding the point is checked; a point lifted above the block's height
        // into the one above is left alone.
        if (p.f_82480_ >= top + SKIN) return;
        pos[i] = new Vec3(p.f_82479_, top + SKIN, p.f_82481_);
        // Drop the vertical velocity; the horizontal carries on.
        prev[i] = new Vec3(prev[i].f_82479_, pos[i].f_82480_, prev[i].f_82481_);
    }

    /** The blocks the rope passes through instead of resting on. */
    private static boolean passesThrough(BlockState state) {
        return state.m_60734_() instanceof SpinningWheelBlock
                || state.m_60734_() instanceof SpinningWheelPartBlock
                // Glass blocks and panes.
                || state.m_60734_() instanceof AbstractGlassBlock
                || state.m_204336_(Tags.Blocks.GLASS)
                || state.m_204336_(Tags.Blocks.GLASS_PANES);
    }

    /** The chain's point i at this partial tick, between last tick's position and
        this tick's. */
    public Vec3 at(int i, float partialTick) {
        Vec3 base = lastDrawn[i];
        // partialTick runs from 0 at last tick's pose to 1 at this tick's.
        return base.m_82549_(pos[i].m_82546_(base).m_82490_(partialTick));
    }

    public void sleep() {
        live = false;
    }
}
