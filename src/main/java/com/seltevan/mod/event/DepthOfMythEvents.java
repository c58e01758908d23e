/*
 * Enforces two rules inside the Depth of Myth dimension: at each player tick's end phase, swim
 * speed is held at zero by a fixed-id modifier that is added on entry and removed on exit.
 * Right-clicking a block while holding a block item whose block the terrain flags as water-only is
 * also cancelled. The modifier's presence on the attribute is the only record of whether the lock
 * is on.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.depth.DepthOfMyth;
import com.seltevan.mod.depth.DepthOfMythTerrain;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rules for the Depth of Myth dimension (see {@link DepthOfMyth}).
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DepthOfMythEvents {

    private DepthOfMythEvents() {}

    private static final UUID SWIM_LOCK_ID = UUID.fromString("5b1e0a2c-9d47-4f83-b6ae-2f0c7d914e35");
    private static final String SWIM_LOCK_NAME = "Depth of Myth swim lock";

    /**
     * Inside the dimension, {@link ForgeMod#SWIM_SPEED} is multiplied down to zero; leaving
     * removes the modifier again.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        AttributeInstance swimSpeed = player.m_21051_(ForgeMod.SWIM_SPEED.get());
        if (swimSpeed == null) return;
        boolean inDimension = player.m_9236_().m_46472_().equals(DepthOfMyth.DIMENSION);
        // Checking first keeps both branches run-once, since adding a modifier whose id is already
        // applied throws.
        boolean locked = swimSpeed.m_22111_(SWIM_LOCK_ID) != null;
        if (inDimension && !locked) {
            // MULTIPLY_TOTAL scales the final value by 1 + (-1) = 0, so a swim speed of 1.0
            // becomes 0.0 whatever other modifiers add.
            swimSpeed.m_22118_(new AttributeModifier(SWIM_LOCK_ID, SWIM_LOCK_NAME, -1.0D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!inDimension && locked) {
            swimSpeed.m_22120_(SWIM_LOCK_ID);
        }
    }

    /**
     * Inside the dimension, cancels right-clicking a block with a block item whose block
     * {@link DepthOfMythTerrain#isWaterOnly} flags.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getEntity().m_9236_().m_46472_().equals(DepthOfMyth.DIMENSION)) return;

        // Only block items are checked; other items pass through.
        if (event.getItemStack().m_41720_() instanceof BlockItem blockItem
                && DepthOfMythTerrain.isWaterOnly(blockItem.m_40614_().m_49966_())) {
            event.setCanceled(true);
        }
    }
}
