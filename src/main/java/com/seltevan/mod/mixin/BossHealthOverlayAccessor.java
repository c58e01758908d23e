package com.seltevan.mod.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the on-screen boss-bar map. The map is {@code private}, so an {@code @Accessor} lifts it
 * without opening the class up.
 */
@Mixin(BossHealthOverlay.class)
public interface BossHealthOverlayAccessor {

    /**
     * The live map is returned, not a copy, so changes show up on the overlay.
     */
    @Accessor("events")
    Map<UUID, LerpingBossEvent> seltevan$events();
}
