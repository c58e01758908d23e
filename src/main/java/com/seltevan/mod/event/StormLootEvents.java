/*
 * Picks a drop chance for each non-player death on the server by walking an ordered chain of
 * checks, then rolls once and spawns a fragment stack at the body. Manus is tested before the
 * overworld and storm gates, so it alone can roll in any dimension or weather.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.entity.Manus;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.stormmod.StormMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rolls for storm fragment drops on non-player deaths.
 *
 *   - Manus -> 20% chance, anywhere.
 *   - STORM_MONSTERS tag mobs (or mobs flagged {@code seltevan.stormMob})
 *     in the overworld during a storm -> 20% chance.
 *   - Other overworld mobs during a storm -> 5% chance.
 *   - Everything else -> no roll.
 *
 * A successful roll drops 1-2 fragments.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class StormLootEvents {

    static final float HUNTED_CHANCE = 0.20f;
    static final float STORM_CHANCE  = 0.05f;

    /**
     * Entity-type tag loaded from data packs, so which mobs count as storm monsters can change
     * without touching this code.
     */
    static final TagKey<EntityType<?>> STORM_MONSTERS =
            TagKey.m_203882_(
                    Registries.f_256939_,
                    new ResourceLocation("seltevan", "storm_monsters"));

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) return;
        // Deaths in a client-side level stop here, so drops are only rolled where the server owns
        // the world.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;

        float chance;
        if (Manus.is(entity)) {
            chance = HUNTED_CHANCE;
        } else if (!level.m_46472_().equals(Level.f_46428_)) {
            // Ordinary mobs outside the overworld end here without a roll.
            return;
        } else if (!StormMod.StormWeatherHandler.isStormActive(level)) {
            // Without an active storm, overworld mobs that are not Manus get no roll.
            return;
        } else if (isStormMonster(entity)) {
            chance = HUNTED_CHANCE;
        } else {
            chance = STORM_CHANCE;
        }

        // One roll against the chosen chance; for example, with 0.05 only rolls below 0.05 drop
        // anything.
        if (level.f_46441_.m_188501_() < chance) {
            // Adding the bounded roll to 1 gives the one or two fragments a success yields.
            int count = 1 + level.f_46441_.m_188503_(2);
            ItemEntity drop = new ItemEntity(level,
                    entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(),
                    new ItemStack(ModItems.STORM_FRAGMENT.get(), count));
            drop.m_32060_();
            level.m_7967_(drop);
        }
    }

    private static boolean isStormMonster(LivingEntity entity) {
        // Either check alone is enough, so a mob can be marked through its persistent data even if
        // its type is not in the tag.
        return entity.m_6095_().m_204039_(STORM_MONSTERS) || entity.getPersistentData().m_128471_("seltevan.stormMob");
    }
}
