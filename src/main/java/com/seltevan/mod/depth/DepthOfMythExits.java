package com.seltevan.mod.depth;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Death and leaving in the Depth Of Myth: a player dying there has the
 * inventory stashed instead of dropped, gets it back on respawn, and the
 * depth is reset or synced whenever the player enters, leaves or logs in.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DepthOfMythExits {

    /**
     * Holds static event handlers only.
     */
    private DepthOfMythExits() {} // static host only

    private static final String ITEMS = "items";
    private static final String EXTRA = "extra";
    private static final String CONFIRMED = "confirmed";

    // ─── death stash ───

    @SubscribeEvent(priority = EventPriority.LOWEST)
    /** LOWEST: only deaths no other handler cancelled get stashed. */
    public static void onDeath(LivingDeathEvent event) {
        // A death another handler already cancelled gets no stash.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (!DepthOfMyth.isIn(player.m_9236_())) return;
        CompoundTag stash = new CompoundTag();
        // The whole inventory is written out before the drops event fires, so the drops can be
        // matched against it.
        stash.m_128365_(ITEMS, player.m_150109_().m_36026_(new ListTag()));
        DepthProgress.stashDeath(player, stash);
        // Dying here also costs the player the deepest step reached.
        DepthProgress.loseDeepestStep(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    /** LOWEST: drops not matching the stashed inventory are kept as extras, then the spill is cancelled. */
    public static void onDrops(LivingDropsEvent event) {
        // Only deaths stashed by the death handler are handled here.
        if (!(event.getEntity() instanceof ServerPlayer player) || !DepthProgress.hasStash(player)) return;
        CompoundTag stash = DepthProgress.stash(player);
        List<ItemStack> remaining = new ArrayList<>();
        ListTag items = stash.m_128437_(ITEMS, 10); // 10: compound tag type
        for (int i = 0; i < items.size(); i++) {
            remaining.add(ItemStack.m_41712_(items.m_128728_(i)));
        }
        ListTag extra = new ListTag();
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.m_32055_();
            // A drop counts against the stash only if an identical stack holds at least as many;
            // anything else, such as items added by other handlers, is kept as an extra.
            if (!consume(remaining, stack)) {
                extra.add(stack.m_41739_(new CompoundTag()));
            }
        }
        stash.m_128365_(EXTRA, extra);
        // Marks that the drops were reconciled; without this flag, respawning returns only the
        // experience.
        stash.m_128379_(CONFIRMED, true);
        // Cancelling stops the items spilling into the world, since they come back on respawn
        // instead.
        event.setCanceled(true);
    }

    private static boolean consume(Iterable<ItemStack> remaining, ItemStack drop) {
        for (ItemStack rest : remaining) {
            // Shrinking the matched copy lets a second identical drop use up the rest of that
            // stack.
            if (!rest.m_41619_() && ItemStack.m_150942_(rest, drop)
                    && rest.m_41613_() >= drop.m_41613_()) {
                rest.m_41774_(drop.m_41613_());
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    /** No experience drops while a stash is held. */
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && DepthProgress.hasStash(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Only a death copies the stash across; returning from the End does not.
        if (!event.isWasDeath()) return;
        Player player = event.getEntity();
        if (!DepthProgress.hasStash(player)) return;
        // The stash is taken out here, so it is restored at most once.
        CompoundTag stash = DepthProgress.takeStashInventory(player);
        if (!stash.m_128471_(CONFIRMED)) {
            // drops were never confirmed: only the experience comes back
            DepthProgress.restoreStashXp(player);
            return;
        }
        // The stashed inventory goes back into its slots first, then extras are added wherever
        // there is room.
        player.m_150109_().m_36035_(stash.m_128437_(ITEMS, 10));
        ListTag extra = stash.m_128437_(EXTRA, 10);
        for (int i = 0; i < extra.size(); i++) {
            player.m_150109_().m_150079_(ItemStack.m_41712_(extra.m_128728_(i)));
        }
        DepthProgress.restoreStashXp(player);
    }

    // ─── respawn and sync ───

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // leaving the End through its exit portal is not a death
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player)) return;
        // A pending return sends the respawned player back to the surface; any other respawn just
        // resends the depth.
        if (DepthProgress.takePendingReturn(player)) {
            DepthOfMythTravel.surface(player, true, () -> {});
        } else {
            DepthProgress.sync(player);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DepthProgress.sync(player);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getTo().equals(DepthOfMyth.DIMENSION)) {
            // Entering never lowers the depth below the surface step, but a deeper depth is kept.
            if (DepthProgress.depth(player) < DepthOfMyth.SURFACE) {
                DepthProgress.setDepth(player, DepthOfMyth.SURFACE);
            }
        } else if (event.getFrom().equals(DepthOfMyth.DIMENSION)) {
            // leaving the dimension by any route resets the depth
            DepthProgress.setDepth(player, 0);
        }
        // Every dimension change sends the current depth to the client.
        DepthProgress.sync(player);
    }
}
