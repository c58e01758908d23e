// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    private final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) { this(mob, speed, 0.001f); }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed, float probability) {
        super(mob, speed);
        // Stored but unused, so water is not avoided, unlike in the game.
        this.probability = probability;
    }
}
