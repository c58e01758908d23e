package com.seltevan.mod.event;

import com.seltevan.mod.block.DimensionPortalBlock;

import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps weather side effects off the island.
 *
 * <p>A lightning bolt with no causing player is cancelled when it joins the
 * island, and so is a skeleton trap horse.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IslandWeatherSync {

    private IslandWeatherSync() {}

    @SubscribeEvent
    public static void onWeatherEntitySpawn(EntityJoinLevelEvent event) {
        // The client side is skipped, so only the server cancels.
        if (event.getLevel().m_5776_()) return;
        if (!event.getLevel().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;

        // A bolt with a causing player is kept; only unowned bolts are dropped.
        if (event.getEntity() instanceof LightningBolt bolt && bolt.m_147158_() == null) {
            event.setCanceled(true);
            return;
        }

        // Only trap horses are cancelled; an ordinary skeleton horse still joins.
        if (event.getEntity() instanceof SkeletonHorse horse && horse.m_30919_()) {
            event.setCanceled(true);
        }
    }
}
