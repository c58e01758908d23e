package com.seltevan.mod.depth;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * The Depth Of Myth dimension: where it sits, and how its depth reads on
 * screen.  Depth is counted downward, starting at the surface step.
 */
public final class DepthOfMyth {

    /**
     * Holds constants and static helpers only.
     */
    private DepthOfMyth() {} // constants only

    /** The dimension's registry id. */
    public static final ResourceKey<Level> DIMENSION =
            ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation("seltevan", "depth_of_myth"));

    /** The surface step's number. */
    public static final int SURFACE = 10;
    /** Each stair is ten deep. */
    public static final int STEP = 10;
    /** The depth at which {@link #fraction} reaches 1.0. */
    public static final int ZONE_FLOOR = 100;

    public static boolean isIn(Level level) {
        return level.m_46472_().equals(DIMENSION);
    }

    /** 0.0 at the surface step, 1.0 at the zone floor. */
    public static float fraction(int depth) {
        // Clamped to 0 to 1 over the 90 depth units between the surface step and the floor; depth
        // 55 gives 0.5 and depth 120 gives 1.
        return Math.max(0f, Math.min(1f, (depth - SURFACE) / (float) (ZONE_FLOOR - SURFACE)));
    }

    /** The depth label shown on the HUD. */
    public static Component label(int depth) {
        // The depth number is passed as the translation's only argument.
        return Component.m_237110_("hud.seltevan.depth_of_myth", depth);
    }
}
