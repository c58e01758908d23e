package com.seltevan.mod.fate;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * THE FATE EVENTS — DEBT APPLIED AT EVERY ENTRY POINT
 *
 * The debt is a {@link com.seltevan.mod.fate.FateRite} max-health
 * modifier, so it must be reapplied whenever a player is freshly
 * constructed. LOW priority lets other clone handlers run first.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FateEvents {
    private FateEvents() {}

    /** Death clears the debt; any other clone reapplies it. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onClone(PlayerEvent.Clone event) {
        // A death clone strips the debt from the new player instead of copying it forward.
        if (event.isWasDeath()) {
            com.seltevan.mod.fate.FateRite.forgive(event.getEntity());
        } else {
            com.seltevan.mod.fate.FateRite.applyDebt(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Reapplied on respawn and login because the attribute modifier is rebuilt from the stored
        // total each time.
        com.seltevan.mod.fate.FateRite.applyDebt(event.getEntity());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        com.seltevan.mod.fate.FateRite.applyDebt(event.getEntity());
    }
}
