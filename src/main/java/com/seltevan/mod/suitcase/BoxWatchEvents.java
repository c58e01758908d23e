/*
 * Logs item changes made inside inventories whose positions are tracked in BoxAuditLog.
 * Right-clicking a tracked block, or the other half of its double chest, stores a per-item count
 * snapshot in PENDING, keyed by player UUID. The Open event then confirms the watch, or drops it
 * if the menu is the suitcase terminal. On Close the watch is taken out, the inventory is counted
 * again, and each nonzero difference per item kind is recorded as a chest entry. Calls must arrive
 * as right-click, open, close; logging out discards any pending watch.
 */
package com.seltevan.mod.suitcase;

import com.seltevan.mod.item.SuitcaseNetworkOps;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;

/**
 * Turns openings of TRACKED inventories into audit entries: the contents are snapshotted when the
 * player right-clicks the block and diffed when the opened container closes. Terminal menus are ignored.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BoxWatchEvents {

    private BoxWatchEvents() {}

    /** Item identity for diffs: type + NBT tag, amounts summed. */
    private record Key(net.minecraft.world.item.Item item, @Nullable CompoundTag tag) {}

    private static final class Watch {
        final BlockPos pos; // the tracked position, the audit key
        final Map<Key, Integer> before;
        /**
         * Only onOpen sets this, and only for a non-terminal menu; a close that arrives without it
         * records nothing.
         */
        boolean confirmed; // a non-terminal container actually opened

        Watch(BlockPos pos, Map<Key, Integer> before) {
            this.pos = pos;
            this.before = before;
        }
    }

    /**
     * Holds at most one watch per player, so a second right-click before closing replaces the
     * first snapshot. Kept only in memory.
     */
    private static final Map<UUID, Watch> PENDING = new HashMap<>();

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        // Null means neither the clicked block nor its double-chest partner is tracked, so no
        // snapshot is taken.
        BlockPos watched = watchedPos(level, event.getPos());
        if (watched == null) return;
        IItemHandler handler = SuitcaseNetworkOps.handlerAt(level, event.getPos());
        if (handler == null) return;
        PENDING.put(player.m_20148_(), new Watch(watched, snapshot(handler)));
    }

    /**
     * A tracked position matches a click at it — or at the other half of the double chest around it,
     * so watching one half catches an interaction with the other.
     */
    @Nullable
    private static BlockPos watchedPos(ServerLevel level, BlockPos clicked) {
        BoxAuditLog log = BoxAuditLog.get(level);
        if (log.isTracked(clicked)) return clicked.m_7949_();
        BlockPos partner = SuitcaseNetworkOps.doubleChestPartner(level, clicked);
        // The watch is keyed to the tracked half, so entries land in that position's audit bucket.
        if (partner != null && log.isTracked(partner)) return partner.m_7949_();
        return null;
    }

    @SubscribeEvent
    public static void onOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Watch watch = PENDING.get(player.m_20148_());
        if (watch == null) return;
        if (event.getContainer() instanceof com.seltevan.mod.menu.SuitcaseTerminalMenu) {
            PENDING.remove(player.m_20148_()); // a terminal menu is not a chest visit
            return;
        }
        watch.confirmed = true;
    }

    @SubscribeEvent
    public static void onClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removed before any check, so a close always ends the watch, even when nothing ends up
        // logged.
        Watch watch = PENDING.remove(player.m_20148_());
        if (watch == null || !watch.confirmed) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        IItemHandler handler = SuitcaseNetworkOps.handlerAt(level, watch.pos);
        if (handler == null) return;
        Map<Key, Integer> after = snapshot(handler);
        BoxAuditLog log = BoxAuditLog.get(level);
        String name = player.m_36316_().getName();
        // The union of both key sets catches items that were fully emptied out as well as newly
        // added ones. For example, before {stone 10} and after {stone 4, dirt 3} gives stone at
        // -6, a take of 6, and dirt at +3, a deposit of 3.
        java.util.Set<Key> keys = new java.util.HashSet<>(watch.before.keySet());
        keys.addAll(after.keySet());
        for (Key key : keys) {
            // A negative delta means items left the inventory, so took is true and the logged
            // count is its absolute value.
            int delta = after.getOrDefault(key, 0) - watch.before.getOrDefault(key, 0);
            if (delta == 0) continue;
            ItemStack rep = new ItemStack(key.item());
            if (key.tag() != null) rep.m_41751_(key.tag().m_6426_());
            // One entry per item kind per visit.
            log.record(watch.pos, player.m_20148_(), name, delta < 0, rep, Math.abs(delta),
                    BoxAuditLog.SRC_CHEST);
        }
    }

    private static Map<Key, Integer> snapshot(IItemHandler handler) {
        Map<Key, Integer> counts = new HashMap<>();
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (stack.m_41619_()) continue;
            // Keying on item plus tag lets stacks that differ only by their NBT count separately.
            Key key = new Key(stack.m_41720_(), stack.m_41783_() == null ? null : stack.m_41783_().m_6426_());
            // Counts from every slot holding the same key are summed, so moving items between
            // slots inside the chest yields no delta.
            counts.merge(key, stack.m_41613_(), Integer::sum);
        }
        return counts;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PENDING.remove(event.getEntity().m_20148_());
    }
}
