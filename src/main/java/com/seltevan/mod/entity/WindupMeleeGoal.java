package com.seltevan.mod.entity;

import java.util.function.IntSupplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

/**
 * Melee attack with a wind-up: once the target is in reach the swing starts,
 * and the blow lands {@code strikeTicks} later if the target is still close
 * enough. The next swing waits for the attack interval or the end of the swing
 * clip, whichever is later.
 */
public class WindupMeleeGoal extends MeleeAttackGoal {

    /** Multiplier on the (squared) attack reach allowed when the delayed strike lands. */
    private static final double REACH_GIVE = 1.6;

    private final net.minecraft.world.entity.PathfinderMob attacker;
    private final Runnable startSwing;
    private final IntSupplier strikeTicks;
    private final IntSupplier clipTicks;
    private int windup;
    private int cooldown;

    /**
     * @param startSwing  starts the swing animation
     * @param strikeTicks ticks from the swing start until the blow lands
     * @param clipTicks   ticks from the swing start until the swing clip ends
     */
    public WindupMeleeGoal(net.minecraft.world.entity.PathfinderMob mob, double speed,
                           boolean followEvenIfNotSeen, Runnable startSwing,
                           IntSupplier strikeTicks, IntSupplier clipTicks) {
        super(mob, speed, followEvenIfNotSeen);
        this.attacker = mob;
        this.startSwing = startSwing;
        this.strikeTicks = strikeTicks;
        this.clipTicks = clipTicks;
    }

    @Override
    public void m_8056_() {
        super.m_8056_();
        this.windup = 0;
        this.cooldown = 0;
    }

    @Override
    public void m_8041_() {
        super.m_8041_();
        this.windup = 0;
    }

    /** Wind-up first, then the cooldown, then the next wind-up starts. */
    @Override
    protected void m_6739_(LivingEntity target, double distSqr) {
        if (this.windup > 0) {
            // Count down the wind-up; the blow lands when it reaches zero.
            this.windup--;
            if (this.windup == 0) {
                // REACH_GIVE widens the squared reach by 1.6, about 1.26 times the linear reach,
                // so a target that stepped back a little during the wind-up is still hit.
                if (target.m_6084_() && distSqr <= this.m_6639_(target) * REACH_GIVE) {
                    this.attacker.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                    this.attacker.m_7327_(target);
                }
                // Wait out the rest of the attack interval or of the swing clip,
                // whichever is later.
                int strike = Math.max(1, this.strikeTicks.getAsInt());
                // Both terms count from the strike. For example, with a 20-tick interval, strike
                // at 8 and a clip of 30, this gives max(12, 22) = 22 more ticks.
                this.cooldown = Math.max(m_183277_(20) - strike,
                        this.clipTicks.getAsInt() - strike);
            }
            return;
        }
        if (this.cooldown > 0) {
            this.cooldown--;
            return;
        }
        if (distSqr <= this.m_6639_(target)) { // full reach: closing a gap is vanilla pathing's job
            this.startSwing.run();
            // At least 1, so a zero strike time still enters the wind-up branch and the blow lands
            // on the next call.
            this.windup = Math.max(1, this.strikeTicks.getAsInt());
        }
    }

    /** True while a wind-up is counting down to its strike. */
    public boolean isSwinging() {
        return this.windup > 0;
    }
}
