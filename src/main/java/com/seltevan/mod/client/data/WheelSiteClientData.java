package com.seltevan.mod.client.data;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Client copy of where the current Spinning Wheel site is, or null when there is none. Written by
 * {@code WheelSitePacket}.
 */
public final class WheelSiteClientData {
    private WheelSiteClientData() {}

    /**
     * Volatile, so a write from one thread is seen by readers on another without locking.
     */
    @Nullable
    private static volatile BlockPos site;

    public static void set(@Nullable BlockPos pos) {
        site = pos;
    }

    @Nullable
    public static BlockPos get() {
        return site;
    }
}
