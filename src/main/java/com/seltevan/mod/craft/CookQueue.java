package com.seltevan.mod.craft;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.item.SuitcaseNetworkOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The cooker stations: furnace, smoker, blast furnace, campfire. The queue
 * works its first job one tick at a time:
 *
 * <ul>
 *   <li><b>Fuel is automated.</b> Each tick of a fuelled recipe burns from the
 *       computer's internal burn pool, topped up from linked storage with the
 *       shortest-burning fuel first. Fuel remainders go back into storage.
 *       With no fuel left the job stays queued and the computer is marked
 *       stalled.</li>
 *   <li><b>Recipes re-resolve every tick</b>; a job whose recipe or process
 *       no longer exists is dropped.</li>
 * </ul>
 *
 * Burn times come from {@link net.minecraftforge.common.ForgeHooks#getBurnTime}.
 */
public final class CookQueue {

    /** Maximum number of queued cook jobs. */
    public static final int MAX_JOBS = 16;

    private CookQueue() {}

    /** Cooking recipes need fuel, except on the campfire. */
    public static boolean needsFuel(CraftProcess process, net.minecraft.world.item.crafting.Recipe<?> recipe) {
        // Only cooking recipes ever burn fuel; every other recipe type runs free here.
        if (!(recipe instanceof net.minecraft.world.item.crafting.AbstractCookingRecipe)) return false;
        // the campfire cooks without fuel
        return !process.id().m_135815_().equals("campfire_cooking");
    }

    /** The cooking recipe's own cook time, in ticks, 0 for non-cooking recipes. */
    public static int cookTime(net.minecraft.world.item.crafting.Recipe<?> recipe) {
        // Clamped to 1 so a recipe that declares zero cook time still takes one tick per batch.
        return recipe instanceof net.minecraft.world.item.crafting.AbstractCookingRecipe c
                ? Math.max(1, c.m_43753_()) : 0;
    }

    /** The computer's fuel pool. */
    public static final class FuelState {
        /**
         * Shared across jobs, so burn ticks left over when one job ends carry into the next.
         */
        public int burnLeft; // buffered burn ticks
    }

    /**
     * Burn {@code ticks} from the computer's fuel pool, topping it up from
     * linked storage first. Returns false when no usable fuel is left — the
     * caller stalls. Fuel remainders (a lava bucket's empty bucket) go back
     * to storage, or drop at the computer if storage is full.
     */
    public static boolean burn(Level level, ComputerSuitcaseBlockEntity cse,
                               FuelState state, int ticks, java.util.Set<net.minecraft.core.BlockPos> boxes) {
        // Pulls fuel one item at a time until the pool covers the request; with ticks of 1 this
        // usually takes at most one item.
        while (state.burnLeft < ticks) {
            ItemStack fuel = takeFuel(level, boxes);
            // Fuel items already burned this call stay credited to burnLeft even when the loop
            // returns false, so nothing is lost.
            if (fuel.m_41619_()) return false;
            int burn = net.minecraftforge.common.ForgeHooks.getBurnTime(fuel, null);
            // Guards against an item that takeFuel returned but that now reports no burn time,
            // which would otherwise loop forever.
            if (burn <= 0) return false; // not fuel: stop rather than loop
            state.burnLeft += burn;
            ItemStack remainder = fuel.getCraftingRemainingItem();
            if (!remainder.m_41619_()) {
                // Remainders go to the same boxes the fuel came from; whatever does not fit drops
                // one block above the computer's centre.
                ItemStack left = SuitcaseNetworkOps.deposit(level, boxes, remainder, null);
                if (!left.m_41619_()) {
                    net.minecraft.world.Containers.m_18992_(level,
                            cse.m_58899_().m_123341_() + 0.5, cse.m_58899_().m_123342_() + 1.0,
                            cse.m_58899_().m_123343_() + 0.5, left);
                }
            }
        }
        state.burnLeft -= ticks;
        return true;
    }

    /**
     * Pull ONE unit of the fuel with the shortest burn time from storage.
     */
    private static ItemStack takeFuel(Level level, java.util.Set<net.minecraft.core.BlockPos> boxes) {
        java.util.List<SuitcaseNetworkOps.Linked> links = SuitcaseNetworkOps.collect(level, boxes);
        // Strict less-than keeps the first slot found among equal burn times, in link and slot
        // order.
        int bestH = -1, bestS = -1, bestBurn = Integer.MAX_VALUE;
        for (int h = 0; h < links.size(); h++) {
            net.minecraftforge.items.IItemHandler handler = links.get(h).handler();
            for (int s = 0; s < handler.getSlots(); s++) {
                ItemStack in = handler.getStackInSlot(s);
                if (in.m_41619_()) continue;
                int burn = net.minecraftforge.common.ForgeHooks.getBurnTime(in, null);
                if (burn <= 0) continue;
                if (burn < bestBurn) {
                    bestBurn = burn; bestH = h; bestS = s;
                }
            }
        }
        // No slot holds anything that burns, so callers see an empty stack and stall.
        if (bestH < 0) return ItemStack.f_41583_;
        return links.get(bestH).handler().extractItem(bestS, 1, false);
    }

    /** The storage a job draws on: its targets, or the whole suitcase network if it has none. */
    private static java.util.Set<net.minecraft.core.BlockPos> netOf(ComputerSuitcaseBlockEntity cse, CookJob job) {
        // An empty target set means the job is not pinned to particular boxes.
        return job.targets.isEmpty() ? cse.getNetworkBoxes() : job.targets;
    }

    public static void tick(Level level, ComputerSuitcaseBlockEntity cse) {
        java.util.List<CookJob> jobs = cse.getCookJobs();
        if (jobs.isEmpty()) {
            cse.setCookStalled(false);
            return;
        }
        // Only the head job advances; later jobs wait until it finishes or is dropped.
        CookJob job = jobs.get(0);

        CraftProcess process = CraftStations.byId(job.process);
        // Both lookups run each tick, so a data-pack reload that removes a recipe or type drops
        // the job on its next tick.
        net.minecraft.world.item.crafting.Recipe<net.minecraft.world.Container> recipe = process == null ? null : resolve(level, job);
        if (process == null || recipe == null) {
            // the recipe or process is gone: drop the job rather than spin on it
            com.seltevan.mod.SelteVanMod.LOGGER.warn("[Craft] queued job for {} no longer resolves — dropped", job.recipe);
            jobs.remove(0);
            cse.m_6596_();
            return;
        }

        java.util.Set<net.minecraft.core.BlockPos> boxes = netOf(cse, job);
        if (needsFuel(process, recipe)) {
            // Fuel is burned before progress, one tick at a time, so a stall freezes ticksLeft
            // exactly where it was.
            if (!burn(level, cse, cse.getFuelState(), 1, boxes)) {
                // no fuel anywhere: the job WAITS. Surfaced; never dropped.
                cse.setCookStalled(true);
                return;
            }
        }
        cse.setCookStalled(false);

        // A job loaded with ticksLeft 0 goes to -1 here and still completes its batch this tick.
        job.ticksLeft--;
        if (job.ticksLeft > 0) {
            cse.m_6596_(); // progress changed
            return;
        }

        // batch done: assemble the output and deliver it to the job's storage,
        // dropping whatever doesn't fit at the computer
        ItemStack result = RecipeRunner.assemble(level, process, recipe, job.container());
        if (!result.m_41619_()) {
            // A copy is deposited, so the assembled result itself is never changed by the storage
            // insert.
            ItemStack left = SuitcaseNetworkOps.deposit(level, boxes, result.m_41777_(), null);
            if (!left.m_41619_()) {
                net.minecraft.world.Containers.m_18992_(level,
                        cse.m_58899_().m_123341_() + 0.5, cse.m_58899_().m_123342_() + 1.0,
                        cse.m_58899_().m_123343_() + 0.5, left);
            }
        }
        job.remaining--;
        // remaining counts the batch just finished; e.g. 3 batches of 200 ticks give outputs at
        // ticks 200, 400 and 600.
        if (job.remaining <= 0) {
            jobs.remove(0);
        } else {
            job.ticksLeft = job.perBatch;
        }
        cse.m_6596_();
    }

    /** Looks the job's recipe up by id, or null if it no longer exists. */
    private static net.minecraft.world.item.crafting.Recipe<net.minecraft.world.Container> resolve(Level level, CookJob job) {
        // An unchecked cast: the recipe is later fed a plain one-slot Container.
        return (net.minecraft.world.item.crafting.Recipe) level.m_7465_().m_44043_(job.recipe).orElse(null);
    }

    public static ResourceLocation idOf(net.minecraft.world.item.crafting.Recipe<?> recipe) {
        return recipe.m_6423_();
    }
}
