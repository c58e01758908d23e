package com.seltevan.mod.craft;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.item.SuitcaseNetworkOps;
import com.seltevan.mod.suitcase.BoxAuditLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.IShapedRecipe;
import net.minecraftforge.items.IItemHandler;

/**
 * The suitcase network as a crafting source.
 *
 * <p>{@link #plan} finds the exact slot of every ingredient without extracting anything.
 * {@link #craft} then extracts by explicit handler+slot, so the item taken is the item
 * planned. If extraction fails part way, whatever was already pulled is handed back.
 */
public final class NetworkCrafter {
    private NetworkCrafter() {}

    /** One slot that will donate exactly one item toward the recipe. */
    public record Source(int handler, int slot, ItemStack sample) {}

    public static final class Plan {
        public final List<Source> sources = new ArrayList<>();
        /** width of a shaped recipe's pattern, or zero for a shapeless one */
        private int width;
        /** per-slot count already reserved by this plan, so two ingredients never claim one item */
        private final Map<Long, Integer> taken = new HashMap<>();

        /**
         * How many of this slot's items earlier ingredients have already claimed; zero for a slot
         * not yet claimed.
         */
        private int reserved(int h, int s) {
            return taken.getOrDefault(key(h, s), 0);
        }

        private void reserve(int h, int s, int n) {
            taken.merge(key(h, s), n, Integer::sum);
        }

        /**
         * Packs handler and slot into one key: the handler fills the high 32 bits, the slot the
         * low 32. The mask keeps a negative slot from sign-extending over the handler bits. For
         * example, handler 1 and slot 5 give 0x0000000100000005.
         */
        private static long key(int h, int s) {
            return ((long) h << 32) | (s & 0xFFFFFFFFL);
        }
    }

    /**
     * Find every ingredient, or nothing.
     *
     * @return the plan, or {@code null} if any ingredient cannot be met.
     */
    @Nullable
    public static Plan plan(Level level, Set<BlockPos> boxes, Recipe<Container> recipe) {
        // Handler indices in each Source are positions in this list. commit collects the network
        // again and relies on the same order.
        List<IItemHandler> handlers = new ArrayList<>();
        for (SuitcaseNetworkOps.Linked l : SuitcaseNetworkOps.collect(level, boxes)) handlers.add(l.handler());
        Plan plan = new Plan();
        plan.width = recipe instanceof IShapedRecipe<?> sr ? sr.getRecipeWidth() : 0;
        for (Ingredient ing : recipe.m_7527_()) {
            if (ing.m_43947_()) { // empty slot
                // An empty ingredient still takes a place in sources, so source i stays aligned
                // with input slot i in layOut. Handler -1 tells commit to skip it.
                plan.sources.add(new Source(-1, -1, ItemStack.f_41583_));
                continue;
            }
            Source found = findFor(handlers, ing, plan);
            if (found == null) return null;
            // Reserve before looking for the next ingredient, so a stack of one cannot satisfy two
            // ingredients.
            plan.reserve(found.handler(), found.slot(), 1);
            plan.sources.add(found);
        }
        return plan;
    }

    @Nullable
    private static Source findFor(List<IItemHandler> handlers, Ingredient ing, Plan plan) {
        for (int h = 0; h < handlers.size(); h++) {
            IItemHandler handler = handlers.get(h);
            for (int s = 0; s < handler.getSlots(); s++) {
                ItemStack in = handler.getStackInSlot(s);
                if (in.m_41619_() || !ing.test(in)) continue;
                // A slot qualifies only while it holds more items than this plan has already
                // reserved from it. The sample is a one-item copy used for matching.
                if (in.m_41613_() - plan.reserved(h, s) >= 1) return new Source(h, s, in.m_255036_(1));
            }
        }
        return null;
    }

    /**
     * Lay a plan out into the inputs as an ordinary placement, one copied item per slot.
     */
    public static void layOut(Plan plan, Container inputs) {
        // Stops at whichever runs out first, plan or container. Extra sources are not laid out.
        // A shaped pattern keeps its rows: each pattern row starts a new grid row.
        int gridWidth = inputs instanceof CraftingContainer cc ? cc.m_39347_() : 0;
        for (int i = 0; i < plan.sources.size(); i++) {
            int slot = plan.width > 0 && gridWidth > 0
                    ? (i / plan.width) * gridWidth + i % plan.width : i;
            if (slot >= inputs.m_6643_()) break;
            // A copy goes in, so the recipe can change the input without touching the stored
            // sample.
            inputs.m_6836_(slot, plan.sources.get(i).sample().m_41777_());
        }
    }

    /**
     * Extract every planned item. Stops with {@code false} at the first item that cannot be
     * taken; what was already taken is left in {@code pulled}. Extractions made for a player
     * on the server are recorded in the audit log.
     */
    private static boolean commit(Level level, Set<BlockPos> boxes, Plan plan, List<ItemStack> pulled,
                                  @Nullable ServerPlayer actor) {
        // The network is collected afresh and may have changed since planning. A handler index
        // past the end fails the commit instead of throwing.
        List<SuitcaseNetworkOps.Linked> links = SuitcaseNetworkOps.collect(level, boxes);
        for (Source src : plan.sources) {
            if (src.handler() < 0) continue;
            if (src.handler() >= links.size()) return false;
            SuitcaseNetworkOps.Linked l = links.get(src.handler());
            ItemStack got = l.handler().extractItem(src.slot(), 1, false);
            // An empty extraction means the slot was emptied or changed after planning. The caller
            // returns whatever was already pulled.
            if (got.m_41619_()) return false;
            pulled.add(got);
            if (actor != null && level instanceof ServerLevel sl) {
                BoxAuditLog.get(sl).record(l.pos(), actor.m_20148_(), actor.m_36316_().getName(), true,
                        got, got.m_41613_(), 2);
            }
        }
        return true;
    }

    /**
     * Plan, verify and assemble, and only then pull the inputs from the network. If pulling
     * fails, whatever was pulled is deposited back, or dropped at the computer if it does
     * not fit.
     *
     * <p>Leftover container items are deposited back into the network.
     */
    public static ItemStack craft(Level level, ComputerSuitcaseBlockEntity cse, Set<BlockPos> boxes,
                                  CraftProcess process, Recipe<Container> recipe, Container inputs,
                                  @Nullable ServerPlayer actor) {
        // Nothing leaves the network until planning, matching and assembly have all succeeded, so
        // a failure here costs nothing.
        Plan plan = plan(level, boxes, recipe);
        if (plan == null) return ItemStack.f_41583_;
        layOut(plan, inputs);
        // Laying out one item per slot can still fail the recipe, for example when it needs a
        // stack or NBT the sample lacks.
        if (!RecipeRunner.matches(level, process, recipe, inputs)) return ItemStack.f_41583_;
        ItemStack result = RecipeRunner.assemble(level, process, recipe, inputs);
        if (result.m_41619_()) return ItemStack.f_41583_;
        List<ItemStack> pulled = new ArrayList<>();
        if (!commit(level, boxes, plan, pulled, actor)) {
            for (ItemStack p : pulled) {
                // Each pulled item goes back into the network. If the network has no room, the
                // rest is dropped at the computer so nothing is lost.
                ItemStack left = SuitcaseNetworkOps.deposit(level, boxes, p, actor, 2);
                if (!left.m_41619_()) dropAt(level, cse, left);
            }
            return ItemStack.f_41583_;
        }
        // Remainders are read from the laid-out copies after the real items were pulled. Copies
        // are deposited so the recipe's list is not handed on as is.
        for (ItemStack rem : RecipeRunner.remainders(process, recipe, inputs)) {
            if (rem.m_41619_()) continue;
            ItemStack left = SuitcaseNetworkOps.deposit(level, boxes, rem.m_41777_(), actor, 2);
            if (!left.m_41619_()) dropAt(level, cse, left);
        }
        return result;
    }

    /**
     * Withdraw a recipe's cost with no output and nothing left over. If withdrawing fails,
     * whatever was pulled is handed back.
     */
    public static boolean consumeOnly(Level level, ComputerSuitcaseBlockEntity cse, Set<BlockPos> boxes,
                                      Recipe<Container> recipe, @Nullable ServerPlayer actor) {
        // No layout, match or assembly step here: only the planned items are removed.
        Plan plan = plan(level, boxes, recipe);
        if (plan == null) return false;
        List<ItemStack> pulled = new ArrayList<>();
        if (!commit(level, boxes, plan, pulled, actor)) {
            for (ItemStack p : pulled) {
                ItemStack left = SuitcaseNetworkOps.deposit(level, boxes, p, actor, 2);
                if (!left.m_41619_()) dropAt(level, cse, left);
            }
            return false;
        }
        return true;
    }

    private static void dropAt(Level level, ComputerSuitcaseBlockEntity cse, ItemStack stack) {
        // Drops at the centre of the block, one block up.
        Containers.m_18992_(level, cse.m_58899_().m_123341_() + 0.5,
                cse.m_58899_().m_123342_() + 1.0, cse.m_58899_().m_123343_() + 0.5, stack);
    }
}
