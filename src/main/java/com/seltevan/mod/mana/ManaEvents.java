/*
 * Forge handlers that attach a mana capability to players and copy its values to the new player
 * entity after a death. Each server tick they also reset the bonus multiplier from the equipped
 * Arcanist ID curio, cap current mana to the new maximum, and regenerate mana while all four
 * Arcanist armor pieces are worn.
 */
package com.seltevan.mod.mana;

import com.seltevan.mod.item.ModItems;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ManaEvents {

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(ManaProvider.ID, new ManaProvider());
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only clones caused by death copy mana here.
        if (event.isWasDeath()) {
            Optional<IMana> oldMana = ManaProvider.getMana(event.getOriginal());
            Optional<IMana> newMana = ManaProvider.getMana(event.getEntity());

            if (oldMana.isPresent() && newMana.isPresent()) {
                oldMana.ifPresent(old -> newMana.ifPresent(mana -> {
                    // Base and multiplier are set before current mana because setCurrentMana
                    // clamps against the maximum they produce.
                    mana.setBaseMana(old.getBaseMana());
                    mana.setBonusMultiplier(old.getBonusMultiplier());
                    mana.setCurrentMana(old.getCurrentMana());
                }));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The event fires in both phases; this keeps one run per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Returns on the client side, so only the server's copy is updated here.
        if (event.player.m_9236_().m_5776_()) return;

        ManaProvider.getMana(event.player).ifPresent(mana -> {
            float bonus = 0.0f;
            
            // Check if the player has the Arcanist ID equipped as a curio
            if (CuriosApi.getCuriosHelper().findEquippedCurio(ModItems.ARCANIST_ID.get(), event.player).isPresent()) {
                bonus = 0.10f;
            }
            
            // Overwritten every tick, so removing the curio drops the multiplier back to 0 on the
            // next tick.
            mana.setBonusMultiplier(bonus);
            
            // A smaller multiplier shrinks the maximum: with base 100, a full 110 falls to 100
            // once the curio is removed.
            if (mana.getCurrentMana() > mana.getMaxMana()) {
                mana.setCurrentMana(mana.getMaxMana());
            }

            // Regeneration if full set is worn
            if (hasFullArcanistSet(event.player)) {
                // One step every 20 ticks, 0.5 mana each, so an empty pool of 100 refills in 200
                // seconds.
                if (event.player.f_19797_ % 20 == 0) { // Every second
                    if (mana.getCurrentMana() < mana.getMaxMana()) {
                        // setCurrentMana clamps, so the final step never passes the maximum.
                        mana.setCurrentMana(mana.getCurrentMana() + 0.5f);
                    }
                }
            }
        });
    }

    private static boolean hasFullArcanistSet(Player player) {
        return player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.ARCANIST_HELMET.get()) &&
               player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.ARCANIST_CHESTPLATE.get()) &&
               player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.ARCANIST_LEGGINGS.get()) &&
               player.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.ARCANIST_BOOTS.get());
    }
}
