package com.seltevan.mod.item;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.TabletTerminalContentsPacket;
import com.seltevan.mod.suitcase.BoxAuditLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;

/**
 * Pooled storage operations for a Computer Suitcase: the boxes are resolved
 * through the player's Network Tablet bound to that suitcase
 * ({@link SuitcaseTabletAccess}, {@link TabletNetwork}), and every item moved
 * in or out is recorded in the {@link BoxAuditLog} when an actor is given.
 */
public final class SuitcaseNetworkOps {

    private SuitcaseNetworkOps() {}

    /**
     * One physical box and the handler used to reach its items.
     */
    public record Linked(BlockPos pos, IItemHandler handler) {}

    /** True when the player's Network Tablet is bound to THIS suitcase. */
    public static boolean mayAccess(ServerPlayer player, BlockPos computer) {
        // An empty stack from boundTo means no tablet is bound to this suitcase.
        return player != null && computer != null
                && !SuitcaseTabletAccess.boundTo(player, computer).m_41619_();
    }

    /**
     * The boxes pooled by the tablet bound to this suitcase. Empty when the
     * player has no tablet bound to it.
     */
    public static Set<BlockPos> boxesOf(ServerPlayer player, BlockPos computer) {
        ItemStack tablet = SuitcaseTabletAccess.boundTo(player, computer);
        if (tablet.m_41619_()) return Collections.emptySet();
        // The suitcase entity may be null here if the block is gone; TabletNetwork receives that
        // as-is.
        return TabletNetwork.boxes(tablet, cseAt(player.m_9236_(), computer));
    }

    /** Stations of the tablet bound to this suitcase (empty when unbound). */
    public static Set<BlockPos> stationsOf(ServerPlayer player, BlockPos computer) {
        ItemStack tablet = SuitcaseTabletAccess.boundTo(player, computer);
        if (tablet.m_41619_()) return Collections.emptySet();
        return TabletNetwork.stations(tablet, cseAt(player.m_9236_(), computer));
    }

    /** The Computer Suitcase entity at a position, or null if none. */
    @Nullable
    public static ComputerSuitcaseBlockEntity cseAt(Level level, @Nullable BlockPos computer) {
        if (computer == null) return null;
        return level.m_7702_(computer) instanceof ComputerSuitcaseBlockEntity cse ? cse : null;
    }

    // ── block resolution ─────────────────────────────────────────────────

    @Nullable
    public static IItemHandler handlerAt(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return null;
        // The Forge item capability is preferred. A plain Container is wrapped as a fallback;
        // other block entities give null and are skipped.
        IItemHandler h = be.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
        if (h != null) return h;
        if (be instanceof Container c) return new InvWrapper(c);
        return null;
    }

    @Nullable
    public static BlockPos doubleChestPartner(Level level, BlockPos pos) {
        BlockState st = level.m_8055_(pos);
        if (!(st.m_60734_() instanceof ChestBlock)) return null;
        if (st.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE) return null;
        // The partner lies in the direction the chest's connection points, so both halves resolve
        // to each other.
        return pos.m_121945_(ChestBlock.m_51584_(st));
    }

    /** One entry per physical box: the first half of a double chest seen, never both. */
    public static List<Linked> collect(Level level, Collection<BlockPos> boxes) {
        List<Linked> result = new ArrayList<>();
        Set<BlockPos> covered = new HashSet<>();
        for (BlockPos box : boxes) {
            // A position already covered as the second half of a double chest is skipped, so its
            // shared inventory is not counted or drained twice.
            if (covered.contains(box)) continue;
            IItemHandler h = handlerAt(level, box);
            if (h == null) continue;
            result.add(new Linked(box, h));
            BlockPos partner = doubleChestPartner(level, box);
            if (partner != null) covered.add(partner);
        }
        return result;
    }

    // ── aggregated operations ────────────────────────────────────────────

    /** Pull up to {@code amount} items matching {@code rep} out of the boxes;
     *  returns the extracted stack (count <= amount) - one audited entry per
     *  slot taken from, attributed to {@code actor}. */
    public static ItemStack extract(Level level, Collection<BlockPos> boxes, ItemStack rep,
                                     int amount, @Nullable ServerPlayer actor) {
        return extract(level, boxes, rep, amount, actor, 0);
    }

    public static ItemStack extract(Level level, Collection<BlockPos> boxes, ItemStack rep,
                                     int amount, @Nullable ServerPlayer actor, int src) {
        // The search stops once the amount is met; for example, asking for 10 from slots of 4, 4
        // and 8 takes 4, 4, then 2.
        int remaining = amount;
        ItemStack result = ItemStack.f_41583_;
        for (Linked l : collect(level, boxes)) {
            if (remaining <= 0) break;
            IItemHandler h = l.handler();
            for (int i = 0; i < h.getSlots() && remaining > 0; i++) {
                ItemStack in = h.getStackInSlot(i);
                // Only stacks with the same item and tag as the template are taken.
                if (in.m_41619_() || !ItemStack.m_150942_(in, rep)) continue;
                ItemStack got = h.extractItem(i, remaining, false);
                if (got.m_41619_()) continue;
                // The first extracted stack becomes the result; later ones only add to its count.
                if (result.m_41619_()) result = got.m_41777_();
                else result.m_41769_(got.m_41613_());
                remaining -= got.m_41613_();
                log(level, actor, l.pos(), true, got, got.m_41613_(), src);
            }
        }
        return result;
    }

    /** Insert a stack into the network. Returns what did NOT fit. */
    public static ItemStack deposit(Level level, Collection<BlockPos> boxes, ItemStack stack,
                                     @Nullable ServerPlayer actor) {
        return deposit(level, boxes, stack, actor, 0);
    }

    public static ItemStack deposit(Level level, Collection<BlockPos> boxes, ItemStack stack,
                                     @Nullable ServerPlayer actor, int src) {
        // The caller's stack is never changed; the leftover is returned as a new stack.
        ItemStack remain = stack.m_41777_();
        for (Linked l : collect(level, boxes)) {
            if (remain.m_41619_()) break;
            int before = remain.m_41613_();
            remain = ItemHandlerHelper.insertItem(l.handler(), remain, false);
            // The leftover may come back empty, so it counts as zero; moved is then the amount
            // this box accepted.
            int moved = before - (remain.m_41619_() ? 0 : remain.m_41613_());
            // The log records the original stack as the item, with only the count that actually
            // moved.
            if (moved > 0) log(level, actor, l.pos(), false, stack, moved, src);
        }
        return remain;
    }

    private static void log(Level level, @Nullable ServerPlayer actor, BlockPos box,
                             boolean took, ItemStack item, int count, int src) {
        // Moves without an actor, or on the client, are not recorded.
        if (actor == null || !(level instanceof ServerLevel sl)) return;
        BoxAuditLog.get(sl).record(box, actor.m_20148_(), actor.m_36316_().getName(),
                took, item, count, src);
    }

    // ── tablet terminal contents ─────────────────────────────────────────

    public static void sendContents(ServerPlayer player, ServerLevel level, BlockPos computer) {
        // Unbound players get an empty set, so they are sent a packet with no contents.
        Set<BlockPos> boxes = boxesOf(player, computer);
        List<ItemStack> reps = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (Linked l : collect(level, boxes)) {
            IItemHandler h = l.handler();
            // Every slot of each box is folded into one total per distinct item and tag.
            for (int i = 0; i < h.getSlots(); i++) merge(reps, counts, h.getStackInSlot(i));
        }
        ModNetwork.sendToPlayer(player,
                new TabletTerminalContentsPacket(reps, counts, boxes.size(),
                        TabletNetwork.boxCap(cseAt(level, computer))));
    }

    private static void merge(List<ItemStack> reps, List<Integer> counts, ItemStack stack) {
        if (stack.m_41619_()) return;
        // A linear scan is used, so the cost grows with the number of distinct items.
        for (int i = 0; i < reps.size(); i++) {
            if (ItemStack.m_150942_(reps.get(i), stack)) {
                counts.set(i, counts.get(i) + stack.m_41613_());
                return;
            }
        }
        ItemStack rep = stack.m_41777_();
        // The template keeps only a count of 1; the real total is kept in counts at the same
        // index.
        rep.m_41764_(1);
        reps.add(rep);
        counts.add(stack.m_41613_());
    }
}
